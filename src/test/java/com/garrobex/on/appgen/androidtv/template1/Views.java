/*
 * Searches a view tree depth first: collect visits each view before its children, all and first
 * filter by class and predicate, withText matches exact text, and shown checks visibility up the
 * parent chain.
 */
package com.garrobex.on.appgen.androidtv.template1;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;

/** Finds views in a hierarchy, as a person finds them on screen: by kind and by text. */
public final class Views {

    private Views() {
    }

    public static <T extends View> List<T> all(View root, Class<T> type, Predicate<T> filter) {
        List<T> found = new ArrayList<>();
        collect(root, type, filter, found);
        return found;
    }

    public static <T extends View> T first(View root, Class<T> type) {
        List<T> found = all(root, type, view -> true);
        return found.isEmpty() ? null : found.get(0);
    }

    /** The view whose text is exactly this. */
    public static TextView withText(View root, String text) {
        List<TextView> found = all(root, TextView.class, view -> text.contentEquals(view.getText()));
        // contentEquals compares the text's characters, so styled text matches too; with no match
        // the result is null.
        return found.isEmpty() ? null : found.get(0);
    }

    public static boolean shown(View view) {
        // The walk ends at the first parent that is not a View; any INVISIBLE or GONE view on the
        // way gives false.
        for (View v = view; v != null; v = v.getParent() instanceof View ? (View) v.getParent() : null) {
            if (v.getVisibility() != View.VISIBLE) {
                return false;
            }
        }
        return true;
    }

    private static <T extends View> void collect(View view, Class<T> type, Predicate<T> filter, List<T> found) {
        if (type.isInstance(view) && filter.test(type.cast(view))) {
            found.add(type.cast(view));
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), type, filter, found);
            }
        }
    }
}
