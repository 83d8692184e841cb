/*
 * Hosts one expense fragment in content_container and sets the title to match it. The start intent
 * decides which fragment: no project id gives the overview, and a project id gives the detail list
 * of that project, with the intent extras passed on as fragment arguments. The overview can later
 * call showDetailList to push the all-projects detail list onto the back stack. onBackPressed puts
 * the overview title back when that entry is popped.
 */
package com.pelvara.app.oa.expense;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;

import com.pelvara.app.oa.R;
import com.pelvara.app.oa.expense.fragment.ExpenseDetailListFragment;
import com.pelvara.app.oa.expense.fragment.ExpenseOverviewFragment;
import com.pelvara.design.app.BaseActivity;

/**
 * Expenses: the per-project overview, and the detail list it leads to. Started plainly it shows
 * the overview; started through startActivityDetailList it shows the details of one project,
 * optionally of one expense type.
 */
public class ExpenseMainActivity extends BaseActivity {

    private static final String EXTRA_PROJECT_ID = "project_id";
    private static final String EXTRA_PROJECT_TITLE = "project_title";
    private static final String EXTRA_EXPENSE_NAME = "expense_name";
    private static final String EXTRA_EXPENSE_TYPE_ID = "expense_type_id";

    /**
     * Starts detail-list mode. projectId must be non-empty, otherwise onCreate falls back to the
     * overview. expenseName and expenseTypeId may be null.
     */
    public static void startActivityDetailList(Context context, String projectTitle, String expenseName,
                                               String projectId, String expenseTypeId) {
        Intent intent = new Intent(context, ExpenseMainActivity.class);
        intent.putExtra(EXTRA_PROJECT_TITLE, projectTitle);
        intent.putExtra(EXTRA_EXPENSE_NAME, expenseName);
        intent.putExtra(EXTRA_PROJECT_ID, projectId);
        intent.putExtra(EXTRA_EXPENSE_TYPE_ID, expenseTypeId);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.project_fragment_layout);
        initToolbar();
        // After a restore, the fragment manager re-adds its fragments itself, so adding one here
        // would stack a second fragment.
        if (savedInstanceState != null) {
            return;
        }
        String projectId = getIntent().getStringExtra(EXTRA_PROJECT_ID);
        if (TextUtils.isEmpty(projectId)) {
            setTitle(getString(R.string.expense_title));
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.content_container, new ExpenseOverviewFragment()).commit();
        } else {
            String projectTitle = getIntent().getStringExtra(EXTRA_PROJECT_TITLE);
            String expenseName = getIntent().getStringExtra(EXTRA_EXPENSE_NAME);
            // Example: project "Alpha" with expense "Travel" gives the title "Alpha-Travel"; an
            // empty expense name leaves just "Alpha".
            setTitle(TextUtils.isEmpty(expenseName) ? projectTitle : projectTitle + "-" + expenseName);
            Bundle args = new Bundle();
            // Argument keys for the detail fragment. The expense type id is passed through even
            // when it is null.
            args.putString("project_id", projectId);
            args.putString("title", projectTitle);
            args.putString("expense_type_id", getIntent().getStringExtra(EXTRA_EXPENSE_TYPE_ID));
            Fragment fragment = new ExpenseDetailListFragment();
            fragment.setArguments(args);
            getSupportFragmentManager().beginTransaction().add(R.id.content_container, fragment).commit();
        }
    }

    /**
     * Swaps the overview for the detail list of all projects; back returns to the overview.
     */
    public void showDetailList() {
        // Replace plus addToBackStack lets Back pop this transaction and bring the overview
        // fragment back.
        setTitle(getString(R.string.expense_detail_title));
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.content_container, new ExpenseDetailListFragment())
                .addToBackStack(null)
                .commit();
    }

    @Override
    public void onBackPressed() {
        // A back-stack entry means the list pushed by showDetailList is showing, so the title is
        // reset before super pops it. With no entry, super finishes the activity.
        if (getSupportFragmentManager().getBackStackEntryCount() > 0) {
            setTitle(getString(R.string.expense_title));
        }
        super.onBackPressed();
    }
}
