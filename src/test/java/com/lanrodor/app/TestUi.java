/*
 * Finds views by their text through depth-first walks of the view tree, clicks them, and brings
 * the main looper up to date. click() idles the looper after each click so the work the click
 * posted has run before the test checks it, and until() polls a condition in real time for
 * background threads.
 */
package com.lanrodor.app;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.function.BooleanSupplier;


/** Finds controls by their text, clicks them, and waits for background work to reach the main thread. */
final class TestUi {
    private TestUi() {
    }

    static View find(View root, String text) {
        // Exact text match, returning the first view found in depth-first order.
        if (root instanceof TextView && text.contentEquals(((TextView) root).getText())) return root;
        if (root instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) root;
            for (int i = 0; i < g.getChildCount(); i++) {
                View v = find(g.getChildAt(i), text);
                if (v != null) return v;
            }
        }
        return null;
    }

    /** The first text on screen that starts with the given prefix, or null. */
    static String textStarting(View root, String prefix) {
        if (root instanceof TextView && ((TextView) root).getText().toString().startsWith(prefix)) return ((TextView) root).getText().toString();
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                String t = textStarting(((ViewGroup) root).getChildAt(i), prefix);
                if (t != null) return t;
            }
        }
        return null;
    }

    /**
     * The first EditText in depth-first order, or null.
     */
    static android.widget.EditText input(View root) {
        if (root instanceof android.widget.EditText) return (android.widget.EditText) root;
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                android.widget.EditText e = input(((ViewGroup) root).getChildAt(i));
                if (e != null) return e;
            }
        }
        return null;
    }

    static void click(Activity activity, String text) {
        View v = find(activity.getWindow().getDecorView(), text);
        if (v == null) throw new AssertionError("no control \"" + text + "\" on " + activity.getClass().getSimpleName());
        // A label inside a clickable row hands the click to the row.
        while (!v.hasOnClickListeners() && v.getParent() instanceof View) v = (View) v.getParent();
        v.performClick();
        // Runs the work the click posted before control returns to the test.
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void until(BooleanSupplier done) {
        // Wall-clock time, not virtual looper time, because the awaited work runs on real
        // background threads; gives up after 10 seconds.
        long end = System.currentTimeMillis() + 10000;
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
            // Each pass idles the looper, so results that background threads post to the main
            // thread are applied before the condition is checked again.
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }
}
