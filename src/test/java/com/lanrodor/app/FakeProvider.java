package com.lanrodor.app;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import java.util.HashMap;
import java.util.Map;

import org.robolectric.Robolectric;

/** A content provider that answers every query of its authority with a prepared cursor. */
public class FakeProvider extends ContentProvider {
    private static final Map<String, Cursor> ANSWERS = new HashMap<>();

    static void answer(String authority, Cursor cursor) {
        ANSWERS.put(authority, cursor);
        Robolectric.setupContentProvider(FakeProvider.class, authority);
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
        return ANSWERS.get(uri.getAuthority());
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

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
