/*
 * Shows a project-type picking screen that is started for a result: startAction puts a
 * ProjectSingleHelper.SelectData under "data_key". onCreate shows that data's pageDesc above the
 * content when it is non-empty. It then passes the full intent extras, SelectData included, to a
 * ProjectSingleFragment as its arguments.
 */
package com.pelvara.app.oa.projects;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.pelvara.app.oa.R;
import com.pelvara.app.oa.projects.fragment.ProjectSingleFragment;
import com.pelvara.app.oa.projects.utils.ProjectSingleHelper;
import com.pelvara.design.app.BaseActivity;

public class ProjectSingleActivity extends BaseActivity {

    @BindView(R.id.tv_desc) TextView tvDesc;

    public static void startAction(Activity activity, ProjectSingleHelper.SelectData data, int requestCode) {
        Intent intent = new Intent(activity, ProjectSingleActivity.class);
        intent.putExtra("data_key", data);
        activity.startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.project_single_layout);
        ButterKnife.bind(this);
        initToolbar();
        this.setTitle(getString(R.string.project_type));
        ProjectSingleHelper.SelectData data = (ProjectSingleHelper.SelectData) getIntent().getSerializableExtra("data_key");
        // A missing SelectData or an empty pageDesc leaves tvDesc at its layout visibility.
        if (data != null && !TextUtils.isEmpty(data.pageDesc)) {
            tvDesc.setVisibility(View.VISIBLE);
            tvDesc.setText(data.pageDesc);
        }
        Fragment fragment = new ProjectSingleFragment();
        fragment.setArguments(getIntent().getExtras());
        // The fragment is added only on first creation; after recreation the fragment manager
        // restores the earlier one, and the instance built above goes unused.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction().add(R.id.container, fragment).commit();
        }
    }
}
