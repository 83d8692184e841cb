/*
 * Lets the user pick tasks to associate, or only view them in read-only mode. The intent supplies
 * the earlier selection and an editable flag. When editable, a task list fragment filtered by a
 * title drop-down reports checks through onItemChecked, and isTaskChecked answers from
 * selectedItems, which is the one shared state; a summary bar shows the count and opens
 * SelectResultFragment, where deletions come back through onItemDelete. Back from the result view
 * returns to the list, and the check action posts an AssociateEvent holding selectedItems and
 * closes the screen.
 */
package com.pelvara.app.oa.projects;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.pelvara.app.oa.R;
import com.pelvara.app.oa.associate.event.AssociateEvent;
import com.pelvara.app.oa.associate.model.AssociateData;
import com.pelvara.app.oa.associate.model.AssociateType;
import com.pelvara.app.oa.associate.model.TaskAssociateType;
import com.pelvara.app.oa.projects.adapter.TaskSelectAdapter;
import com.pelvara.app.oa.projects.fragment.SelectResultFragment;
import com.pelvara.app.oa.projects.fragment.SelectTaskListFragment;
import com.pelvara.app.oa.projects.model.TaskListItem;
import com.pelvara.design.OnSingleClickListener;
import com.pelvara.design.app.BaseActivity;
import com.pelvara.design.view.CategorySelector;

import de.greenrobot.event.EventBus;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

public class TaskSelectActivity extends BaseActivity implements TaskSelectAdapter
        .ItemCheckListener, SelectResultFragment.ItemDeleteListener {

    /**
     * Category ids given to the drop-down; the chosen one is passed to
     * SelectTaskListFragment.setTaskType.
     */
    public static final int TAB_TYPE_ALL = 1;
    public static final int TAB_TYPE_OWNER = 2;
    public static final int TAB_TYPE_PRINCIPLE = 3;
    public static final int TAB_TYPE_NOTIFY = 4;
    public static final int TAB_TYPE_SUBORDINATE = 5;

    @BindView(R.id.custom_title)
    TextView mTitleView;

    @BindView(R.id.sum_layout)
    View mSumLayout;

    @BindView(R.id.sum_select)
    TextView mTextView;

    SelectTaskListFragment taskListFragment;
    SelectResultFragment resultFragment;
    /**
     * The current selection; the list fragment asks it through isTaskChecked and the result
     * fragment receives it as an argument.
     */
    List<AssociateData> selectedItems = new ArrayList<>();
    /**
     * True while the result fragment is showing; it steers back navigation and hides the search
     * item.
     */
    boolean inSelectedView;
    boolean editable;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_report);
        ButterKnife.bind(this);
        initToolbar();
        // No extra yields null, which leaves the selection empty.
        List<AssociateData> list = (List<AssociateData>) getIntent().getSerializableExtra
                ("intent.chosen");
        if (list != null) {
            selectedItems.addAll(list);
        }
        editable = getIntent().getBooleanExtra("intent.flag.editable", false);
        setupViews();
    }

    private void setupViews() {
        mTextView.setTextColor(getResources().getColor(R.color.project_green));
        FragmentManager manager = getSupportFragmentManager();
        taskListFragment = new SelectTaskListFragment();
        resultFragment = new SelectResultFragment();
        // Read-only mode shows just the selected tasks and returns before the drop-down and
        // summary bar are set up, so the list fragment is never added.
        if (!editable) {
            setTitle("关联任务");
            showSelectedResult();
            return;
        } else {
            setTitle("");
            // The list fragment is added once and later hidden or shown, which keeps its loaded
            // state while the result view is open.
            manager.beginTransaction()
                    .add(R.id.list_container, taskListFragment)
                    .commit();
        }

        ArrayList<CategorySelector.CategoryItem> categoryItems = new ArrayList<>(5);
        categoryItems.add(new CategorySelector.CategoryItem(TAB_TYPE_ALL, "我的任务"));
        categoryItems.add(new CategorySelector.CategoryItem(TAB_TYPE_OWNER, "我验收的任务"));
        categoryItems.add(new CategorySelector.CategoryItem(TAB_TYPE_PRINCIPLE, "我负责的任务"));
        categoryItems.add(new CategorySelector.CategoryItem(TAB_TYPE_NOTIFY, "抄送我的任务"));
        categoryItems.add(new CategorySelector.CategoryItem(TAB_TYPE_SUBORDINATE, "下属的任务"));
        // Each category change rewrites the title and reloads the list for that type.
        final CategorySelector categorySelector = new CategorySelector(this, mTitleView,
                categoryItems, new CategorySelector.OnTypeChangedListener() {
            @Override
            public void onTypeChanged(int category, String categoryText) {
                mTitleView.setText(categoryText);
                filterByType(category);
            }
        });
        mTitleView.setVisibility(View.VISIBLE);
        mTitleView.setText(categorySelector.getSelectedTypeName());
        mSumLayout.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                showSelectedResult();
            }
        });
        // Shows the count of any tasks passed in through the intent.
        updateSummary();
    }


    private void showTaskList() {
        inSelectedView = false;
        mSumLayout.setVisibility(View.VISIBLE);
        invalidateOptionsMenu();
        setTitle("");
        // The result fragment is removed so the next showSelectedResult can add it again with
        // fresh arguments.
        getSupportFragmentManager().beginTransaction()
                .remove(resultFragment)
                .show(taskListFragment)
                .commit();
        // Redraws the list so check marks reflect deletions made in the result view.
        taskListFragment.refreshAdapter();
        mTitleView.setVisibility(View.VISIBLE);
    }

    private void showSelectedResult() {
        setTitle("已选任务");
        mTitleView.setVisibility(View.GONE);
        inSelectedView = true;
        mSumLayout.setVisibility(View.GONE);
        invalidateOptionsMenu();
        Bundle bundle = new Bundle();
        // Arguments are set on every showing so the fragment gets the current selection and mode.
        bundle.putBoolean("argus.flag.editable", editable);
        bundle.putSerializable("argus.data", (Serializable) selectedItems);
        resultFragment.setArguments(bundle);
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        // Only editable mode added the list fragment, so only then is there one to hide.
        if (editable) {
            transaction.hide(taskListFragment);
        }
        transaction.add(R.id.list_container, resultFragment)
                .commit();
    }

    private void filterByType(int type) {
        taskListFragment.setTaskType(type);
        taskListFragment.loadTasks(0);
    }

    private void updateSummary() {
        mTextView.setText(String.format(Locale.getDefault(),
                "已选择%d个任务", selectedItems.size()));
    }

    public static void runActivity(Context context, AssociateType associateType, boolean editable) {
        Intent intent = new Intent(context, TaskSelectActivity.class);
        intent.putExtra("intent.chosen",
                (Serializable) associateType.getData());
        intent.putExtra("intent.flag.editable", editable);
        context.startActivity(intent);
    }

    /**
     * Sends the whole selection wrapped in a TaskAssociateType to EventBus subscribers.
     */
    private void submit() {
        TaskAssociateType taskAssociateType = new TaskAssociateType();
        taskAssociateType.setDataList(selectedItems);
        AssociateEvent associateEvent = new AssociateEvent(taskAssociateType);
        EventBus.getDefault().post(associateEvent);
    }


    /**
     * Removes at most one entry, the first whose id matches.
     */
    public void deleteItem(String id) {
        Iterator<AssociateData> iterator = selectedItems.iterator();
        while (iterator.hasNext()) {
            AssociateData data = iterator.next();
            if (TextUtils.equals(id, data.id)) {
                iterator.remove();
                break;
            }
        }
    }

    @Override
    public boolean isTaskChecked(TaskListItem checkable) {
        String id = String.valueOf(checkable.id);
        for (AssociateData selectItem : selectedItems) {
            if (TextUtils.equals(id, selectItem.id)) {
                checkable.isFromControl = selectItem.isFromControl;
                checkable.isCanDelete = selectItem.isCanDelete;
                return true;
            }
        }
        return false;
    }

    @Override
    public void onBackPressed() {
        // In editable mode back first leaves the result view for the list; otherwise it closes the
        // screen.
        if (editable && inSelectedView) {
            showTaskList();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Read-only mode adds no menu items.
        if (!editable) {
            return super.onCreateOptionsMenu(menu);
        }
        getMenuInflater().inflate(R.menu.approval_associate_list_menu, menu);
        MenuItem item = menu.findItem(R.id.ok);
        item.setIcon(R.drawable.ic_check_black);

        MenuItem menuItem = menu.findItem(R.id.action_search);
        // The search item is present but disabled.
        menuItem.setEnabled(false);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        if (editable) {
            MenuItem item = menu.findItem(R.id.ok);
            item.setVisible(true);
            MenuItem menuItem = menu.findItem(R.id.action_search);
            // Search is hidden while the result view is showing; the check item stays visible
            // whenever editable.
            menuItem.setVisible(!inSelectedView);
        }
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Submitting posts the event before finishing, so subscribers get the selection as the
        // screen closes.
        if (item.getItemId() == R.id.ok) {
            submit();
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onItemChecked(TaskListItem checkable, boolean checked) {
        // Checked items are appended without a duplicate test; unchecking removes the first entry
        // with that id.
        if (checked) {
            selectedItems.add(checkable.toAssociateData());
        } else {
            deleteItem(String.valueOf(checkable.id));
        }
        updateSummary();
    }

    @Override
    public void onItemDelete(String id) {
        deleteItem(id);
        updateSummary();
    }
}
