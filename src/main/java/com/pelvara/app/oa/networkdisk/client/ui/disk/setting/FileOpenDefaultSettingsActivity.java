/*
 * Lets the user choose how files open by default, between two options shown as checkable rows. On
 * creation it reads the stored preview mode and marks the matching row. Each row's handler marks
 * itself, clears the other and stores the new mode, 1 or 2, in FilePreferences.
 */
package com.pelvara.app.oa.networkdisk.client.ui.disk.setting;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.pelvara.app.oa.R;
import com.pelvara.app.oa.file.utils.FilePreferences;
import com.pelvara.design.app.BaseActivity;

public class FileOpenDefaultSettingsActivity extends BaseActivity {

    @BindView(R.id.tv_online_first)
    TextView mTVOnline;
    @BindView(R.id.tv_wps_first)
    TextView mTVWps;

    /**
     * setCompoundDrawables draws nothing without bounds, so the bounds are set to the drawable's
     * minimum size first. The unchecked state swaps in a transparent drawable rather than removing
     * the drawable.
     */
    private void setCheckedIcon(TextView textView, boolean isChecked) {
        if (textView == null) return;

        Drawable drawable = null;
        if (isChecked) {
            drawable = getResources().getDrawable(R.drawable.ic_check_blue);
        } else {
            drawable = getResources().getDrawable(R.drawable.ic_transparent);
        }

        if (drawable != null) {
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
            textView.setCompoundDrawables(drawable, null, null, null);
        }
    }

    private void initData() {
        int previewMode = FilePreferences.getDefaultPreviewMode();
        // Modes 0 and 1 both mark mTVOnline, and 2 marks mTVWps; any other value leaves both rows
        // as the layout set them.
        switch (previewMode) {
            case 0:
            case 1:
                setCheckedIcon(mTVOnline, true);
                setCheckedIcon(mTVWps, false);
                break;
            case 2:
                setCheckedIcon(mTVOnline, false);
                setCheckedIcon(mTVWps, true);
                break;
        }
    }

    public static void run(Context context) {
        Intent intent = new Intent(context, FileOpenDefaultSettingsActivity.class);
        context.startActivity(intent);
    }

    /**
     * The View parameter fits a layout click handler. Both rows are updated together so only one
     * shows the check, and then mode 1 is stored.
     */
    public void checkOnline(View view) {
        setCheckedIcon(mTVOnline, true);
        setCheckedIcon(mTVWps, false);
        FilePreferences.setDefaultPreviewMode(1);
    }

    public void checkWps(View view) {
        setCheckedIcon(mTVOnline, false);
        setCheckedIcon(mTVWps, true);
        FilePreferences.setDefaultPreviewMode(2);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_file_open_default_settings);
        ButterKnife.bind(this);
        initToolbar();
        setTitle(R.string.file_default_open);
        initData();
    }
}
