/*
 * Holds three side-by-side ListViews, one for each address level, and applies adapters, item-click
 * listeners and selections to all three in a single call. Each constructor runs init, which
 * inflates the layout and looks up the three lists, so init must run before any setter uses those
 * fields. The class does not link the levels: refreshing the lower lists when an item is clicked
 * is left to the listeners the caller passes in. setHierarchy hides the third list when only two
 * levels exist.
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
 * 三级地址选择联动控制类
 */

public class ThreeLinkageLayout extends LinearLayout {

    /**
     * TWO_LEVEL hides the third list, and THREE_LEVEL shows it.
     */
    public enum LinkageHierarchy {
        TWO_LEVEL,              //两级地址
        THREE_LEVEL;            //三级地址
    }

    private ListView mOneLevelListView;
    private ListView mTwoLevelListView;
    private ListView mThreeLevelListView;

    /**
     * 设置三个级别的listview的adapter
     *
     * @param oneLevel   一级listview的Adapter
     * @param twoLevel   二级listview的Adapter
     * @param threeLevel 三级listview的Adapter
     */
    public void setAdapter(ListAdapter oneLevel, ListAdapter twoLevel, ListAdapter threeLevel) {
        setOneLevelAdapter(oneLevel);
        setTwoLevelAdapter(twoLevel);
        setThreeLevelAdapter(threeLevel);
    }

    /**
     * 三级地址选择有两个模型
     * <p>
     * 地址有两级和地址有三级,如果是两级的地址，隐藏第三级的地址 只有三级的时候才可见
     *
     * @param hierarchy 两级地址还是三级地址的enum
     */
    public void setHierarchy(LinkageHierarchy hierarchy) {
        // Only TWO_LEVEL hides the third list; THREE_LEVEL, and also null, make it visible. The
        // first two lists are never changed here.
        if (hierarchy == LinkageHierarchy.TWO_LEVEL)
            mThreeLevelListView.setVisibility(GONE);
        else
            mThreeLevelListView.setVisibility(VISIBLE);
    }

    public ThreeLinkageLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public ThreeLinkageLayout(Context context) {
        super(context);
        init();
    }

    private void init() {
        // Inflating with this as the root attaches the layout's children to this view, which lets
        // the findViewById calls below find the three lists.
        inflate(getContext(), R.layout.view_three_linkage, this);
        mOneLevelListView = findViewById(R.id.list_left);
        mTwoLevelListView = findViewById(R.id.list_middle);
        mThreeLevelListView = findViewById(R.id.list_right);
    }

    private void setOneLevelAdapter(ListAdapter adapter) {
        mOneLevelListView.setAdapter(adapter);
    }

    private void setThreeLevelAdapter(ListAdapter adapter) {
        mThreeLevelListView.setAdapter(adapter);
    }

    private void setTwoLevelAdapter(ListAdapter adapter) {
        mTwoLevelListView.setAdapter(adapter);
    }

    /**
     * @param one   one级listView的itemClick Listener.
     * @param two   two Level ListView的itemClick Listener
     * @param three three Level ListView的itemClick Listener
     */
    public void setOnItemClickListener(AdapterView.OnItemClickListener one,
                                       AdapterView.OnItemClickListener two,
                                       AdapterView.OnItemClickListener three) {
        // Any listener may be null, which clears the click handling on that list only.
        mOneLevelListView.setOnItemClickListener(one);
        mTwoLevelListView.setOnItemClickListener(two);
        mThreeLevelListView.setOnItemClickListener(three);
    }

    /**
     * @param one   one级listView的Item Position.
     * @param two   two Level ListView的Item Position
     * @param three three Level ListView的Item Position
     */
    public void setSelection(int one, int two, int three) {
        // Each list is moved to its own position independently, so the three positions should be
        // valid for the adapters currently set.
        mOneLevelListView.setSelection(one);
        mTwoLevelListView.setSelection(two);
        mThreeLevelListView.setSelection(three);
    }
}
