package com.pelvara.oa.crm.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.text.TextUtils;

import com.pelvara.oa.model.CrmModel.CustomerModel;

import java.util.ArrayList;
import java.util.List;

/**
 * Offers to copy the fax, address, web site and zip code of another record of the customer (e.g.
 * read from a business card) into the customer. Only fields that the other record has and that
 * differ are listed, all ticked; "更新" hands the resulting four values to the listener.
 */
public class CustomerUpdateDialog {

    /** Told of the four values the customer is to have. */
    public interface OnUpdateListener {
        void onUpdate(String fax, String address, String url, String zipcode);
    }

    private final Activity activity;
    private final String[] current;
    private final String[] offered;
    private OnUpdateListener listener;

    public CustomerUpdateDialog(Activity activity, CustomerModel customer, CustomerModel other) {
        this.activity = activity;
        current = new String[]{customer.getFax(), customer.getAddress(), customer.getUrl(), customer.getZipcode()};
        offered = new String[]{other.getFax(), other.getAddress(), other.getUrl(), other.getZipcode()};
    }

    public void setListener(OnUpdateListener listener) {
        this.listener = listener;
    }

    public void show() {
        final String[] labels = {"传真", "地址", "网址", "邮编"};
        final List<Integer> fields = new ArrayList<Integer>();
        for (int i = 0; i < offered.length; i++) {
            if (!TextUtils.isEmpty(offered[i]) && !TextUtils.equals(offered[i], current[i])) {
                fields.add(i);
            }
        }
        if (fields.isEmpty()) {
            return;
        }
        String[] items = new String[fields.size()];
        final boolean[] checked = new boolean[fields.size()];
        for (int i = 0; i < items.length; i++) {
            items[i] = labels[fields.get(i)] + "：" + offered[fields.get(i)];
            checked[i] = true;
        }
        new AlertDialog.Builder(activity)
                .setTitle("更新客户信息")
                .setMultiChoiceItems(items, checked, new DialogInterface.OnMultiChoiceClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which, boolean isChecked) {
                        checked[which] = isChecked;
                    }
                })
                .setPositiveButton("更新", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        String[] values = current.clone();
                        for (int i = 0; i < checked.length; i++) {
                            if (checked[i]) {
                                values[fields.get(i)] = offered[fields.get(i)];
                            }
                        }
                        if (listener != null) {
                            listener.onUpdate(values[0], values[1], values[2], values[3]);
                        }
                    }
                })
                .setNegativeButton("取消", null)
                .show();
    }
}
