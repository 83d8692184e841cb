/*
 * Shows a centered dialog that sets a customer's current fax, address, website and zipcode beside
 * proposed replacements, one row per field, each with a checkbox that starts checked. The
 * constructor only stores the values; the rows are built in onCreate. Entries in the rules map for
 * "fax", "url" and "zipcode" whose hidden equals 1 hide those rows. On confirm, each field takes
 * the new value if its box is checked and the customer's current value if not. The four results go
 * to the listener set through setValueListener, and the dialog then dismisses.
 */
package com.pelvara.app.oa.crm.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.TextView;

import com.pelvara.app.oa.R;
import com.pelvara.app.oa.crm.model.CustomerModel;
import com.pelvara.app.oa.crm.model.FieldRule;
import com.pelvara.design.OnSingleClickListener;
import com.pelvara.lib.sdk.utils.Utils;

import java.util.Map;

public class UpdateCustomerInfoDialog extends Dialog {
    private OnValueChoosedListener valueListener;
    private CustomerModel customer;
    /**
     * Proposed replacement values: shown on the new side of each row and returned for rows left
     * checked.
     */
    String newFax;
    String newAddress;
    String newUrl;
    String newZipcode;
    /**
     * Per-field rules looked up by the keys "fax", "url" and "zipcode"; the address row never
     * consults them.
     */
    private Map<String,FieldRule> fieldRules;

    /**
     * Stores the inputs only, so later changes to the map's contents are seen when onCreate runs.
     */
    public UpdateCustomerInfoDialog(Context context, CustomerModel customer, String newFax, String newAddress,String newUrl,String newZipcode,
        @NonNull Map<String,FieldRule> rules) {
        super(context, R.style.CustomerDialog);
        this.customer = customer;
        this.newFax = newFax;
        this.newAddress = newAddress;
        this.newUrl = newUrl;
        this.newZipcode = newZipcode;
        fieldRules = rules;
    }

    /**
     * Gives the placeholder "无" for null or empty text, so a row never shows its label prefix with
     * nothing after it.
     */
    private String defaultIfEmpty(String data) {
        return TextUtils.isEmpty(data) ? "无" : data;
    }

    public void setValueListener(OnValueChoosedListener valueListener) {
        this.valueListener = valueListener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutInflater.from(getContext()).inflate(R.layout.dialog_crm_update_customer_info, null));
        Window window = getWindow();
        window.setWindowAnimations(0);
        findViewById(R.id.btn_dialog_cancel).setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View view) {
                dismiss();
            }
        });
        final View layoutFax = findViewById(R.id.layout_fax);
        // The row is visible unless a "fax" rule exists with hidden == 1; containsKey runs first,
        // so a missing key leaves the row shown.
        layoutFax.setVisibility(fieldRules.containsKey("fax") && fieldRules.get("fax").hidden == 1 ? View.GONE :View.VISIBLE);
        ((TextView) layoutFax.findViewById(R.id.tv_title)).setText("传真");
        ((TextView) layoutFax.findViewById(R.id.tv_old)).setText("当前：" + defaultIfEmpty(customer.getFax()));
        ((TextView) layoutFax.findViewById(R.id.tv_new)).setText("替换：" + defaultIfEmpty(newFax));
        final CheckBox faxCheck = layoutFax.findViewById(R.id.checkbox);
        // Every box starts checked, so confirming without changes takes all four new values. A
        // hidden row keeps its box checked, so its new value is still returned.
        faxCheck.setChecked(true);

        final View layoutAddress = findViewById(R.id.layout_address);
        ((TextView) layoutAddress.findViewById(R.id.tv_title)).setText("地址");
        ((TextView) layoutAddress.findViewById(R.id.tv_old)).setText("当前：" + defaultIfEmpty(customer.getAddress()));
        ((TextView) layoutAddress.findViewById(R.id.tv_new)).setText("替换：" + defaultIfEmpty(newAddress));
        final CheckBox addressCheck = layoutAddress.findViewById(R.id.checkbox);
        addressCheck.setChecked(true);

        final View layoutUrl = findViewById(R.id.layout_url);
        final boolean isHideUrl = fieldRules.containsKey("url") && fieldRules.get("url").hidden ==1;
        layoutUrl.setVisibility(isHideUrl ? View.GONE : View.VISIBLE);
        ((TextView) layoutUrl.findViewById(R.id.tv_title)).setText("网址");
        ((TextView) layoutUrl.findViewById(R.id.tv_old)).setText("当前：" + defaultIfEmpty(customer.getUrl()));
        ((TextView) layoutUrl.findViewById(R.id.tv_new)).setText("替换：" + defaultIfEmpty(newUrl));
        final CheckBox urlCheck = layoutUrl.findViewById(R.id.checkbox);
        urlCheck.setChecked(true);

        final View layoutZipcode = findViewById(R.id.layout_zipcode);
        final boolean isHideZipcode = fieldRules.containsKey("zipcode") && fieldRules.get("zipcode").hidden ==1;
        layoutZipcode.setVisibility(isHideZipcode ? View.GONE : View.VISIBLE);
        ((TextView) layoutZipcode.findViewById(R.id.tv_title)).setText("邮编");
        ((TextView) layoutZipcode.findViewById(R.id.tv_old)).setText("当前：" + defaultIfEmpty(customer.getZipcode()));
        ((TextView) layoutZipcode.findViewById(R.id.tv_new)).setText("替换：" + defaultIfEmpty(newZipcode));
        final CheckBox zipcodeCheck = layoutZipcode.findViewById(R.id.checkbox);
        zipcodeCheck.setChecked(true);

        findViewById(R.id.btn_dialog_confirm).setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View view) {
                // With no listener set, confirm only dismisses the dialog.
                if (valueListener != null) {
                    // An unchecked row falls back to the customer's current value, so the listener
                    // always receives all four fields. For example, fax unchecked yields
                    // customer.getFax() while the other three take the new values.
                    final String fax = faxCheck.isChecked() ? newFax : customer.getFax();
                    final String address = addressCheck.isChecked() ? newAddress : customer.getAddress();
                    final String url = urlCheck.isChecked() ? newUrl : customer.getUrl();
                    final String zipcode = zipcodeCheck.isChecked() ? newZipcode : customer.getZipcode();
                    valueListener.onValueChosen(fax, address,url,zipcode);
                }
                dismiss();
            }
        });

        final WindowManager.LayoutParams layoutParams = window.getAttributes();
        layoutParams.gravity = Gravity.CENTER;
        // Width is 70% of the screen width, truncated by the cast: 1080 px gives 756 px. Height is
        // a fixed 370 dp converted to pixels.
        layoutParams.width = (int) (Utils.getScreenWidth(getContext()) * 0.7);
        layoutParams.height = Utils.dp2px(370.0F);
        window.setAttributes(layoutParams);
    }

    /**
     * Receives the merged values in the order fax, address, url, zipcode.
     */
    public interface OnValueChoosedListener {
        void onValueChosen(String fax, String address,String url,String zipcode);
    }
}
