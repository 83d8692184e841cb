/*
 * Shows a single-choice list of the strings passed in the "list" extra and marks the entry at
 * "selectitem". It returns the tapped index as "chooseResult" with result code 7001. The activity
 * and its adapter share the moduleNames array and the selectedIndex field. Each row's checkbox
 * reflects selectedIndex, and a tap updates it and finishes at once.
 */
package com.pelvara.app.oa.work.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.pelvara.app.oa.R;
import com.pelvara.design.OnSingleClickListener;
import com.pelvara.design.app.BaseActivity;

public class FeedBackChooseActivity extends BaseActivity {
    @BindView(R.id.recyclerView_feedback_choose)
    RecyclerView recyclerView;
    private String[] moduleNames;
    private int selectedIndex;
    private FeedbackAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feedback_choose);
        ButterKnife.bind(this);
        moduleNames = getIntent().getStringArrayExtra("list");
        // A missing list becomes an empty array, so getItemCount returns 0 and nothing is indexed.
        if (moduleNames == null) {
            moduleNames = new String[] {};
        }
        selectedIndex = getIntent().getIntExtra("selectitem", 0);
        // -1 is how FeedBackActivity marks "nothing chosen yet"; here it shows the first entry
        // checked.
        if (selectedIndex == -1) {
            selectedIndex = 0;
        }
        initView();
    }


    private void initView() {
        initToolbar();
        setTitle("选择模块");
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        adapter = new FeedbackAdapter();
        adapter.setSelectedIndex(selectedIndex);
        recyclerView.setAdapter(adapter);
    }

    private void finishWithResult() {
        Intent result = new Intent();
        result.putExtra("chooseResult", selectedIndex);
        // 7001 is the code FeedBackActivity treats as a real choice; leaving by back keeps the
        // default cancelled result.
        setResult(7001, result);
        finish();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        @BindView(R.id.content)
        TextView textView;
        @BindView(R.id.select_day_btn)
        CheckBox checkBox;
        @BindView(R.id.dividerLine)
        View line;
        public ViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this,itemView);
            itemView.setClickable(true);
        }

        public void bind(final int position) {
            textView.setText(moduleNames[position]);
            // Rows are reused, so the checked state is set for every position on each bind.
            checkBox.setChecked(position == selectedIndex);
            itemView.setOnClickListener(new OnSingleClickListener() {
                @Override
                public void onSingleClick(View v) {
                    // The shared index is updated before finishing so finishWithResult returns the
                    // tapped position.
                    selectedIndex = position;
                    adapter.notifyDataSetChanged();
                    finishWithResult();
                }
            });
            //最后一个Item 去掉下划线
            if (position == adapter.getItemCount() - 1) {
                line.setVisibility(View.GONE);
            } else {
                line.setVisibility(View.VISIBLE);
            }
        }
    }

    private class FeedbackAdapter extends RecyclerView.Adapter<ViewHolder> {
        @Override
        public void onBindViewHolder(ViewHolder holder, int position) {
            holder.bind(position);
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new ViewHolder(View.inflate(getApplicationContext(), R.layout.item_feedback_item, null));
        }

        public void setSelectedIndex(int selectedIndex) {
            // Writes the activity field the view holders read, rather than keeping a separate copy
            // in the adapter.
            FeedBackChooseActivity.this.selectedIndex = selectedIndex;
            notifyDataSetChanged();
        }

        @Override
        public int getItemCount() {
            return moduleNames.length;
        }
    }
}
