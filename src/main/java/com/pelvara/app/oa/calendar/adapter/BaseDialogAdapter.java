/*
 * Backs a list of strings shown as a MaterialDialog's custom view, with subclasses supplying the
 * row views. The static adapter helper puts a ListView on the adapter, installs it in the builder
 * and forwards taps to a ListCallback together with the tapped string.
 */
package com.pelvara.app.oa.calendar.adapter;

import android.content.DialogInterface;
import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;

import com.afollestad.materialdialogs.MaterialDialog;

/**
 * 对话框中的文字列表, 各项的样式由子类的 getView 决定
 */
public abstract class BaseDialogAdapter extends BaseAdapter {

    private final String[] items;

    public BaseDialogAdapter(String[] items) {
        this.items = items;
    }

    /**
     * 以该列表作为对话框的内容, 点击某项时交给 callback
     */
    public static MaterialDialog.Builder adapter(MaterialDialog.Builder builder, final BaseDialogAdapter adapter,
                                                 final MaterialDialog.ListCallback callback) {
        final ListView listView = new ListView(builder.getContext());
        listView.setAdapter(adapter);
        listView.setDivider(null);
        // Passing false turns off the builder's own scroll wrapper, since the ListView scrolls by
        // itself.
        builder.customView(listView, false);
        // The click listener is attached only when the dialog shows, because the callback needs
        // the dialog instance that onShow provides.
        builder.showListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(final DialogInterface dialog) {
                listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        if (callback != null) {
                            // The tapped row's string comes from getItem, so it matches the text
                            // in the array.
                            callback.onSelection((MaterialDialog) dialog, view, position, adapter.getItem(position));
                        }
                    }
                });
            }
        });
        return builder;
    }

    @Override
    public int getCount() {
        // A null array counts as zero rows, so the list never asks getItem for a position.
        return items == null ? 0 : items.length;
    }

    @Override
    public String getItem(int position) {
        return items[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }
}
