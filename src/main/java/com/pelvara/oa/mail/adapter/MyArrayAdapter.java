/*
 * Keeps the suffix array apart from the shown list, so the adapter starts empty and each filtering
 * pass builds the list anew from the typed text. performFiltering works off the UI thread, and
 * publishResults then replaces the shown items.
 */
package com.pelvara.oa.mail.adapter;

import android.content.Context;
import android.widget.ArrayAdapter;
import android.widget.Filter;

import java.util.ArrayList;
import java.util.List;

/**
 * Suggests complete addresses while an email is typed: for "ann@ex" it offers each suffix that
 * starts with what follows the "@", as "ann@example.com".
 */
public class MyArrayAdapter<T> extends ArrayAdapter<T> {
    private final T[] mSuffixes;
    private Filter mFilter;

    public MyArrayAdapter(Context context, int resource, int textViewResourceId, T[] objects) {
        // Starts with an empty list, which only publishResults fills.
        super(context, resource, textViewResourceId, new ArrayList<T>());
        mSuffixes = objects;
    }

    @Override
    public Filter getFilter() {
        // Made on first use and reused for every later call.
        if (mFilter == null) {
            mFilter = new Filter() {
                @Override
                protected FilterResults performFiltering(CharSequence constraint) {
                    List<String> values = new ArrayList<String>();
                    if (constraint != null && constraint.length() > 0) {
                        String typed = constraint.toString();
                        int at = typed.indexOf('@');
                        // For "ann@ex", user is "ann" and domain is "ex"; with no "@", as for
                        // "ann", domain is empty, so every suffix is offered.
                        String user = at == -1 ? typed : typed.substring(0, at);
                        String domain = at == -1 ? "" : typed.substring(at + 1);
                        for (T suffix : mSuffixes) {
                            String s = String.valueOf(suffix);
                            if (s.startsWith("@")) {
                                // A suffix may be stored with or without a leading "@"; both forms
                                // give the same suggestions.
                                s = s.substring(1);
                            }
                            if (s.startsWith(domain) && !s.equals(domain)) {
                                values.add(user + "@" + s);
                            }
                        }
                    }
                    FilterResults results = new FilterResults();
                    results.values = values;
                    results.count = values.size();
                    return results;
                }

                @Override
                @SuppressWarnings("unchecked")
                protected void publishResults(CharSequence constraint, FilterResults results) {
                    clear();
                    if (results.values != null) {
                        for (String value : (List<String>) results.values) {
                            // The unchecked cast to T holds only when T is String.
                            add((T) value);
                        }
                    }
                    notifyDataSetChanged();
                }
            };
        }
        return mFilter;
    }
}
