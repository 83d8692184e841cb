/*
 * Adapter for a fixed twelve-key numeric pad in the order 1–9, blank, 0, X. Each key's TextView
 * carries its string as a tag, so a click handler can read the key without the position.
 */
package com.pelvara.lib.account.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.pelvara.lib.account.R;

/**
 * 验证码数字键盘：1-9、空位、0、删除(X)，按键值放在 keyView 的 tag 中
 */
public class KeyboardAdaper extends BaseAdapter {
    /**
     * Array order is display order; the empty string is the blank key and "X" is delete.
     */
    private static final String[] KEYS = {"1", "2", "3", "4", "5", "6", "7", "8", "9", "", "0", "X"};
    private final LayoutInflater inflater;

    public KeyboardAdaper(Context context) {
        this.inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return KEYS.length;
    }

    @Override
    public Object getItem(int position) {
        return KEYS[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Two different tags are used: the row view holds the ViewHolder, and the key view holds
        // the key string.
        ViewHolder holder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.keyboard_key_item, parent, false);
            holder = new ViewHolder();
            holder.keyView = convertView.findViewById(R.id.keyboard_key);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        String key = KEYS[position];
        // Set on every bind, because a recycled view still carries the key of its previous
        // position.
        holder.keyView.setTag(key);
        holder.keyView.setText(key);
        return convertView;
    }

    public static class ViewHolder {
        public TextView keyView;
    }
}
