/*
 * Builds a drop-down of filter rows for a customer list and keeps the SearchCustomerCondition that
 * those rows edit. The filters bit mask decides which rows refreshRows draws. Tapping a row calls
 * pick, which registers this object on the EventBus and starts a picker for a result; the matching
 * onEventMainThread then stores the picked items in the condition, unregisters and redraws the
 * rows. The popup is built on the first show and reused after that. "重置" clears the condition in
 * place, while "确定" hands condition.confirm() to every listener and closes the window, which then
 * fires each listener's onDismiss.
 */
package com.pelvara.oa.crm.controller;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.pelvara.oa.CustomerDictsActivity;
import com.pelvara.oa.CustomerDictsActivity.DictType;
import com.pelvara.oa.R;
import com.pelvara.oa.ContactBookScopeActivity;
import com.pelvara.oa.crm.SearchCustomerCondition;
import com.pelvara.oa.sdk.event.EventBus;
import com.pelvara.oa.sdk.utils.DensityUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * The filter drop-down of a customer list header. Its rows (chosen by the flags given to the
 * constructor) open the pickers of CustomerDictsActivity and of people; the hosting activity hands
 * their results back as SelectionResultEvent / SelectedContactsEvent (CustomerListActivity).
 * "确定" tells the listeners of the new condition.
 */
public class CustomerStatusController {

    /**
     * Bit flags to OR together for the constructor: FILTER_STATUS | FILTER_LEVEL is 5, and
     * refreshRows then draws only the status and level rows, in that order.
     */
    public static final int FILTER_STATUS = 1;
    public static final int FILTER_CONTACTS = 2;
    public static final int FILTER_LEVEL = 4;
    public static final int FILTER_SOURCE = 8;
    public static final int FILTER_CATEGORY = 16;

    /**
     * Request codes passed to startActivityForResult; pick and the result events use them to tell
     * which picker answered.
     */
    public static final int REQUEST_CONTACTS = 2000;
    public static final int REQUEST_STATUS = 4103;
    public static final int REQUEST_LEVEL = 4104;
    public static final int REQUEST_SOURCE = 4105;
    public static final int REQUEST_CATEGORY = 4106;

    /**
     * Listener of the filter drop-down; both methods do nothing unless overridden.
     */
    public static abstract class Listener {
        /**
         * Called on "确定" with what condition.confirm() returns, once per listener, in the order
         * the listeners were added.
         */
        public void onFilter(SearchCustomerCondition condition) {
        }

        public void onDismiss() {
        }
    }

    private final Activity activity;
    private final int filters;
    /**
     * The single condition that the rows show and the pickers edit; reset clears it rather than
     * replacing it.
     */
    final SearchCustomerCondition condition = new SearchCustomerCondition();
    /**
     * Listeners are only ever added; each one hears every confirm and every dismiss.
     */
    final List<Listener> listeners = new ArrayList<>();
    private boolean showUnknown;
    /**
     * True between pick and the first result event; it makes EventBus register and unregister run
     * at most once per wait.
     */
    private boolean waitingForResult;
    /**
     * popupWindow and rowsLayout stay null until the first show.
     */
    private PopupWindow popupWindow;
    private LinearLayout rowsLayout;

    /**
     * context must be the activity hosting the list, as the pickers return their result to it.
     */
    public CustomerStatusController(Context context, int filters) {
        // The cast fails with ClassCastException for a context that is not an Activity.
        this.activity = (Activity) context;
        this.filters = filters;
    }

    public void addListener(Listener listener) {
        listeners.add(listener);
    }

    /** Whether the status picker offers "unknown" (customers whose status is not in the dictionary). */
    public void setShowUnknown(boolean showUnknown) {
        this.showUnknown = showUnknown;
    }

    public SearchCustomerCondition getCondition() {
        return condition;
    }

    public void show(View anchor) {
        // Built only once; later calls reuse the window and just redraw the rows.
        if (popupWindow == null) {
            LinearLayout content = new LinearLayout(activity);
            content.setOrientation(LinearLayout.VERTICAL);
            content.setBackgroundColor(Color.WHITE);
            rowsLayout = new LinearLayout(activity);
            rowsLayout.setOrientation(LinearLayout.VERTICAL);
            content.addView(rowsLayout);

            LinearLayout buttons = new LinearLayout(activity);
            buttons.setOrientation(LinearLayout.HORIZONTAL);
            TextView resetView = newButton("重置");
            resetView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Besides clearing, the user list is set to a fresh empty list; the window
                    // stays open so the user sees the cleared rows.
                    condition.clear();
                    condition.setUsers(new ArrayList<com.pelvara.oa.dao.User>());
                    refreshRows();
                }
            });
            TextView confirmView = newButton("确定");
            confirmView.setTextColor(activity.getResources().getColor(R.color.main_color));
            confirmView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The listeners receive the value that confirm() returns, not the condition
                    // field itself.
                    SearchCustomerCondition confirmed = condition.confirm();
                    for (Listener listener : listeners) {
                        listener.onFilter(confirmed);
                    }
                    // Dismissing after the loop means onFilter reaches every listener before any
                    // onDismiss does.
                    popupWindow.dismiss();
                }
            });
            buttons.addView(resetView, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
            buttons.addView(confirmView, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
            content.addView(buttons);

            // The last argument makes the window focusable, so a tap outside it or Back closes it.
            popupWindow = new PopupWindow(content, ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT, true);
            popupWindow.setBackgroundDrawable(new ColorDrawable(Color.parseColor("#66000000")));
            // Runs on every close, whether it comes from "确定", an outside tap or Back.
            popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    for (Listener listener : listeners) {
                        listener.onDismiss();
                    }
                }
            });
        }
        // Redrawn on each show so the rows match any picks or resets made since the last time.
        refreshRows();
        popupWindow.showAsDropDown(anchor);
    }

    private TextView newButton(String text) {
        TextView view = new TextView(activity);
        view.setText(text);
        view.setTextSize(15);
        view.setGravity(Gravity.CENTER);
        int padding = DensityUtils.dpToPx(activity, 12);
        view.setPadding(padding, padding, padding, padding);
        return view;
    }

    /**
     * Rows are rebuilt from scratch each time, one per set bit, each with the condition's current
     * description.
     */
    final void refreshRows() {
        // Before the first show there is nothing to draw into; a result event that arrives then
        // still updates the condition.
        if (rowsLayout == null) {
            return;
        }
        rowsLayout.removeAllViews();
        if ((filters & FILTER_STATUS) != 0) {
            addRow("客户状态", condition.getStatusesDesc(), REQUEST_STATUS);
        }
        if ((filters & FILTER_CONTACTS) != 0) {
            addRow("负责人", condition.getContactsDesc(), REQUEST_CONTACTS);
        }
        if ((filters & FILTER_LEVEL) != 0) {
            addRow("客户级别", condition.getLevelsDesc(), REQUEST_LEVEL);
        }
        if ((filters & FILTER_SOURCE) != 0) {
            addRow("客户来源", condition.getSourcesDesc(), REQUEST_SOURCE);
        }
        if ((filters & FILTER_CATEGORY) != 0) {
            addRow("客户分类", condition.getCategoriesDesc(), REQUEST_CATEGORY);
        }
    }

    private void addRow(String title, String desc, final int requestCode) {
        TextView row = new TextView(activity);
        // An empty or null description reads as "全部", e.g. "客户级别    全部" while no level is chosen.
        row.setText(title + "    " + (TextUtils.isEmpty(desc) ? "全部" : desc));
        row.setTextSize(14);
        row.setTextColor(Color.parseColor("#3A414A"));
        row.setSingleLine();
        row.setEllipsize(TextUtils.TruncateAt.END);
        int padding = DensityUtils.dpToPx(activity, 14);
        row.setPadding(padding, padding, padding, padding);
        row.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pick(requestCode);
            }
        });
        rowsLayout.addView(row);
    }

    /**
     * Each picker is opened with the current choice so that it starts with those items selected.
     */
    final void pick(int requestCode) {
        Intent intent;
        switch (requestCode) {
            case REQUEST_CONTACTS:
                intent = new Intent(activity, ContactBookScopeActivity.class).putExtra("type", 3).putExtra("selectedContacts", condition.getContacts());
                break;
            case REQUEST_STATUS:
                intent = CustomerDictsActivity.newIntent(activity, DictType.Status, showUnknown, condition.getStatuses(), false);
                break;
            case REQUEST_LEVEL:
                intent = CustomerDictsActivity.newIntent(activity, DictType.Level, condition.getLevels(), false);
                break;
            case REQUEST_SOURCE:
                intent = CustomerDictsActivity.newIntent(activity, DictType.Source, condition.getSources(), false);
                break;
            // The default branch also takes REQUEST_CATEGORY and any unknown code, which opens the
            // category picker.
            default:
                intent = CustomerDictsActivity.newIntent(activity, DictType.Category, condition.getCategories(), false);
                break;
        }
        // Registers before the picker starts so the result event finds this subscriber; a second
        // pick while still waiting does not register twice.
        if (!waitingForResult) {
            waitingForResult = true;
            EventBus.getDefault().register(this);
        }
        activity.startActivityForResult(intent, requestCode);
    }

    private void stopWaiting() {
        if (waitingForResult) {
            waitingForResult = false;
            EventBus.getDefault().unregister(this);
        }
    }

    /**
     * Any selection event ends the wait, even one whose request code matches none of the cases
     * below.
     */
    public void onEventMainThread(SelectionResultEvent event) {
        stopWaiting();
        // A null item list leaves both the condition and the rows as they are.
        if (event.items == null) {
            return;
        }
        // An unknown request code changes nothing in the condition, but the rows are still
        // redrawn.
        switch (event.requestCode) {
            case REQUEST_STATUS:
                condition.setStatuses(event.items);
                break;
            case REQUEST_LEVEL:
                condition.setLevels(event.items);
                break;
            case REQUEST_SOURCE:
                condition.setSources(event.items);
                break;
            case REQUEST_CATEGORY:
                condition.setCategories(event.items);
                break;
        }
        refreshRows();
    }

    /**
     * Null contacts keep the previous choice; the rows are redrawn either way.
     */
    public void onEventMainThread(SelectedContactsEvent event) {
        stopWaiting();
        if (event.contacts != null) {
            condition.setContacts(event.contacts);
        }
        refreshRows();
    }
}
