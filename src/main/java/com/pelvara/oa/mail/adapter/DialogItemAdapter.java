/*
 * Supplies one themed text row for each string in the setting_persondivider_items array, for use
 * in a dialog list.
 */
package com.pelvara.oa.mail.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.pelvara.oa.PelvaraOAApplication;
import com.pelvara.oa.R;
import com.pelvara.oa.mail.global.GlobalField;

public class DialogItemAdapter extends BaseAdapter {

    /**
     * Both fields are filled when the adapter is built, from the application singleton, so
     * PelvaraOAApplication.getInstance() must already return the application by then.
     */
    String[] choices = PelvaraOAApplication.getInstance().getResources()
            .getStringArray(R.array.setting_persondivider_items);
    private LayoutInflater inflater = (LayoutInflater) PelvaraOAApplication.getInstance().getSystemService(
            Context.LAYOUT_INFLATER_SERVICE);

    @Override
    public int getCount() {
        return choices == null ? 0 : choices.length;
    }

    @Override
    public Object getItem(int position) {
        // The item is the position itself, boxed as an Integer, not the string at that position.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A new view is inflated on every call and convertView is not reused, so each row takes
        // the text color of the theme mode current at that call.
        TextView textview = (TextView)inflater.inflate(R.layout.dialog_item_view, parent, false);
        textview.setTextColor(PelvaraOAApplication.getInstance().getResources().getColor(GlobalField.themeMode.getId(2131361984)));
        textview.setText(choices[position]);
        return textview;
    }

}
