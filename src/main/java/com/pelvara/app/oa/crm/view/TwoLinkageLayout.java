/*
 * Two-level version of the linked lists: a left and a right ListView are inflated from a layout,
 * and each public setter applies its pair of arguments to both lists together. Each constructor
 * calls init first, so the list fields are ready before any setter runs. Updating the right list
 * when a left item is clicked is left to the caller's listeners.
 */
package com.pelvara.app.oa.crm.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.pelvara.app.oa.R;

/**
 * 二级联动控件
 */

public class TwoLinkageLayout extends LinearLayout {

    private ListView mOneLevelListView;
    private ListView mTwoLevelListView;

    public TwoLinkageLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public TwoLinkageLayout(Context context) {
        super(context);
        init();
    }

    private void init() {
        // Attaches the layout to this view; the left and right lists are then looked up by id.
        inflate(getContext(), R.layout.view_two_linkage, this);
        mOneLevelListView = findViewById(R.id.list_left);
        mTwoLevelListView = findViewById(R.id.list_right);
    }

    private void setOneLevelAdapter(ListAdapter adapter) {
        mOneLevelListView.setAdapter(adapter);
    }

    private void setTwoLevelAdapter(ListAdapter adapter) {
        mTwoLevelListView.setAdapter(adapter);
    }

    /**
     * 设置两个Level的Adapter
     * @param oneAdapter 一级的Adapter
     * @param twoAdapter 二级的Adapter
     */
    public void setAdapter(ListAdapter oneAdapter, ListAdapter twoAdapter) {
        setOneLevelAdapter(oneAdapter);
        setTwoLevelAdapter(twoAdapter);
    }

    /**
     * 设置ListView的Item点击事件
     * @param one 一级LisView的监听
     * @param two 二级LisView的监听
     */
    public void setOnItemClickListener(
            AdapterView.OnItemClickListener one,
            AdapterView.OnItemClickListener two) {
        mOneLevelListView.setOnItemClickListener(one);
        mTwoLevelListView.setOnItemClickListener(two);
    }

    /**
     * 设置默认选中的坐标
     * @param one 一级默认选中
     * @param two 二级默认选中
     */
    public void setSelection(int one, int two) {
        // Positions the two lists independently, so each index refers to the adapter on its own
        // list.
        mOneLevelListView.setSelection(one);
        mTwoLevelListView.setSelection(two);
    }
}
