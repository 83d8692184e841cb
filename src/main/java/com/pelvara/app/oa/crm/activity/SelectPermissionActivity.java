/*
 * Shows three permission rows, checks the box matching the incoming selected_permission extra, and
 * on a row tap posts a CrmPermissionEvent on the default EventBus and closes. The caller passes
 * description, targetId and selected_permission as Intent extras. A non-empty description becomes
 * the title, and it is copied with targetId into every posted event so the subscriber can tell
 * which target the choice belongs to. The checkboxes only show the starting choice; taps never
 * toggle them.
 */
package com.pelvara.app.oa.crm.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.pelvara.app.oa.R;
import com.pelvara.app.oa.core.activity.RootActivity;
import com.pelvara.app.oa.crm.event.CrmPermissionEvent;
import com.pelvara.design.OnSingleClickListener;

import de.greenrobot.event.EventBus;

/**
 * 选择权限页面
 */
public class SelectPermissionActivity extends RootActivity {

    @BindView(R.id.view_permission_no)
    View mBtnNo;

    @BindView(R.id.view_permission_access)
    View mBtnAccess;

    @BindView(R.id.view_permission_edit)
    View mBtnEdit;

    @BindView(R.id.cbNo)
    CheckBox mCbNo;

    @BindView(R.id.cbAccess)
    CheckBox mCbAccess;

    @BindView(R.id.cbEdit)
    CheckBox mCbEdit;

    @BindView(R.id.view_divider1)
    View mDivider1;

    @BindView(R.id.view_divider2)
    View mDivider2;

    /**
     * Both are read from the Intent in onCreate and read again by the click listeners, which copy
     * them into each event.
     */
    private String description;
    private int targetId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_permission);
        initToolbar();
        // Binding must follow setContentView, since the bound views are looked up in the inflated
        // layout.
        ButterKnife.bind(this);

        Intent intent = getIntent();
        this.description = intent.getStringExtra("description");
        this.targetId = intent.getIntExtra("targetId", 0);
        if (!TextUtils.isEmpty(this.description)) {
            setTitle(this.description);
        }
        // All three boxes are cleared first so at most one ends up checked; a selected_permission
        // other than 0, 1 or 2 leaves all of them unchecked.
        resetCheckBoxes();
        int permission = intent.getIntExtra("selected_permission", 0);
        if (permission == 0) {
            mCbNo.setChecked(true);
        } else if (permission == 1) {
            mCbAccess.setChecked(true);
        } else if (permission == 2) {
            mCbEdit.setChecked(true);
        }

        // With targetId 100 the first row and the divider after it are hidden, leaving only the
        // access and edit rows; otherwise the first row is shown and the second divider made
        // visible.
        if (this.targetId == 100) {
            mBtnNo.setVisibility(View.GONE);
            mDivider1.setVisibility(View.GONE);
        } else {
            mBtnNo.setVisibility(View.VISIBLE);
            mDivider2.setVisibility(View.VISIBLE);
        }

        mBtnNo.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                // Each listener sends its own code (0, 1 or 2, the same numbers the
                // selected_permission extra uses) with the matching hint string, then finishes, so
                // the result reaches the caller only through bus subscribers.
                CrmPermissionEvent event = new CrmPermissionEvent();
                event.code = 0;
                event.codeDescription = getResources().getString(R.string.crm_permission_no_hint);
                event.description = description;
                event.permissionTargetId = targetId;
                EventBus.getDefault().post(event);
                finish();
            }
        });
        mBtnAccess.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                CrmPermissionEvent event = new CrmPermissionEvent();
                event.code = 1;
                event.codeDescription = getResources().getString(R.string.crm_permission_access_hint);
                event.description = description;
                event.permissionTargetId = targetId;
                EventBus.getDefault().post(event);
                finish();
            }
        });
        mBtnEdit.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                CrmPermissionEvent event = new CrmPermissionEvent();
                event.code = 2;
                event.codeDescription = getResources().getString(R.string.crm_permission_edit_hint);
                event.description = description;
                event.permissionTargetId = targetId;
                EventBus.getDefault().post(event);
                finish();
            }
        });

    }

    private void resetCheckBoxes() {
        mCbNo.setChecked(false);
        mCbAccess.setChecked(false);
        mCbEdit.setChecked(false);
    }
}
