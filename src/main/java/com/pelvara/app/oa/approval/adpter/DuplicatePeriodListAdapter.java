/*
 * Shows approvals whose periods overlap as one text row per map. getView joins every value except
 * those under "approvalId" and "type", with two spaces between them, in the map's iteration order.
 * For example, {"name": "Leave", "days": "2"} reads "Leave  2" when the map iterates in that
 * order.
 */
package com.pelvara.app.oa.approval.adpter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.List;
import java.util.Map;

/**
 * 时间重复的审批列表, 每行显示该审批除 id 和类型外的信息
 */
public class DuplicatePeriodListAdapter extends ArrayAdapter<Map<String, String>> {

    public DuplicatePeriodListAdapter(Context context, List<Map<String, String>> data) {
        super(context, android.R.layout.simple_list_item_1, data);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The row is the TextView of simple_list_item_1 that ArrayAdapter builds or reuses.
        TextView view = (TextView) super.getView(position, convertView, parent);
        Map<String, String> item = getItem(position);
        StringBuilder text = new StringBuilder();
        if (item != null) {
            for (Map.Entry<String, String> entry : item.entrySet()) {
                if ("approvalId".equals(entry.getKey()) || "type".equals(entry.getKey())) {
                    continue;
                }
                if (text.length() > 0) {
                    text.append("  ");
                }
                text.append(entry.getValue());
            }
        }
        view.setText(text);
        return view;
    }
}
