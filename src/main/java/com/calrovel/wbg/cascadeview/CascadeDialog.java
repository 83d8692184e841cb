/*
 * Shows a bottom-anchored dialog for picking one path through a tree of CascadeData, one pager
 * page and one tab per tree level. The root's children form the first level. Each pick made in a
 * ContentFragment calls back into onSelected, which cuts off the deeper levels, appends the picked
 * item's children as a new level, and rebuilds every page. selectedIndexes holds the chosen child
 * index at each depth and is kept in step with levels. The OK button only accepts a path that ends
 * at an item with no children, and it passes the result from calResult to the listener.
 */
package com.calrovel.wbg.cascadeview;

import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

import com.pelvara.app.oa.R;
import com.pelvara.app.oa.approval.view.cascade.PagerSlidingTabStrip;
import com.pelvara.lib.sdk.utils.Utils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class CascadeDialog extends DialogFragment
        implements View.OnClickListener, OnCascadeSelectListener {
    private static final String TAG = CascadeDialog.class.getSimpleName();

    /**
     * Optional listener. When it is null, OK still closes the dialog but the result is not
     * delivered.
     */
    private OnResultListener resultListener;

    private ViewPager viewPager;
    private PagerSlidingTabStrip tabStrip;
    private TextView okView;
    private TextView cancelView;

    //标记是否已经选择完成
    private boolean finished;

    private CascadeData result;

    /**
     * Path of chosen child indexes, one per depth from the root; for example [2, 0] means the
     * third root child, then its first child. It may be pre-filled from the "selected_data"
     * argument in onCreate.
     */
    private List<Integer> selectedIndexes = new ArrayList<>();

    /**
     * One pager page: the items offered at a depth, which one is picked (-1 for none) and the tab
     * title. Two levels count as equal when their depths match, whatever their contents.
     */
    static class Level {

        public List<CascadeData> children;
        public int selectedIndex;
        public int depth;
        public String name;

        public Level(List<CascadeData> children, int selectedIndex, int depth, String name) {
            this.children = children;
            this.selectedIndex = selectedIndex;
            this.depth = depth;
            this.name = name;
        }

        @Override
        public boolean equals(Object object) {
            if (this == object
                    || object != null
                    && this.getClass() ==  object.getClass()
                    && this.depth == ((Level)object).depth) {
                return true;
            }
            return false;
        }

        @Override
        public int hashCode() {
            return this.depth;
        }
    }

    //数据源
    private CascadeData cascadeData;
    //被选中数据的层级
    private List<Level> levels = new ArrayList<>();

    private CascadePagerAdapter pagerAdapter;

    /**
     * Puts the inputs into an arguments Bundle so they reach onCreate through getArguments. Each
     * Builder creates exactly one dialog instance, so build hands back that same instance on every
     * call.
     */
    public static class Builder {

        private Bundle arguments;
        private CascadeDialog dialog;

        public Builder() {
            this.arguments = new Bundle();
            this.dialog = new CascadeDialog();
        }

        public Builder withSelected(CascadeData selectedData) {
            arguments.putSerializable("selected_data", selectedData);
            return this;
        }

        public Builder withCascadeData(CascadeData cascadeData) {
            arguments.putSerializable("cascade_data", cascadeData);
            return this;
        }

        public CascadeDialog build() {
            dialog.setArguments(arguments);
            return dialog;
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The arguments Bundle stays with the fragment across recreation, so anything still left
        // in it is read again the next time onCreate runs.
        Bundle bundle = getArguments();
        if (bundle != null) {
            Serializable cascadeData = bundle.getSerializable("cascade_data");
            if (cascadeData instanceof CascadeData) {
                this.cascadeData = (CascadeData) cascadeData;
            }

            Serializable sData = bundle.getSerializable("selected_data");
            if (sData != null) {
                // calDepth turns the preselected node into its index path from the root. That path
                // seeds the levels later in refreshLevels.
                selectedIndexes = this.cascadeData.calDepth((CascadeData) sData);
                //只加载一次已选择的数据
                bundle.remove("selected_data");
            }
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Turns the dialog into a full-width white sheet, 320dp high and pinned to the bottom.
        // This is done in onStart because the dialog's window only exists by that point.
        Window window = getDialog().getWindow();
        if (window != null) {
            WindowManager.LayoutParams params = window.getAttributes();
            params.windowAnimations = R.style.DialogAnimation;
            params.gravity = Gravity.BOTTOM;
            params.width = WindowManager.LayoutParams.MATCH_PARENT;
            params.height = Utils.dp2px(320);

            window.setAttributes(params);
            window.setBackgroundDrawable(new ColorDrawable(Color.WHITE));
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);

        // The pages are fragments nested inside this dialog fragment, so they have to go through
        // the child fragment manager.
        pagerAdapter = new CascadePagerAdapter(getChildFragmentManager());

        View view = inflater.inflate(R.layout.dialog_main_layout, container, false);
        viewPager = view.findViewById(R.id.viewpager);
        okView = view.findViewById(R.id.ok);
        cancelView = view.findViewById(R.id.cancel);

        viewPager.setAdapter(pagerAdapter);

        tabStrip = view.findViewById(R.id.tabs);
        tabStrip.setViewPager(viewPager);

        okView.setOnClickListener(this);
        cancelView.setOnClickListener(this);

        // Builds the first set of levels once the adapter and tab strip exist, because
        // refreshViews only pushes levels into views that are already created.
        refreshLevels();
        return view;
    }

    @Override
    public void onSelected(int depth, int selected, String name, List<CascadeData> children) {
        final int originSize = levels.size();
        final int targetSize = depth + 1;

        List<Level> copy = new ArrayList<>();
        for (int i = 0; i < targetSize; i++) {
            copy.add(levels.get(i));
        }
        levels.clear();
        levels.addAll(copy);

        if (depth < originSize) {
            Level level = levels.get(depth);
            if (level != null) {
                level.selectedIndex = selected;
                level.name = name;
            }
        }

        // A pick without children is a leaf. It ends the path and turns the OK button blue through
        // refreshViews.
        if (children != null && !children.isEmpty()) {
            Level newLevel = new Level(children, -1, targetSize, getString(R.string.empty_choose));
            levels.add(newLevel);
            finished = false;
        } else {
            finished = true;
        }

        // When depth equals the path length, the pick goes one step deeper than the path so far
        // and is appended. Otherwise it replaces the entry at that depth and drops every deeper
        // entry.
        if (depth < selectedIndexes.size()) {
            selectedIndexes.set(depth, selected);
            //清除当前层级之后的数据
            for (int i = selectedIndexes.size() - 1; i > depth; i--) {
                selectedIndexes.remove(i);
            }
        } else {
            selectedIndexes.add(selected);
        }

        refreshViews();
        // Moves to the newly added level. After a leaf pick, targetSize is one past the last page,
        // and ViewPager clamps it to the last page.
        viewPager.setCurrentItem(targetSize, true);
        tabStrip.notifyDataSetChanged();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.ok) {
            if (!finished) {
                Toast.makeText(CascadeDialog.this.getContext(),
                        R.string.not_finish_alert, Toast.LENGTH_SHORT).show();
            } else {
                // selectedIndexes only reaches this point when the last pick was a leaf, so
                // calResult always gets a complete path.
                result = cascadeData.calResult(selectedIndexes);
                if (resultListener != null) {
                    resultListener.onResult(result);
                }
                CascadeDialog.this.dismiss();
            }
        } else if (v.getId() == R.id.cancel) {
            CascadeDialog.this.dismiss();
        }
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
    }

    public void setResultListener(OnResultListener listener) {
        this.resultListener = listener;
    }

    class CascadePagerAdapter extends FragmentPagerAdapter {

        private FragmentManager fragmentManager;

        /**
         * POSITION_NONE makes every notifyDataSetChanged throw away and re-add all pages, so a
         * page never keeps fragments from an earlier level list.
         */
        @Override
        public int getItemPosition(Object object) {
            return POSITION_NONE;
        }

        private List<ContentFragment> fragments;

        public CascadePagerAdapter(FragmentManager fm) {
            super(fm);
            this.fragmentManager = fm;
        }

        /**
         * Builds a new fragment for every level each time, even for levels that have not changed,
         * and binds each one to this dialog as its listener.
         */
        public void setLevels(List<Level> levels) {
            List<ContentFragment> list = new ArrayList<>();
            for (int i = 0, size = levels.size(); i < size; i++) {
                list.add(ContentFragment.newInstance(levels.get(i), CascadeDialog.this));
            }

            replaceFragments(list);
        }

        private void replaceFragments(List<ContentFragment> fragments) {
            if (this.fragments != null) {
                // Old fragments are removed and the removal is carried out at once.
                // FragmentPagerAdapter looks up fragments already added by a position-based tag
                // and would reattach the stale one instead of calling getItem.
                FragmentTransaction ft = fragmentManager.beginTransaction();
                for (Fragment fragment : this.fragments) {
                    ft.remove(fragment);
                }
                ft.commit();
                fragmentManager.executePendingTransactions();
            }
            this.fragments = fragments;
            notifyDataSetChanged();
        }

        @Override
        public Fragment getItem(int position) {
            return fragments.get(position);
        }

        @Override
        public int getCount() {
            return fragments == null ? 0 : fragments.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            if (fragments == null) {
                // Tab title when a page has no fragment.
                return getString(R.string.empty_choose);
            }
            ContentFragment fragment = fragments.get(position);
            if (fragment == null) {
                return getString(R.string.empty_choose);
            }
            return fragment.getTitle();
        }
    }


    private void refreshLevels() {
        if (selectedIndexes.isEmpty()) {
            // The levels.isEmpty check stops a second root level from being added when the view is
            // recreated while this instance keeps its levels.
            if (cascadeData != null && cascadeData.children != null && levels.isEmpty()) {
                Level firstLevel = new Level(cascadeData.children, -1, 0, getString(R.string.empty_choose));
                levels.add(firstLevel);
            }
        } else {
            restoreLevels();
        }
        refreshViews();
    }

    /**
     * Rebuilds one Level per entry of selectedIndexes through getCascadeData, and only when levels
     * is still empty.
     */
    private void restoreLevels() {
        if (selectedIndexes == null || cascadeData == null) {
            return;
        }

        if (levels.isEmpty()) {
            for (int i = 0; i < selectedIndexes.size(); i++) {
                Level level = cascadeData.getCascadeData(i, selectedIndexes, selectedIndexes.get(i));
                levels.add(level);
            }
            // Only a restored path that ends at a leaf may finish.
            Level last = levels.get(levels.size() - 1);
            // The restored path is complete when the item picked at the deepest level has no
            // children.
            List<CascadeData> lastChildren = last.children.get(last.selectedIndex).children;
            finished = lastChildren == null || lastChildren.isEmpty();
        }
    }

    /**
     * Runs after every change to levels or finished, so the pages, tab titles and OK colour all
     * follow the current state.
     */
    private void refreshViews() {
        if (pagerAdapter != null) {
            pagerAdapter.setLevels(levels);
        }

        if (tabStrip != null) {
            tabStrip.notifyDataSetChanged();
        }

        updateOkColor();
    }

    /**
     * Blue means OK will accept the selection. The disabled colour tells the user that OK will
     * show the not-finished toast instead.
     */
    private void updateOkColor() {
        if (finished) {
            okView.setTextColor(getContext().getResources().getColor(R.color.blue));
        } else {
            okView.setTextColor(getContext().getResources().getColor(R.color.disable));
        }
    }
}
