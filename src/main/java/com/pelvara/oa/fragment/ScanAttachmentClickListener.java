/*
 * Holds a list of picture URLs and a start index. On click it starts ScanImagesActivity with a
 * copy of the list under image_url_list and the clamped index under initPosition. A JSON array is
 * first turned into strings.
 */
package com.pelvara.oa.fragment;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.pelvara.oa.ScanImagesActivity;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Opens the picture viewer on a feed row's pictures, at one of them.
 */
class ScanAttachmentClickListener implements View.OnClickListener {
    private final Context context;
    private final List<String> urls;
    private final int index;

    ScanAttachmentClickListener(Context context, JSONArray attachments, int index) {
        this(context, toList(attachments), index);
    }

    ScanAttachmentClickListener(Context context, List<String> urls, int index) {
        this.context = context;
        this.urls = urls;
        this.index = index;
    }

    /**
     * Null gives an empty list; entries getString cannot read are logged and skipped, so the
     * indexes of later entries shift down by one.
     */
    static List<String> toList(JSONArray attachments) {
        List<String> list = new ArrayList<>();
        if (attachments != null) {
            for (int i = 0; i < attachments.length(); i++) {
                try {
                    list.add(attachments.getString(i));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        return list;
    }

    static void open(Context context, List<String> urls, int index) {
        // Nothing opens with no context or no URLs.
        if (context == null || urls == null || urls.isEmpty()) {
            return;
        }
        Intent intent = new Intent(context, ScanImagesActivity.class);
        intent.putExtra("image_url_list", new ArrayList<>(urls));
        // Keeps the start inside the list: with 3 URLs, -2 becomes 0 and 7 becomes 2.
        intent.putExtra("initPosition", Math.max(0, Math.min(index, urls.size() - 1)));
        context.startActivity(intent);
    }

    @Override
    public void onClick(View v) {
        // The stored context wins; the clicked view's context is the fallback when none was given.
        open(context != null ? context : v.getContext(), urls, index);
    }
}
