/*
 * Builds a popup list in code. For each non-empty phone list it adds a grey label row followed by
 * blue number rows, and it ends with a cancel row. Tapping a number dismisses the popup and starts
 * a dial intent for "tel:" plus that number, through the ActivityStarter when one is set and
 * through the context otherwise. setLabels renames the two label rows and skips any group that was
 * left out because its list was empty.
 */
package com.pelvara.oa.views.crm;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.pelvara.oa.model.CrmModel.CustomerAndContactPhone;

import java.util.List;

/**
 * Bottom list of phone numbers in two labelled groups (the customer's own, then its contacts'
 * by default); a tap opens the dialer with the number.
 */
public class DialPopupWindow extends PopupWindow {

    private final Context context;
    /**
     * Null when the matching list was null or empty, because addGroup then adds no rows.
     */
    private final TextView firstLabel;
    private final TextView secondLabel;
    /**
     * When set, dial intents go through it instead of context.startActivity. It is read at tap
     * time, so it can be set after construction.
     */
    private ActivityStarter starter;

    public DialPopupWindow(Context context, List<CustomerAndContactPhone> first, List<CustomerAndContactPhone> second) {
        super(context);
        this.context = context;
        LinearLayout list = new LinearLayout(context);
        list.setOrientation(LinearLayout.VERTICAL);
        list.setBackgroundColor(Color.WHITE);
        firstLabel = addGroup(list, "客户", first);
        secondLabel = addGroup(list, "联系人", second);
        TextView cancel = row(list, "取消", Color.parseColor("#1d1d1d"));
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        setContentView(list);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setFocusable(true);
        setOutsideTouchable(true);
        // A non-null background, together with being focusable and outside-touchable, lets a tap
        // outside the popup or the back key close it.
        setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }

    private TextView addGroup(LinearLayout list, String label, List<CustomerAndContactPhone> phones) {
        if (phones == null || phones.isEmpty()) {
            return null;
        }
        TextView labelView = row(list, label, Color.parseColor("#8b9097"));
        for (final CustomerAndContactPhone phone : phones) {
            // The row shows the name, two spaces, then the number, or the number alone when the
            // name is empty. For example, "Front desk  12345", or just "12345".
            String text = TextUtils.isEmpty(phone.getName()) ? phone.getPhone() : phone.getName() + "  " + phone.getPhone();
            row(list, text, Color.parseColor("#3c8ce7")).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                    // ACTION_DIAL only opens the dialer with the number filled in; the user still
                    // places the call.
                    Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phone.getPhone()));
                    if (starter != null) {
                        starter.call(intent);
                    } else {
                        context.startActivity(intent);
                    }
                }
            });
        }
        return labelView;
    }

    private TextView row(LinearLayout list, String text, int color) {
        // Converts 12dp to pixels, recomputed for each row.
        int padding = (int) (12 * context.getResources().getDisplayMetrics().density);
        TextView view = new TextView(context);
        view.setText(text);
        view.setTextColor(color);
        view.setGravity(Gravity.CENTER);
        view.setPadding(padding, padding, padding, padding);
        list.addView(view, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        return view;
    }

    public void setLabels(String first, String second) {
        if (firstLabel != null) {
            firstLabel.setText(first);
        }
        if (secondLabel != null) {
            secondLabel.setText(second);
        }
    }

    public void setActivityStarter(ActivityStarter starter) {
        this.starter = starter;
    }
}
