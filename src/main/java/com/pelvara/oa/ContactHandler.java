/*
 * Each constructor sets one activity field, and handleMessage routes by whichever field is
 * non-null to a per-screen method that drops messages once that screen is finishing. Both
 * constructors bind to the main looper, so these methods may touch views even when the messages
 * are sent from a worker thread.
 */
package com.pelvara.oa;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;

import com.pelvara.oa.model.CrmModel.ContactForOneCustomer;
import com.pelvara.uicomp.listviewfilter.ui.IndexBarView;

import java.util.ArrayList;
import java.util.List;

/**
 * UI-thread handler of two contact screens.
 * CrmImportContactsActivity: 1 = the phone contacts are grouped (obj: the section letters), so the
 * list and its index bar are shown; 2 = an import started, its progress text is set.
 * ShowSpecialContactActivity: 1001 = the customer's contacts arrived (obj: the list), 1002 = they
 * could not be loaded.
 */
class ContactHandler extends Handler {
    private CrmImportContactsActivity importActivity;
    private ShowSpecialContactActivity showActivity;

    ContactHandler(CrmImportContactsActivity activity) {
        super(Looper.getMainLooper());
        this.importActivity = activity;
    }

    ContactHandler(ShowSpecialContactActivity activity) {
        super(Looper.getMainLooper());
        this.showActivity = activity;
    }

    @Override
    @SuppressWarnings("unchecked")
    public void handleMessage(Message msg) {
        if (importActivity != null) {
            handleImport(msg);
        } else if (showActivity != null) {
            handleShow(msg);
        }
    }

    private void handleImport(Message msg) {
        CrmImportContactsActivity activity = importActivity;
        if (activity.isFinishing()) {
            return;
        }
        if (msg.what == 1) {
            activity.dismissLoading();
            // A missing or non-list obj is treated as an empty section list, so the list still
            // refreshes but no index bar is built.
            List<String> sections = msg.obj instanceof List ? (List<String>) msg.obj : new ArrayList<String>();
            if (activity.adapter != null) {
                activity.adapter.notifyDataSetChanged();
            }
            // The index bar is inflated without being attached to the list (attachToRoot false),
            // then given the section letters, the rows and their section indexes before it is set
            // on the list.
            if (activity.listView != null && !sections.isEmpty()) {
                IndexBarView indexBar = (IndexBarView) activity.getLayoutInflater()
                        .inflate(R.layout.index_bar_common, activity.listView, false);
                indexBar.setSectionArr(sections);
                indexBar.setData(activity.listView, activity.items, activity.sectionIndexes);
                activity.listView.setIndexBarView(indexBar);
            }
            // ensureCoverLayout runs after every grouping message, whether or not an index bar was
            // added.
            activity.ensureCoverLayout();
        } else if (msg.what == 2 && activity.progressText != null) {
            // The count is the adapter's current selection, or 0 with no adapter; for example, 3
            // picked contacts give "正在导入3位联系人…".
            int count = activity.adapter == null ? 0 : activity.adapter.getSelectedCount();
            activity.progressText.setText("正在导入" + count + "位联系人…");
        }
    }

    private void handleShow(Message msg) {
        ShowSpecialContactActivity activity = showActivity;
        if (activity.isFinishing()) {
            return;
        }
        // Loading is dismissed for every message, including codes other than 1001 and 1002.
        activity.dismissLoading();
        if (msg.what == 1001 && msg.obj instanceof List) {
            // The list is cleared and refilled in place rather than replaced, so the adapter keeps
            // working on the same list object.
            activity.contacts.clear();
            activity.contacts.addAll((List<ContactForOneCustomer>) msg.obj);
            activity.contactAdapter.notifyDataSetChanged();
            // INVISIBLE rather than GONE hides the list's empty view while keeping its space in
            // the layout.
            activity.emptyLayout.setVisibility(activity.contacts.isEmpty() ? View.VISIBLE : View.INVISIBLE);
        } else if (msg.what == 1002) {
            ApiResults.toast(activity, activity.getString(R.string.network_connect_error));
        }
    }
}
