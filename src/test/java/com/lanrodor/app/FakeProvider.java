/*
 * A test content provider that answers queries from in-memory tables. answer() stores a table for
 * an authority and registers the provider for it. query() looks the table up by the URI's
 * authority and ignores selection, arguments and sort. Every row in the table is returned, with
 * columns in projection order.
 */
package com.lanrodor.app;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;

import java.util.HashMap;
import java.util.Map;

import org.robolectric.Robolectric;

/** A content provider that answers every query of its authority with the same prepared rows. */
public class FakeProvider extends ContentProvider {
    /**
     * Static and keyed by authority, so a table stays until answer() replaces it for the same
     * authority.
     */
    private static final Map<String, Object[][]> ANSWERS = new HashMap<>();

    /** The first array holds the column names, each further one a row. */
    static void answer(String authority, Object[]... table) {
        // The table is stored before registration, so the provider finds it once queries arrive.
        ANSWERS.put(authority, table);
        Robolectric.setupContentProvider(FakeProvider.class, authority);
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
        // query() expects answer() to have been called for this authority first.
        Object[][] table = ANSWERS.get(uri.getAuthority());
        java.util.List<Object> names = java.util.Arrays.asList(table[0]);
        // A null projection means all prepared columns, in their prepared order.
        String[] columns = projection != null ? projection : names.toArray(new String[0]);
        MatrixCursor cursor = new MatrixCursor(columns);
        for (int r = 1; r < table.length; r++) {
            Object[] row = new Object[columns.length];
            for (int c = 0; c < columns.length; c++) {
                // For example, table columns {"data1","display_name"} with projection
                // {"display_name","photo"} give each row as {name, null}; unknown columns read as
                // null.
                int at = names.indexOf(columns[c]);
                row[c] = at < 0 ? null : table[r][at];
            }
            cursor.addRow(row);
        }
        return cursor;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    /**
     * Writes are ignored; the tables change only through answer().
     */
    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] args) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] args) {
        return 0;
    }
}
