/*
 * Lets the user pick an attendance check-in range from a list and hands the picked value back to
 * the caller as an activity result. The index from the "position" extra goes to
 * DistanceSelecteAdapter, and a row click sets the result and closes the screen.
 */
package com.pelvara.app.oa.attendance.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Menu;
import android.view.View;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.pelvara.app.oa.R;
import com.pelvara.app.oa.attendance.adapter.DistanceSelecteAdapter;
import com.pelvara.design.app.BaseActivity;

public class AttendanceDistanceSelectActivity extends BaseActivity {

    @BindView(R.id.mRecyclerView)
    RecyclerView mRecyclerView;
    private int position = 2;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_distance_select_layout);
        ButterKnife.bind(this);
        initToolbar();
        setTitle("打卡范围");
        // Keeps 2 as the fallback when the caller passes no "position" extra.
        position = getIntent().getIntExtra("position", position);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        DistanceSelecteAdapter adapter = new DistanceSelecteAdapter(this, position);
        adapter.setOnItemClickListener(new DistanceSelecteAdapter.onItemClickListener() {
            @Override
            public void onItemClick(View view, String data) {
                Intent intent = new Intent(AttendanceDistanceSelectActivity.this, AttendanceSiteCreateOrEditActivity.class);
                intent.putExtra("data", data);
                // The chosen string goes back under "data", with KAOQIN_DISTANCE_SELECTED_CODE as
                // the result code that the caller has to match to read it.
                setResult(AttendanceSiteCreateOrEditActivity.KAOQIN_DISTANCE_SELECTED_CODE, intent);
                finish();
            }
        });
        mRecyclerView.setAdapter(adapter);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_attendance, menu);
        // Inflates the shared attendance menu without changing any item's visibility.
        return true;
    }

}
