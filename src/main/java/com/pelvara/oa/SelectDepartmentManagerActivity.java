/*
 * Shows the users passed in as "user_list" in a grid for picking a department manager. Confirm
 * returns result code 200 carrying only the adapter's selected position, not the User. The caller
 * therefore has to read the position against the list order it sent. Back closes the screen
 * without setting a result.
 */
package com.pelvara.oa;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.pelvara.oa.adapter.SelectUserAdapter;
import com.pelvara.oa.dao.User;
import com.pelvara.oa.views.MyGridView;

import java.util.ArrayList;

/**
 * 选择部门经理
 */
public class SelectDepartmentManagerActivity extends BaseActivity implements View.OnClickListener {
    private TextView titleView;
    private View backButton;
    private View confirmButton;
    private MyGridView gridView;
    private SelectUserAdapter adapter;
    private ArrayList<User> userList;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_selete_contact_manager);
        backButton = findViewById(R.id.back_view);
        confirmButton = findViewById(R.id.sure_btn);
        titleView = findViewById(R.id.titlebar_title_tv);
        titleView.setText(R.string.select_manager);
        gridView = findViewById(R.id.select_contact_manager_gv);
        backButton.setOnClickListener(this);
        confirmButton.setOnClickListener(this);
        adapter = new SelectUserAdapter(this);
        // The extra is cast unchecked to ArrayList<User> and is the only data source for the grid.
        userList = (ArrayList<User>) getIntent().getSerializableExtra("user_list");
        adapter.setUserList(userList);
        gridView.setAdapter(adapter);
    }
    
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.back_view:
            finish();
            break;
        case R.id.sure_btn:
            Intent intent = new Intent();
            intent.putExtra("manager_position", adapter.selectPosition);
            setResult(200, intent);
            finish();
            break;
        default:
            break;
        }
    }
}
