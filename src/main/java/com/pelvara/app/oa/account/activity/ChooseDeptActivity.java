/*
 * Loads a department tree from the server, lists its items with the root department first, and
 * returns the tapped department's name and id to the caller with result code 602. The request
 * starts in onCreate after Butter Knife binds the list. The response fills the items field that
 * onItemClick later indexes, so taps only make sense after a successful load.
 */
package com.pelvara.app.oa.account.activity;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ListView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnItemClick;

import com.pelvara.app.oa.R;
import com.pelvara.app.oa.account.model.DeptTree;
import com.pelvara.design.OnSingleClickListener;
import com.pelvara.design.app.BaseActivity;
import com.pelvara.lib.sdk.net.http.HttpManager;
import com.pelvara.lib.sdk.net.http.ResponseCallback;
import com.pelvara.lib.sdk.net.http.WbgResponse;

public class ChooseDeptActivity extends BaseActivity{

    @BindView(R.id.listview_deptname)
    ListView listview_deptname;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_choose_dept);
        ButterKnife.bind(this);
        initToolbar();
        loadDeptTree();

    }

    private void loadDeptTree(){
        showDialog();
        // Sends an empty JSON object body tagged with this activity. Success moves the root item
        // first and shows the list; an error shows the server text.
        HttpManager.request("security/dept/manager").body("{}")
                .tag(ChooseDeptActivity.this).execute(new ResponseCallback<WbgResponse<DeptTree>>() {
            @Override
            public void onSuccess(WbgResponse<DeptTree> deptTree) {
               items = deptTree.data.getItems();
               items = moveRootItemFirst(items);
               dismissDialog();
               showDepts(items);
            }
            @Override
            public void onError(String code, String errorBody) {
                dismissDialog();
                Toast.makeText(ChooseDeptActivity.this,errorBody,Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * 将root部门置顶
     * @param items
     */
    private DeptTree.Item[] moveRootItemFirst(DeptTree.Item[] items){
        // Treats the last item as root only when its parentIds is null; otherwise the array is
        // returned unchanged. For example, [A,B,R] with R as root becomes [R,A,B].
        int length = items.length;
        int rootPosition = -1;

        if(length > 0 && items[length-1].getParentIds() == null){
            rootPosition = length-1;
        } else{
            return items;
        }

        DeptTree.Item rootItem = items[rootPosition];

        // Shifts each earlier item one slot right, overwriting the last slot, which is why
        // rootItem is saved first; the array is changed in place.
        for (int i = items.length-1;i>0;i--){
            items[i] = items[i-1];
        }
        items[0] = rootItem;
        return items;
    }

    /**
     * Set by the load callback and null until then.
     */
    DeptTree.Item[] items;
    private void showDepts(DeptTree.Item[] items){
        DeptListAdapter adapter = new DeptListAdapter(getLayoutInflater(),items);
        listview_deptname.setAdapter(adapter);
    }

    /**
     * Replaces the base toolbar setup with single-click back navigation and an empty title; the
     * divider line is made visible only on API 19 and below.
     */
    @Override
    protected void initToolbar() {
        mToolbar = (Toolbar) findViewById(R.id.toolbar);
        if (mToolbar != null) {
            prepareToolbar(mToolbar);
            setSupportActionBar(mToolbar);
            mToolbar.setNavigationOnClickListener(new OnSingleClickListener() {
                @Override
                public void onSingleClick(View v) {
                    onBackPressed();
                }
            });

            ActionBar actionBar = getSupportActionBar();
            if (actionBar != null) {
                actionBar.setDisplayHomeAsUpEnabled(true);
            }
            View line = findViewById(R.id.title_bar_line);
            if (line != null && Build.VERSION.SDK_INT <= Build.VERSION_CODES.KITKAT) {
                line.setVisibility(View.VISIBLE);
            }
            setTitle("");
        }
    }

    /**
     * The caller reads back result code 602 with the deptname and deptid extras.
     */
    @OnItemClick(R.id.listview_deptname)
    public void onItemClick(int position){

        Intent intent = new Intent();
        intent.putExtra("deptname",items[position].getFullname());
        intent.putExtra("deptid",items[position].getId());
        setResult(602,intent);
        finish();
    }
}
