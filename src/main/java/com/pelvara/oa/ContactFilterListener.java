package com.pelvara.oa;

import android.view.View;
import android.widget.Filter;

import com.pelvara.oa.model.ContactsModel;

import java.util.HashMap;
import java.util.List;

/**
 * The filter of a contact book screen's list: keeps the contacts matching the typed text (name,
 * sort key or pinyin) in sections and shows them through the screen's fillData; the "no result"
 * hint shows when text matches nothing.
 */
public class ContactFilterListener extends Filter {
    private final BaseContactBookActivity activity;

    public ContactFilterListener(BaseContactBookActivity activity) {
        this.activity = activity;
    }

    @Override
    protected FilterResults performFiltering(CharSequence constraint) {
        String text = constraint == null ? "" : constraint.toString().trim();
        List<ContactsModel> matches = ContactSections.filter(activity.contacts, text);
        FilterResults results = new FilterResults();
        results.values = ContactSections.build(matches, activity.indexLetters);
        results.count = matches.size();
        return results;
    }

    @Override
    @SuppressWarnings("unchecked")
    protected void publishResults(CharSequence constraint, FilterResults results) {
        if (activity.isFinishing() || results == null || results.values == null) {
            return;
        }
        activity.fillData((HashMap<String, Object>) results.values);
        if (activity.searchCallback != null) {
            activity.searchCallback.onSearchResult(constraint == null ? "" : constraint.toString(), results.count);
        }
        if (activity.hintView != null) {
            boolean searching = constraint != null && constraint.toString().trim().length() > 0;
            activity.hintView.setVisibility(searching && results.count == 0 ? View.VISIBLE : View.GONE);
        }
    }
}
