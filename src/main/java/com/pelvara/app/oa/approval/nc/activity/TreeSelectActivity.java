/*
 * Screen for picking ids from a tree of TreeModel nodes in single or multiple choice mode. The
 * caller fills a Param and starts the screen through runActivity, which stores the Param in App's
 * data map under this class. onCreate reads it back, copies the preselected ids and root nodes
 * into this screen's lists, and hands both lists to TreeSelectAdapter, which changes the selection
 * as boxes are ticked. The search menu item filters the tree by keyword when a query is submitted
 * and restores the full tree when collapsed. The ok item passes the adapter's selection to the
 * Param callback, whose return value decides whether the screen closes.
 */
package com.pelvara.app.oa.approval.nc.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.widget.SearchView;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.ListView;

import com.pelvara.app.oa.R;
import com.pelvara.app.oa.approval.nc.model.TreeModel;
import com.pelvara.design.app.BaseActivity;
import com.pelvara.lib.sdk.utils.App;

import java.util.ArrayList;
import java.util.List;

public class TreeSelectActivity extends BaseActivity {
    private List<TreeModel> dataList = new ArrayList<>();
    /**
     * The adapter holds this same list and edits it, so it is the live selection returned by
     * adapter.getSelectedData.
     */
    protected List<String> selectedData = new ArrayList<>();
    private TreeSelectAdapter adapter;
    /**
     * Passed through App.putData keyed by this class rather than Intent extras, so it can carry
     * the callback object.
     */
    Param param;

    /**
     * Callback run when the user taps ok.
     */
    public interface ISelectData {
        /**
         * 选择结果确认时回调
         * @return true 关闭当前界面
         *         false 停留当前界面
         */
        boolean confirmSelection(List<String> selectedData);
    }

    public static class Param {
        /**
         * Defaults apply when no Param was stored: single choice, empty title, no preselection, no
         * nodes and no callback.
         */
        public boolean singleCheck = true;
        public String title = "";
        public List<String> selectedData = new ArrayList<>();
        public List<TreeModel> originData = new ArrayList<>();
        public ISelectData callback = null;
    }

    public static void runActivity(Context context, Param param) {
        // The Param must be stored before the activity starts because onCreate reads it from App
        // rather than from the Intent.
        App.putData(TreeSelectActivity.class, param);
        Intent intent = new Intent(context, TreeSelectActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle state) {
        super.onCreate(state);
        param = (Param) App.getData(TreeSelectActivity.class);
        if(param == null) {
            // A missing Param falls back to defaults, giving an empty tree.
            param = new Param();
        }
        if (param.selectedData != null) {
            // The ids are copied, so ticking boxes edits this screen's list and not the caller's
            // param.selectedData.
            selectedData.addAll(param.selectedData);
        }
        if (param.originData != null) {
            dataList.clear();
            dataList.addAll(param.originData);
        }

        setContentView(R.layout.activity_tree_select);
        initToolbar();
        setTitle(param.title == null ? "" : param.title);

        ListView listview = findViewById(R.id.node_list);
        // The adapter gets the screen's lists by reference and builds its own visible row list
        // from dataList.
        adapter = new TreeSelectAdapter(this, dataList, selectedData, param.singleCheck);
        listview.setAdapter(adapter);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.approval_associate_list_menu, menu);
        MenuItem searchItem = menu.findItem(R.id.action_search);
        MenuItemCompat.setOnActionExpandListener(searchItem, new MenuItemCompat.OnActionExpandListener() {
            @Override
            public boolean onMenuItemActionExpand(MenuItem item) {
                return true;
            }

            @Override
            public boolean onMenuItemActionCollapse(MenuItem item) {
                // Closing the search view rebuilds the full tree from the current selection,
                // undoing any keyword filter.
                adapter.showAllItem();
                return true;
            }
        });
        SearchView searchView = (SearchView) MenuItemCompat.getActionView(searchItem);
        SearchView.SearchAutoComplete searchEditText =
                (SearchView.SearchAutoComplete) searchView.findViewById(R.id.search_src_text);
        searchEditText.setHint("搜索审批表单");
        searchEditText.setTextColor(Color.WHITE);
        searchView.setOnQueryTextListener(queryListener);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        MenuItem okItem = menu.findItem(R.id.ok);
        MenuItem searchItem = menu.findItem(R.id.action_search);
        okItem.setVisible(true);
        searchItem.setVisible(true);
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();
        // With a callback, the screen closes only when confirmSelection returns true; without one,
        // ok just closes it.
        if (itemId == R.id.ok) {
            if(param.callback != null){
                if(param.callback.confirmSelection(adapter.getSelectedData())){
                    finish();
                }
            } else {
               finish();
            }
        }
        return super.onOptionsItemSelected(item);
    }

    private SearchView.OnQueryTextListener queryListener = new SearchView.OnQueryTextListener() {
        @Override
        public boolean onQueryTextSubmit(String query) {
            adapter.showAllItemByKeyword(query);
            return true;
        }

        @Override
        public boolean onQueryTextChange(String newText) {
            // Typing does not filter; filtering happens only when a query is submitted.
            return false;
        }
    };
}
