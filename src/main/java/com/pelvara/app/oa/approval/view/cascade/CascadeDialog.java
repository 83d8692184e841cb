/*
 * Shows a bottom dialog where a CascadeData tree is chosen level by level, with one ViewPager page
 * per level built from fragmentStates. cacheEntries holds the fetched lists, keyed by cascadeKey
 * for the first level and by the parent's id below it; selectedItems holds the chosen node for
 * each level. With no earlier selection only the first level is fetched; otherwise fetchSelected
 * loads every level of the given chain at once. A tap cuts off the deeper levels and then shows
 * the next level from the cache or the fetcher. A level with no items ends the choice, and
 * finishSelection links the chosen nodes into one chain for the listener.
 */
package com.pelvara.app.oa.approval.view.cascade;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.pelvara.app.oa.R;
import com.pelvara.lib.sdk.log.PelvaraLog;
import com.pelvara.lib.sdk.utils.CollectionUtils;
import com.pelvara.lib.sdk.utils.Utils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * 审批流程中联动用数据选择对话框
 */
public class CascadeDialog extends DialogFragment implements CascadeCallback, View.OnClickListener {

    /**
     * Argument keys used both by onCreate and by the builder or setSelectedData to fill the
     * arguments bundle.
     */
    private static final String CASCADE_KEY = "cascade_data";
    private static final String SELECTED_KEY = "selected_data";
    private static final String EMPTY_HINT = "empty_hint";
    private static final String TITLE = "title";

    /**
     * 存储数量与状态一致的fragments
     */
    private List<FragmentState> fragmentStates = new ArrayList<>();
    private ContentFragmentAdapter adapter;
    private ViewPager viewPager;
    /**
     * Its visibility doubles as the busy flag: isLoading reads it, so onItemSelected ignores taps
     * while any fetch is pending.
     */
    private ProgressBar loadingBar;
    private TextView emptyHintView;
    private PagerSlidingTabStrip tabStrip;
    /**
     * 级联key
     */
    private String cascadeKey;
    /**
     * 级联获取数据接口
     */
    private ICascadeFetcher fetcher;
    /**
     * key - 接口取回的数据
     */
    private Map<String, CacheEntity> cacheEntries = new HashMap<>();
    /**
     * level - 赋值时选择的数据
     */
    private Map<Integer, CascadeData> selectedItems = new LinkedHashMap<>();
    /**
     * 传入旧有数据
     */
    private CascadeData selectedData;
    /**
     * 选定了一次
     */
    private boolean selectionLoaded = false;
    /**
     * 网络请求需要进行级联中间阻塞性操作, 状态标志
     */
    private NetWorkState requestState = new NetWorkState();
    /**
     * 选中的index, 用于标记每个tab选中的index
     */
    private List<Integer> selectedIndexes = new ArrayList<>();
    private CascadeSelectListener selectListener;
    private String title;
    private String emptyHint;
    /**
     * 本次视图已恢复过选中
     */
    private boolean selectionRestored = false;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        if (bundle != null) {
            cascadeKey = bundle.getString(CASCADE_KEY);
            title = bundle.getString(TITLE);
            emptyHint = bundle.getString(EMPTY_HINT);
            // Only a CascadeData value is taken; anything else leaves selectedData null, and the
            // dialog then starts from an empty first level.
            Serializable serializable = bundle.getSerializable(SELECTED_KEY);
            if (serializable instanceof CascadeData) {
                selectedData = (CascadeData) serializable;
            }
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The title bar has to be dropped before any content is set on the dialog window.
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        // 设置内容
        adapter = new ContentFragmentAdapter(getChildFragmentManager());
        View contentView = inflater.inflate(R.layout.dialog_main_layout, container, false);
        viewPager = contentView.findViewById(R.id.viewpager);
        loadingBar = contentView.findViewById(R.id.loading);
        emptyHintView = contentView.findViewById(R.id.empty_hint);
        ((TextView)contentView.findViewById(R.id.title)).setText(title);
        ((ImageView) contentView.findViewById(R.id.cancel)).setOnClickListener(this);
        emptyHintView.setText(emptyHint);
        viewPager.setAdapter(adapter);
        tabStrip = contentView.findViewById(R.id.tabs);
        // The strip is bound after the adapter is set on the pager, so it reads the pager's
        // adapter when it builds its tabs.
        tabStrip.setViewPager(viewPager);
        // Reset for each new view, so the next onStart rebuilds the pages from the cache once.
        selectionRestored = false;
        loadInitialData();
        return contentView;
    }

    @Override
    public void onStart() {
        super.onStart();
        Window window = getDialog().getWindow();
        if (window == null) return;
        final WindowManager.LayoutParams attributes = window.getAttributes();
        attributes.windowAnimations = R.style.CustomerDialog;
        // Pins the window to the bottom edge, full width and 320 dp tall.
        attributes.gravity = Gravity.BOTTOM;
        attributes.width = WindowManager.LayoutParams.MATCH_PARENT;
        attributes.height = Utils.dp2px(320.0F);
        window.setAttributes(attributes);
        ColorDrawable dw = new ColorDrawable(Color.WHITE);
        window.setBackgroundDrawable(dw);
        // 在布局结束后才做分页耗时的操作
        restoreSelection();
    }

    /**
     * 加载第一级数据
     */
    private void loadInitialData() {
        // The fetcher lives only in a field, not in the arguments, so without setFetcher before
        // the view is made nothing is loaded and the dialog stays empty.
        if (fetcher == null) return;
        // 当前选中无数据, 所以只需要请求第一层
        if (selectedData == null) {
            // fragmentStates有数据的情况为程序异常所致, 防止添加多余的空模型
            if (fragmentStates.isEmpty()) {
                // The level and index are recorded before the request, so the callback can tell
                // whether it still answers the latest request.
                requestState.level = 0;
                requestState.selectedIndex = -1;
                showLoading();
                // Level 0 has no parent, so it is requested with a null node and index -1.
                fetcher.fetchElement(null, -1, 0, new ICascadeFetcher.ICascadeFetcherCallback() {
                    @Override
                    public void onFetched(List<CascadeData> items, int selectedIndex, int level, String title) {
                        // A null activity means the dialog is detached, so the views are left
                        // untouched.
                        if (getActivity() == null) return;
                        hideLoading();
                        // An empty first level shows the hint and adds no page, and nothing is
                        // cached for it.
                        if (CollectionUtils.isEmpty(items)) {
                            emptyHintView.setVisibility(View.VISIBLE);
                            return;
                        }
                        // The list is cached before the stale check, so even an answer that is
                        // dropped below still fills the cache.
                        cacheEntries.put(cascadeKey, new CacheEntity(title, items));
                        if (selectedIndex != requestState.selectedIndex || level != requestState.level)
                            return;
                        String itemTitle = TextUtils.isEmpty(title) ? getString(R.string.empty_choose) : title;
                        // The first page starts with no highlighted item (-1) at level 0.
                        fragmentStates.add(new FragmentState(items, -1, 0, itemTitle));
                        refreshPages();
                    }
                });
            }
        } else {
            // 调用完此方法后, 设置有值时不再执行请求, 等待选中后再请求
            loadSelectedData();
        }
        // Runs at once as well, before any async answer, so the pager shows whatever states
        // already exist, which may be none.
        refreshPages();
    }

    /**
     * 加载有选中值时获取到的层级数据
     */
    private void loadSelectedData() {
        // Set only once a response arrives, so the chain is fetched at most once per dialog
        // instance, even if its view is recreated.
        if (selectionLoaded) return;
        if (fetcher == null) return;
        // The chain is fetched only when no pages exist yet, so a recreated view keeps the pages
        // already built.
        if (selectedData != null && !TextUtils.isEmpty(cascadeKey) && fragmentStates.isEmpty()) {
            showLoading();
            fetcher.fetchSelected(selectedData, new ICascadeFetcher.ICascadeFetchSelectedCallback() {
                @Override
                public void onFetchedSelected(Map<String, List<CascadeData>> map) {
                    if (getActivity() == null) return;
                    hideLoading();
                    if (map == null) return;
                    // 已加载一次
                    selectionLoaded = true;
                    Set<String> keys = map.keySet();
                    for (String key : keys) {
                        List<CascadeData> data = map.get(key);
                        // These entries carry a null title, so a later cache hit on them shows the
                        // empty_choose text as the tab title.
                        CacheEntity cacheEntity = new CacheEntity(null, data);
                        cacheEntries.put(key, cacheEntity);
                    }
                    // 构造页面状态全集
                    List<FragmentState> states = new ArrayList<>();
                    buildStatesFromMap(states, selectedData, 0, cascadeKey, map);
                    // 更新状态
                    fragmentStates.addAll(states);
                    // 更新视图
                    refreshPages();
                    // 用于有选中值时加载完成后滚动至最后页
                    viewPager.setCurrentItem(fragmentStates.size() - 1, false);
                }
            });
        }
    }

    /**
     * 从请求回来的map中按规则构建状态
     */
    private void buildStatesFromMap(List<FragmentState> states, CascadeData data, int level,
            String key, Map<String, List<CascadeData>> cached) {
        // Walks the first-child chain, one page per node. For A(id a)→B(id b)→C: level 0 lists
        // map[cascadeKey] with A picked, level 1 lists map["a"] with B picked, level 2 lists
        // map["b"] with C picked.
        if (states == null || data == null || cached == null || TextUtils.isEmpty(key)) return;
        List<CascadeData> source = cached.get(key);
        // indexOf relies on CascadeData.equals, so a match needs an equal id and an equal child
        // list; with no match the index is -1.
        int selectedIndex = source.indexOf(data);
        // The page title is the selected item's name, not a title for the level.
        states.add(new FragmentState(source, selectedIndex, level, data.name));
        // Filling selectedItems here lets finishSelection report the whole chain even if the user
        // taps nothing deeper.
        selectedItems.put(level, data);
        if (data.children != null && !data.children.isEmpty()) {
            buildStatesFromMap(states, data.children.get(0), level + 1, data.id, cached);
        }
    }

    /**
     * 从{@link #cacheEntries}按规则构建状态
     */
    private void buildStatesFromCache(List<FragmentState> states, CascadeData selected, String key,
            int level) {
        // Same walk as buildStatesFromMap, but it reads the lists from cacheEntries and stops at
        // the first key with no entry.
        if (states == null || selected == null || level < 0) return;
        CacheEntity entity = cacheEntries.get(key);
        if (entity != null) {
            List<CascadeData> source = entity.items;
            int selectedIndex = source.indexOf(selected);
            states.add(new FragmentState(source, selectedIndex, level, selected.name));
            selectedItems.put(level, selected);
            if (!CollectionUtils.isEmpty(selected.children)) {
                buildStatesFromCache(states, selected.children.get(0), selected.id, level + 1);
            }
        }
    }

    /**
     * 完成选择
     */
    private void finishSelection() {
        // 如果是空模型回调空值
        if (selectedItems.isEmpty()) {
            // With nothing chosen the listener receives two nulls.
            if (selectListener != null) selectListener.onSelect(null, null);
        } else {
            // The loop expects levels 0..size-1 as keys. Each chosen node becomes the first child
            // of the one above it: with {0:A,1:B,2:C}, A.children[0] is set to B and B.children[0]
            // to C, and getTextString on A then gives "A-B-C".
            CascadeData root = selectedItems.get(0);
            CascadeData temp = root;
            for (int i = 1; i < selectedItems.size(); i++) {
                CascadeData element = selectedItems.get(i);
                // A null level is skipped, and temp stays on the last linked node.
                if (element != null && temp != null) {
                    // 如果temp没有子列表, new一个
                    if (temp.children == null) {
                        temp.children = new ArrayList<>();
                    }
                    // 如果子列表也为空
                    if (temp.children.isEmpty()) {
                        // An existing first child is replaced in place, so the cached node objects
                        // themselves now carry the chosen path.
                        temp.children.add(0, element);
                    } else {
                        // 以0对应需要的key
                        temp.children.set(0, element);
                    }
                    temp = element;
                }
            }
            // The listener receives the same list instance that onItemSelected keeps editing.
            if (selectListener != null) selectListener.onSelect(root, selectedIndexes);
        }
        dismiss();
    }

    /**
     * 数据赋值回调, 点击任何级联列表后回调
     * @param selectedIndex 选中Item时的索引
     * @param data Item关联的实体类
     */
    @Override
    public void onItemSelected(int level, int selectedIndex, String title, CascadeData data) {
        // 加载时不允许选
        if (isLoading()) return;
        // Pages and selections for levels 0..level are kept and the deeper ones dropped, so a page
        // must exist at the tapped level. With four pages and a tap on level 1, pages 0 and 1
        // remain.
        int oldSize = fragmentStates.size();
        int newLevel = level + 1;
        // 删除当前层级之后的状态和填充数据
        List<FragmentState> newStates = new ArrayList<>();
        Map<Integer, CascadeData> newCascadeDataMap = new HashMap<>();
        for (int i = 0; i < newLevel; i++) {
            newStates.add(fragmentStates.get(i));
            CascadeData cascadeData = selectedItems.get(i);
            if (cascadeData != null) {
                newCascadeDataMap.put(i, cascadeData);
            }
        }
        fragmentStates.clear();
        fragmentStates.addAll(newStates);
        selectedItems.clear();
        selectedItems.putAll(newCascadeDataMap);
        // The index list is positioned by level. Deeper entries are dropped, and missing shallower
        // ones are taken from their pages.
        while (selectedIndexes.size() > level) {
            // For example, [2,5,1] with a tap on level 1, index 3, is trimmed to [2] and becomes
            // [2,3]. After a restore the list may be empty, and the earlier entries are then
            // filled from the pages.
            selectedIndexes.remove(selectedIndexes.size() - 1);
        }
        while (selectedIndexes.size() < level) {
            selectedIndexes.add(fragmentStates.get(selectedIndexes.size()).selectedIndex);
        }
        selectedIndexes.add(selectedIndex);
        // The tapped page's state is updated, so the refreshed fragment shows the chosen item
        // highlighted and its name as the tab title.
        if (level < oldSize) {
            FragmentState state = fragmentStates.get(level);
            if (state != null) {
                state.selectedIndex = selectedIndex;
                state.title = title;
            }
        }
        // A null item only cuts off the deeper levels and loads nothing further.
        if (data != null) {
            // 更新此层级页面的状态
            selectedItems.put(level, data);
            // 取下一级数据
            if (cacheEntries.containsKey(data.id)) {
                CacheEntity retry = cacheEntries.get(data.id);
                if (retry == null) return;
                showLevel(retry.items, newLevel,
                        TextUtils.isEmpty(retry.title) ? getString(R.string.empty_choose) : retry.title);
            } else {
                // A newer request overwrites these values, so an older answer is still cached
                // below but is not shown.
                requestState.level = newLevel;
                requestState.selectedIndex = selectedIndex;
                showLoading();
                fetcher.fetchElement(data, selectedIndex, newLevel, new ICascadeFetcher.ICascadeFetcherCallback() {
                    @Override
                    public void onFetched(List<CascadeData> items, int selectedIndex, int level, String title) {
                        if (getActivity() == null) return;
                        hideLoading();
                        // Even an empty answer is cached, so tapping the same item again goes
                        // straight to showLevel and ends the choice without a request.
                        cacheEntries.put(data.id, new CacheEntity(title, items));
                        if (level != requestState.level || selectedIndex != requestState.selectedIndex)
                            return;
                        String itemTitle = TextUtils.isEmpty(title) ? getString(R.string.empty_choose) : title;
                        showLevel(items, newLevel, itemTitle);
                    }
                });
            }
        }
    }

    /**
     * 显示指定层级界面
     * @param data 显示界面时充填内容的数据
     * @param level 根据前一层点击的元素对应级数
     * @param title 该层级的标题
     */
    private void showLevel(List<CascadeData> data, int level, String title) {
        // 无下一级数据时不添加状态
        boolean emptyData = data == null || data.isEmpty();
        // An empty next level adds no page; the choice ends at the tapped level.
        if (!emptyData) {
            FragmentState state = new FragmentState(data, -1, level, title);
            // contains compares only the level, so an existing page for this level is kept; after
            // the cut in onItemSelected there is none.
            if (!fragmentStates.contains(state)) {
                fragmentStates.add(state);
            }
        }
        refreshPages();
        // 对页面设置前一层级元素为显示页
        viewPager.setCurrentItem(level, true);
        // 如果是空数据执行完成选择
        if (emptyData) {
            // Reached after the pages refresh, so the dialog is dismissed with the last tapped
            // item as the deepest selection.
            finishSelection();
        }
    }

    /**
     * 刷新所有tab界面
     */
    private void refreshPages() {
        // Each call builds new fragments for every state, so a page always reflects its
        // FragmentState and not an earlier fragment.
        if (adapter != null) adapter.updateFragments(fragmentStates);
        if (tabStrip != null) tabStrip.notifyDataSetChanged();
    }

    /**
     * 根据 {@link #cascadeKey}恢复状态, 可以恢复显示又选中值的状态
     */
    private void restoreSelection() {
        // 无此选中数据, 不需要恢复选中
        if (selectionRestored) return;
        // The flag is set first, so a rebuild from the cache happens at most once per view.
        selectionRestored = true;
        // Without a preset selection, or before any list is cached, the current pages are left as
        // they are.
        if (selectedData == null || cacheEntries.isEmpty()) return;
        // This runs in the first onStart after each view creation, so a return from the background
        // keeps the user's pages. An empty cache returns early, as on a first start before any
        // response, and otherwise pages are rebuilt from selectedData.
        fragmentStates.clear();
        // Rebuilding from cascadeKey at level 0 recreates the whole chosen chain, ending at the
        // first level that has no cached list.
        buildStatesFromCache(fragmentStates, selectedData, cascadeKey, 0);
        refreshPages();
        viewPager.setCurrentItem(fragmentStates.size() - 1, false);
    }

    private void showLoading() {
        // Called only while the view exists, because loadingBar is set in onCreateView.
        loadingBar.setVisibility(View.VISIBLE);
    }

    private boolean isLoading() {
        return loadingBar.getVisibility() == View.VISIBLE;
    }

    private void hideLoading() {
        loadingBar.setVisibility(View.GONE);
    }

    /**
     * 处理内部的fragment遍历
     */
    private class ContentFragmentAdapter extends FragmentPagerAdapter {

        /**
         * The fragments shown now; on each update they are replaced as a whole.
         */
        private List<ContentFragment> fragments;
        private FragmentManager fragmentManager;

        ContentFragmentAdapter(FragmentManager fm) {
            super(fm);
            this.fragmentManager = fm;
        }

        private void updateFragments(List<FragmentState> states) {
            List<ContentFragment> fragments = new ArrayList<>();
            final int count = states.size();
            for (int i = 0; i < count; i++) {
                FragmentState state = states.get(i);
                // Each page gets the dialog as its callback, so taps reach onItemSelected with the
                // page's level.
                fragments.add(ContentFragment.newInstance(state, CascadeDialog.this));
            }
            setFragments(fragments);
        }

        /**
         * 设置新的fragment, 并移除旧的fragment
         */
        private void setFragments(List<ContentFragment> fragments) {
            // 页面变化时移除之前的状态
            if (this.fragments != null) {
                // FragmentPagerAdapter reattaches a fragment it finds by tag for a position, so
                // the old ones are removed first to force getItem to supply the new instances.
                FragmentTransaction ft = fragmentManager.beginTransaction();
                for (Fragment fragment : this.fragments) {
                    ft.remove(fragment);
                }
                // The removals are committed even after the state is saved. Any error is logged
                // and the update continues.
                try {
                    ft.commitAllowingStateLoss();
                } catch (IllegalStateException e) {
                    // 容错
                    PelvaraLog.logException(e);
                }
                // Runs the removals right away, so they finish before notifyDataSetChanged creates
                // the new pages.
                fragmentManager.executePendingTransactions();
            }
            this.fragments = fragments;
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return fragments == null ? 0 : fragments.size();
        }

        @Override
        public Fragment getItem(int i) {
            // Called by the pager only for positions below getCount.
            return fragments.get(i);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // A missing fragment gets the generic empty_choose title.
            if (fragments == null) return getString(R.string.empty_choose);
            ContentFragment f = fragments.get(position);
            if (f == null) return getString(R.string.empty_choose);
            return f.getTitle();
        }

        @Override
        public int getItemPosition(Object object) {
            // Each page counts as changed, so every notifyDataSetChanged destroys all pages and
            // recreates them.
            return PagerAdapter.POSITION_NONE;
        }
    }

    /**
     * 仅用于映射层级
     */
    static class FragmentState {

        public String title;
        public int level;
        /**
         * 选中的索引, 用于回到原状态以及标记
         */
        int selectedIndex;

        /**
         * items is the list this page shows, and selectedIndex is its highlighted row, -1 for
         * none.
         */
        public FragmentState(List<CascadeData> items, int selectedIndex, int level, String title) {
            this.items = items;
            this.selectedIndex = selectedIndex;
            this.level = level;
            this.title = title;
        }

        /**
         * Item数据源
         */
        List<CascadeData> items;

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;

            FragmentState state = (FragmentState) o;

            // Only the level takes part in equality, which is what lets showLevel detect an
            // existing page for a level.
            return level == state.level;
        }

        @Override
        public int hashCode() {
            // Matches equals, which compares only the level.
            return level;
        }
    }

    /**
     * 存取接口取回的数据
     */
    class CacheEntity {
        /**
         * 标题
         */
        String title;
        /**
         * 设置的数据
         */
        List<CascadeData> items;

        /**
         * title is null for entries filled by fetchSelected.
         */
        public CacheEntity(String title, List<CascadeData> items) {
            this.title = title;
            this.items = items;
        }
    }

    /**
     * 用于确保前一个退出回调与后面此次的请求为同一个
     */
    private static class NetWorkState {
        /**
         * Both start at -1, which no request uses until a fetch sets them.
         */
        int selectedIndex = -1;
        int level = -1;
    }

    public void setSelectedData(CascadeData selectedData) {
        // Writes only into the arguments, so it needs them already set, as build() does, and it
        // takes effect at the next onCreate, not on the running dialog.
        getArguments().putSerializable(SELECTED_KEY, selectedData);
    }

    public void setFetcher(ICascadeFetcher fetcher) {
        // Must be called before onCreateView, because loadInitialData returns early without a
        // fetcher.
        this.fetcher = fetcher;
    }

    public void setSelectListener(CascadeSelectListener selectListener) {
        this.selectListener = selectListener;
    }

    @Override
    public void onClick(View v) {
        // Cancel dismisses without calling the listener.
        if (R.id.cancel == v.getId()) {
            dismiss();
        }
    }

    public static class CascadeDialogBuilder {

        private Bundle arguments;
        private CascadeDialog dialog;

        /**
         * The dialog is created at once, so withFetcher can set its field directly while the other
         * options gather in the bundle.
         */
        public CascadeDialogBuilder() {
            this.arguments = new Bundle();
            this.dialog = new CascadeDialog();
        }

        public CascadeDialog build() {
            // The arguments are attached only here, so each with… call must come before build().
            dialog.setArguments(arguments);
            return dialog;
        }

        public CascadeDialogBuilder withFetcher(ICascadeFetcher fetcher) {
            dialog.setFetcher(fetcher);
            return this;
        }

        public CascadeDialogBuilder withEmptyHint(String emptyHint) {
            arguments.putString(EMPTY_HINT, emptyHint);
            return this;
        }

        public CascadeDialogBuilder withCascadeKey(String cascadeKey) {
            arguments.putString(CASCADE_KEY, cascadeKey);
            return this;
        }

        public CascadeDialogBuilder withSelectedData(CascadeData selectedData) {
            arguments.putSerializable(SELECTED_KEY, selectedData);
            return this;
        }

        public CascadeDialogBuilder withTitle(String title) {
            arguments.putString(TITLE, title);
            return this;
        }
    }
}
