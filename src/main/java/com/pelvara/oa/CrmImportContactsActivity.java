/*
 * Lets the user pick phone contacts from a letter-sectioned list with an index bar and upload the
 * selection. onCreate gives the list, index bar and adapter the shared items and sectionIndexes
 * fields, then starts loading contacts on a new thread. buildSections refills those lists in place
 * and sends the section titles to the handler as message 1. The confirm button leads to
 * importSelectedContacts, which sends the selection through ContactImportApi behind a progress
 * overlay; onImportFinished then shows a success dialog or an offer to continue. ensureCoverLayout
 * keeps the confirm label in step with the selection count.
 */
package com.pelvara.oa;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.pelvara.oa.crm.adapter.CrmImportContactsAdapter;
import com.pelvara.oa.crm.model.PhoneContact;
import com.pelvara.oa.net.ContactImportApi;
import com.pelvara.oa.sdk.net.http.PelvaraHttpResponseHandler;
import com.pelvara.oa.sdk.net.http.PelvaraRestClient;
import com.pelvara.oa.sdk.utils.DensityUtils;
import com.pelvara.oa.util.StringUtils;
import com.pelvara.uicomp.listviewfilter.ui.IndexBarView;
import com.pelvara.uicomp.listviewfilter.ui.PinnedHeaderListView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class CrmImportContactsActivity extends RootActivity {

    RelativeLayout progressLayout;
    TextView progressText;

    /**
     * Flat list mixing String section headers and PhoneContact rows; the adapter and index bar get
     * these same field objects, so buildSections clears and refills them rather than reassigning.
     */
    ArrayList<Object> items = new ArrayList<Object>();
    /**
     * Position in items of each header, in section order.
     */
    ArrayList<Integer> sectionIndexes = new ArrayList<Integer>();
    CrmImportContactsAdapter adapter;
    PinnedHeaderListView listView;
    /**
     * Receives message 1, carrying the section titles after each rebuild, and message 2 when an
     * import starts.
     */
    ContactHandler handler = new ContactHandler(this);
    private TextView confirmButton;

    // Sorts the contacts, groups them under letter headers and passes the headers to the handler
    static void buildSections(CrmImportContactsActivity activity, List list) {
        // Clearing first keeps repeated loads from adding duplicates; with empty input the lists
        // stay empty and an empty title list is still sent.
        activity.items.clear();
        activity.sectionIndexes.clear();
        ArrayList<String> sections = new ArrayList<String>();
        if (!list.isEmpty()) {
            // Sorts the caller's list in place by PhoneContact's natural order, which the header
            // grouping below depends on.
            Collections.sort(list);
            String lastSection = "";
            for (int i = 0; i < list.size(); i++) {
                // The header is the first pinyin letter of the display name, upper-cased; a digit
                // stays as its own header, and anything else becomes "#". Example: sorted initials
                // A, A, B give items [A, c1, c2, B, c3] and sectionIndexes [0, 3].
                String section = StringUtils.getPinyin(((PhoneContact) list.get(i)).mDisplayName).substring(0, 1)
                        .toUpperCase();
                if (!section.matches("[A-Z]") && !TextUtils.isDigitsOnly(section)) {
                    section = "#";
                }
                // A new header starts only when the initial changes from the previous contact's.
                if (lastSection.equals(section)) {
                    activity.items.add(list.get(i));
                } else {
                    activity.items.add(section);
                    sections.add(section);
                    activity.items.add(list.get(i));
                    // Records the header's position by finding the first item equal to the header
                    // string.
                    activity.sectionIndexes.add(activity.items.indexOf(section));
                }
                lastSection = section;
            }
        }
        Message message = activity.handler.obtainMessage(1);
        message.obj = sections;
        activity.handler.sendMessage(message);
    }

    static void importSelectedContacts(CrmImportContactsActivity activity) {
        // A missing adapter counts as zero selected, so nothing is sent and only a prompt appears.
        if ((activity.adapter == null ? 0 : activity.adapter.getSelectedCount()) == 0) {
            Toast.makeText(activity, "请选择联系人", Toast.LENGTH_SHORT).show();
        } else {
            ContactImportApi api = new ContactImportApi(activity.adapter.getSelectedContacts());
            // Ties the API call to ImportResultListener before the request is executed at the end
            // of this method.
            new PelvaraHttpResponseHandler(activity, api, new ImportResultListener(activity));
            // The progress panel and its text are built on the first import and reused afterwards,
            // so the text view is added to the panel only once.
            if (activity.progressLayout == null) {
                activity.progressLayout = new RelativeLayout(activity);
                activity.progressLayout.setBackgroundResource(2130837557);
            }
            if (activity.progressText == null) {
                activity.progressText = new TextView(activity);
                activity.progressText.setTextSize(16.0f);
                activity.progressText.setTextColor(Color.WHITE);
                RelativeLayout.LayoutParams textParams = new RelativeLayout.LayoutParams(
                        DensityUtils.dip2px(activity, 136.0f), RelativeLayout.LayoutParams.WRAP_CONTENT);
                textParams.addRule(RelativeLayout.CENTER_IN_PARENT, -1);
                activity.progressLayout.addView(activity.progressText, textParams);
            }
            // Message 2 is queued before the overlay is shown, the progress text's tag is set to
            // 0, and the request starts.
            activity.handler.sendEmptyMessage(2);
            // The overlay is a 190 by 80 dp panel centred in the window; the text inside it is 136
            // dp wide and centred.
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(DensityUtils.dip2px(activity, 190.0f),
                    DensityUtils.dip2px(activity, 80.0f));
            params.addRule(RelativeLayout.CENTER_IN_PARENT, -1);
            activity.showCover(activity.progressLayout, params, false);
            activity.progressText.setTag(0);
            PelvaraRestClient.execute(api);
        }
    }

    static void onImportFinished(CrmImportContactsActivity activity) {
        // No contacts left selected after the import shows the success dialog; any still selected
        // leads to a dialog offering to continue or cancel.
        if (activity.adapter.getSelectedContacts().isEmpty()) {
            TextView messageView = new TextView(activity);
            messageView.setText("联系人导入成功");
            messageView.setTextSize(16.0f);
            messageView.setTextColor(Color.parseColor("#4a4a4a"));
            messageView.setGravity(Gravity.CENTER);
            Drawable successIcon = activity.getResources().getDrawable(2130838433);
            successIcon.setBounds(0, 0, DensityUtils.dip2px(activity, 37.0f), DensityUtils.dip2px(activity, 37.0f));
            messageView.setCompoundDrawablePadding(DensityUtils.dip2px(activity, 12.0f));
            messageView.setCompoundDrawables(null, successIcon, null, null);
            activity.showTitleContentDialog("", messageView, "我知道了", new ImportSuccessListener(activity), null, null);
        } else {
            activity.showTitleDialog("导入过程中出现问题", "是否继续导入剩余人员？", "继续",
                    new ContinueImportListener(activity), "取消", new CancelImportListener(activity));
        }
    }

    public static Intent createIntent(Context context) {
        return new Intent(context, CrmImportContactsActivity.class);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_crm_import_contacts);

        findViewById(R.id.top_back_layout_tv_back).setOnClickListener(new BackClickListener(this));
        confirmButton = findViewById(R.id.right_btn);
        confirmButton.setVisibility(View.VISIBLE);
        // Runs before the adapter is created, so the button starts with the plain label.
        ensureCoverLayout();

        confirmButton.setOnClickListener(new ConfirmClickListener(this));

        TextView titleTv = findViewById(R.id.tv_center_title);
        titleTv.setText("选择人员");

        // The same section array feeds both the index bar and the adapter.
        List<String> sectionArr = Arrays.asList(getResources().getStringArray(R.array.myph));
        listView = findViewById(R.id.main_listview);
        IndexBarView iv = (IndexBarView) getLayoutInflater().inflate(R.layout.fragment_inde_bar_view,
                listView, false);
        iv.setSectionArr(sectionArr);
        iv.setData(listView, items, sectionIndexes);
        listView.setIndexBarView(iv);
        listView.setIndexBarVisibility(false);

        LayoutInflater mInflater = getLayoutInflater();
        View mPreviewView = mInflater.inflate(R.layout.pinned_header_preview, listView, false);
        listView.setPreviewView(mPreviewView);

        adapter = new CrmImportContactsAdapter(this, items, sectionIndexes, sectionArr);
        listView.setAdapter(adapter);
        // The adapter also serves as the scroll listener, so it sees list scrolling as well as
        // supplying rows.
        listView.setOnScrollListener(adapter);
        listView.setOnItemClickListener(new ContactItemClickListener(this));

        adapter.setOnItemSelectListener(new ContactSelectListener(this));

        // Loading is shown before the thread starts, so it stays visible while contacts are read.
        showLoading();
        new Thread(new LoadContactsRunnable(this)).start();
    }

    /**
     * Relabels the confirm button from the adapter's selection count: 0 gives the plain label and
     * 3 gives the label followed by (3).
     */
    final void ensureCoverLayout() {
        int selectedCount = adapter == null ? 0 : adapter.getSelectedCount();

        if (selectedCount == 0) {
            confirmButton.setText("确定");
        } else {
            confirmButton.setText("确定" + "(" + selectedCount + ")");
        }
    }
}
