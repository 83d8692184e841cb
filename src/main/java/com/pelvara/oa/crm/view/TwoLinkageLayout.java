/*
 * LinearLayout that inflates a pair of lists, one for the first level and one for the second, and
 * passes adapters, click listeners and selections to both as pairs. It holds no linking logic of
 * its own; the callers' first-level click listener must update the second-level adapter for the
 * two lists to follow each other.
 */
package com.pelvara.oa.crm.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.pelvara.oa.R;

public class TwoLinkageLayout extends LinearLayout {

    private ListView mOneLevelListView;
    private ListView mTwoLevelListView;
    private ListAdapter mOneLevelAdapter;
    private ListAdapter mTwoLevelAdapter;

    public TwoLinkageLayout(Context context) {
        super(context);
        init();
    }

    public TwoLinkageLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        // Inflates directly into this layout, which must contain list_one_level and list_two_level
        // for the lookups below.
        inflate(getContext(), R.layout.view_two_linkage_layout, this);
        mOneLevelListView = findViewById(R.id.list_one_level);
        mTwoLevelListView = findViewById(R.id.list_two_level);
    }

    /**
     * Both lists are replaced on every call, so to change one adapter the caller must pass the
     * current other one again.
     */
    public void setAdapter(ListAdapter oneLevelAdapter, ListAdapter twoLevelAdapter) {
        setOneLevelAdapter(oneLevelAdapter);
        setTwoLevelAdapter(twoLevelAdapter);
    }

    private void setOneLevelAdapter(ListAdapter oneLevelAdapter) {
        mOneLevelAdapter = oneLevelAdapter;
        mOneLevelListView.setAdapter(mOneLevelAdapter);
    }

    private void setTwoLevelAdapter(ListAdapter twoLevelAdapter) {
        mTwoLevelAdapter = twoLevelAdapter;
        mTwoLevelListView.setAdapter(mTwoLevelAdapter);
    }

    public void setOnItemClickListener(AdapterView.OnItemClickListener oneLevelClickListener, AdapterView.OnItemClickListener twoLevelClickListener) {
        mOneLevelListView.setOnItemClickListener(oneLevelClickListener);
        mTwoLevelListView.setOnItemClickListener(twoLevelClickListener);
    }

    /**
     * Each list scrolls to its own position on its own; the two indexes are not checked against
     * each other.
     */
    public void setSelection(int oneLevelPosition, int twoLevelPosition) {
        mOneLevelListView.setSelection(oneLevelPosition);
        mTwoLevelListView.setSelection(twoLevelPosition);
    }
}
