/*
 * Department picker that fetches the department tree from security/dept/manager and shows its
 * items in a list. A tap returns the item's full name and id to the caller with result code 602.
 * onCreate wires the click handler, then the toolbar, then starts the load. The response fills
 * depts, and onItemClickMethod indexes that array by list position.
 */
package com.pelvara.lib.account.activity;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.pelvara.design.OnSingleClickListener;
import com.pelvara.design.app.BaseActivity;
import com.pelvara.lib.account.R;
import com.pelvara.lib.account.model.DeptTree;
import com.pelvara.lib.sdk.net.http.PelvaraRestClient;
import com.pelvara.lib.sdk.net.http.WbgResponse;
import com.pelvara.lib.sdk.net.http.WbgResponseCallback;
import com.pelvara.lib.sdk.net.request.PostRequest;

public class ChooseDeptActivity extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_choose_dept);
        bindItemClick();
        initToolbar();
        loadDepts();
    }

    /**
     * Looked up in bindItemClick, which onCreate runs before the load, so showDepts can set its
     * adapter when the response arrives.
     */
    ListView deptListView;
    /**
     * Items in the order shown, used to map a tapped position back to its department.
     */
    DeptTree.Item[] depts;

    // 最后一项没有父部门时，把它移到最前
    private DeptTree.Item[] promoteRootItem(DeptTree.Item[] depts) {
        // Shifts items 0..n-2 one place right in the same array and puts the last item first. For
        // example, [A, B, R] with R having no parents becomes [R, A, B]. An empty array, or a last
        // item that has parents, is returned unchanged.
        if (depts.length > 0 && depts[depts.length - 1].getParentIds() == null) {
            DeptTree.Item tmp = depts[depts.length - 1];
            System.arraycopy(depts, 0, depts, 1, depts.length - 1);
            depts[0] = tmp;
        }
        return depts;
    }

    private void loadDepts() {
        showDialog();
        // The body is an empty JSON object, and the request is tagged with this activity.
        PostRequest post = PelvaraRestClient.post("security/dept/manager")
                .body("{}").tag(this);
        post.execute(new WbgResponseCallback<WbgResponse<DeptTree>>() {
            @Override
            public void onError(String code, String message) {
                dismissDialog();
                Toast.makeText(ChooseDeptActivity.this, message, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onSuccess(WbgResponse<DeptTree> response) {
                depts = response.data.getItems();
                depts = promoteRootItem(depts);
                dismissDialog();
                showDepts(depts);
            }
        });
    }

    private void bindItemClick() {
        deptListView = findViewById(R.id.listview_deptname);
        deptListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                onItemClickMethod(position);
            }
        });
    }

    private void showDepts(DeptTree.Item[] depts) {
        DeptCHooseAdapter adapter = new DeptCHooseAdapter(getLayoutInflater(), depts);
        deptListView.setAdapter(adapter);
    }

    /**
     * Overrides the base setup to use the design library's toolbar id and a fixed title, returning
     * early if there is no toolbar. The title bar line is made visible only on KitKat (API 19) and
     * below.
     */
    @Override
    protected void initToolbar() {
        toolbar = (Toolbar) findViewById(com.pelvara.lib.design.R.id.toolbar);
        if (toolbar == null) return;
        onSetupToolbar(toolbar);
        setSupportActionBar(toolbar);
        // Navigation taps go through OnSingleClickListener and end in onBackPressed.
        toolbar.setNavigationOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                onBackPressed();
            }
        });
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
        View lineView = findViewById(com.pelvara.lib.design.R.id.title_bar_line);
        if (lineView != null && Build.VERSION.SDK_INT <= Build.VERSION_CODES.KITKAT) {
            lineView.setVisibility(View.VISIBLE);
        }
        setTitle("选择部门");
    }

    /**
     * Returns the tapped item under the keys deptname and deptid with result code 602, then
     * closes.
     */
    public void onItemClickMethod(int position) {
        Intent resultDeptIntent = new Intent();
        resultDeptIntent.putExtra("deptname", depts[position].getFullname());
        resultDeptIntent.putExtra("deptid", depts[position].getId());
        setResult(602, resultDeptIntent);
        finish();
    }
}
