/*
 * Hosts the upload and download lists as two tabs and switches between them by adding each
 * fragment once under a tag, then showing or hiding it. The launch helpers put the "key" and "tab"
 * extras, and "tab" picks the first tab shown. Pressing back on the first tab returns result 215
 * and finishes. finish also opens OAActivity when the first tab is selected and the intent has
 * share_form_other_app set.
 */
package com.pelvara.app.oa.networkdisk.client.ui.disk.tranmission;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.pelvara.app.oa.R;
import com.pelvara.app.oa.work.activity.OAActivity;
import com.pelvara.design.app.BaseActivity;
import com.pelvara.lib.sdk.log.PelvaraLog;

public class TransmissionListActivity extends BaseActivity implements TabLayout.OnTabSelectedListener {

    @BindView(R.id.tab_layout)
    TabLayout mTabLayout;

    /**
     * An out-of-range index falls back to 0, e.g. 5 with two tabs selects tab 0; the null check
     * covers a layout with no tabs.
     */
    private void selectTab(int position) {
        if (position > mTabLayout.getTabCount() - 1 || position < 0) {
            position = 0;
        }
        TabLayout.Tab tab = mTabLayout.getTabAt(position);
        if (tab != null) {
            tab.select();
        }
    }

    /**
     * Builds the same extras as the start helpers without launching, for callers that launch it
     * themselves.
     */
    public static Intent getIntent(Context context, String from, int tabIndex) {
        Intent intent = new Intent(context, TransmissionListActivity.class);
        intent.putExtra("key", from);
        intent.putExtra("tab", tabIndex);
        return intent;
    }

    public static void startActivity(Context context, String from, int tabIndex) {
        Intent intent = new Intent(context, TransmissionListActivity.class);
        intent.putExtra("key", from);
        intent.putExtra("tab", tabIndex);
        context.startActivity(intent);
    }

    public static void startActivityForResult(Activity activity, String from, int tabIndex, int requestCode) {
        Intent intent = new Intent(activity, TransmissionListActivity.class);
        intent.putExtra("key", from);
        intent.putExtra("tab", tabIndex);
        activity.startActivityForResult(intent, requestCode);
    }

    @Override
    public void finish() {
        // When the screen was reached from another app's share and the first tab is selected,
        // OAActivity is started before this activity finishes.
        if (mTabLayout.getSelectedTabPosition() == 0 && getIntent().getBooleanExtra("share_form_other_app", false)) {
            startActivity(new Intent(this, OAActivity.class));
        }

        super.finish();
    }

    @Override
    public void onBackPressed() {
        // On the first tab, back sets result 215 with an empty Intent and finishes; other tabs use
        // the default back handling.
        if (mTabLayout.getSelectedTabPosition() == 0) {
            setResult(215, new Intent());
            finish();
            return;
        }

        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_transmission_list);
        ButterKnife.bind(this);
        initToolbar();
        // The listener is added before selectTab so the first selection adds a fragment. If tab 0
        // is already selected, select() fires onTabReselected, which also calls selected.
        mTabLayout.addOnTabSelectedListener(this);

        selectTab(getIntent().getIntExtra("tab", 0));
    }

    @Override
    public void onTabReselected(TabLayout.Tab tab) {
        PelvaraLog.log(TAG, "onTabReselected " + tab.getPosition());
        selected(tab);
    }

    @Override
    public void onTabSelected(TabLayout.Tab tab) {
        PelvaraLog.log(TAG, "onTabSelected " + tab.getPosition());
        selected(tab);
    }

    @Override
    public void onTabUnselected(TabLayout.Tab tab) {
        PelvaraLog.log(TAG, "onTabUnselected " + tab.getPosition());
    }

    /**
     * Each fragment is added on first selection and only shown or hidden after that, so its state
     * survives tab switches. Positions other than 0 and 1 commit an empty transaction.
     */
    public void selected( TabLayout.Tab tab){
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        Fragment upload = fragmentManager.findFragmentByTag("upload");
        Fragment download = fragmentManager.findFragmentByTag("download");
        if (tab.getPosition() == 0) {
            if (upload == null) {
                transaction.add(R.id.layout_content, UploadListFragment.newInstance(), "upload");
            } else {
                transaction.show(upload);
            }
            if (download != null) {
                transaction.hide(download);
            }
        } else if (tab.getPosition() == 1) {
            if (download == null) {
                transaction.add(R.id.layout_content, DownloadListFragment.newInstance(), "download");
            } else {
                transaction.show(download);
            }
            if (upload != null) {
                transaction.hide(upload);
            }
        }
        transaction.commit();
    }
}
