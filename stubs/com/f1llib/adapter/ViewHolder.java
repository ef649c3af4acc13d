// Replacement for the project's private com.f1llib library: child views of a list row, looked up
// once and kept for that row.
package com.f1llib.adapter;

import android.util.SparseArray;
import android.view.View;

import java.util.WeakHashMap;

public class ViewHolder {

    private static final WeakHashMap<View, SparseArray<View>> ROWS = new WeakHashMap<View, SparseArray<View>>();

    @SuppressWarnings("unchecked")
    public static <T extends View> T get(View convertView, int id) {
        SparseArray<View> views = ROWS.get(convertView);
        if (views == null) {
            views = new SparseArray<View>();
            ROWS.put(convertView, views);
        }
        View child = views.get(id);
        if (child == null) {
            child = convertView.findViewById(id);
            views.put(id, child);
        }
        return (T) child;
    }
}
