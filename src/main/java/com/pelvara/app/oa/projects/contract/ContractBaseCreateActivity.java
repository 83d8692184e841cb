/*
 * Gives contract create forms a shared flow: a toolbar action that validates with
 * checkRequiredFields and then commits, a save sheet offering draft, discard or cancel, and a date
 * picker whose result goes to onInvoiceDateChanged. Subclasses override the check and callback
 * hooks, which default to passing or doing nothing. They must call setInitMenu(true) before the
 * options menu is built, or the action neither appears nor responds.
 */
package com.pelvara.app.oa.projects.contract;

import android.app.Dialog;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import com.pelvara.app.oa.R;
import com.pelvara.app.oa.core.activity.BaseCreateActivity;
import com.pelvara.app.oa.projects.contract.view.GeneralItemView;
import com.pelvara.design.dialog.TimePickerDialog;
import com.pelvara.design.dialog.actionsheet.ActionSheetAlertDialog;
import com.pelvara.design.dialog.actionsheet.ActionSheetItem;
import com.pelvara.lib.sdk.utils.StringUtils;

import java.util.ArrayList;

/**
 * Base for contract create forms. The menu action commits with mode 0 and the save sheet stores a
 * draft with mode 1; both go through delegateHelper.uploadAttachments().
 */
public class ContractBaseCreateActivity extends BaseCreateActivity {

    /**
     * Gates both menu inflation and menu handling; while it is false the action is neither shown
     * nor handled here.
     */
    protected boolean menuEnabled = false;

    public void deleteCreate() {
        this.finish();
    }

    /**
     * The picker does not use index; it is handed back unchanged so a subclass can tell which date
     * field was edited.
     */
    protected void showTimePicker(final int index, long time) {
        final TimePickerDialog.Builder builder = new TimePickerDialog.Builder(this);
        builder.addFlags(7);
        builder.setPositiveCallback(new TimePickerDialog.SingleButtonClickedCallback() {
            @Override
            public void onClick(View view, int year, int monthOfYear, int dayOfMonth, int hourOfDay,
                                int minute, int second, int intRemindType) {
                long timeInMillis = TimePickerDialog.toTimeInMillis(year, monthOfYear, dayOfMonth, hourOfDay,
                        minute, second);

                onInvoiceDateChanged(index, timeInMillis);
            }
        });
        // Zero means no date yet, so the picker opens on the current time instead.
        if (time != 0) {
            builder.setTime(time);
        } else {
            builder.setTime(System.currentTimeMillis());
        }
        builder.create().show();
    }

    protected void onInvoiceDateChanged(int index, long value) {

    }

    protected boolean checkRequiredFields() {
        return true;
    }

    protected boolean checkContractSelected() {
        return true;
    }

    protected void setupItemView(GeneralItemView view, String title, String contentHide, int type, boolean required) {
        view.setTitle(title);
        view.setContentHide(contentHide);
        view.showNecessaryMark(required);
        view.setItemViewType(type);
    }

    protected void showSaveDialog() {
        ArrayList<ActionSheetItem> items = new ArrayList<>();
        items.add(new ActionSheetItem("保存草稿", new ActionSheetItem.OnSheetItemClickListener() {
            @Override
            public void onItemClick(View itemView, Dialog dialog) {
                dialog.dismiss();
                // The draft path checks only that a contract is chosen, not all required fields as
                // the menu commit does; the sheet is already dismissed when the check fails.
                if(!checkContractSelected()){
                    return;
                }
                // 1: save as draft
                mode = 1;
                delegateHelper.uploadAttachments();
            }
        }));
        items.add(new ActionSheetItem("不保存退出", R.color.red_text, new ActionSheetItem.OnSheetItemClickListener() {
            @Override
            public void onItemClick(View itemView, Dialog dialog) {
                dialog.dismiss();
                // Discard simply finishes the screen, and nothing is uploaded.
                deleteCreate();
            }
        }));
        items.add(new ActionSheetItem("取消", R.color.official_blue, new ActionSheetItem.OnSheetItemClickListener() {
            @Override
            public void onItemClick(View itemView, Dialog dialog) {
                dialog.dismiss();
            }
        }));
        ActionSheetAlertDialog dialog = new ActionSheetAlertDialog(this, items, true);
        dialog.show();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        if (menuEnabled) {
            getMenuInflater().inflate(R.menu.menu_contract, menu);
            // The title comes from getNextStepText so subclasses can relabel the action, and the
            // icon is cleared and the item forced visible whatever the menu resource sets.
            menu.findItem(R.id.action_create).setTitle(getNextStepText());
            menu.findItem(R.id.action_create).setIcon(null);
            menu.findItem(R.id.action_create).setVisible(true);
        }
        return super.onCreateOptionsMenu(menu);
    }

    protected String getNextStepText() {
        return "下一步";
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (menuEnabled && item.getItemId() == R.id.action_create) {
            // When StringUtils.isClickAllowed() returns false, the event is consumed here without
            // validating or uploading.
            if (!StringUtils.isClickAllowed()) {
                return true;
            }

            if (checkRequiredFields()) {
                // 0: commit
                mode = 0;
                delegateHelper.uploadAttachments();
            }
        }
        // Reached whether or not a commit started, so the base class still sees every item.
        return super.onOptionsItemSelected(item);
    }

    /**
     * The flag is read when the menu is inflated, so this has to run before onCreateOptionsMenu,
     * for example in onCreate.
     */
    public void setInitMenu(boolean menuEnabled) {
        this.menuEnabled = menuEnabled;
    }

}
