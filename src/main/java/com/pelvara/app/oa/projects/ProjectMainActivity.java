/*
 * Hosts two embedded activities as tabs, a project screen and a contract screen, and drives them
 * from two custom tab views in its own layout. The index in selectedTab is shared by initTabs and
 * the click listener. Each change repaints both tab views through updateTabState, posts an
 * OnContractEvent on the default EventBus, then switches the TabHost to that index. Tab indices
 * follow the order in which tabs are added: 0 for project, 1 for contract.
 */
package com.pelvara.app.oa.projects;

import android.app.TabActivity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TabHost;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.pelvara.app.oa.R;
import com.pelvara.app.oa.projects.contract.ContractMainActivity;
import com.pelvara.app.oa.projects.contract.utils.OnContractEvent;
import com.pelvara.design.OnSingleClickListener;

import de.greenrobot.event.EventBus;

public class ProjectMainActivity extends TabActivity {


    @BindView(R.id.icon_project)
    ImageView iconProject;
    @BindView(R.id.text_project)
    TextView textProject;
    @BindView(R.id.icon_contract)
    ImageView iconContract;
    @BindView(R.id.text_contract)
    TextView textContract;
    @BindView(R.id.tab_project)
    LinearLayout tabProject;
    @BindView(R.id.tab_contract)
    LinearLayout tabContract;

    /**
     * Current tab index, where 0 is the project tab and 1 the contract tab, matching the addTab
     * order in initTabs.
     */
    private int selectedTab = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.project_main_tabs);
        // Binding must come after setContentView and before initTabs, because updateTabState
        // writes to the bound icon and text views, which stay null until bound.
        ButterKnife.bind(this);
        initTabs();
        tabProject.setOnClickListener(tabClickListener);
        tabContract.setOnClickListener(tabClickListener);
    }

    private OnSingleClickListener tabClickListener = new OnSingleClickListener() {
        @Override
        public void onSingleClick(View v) {
            // A click from a view with any other id leaves selectedTab unchanged, so the current
            // tab is simply applied again.
            if (v.getId() == R.id.tab_project) {
                selectedTab = 0;
            } else if (v.getId() == R.id.tab_contract) {
                selectedTab = 1;
            }
            updateTabState(selectedTab);
            // Posted on every tab click, even when the same tab is tapped again, and always before
            // the TabHost switches.
            EventBus.getDefault().post(OnContractEvent.ofType19());
            getTabHost().setCurrentTab(selectedTab);
        }
    };

    private TabHost.TabSpec createTabSpec(String tag, int resTitle, int resIcon, Intent content) {
        return getTabHost().newTabSpec(tag).setIndicator(
                getString(resTitle),
                getResources().getDrawable(resIcon)).setContent(content);
    }

    private void initTabs() {
        getTabHost().addTab(createTabSpec("project", R.string.project_title, R.drawable.ic_tab_me,
                new Intent(this, com.pelvara.app.oa.projects.ProjectsActivity.class)));
        getTabHost().addTab(createTabSpec("contract", R.string.contract_title, R.drawable.ic_tab_chat,
                new Intent(this, com.pelvara.app.oa.projects.contract.ContractMainActivity.class)));
        updateTabState(selectedTab);
        getTabHost().setCurrentTab(selectedTab);
    }

    /**
     * Resets both tabs to the plain icon and grey text first, so only the tab at index ends up
     * highlighted; any index other than 0 or 1 leaves both plain.
     */
    private void updateTabState(int index) {
        iconProject.setImageResource(R.drawable.ic_tab_me);
        iconContract.setImageResource(R.drawable.ic_tab_chat);
        textProject.setTextColor(getResources().getColor(R.color.color_666666));
        textContract.setTextColor(getResources().getColor(R.color.color_666666));
        if (index == 0) {
            iconProject.setImageResource(R.drawable.ic_tab_me_pressed);
            textProject.setTextColor(getResources().getColor(R.color.project_green));
        } else if (index == 1) {
            iconContract.setImageResource(R.drawable.ic_tab_chat_pressed);
            textContract.setTextColor(getResources().getColor(R.color.project_green));
        }
    }
}
