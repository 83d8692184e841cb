/*
 * BaseAdapter that shows a TreeModel tree as a flat, indented ListView with expand and fold
 * toggles and check boxes. mOriginData holds the root nodes, and mData holds the rows currently
 * visible. Expanding inserts a node's children into mData after the node, and folding removes its
 * descendants. Each node's fold state is kept in its sort field. The initial build expands every
 * node that has a selected descendant. A keyword search replaces mData with the matching nodes,
 * and showAllItem rebuilds the tree view from scratch. Ticking a box edits mSelectedData, the list
 * shared with TreeSelectActivity, and in single choice mode clears any previous pick first.
 */
package com.pelvara.app.oa.approval.nc.activity;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelvara.app.oa.R;
import com.pelvara.app.oa.approval.nc.model.TreeModel;

import java.util.ArrayList;
import java.util.List;

public class TreeSelectAdapter extends BaseAdapter {
    /**
     * Visible rows in display order; positions in getView index into this list.
     */
    private List<TreeModel> mData = new ArrayList<>();
    private LayoutInflater mInflater;
    private Context mContext;
    private List<String> mSelectedData;
    private List<TreeModel> mOriginData;
    /**
     * These states are stored in each TreeModel's sort field. STATE_UNCLICKABLE marks search hits
     * so that header taps on them do nothing.
     */
    private static final int STATE_FOLD = 0;
    private static final int STATE_EXPAND = 1;
    private static final int STATE_UNCLICKABLE = 2;
    private boolean isSingleCheck;

    public TreeSelectAdapter(Context context, List<TreeModel> data, List<String> selectedData, boolean isSingleCheck){
        mContext = context;
        mInflater = LayoutInflater.from(context);
        mOriginData = data;
        mSelectedData = selectedData;
        this.isSingleCheck = isSingleCheck;
        // The visible rows are built from the roots at position 0, expanding nodes that have
        // selected descendants.
        prepareData(0,data);
    }

    @Override
    public int getCount() {
        return mData.size();
    }

    @Override
    public TreeModel getItem(int i) {
        return mData.get(i);
    }

    @Override
    public long getItemId(int i) {
        // Rows have no stable id; the id is simply the position.
        return i;
    }

    public List<String> getSelectedData(){
        return mSelectedData;
    }

    // 获取节点名称左侧空格前缀符
    private String getIndent(int level){
        String result = "";
        // Levels are counted from 1, so level 1 gets no prefix and level 3 gets two copies of the
        // prefix string.
        for(int i = 1,len = level; i < len; i++){
            String prefix = mContext.getResources().getString(R.string.prefix);
            result = prefix + result;
        }
        return result;
    }

    // 展开节点
    private void expandItem(int index,TreeModel model){
        // The children are inserted only if they are not already visible, so repeated expansion
        // does not duplicate rows.
        if(!mData.containsAll(model.getChildren())){
            mData.addAll(index, model.getChildren());
        }
        // A child that was left expanded is reopened, with its own children inserted right after
        // the child's current row.
        for(TreeModel tree : model.getChildren()) {
            // 展开后仅对类型为状态EXPAND的节点进行遍历展开
            if(tree.getSort() == STATE_EXPAND && tree.hasChildren()){
                expandItem(mData.indexOf(tree) + 1,tree);
            }
        }
        this.notifyDataSetChanged();
    }

    // 收缩节点
    private void foldItem(TreeModel model) {
        // The node's children are removed, then every descendant is visited, because expanded
        // branches below left their rows in mData.
        if(mData.containsAll(model.getChildren())) {
            mData.removeAll(model.getChildren());
        }
        for(TreeModel tree : model.getChildren()) {
            // 收缩父节点，仅需将所有子节点从mData中移除即可，其他节点状态不需要改动
            // 但是收缩的有可能是全部展开当中的某一分支，因此需要进行遍历
            foldItem(tree);
        }
        this.notifyDataSetChanged();
    }

    public void showAllItem(){
        // Resets every node in the tree. prepareData then recomputes states from the
        // selection.
        resetState(mOriginData);
        mData.clear();;
        prepareData(0,mOriginData);
        this.notifyDataSetChanged();
    }

    private void resetState(List<TreeModel> list){
        for(TreeModel tree : list) {
            tree.setSort(STATE_FOLD);
            if(tree.hasChildren())
                resetState(tree.getChildren());
        }
    }

    // 搜索树型结构中的关键字
    public void showAllItemByKeyword(String query){
        // Search results replace the visible rows with a flat list of matches in depth-first
        // order, taken from all roots.
        mData.clear();
        for(TreeModel tree : mOriginData)
            mData.addAll(getTreeModelsByKeyword(tree,query));
        this.notifyDataSetChanged();
    }

    // 子节点是否有勾选项，有的话显示对应父节点状态为展开
    private boolean ifChildChecked(boolean isStartNode,TreeModel item){
        // isStartNode is false for the node being tested, so its own selection is ignored and only
        // descendants count; e.g. a root whose child is selected returns true, while a selected
        // leaf with no children returns false.
        if(mSelectedData.contains(item.getId()) && isStartNode)
            return true;
        if(item.hasChildren()) {
            for(TreeModel tree : item.getChildren())
                if (ifChildChecked(true,tree)) {
                    return true;
                }
            return false;
        } else
            return false;
    }

    // 根据关键字搜索结果数据生成，用于视图改变处
    private List<TreeModel> getTreeModelsByKeyword(TreeModel item, String query){
        List<TreeModel> result = new ArrayList<>();
        // The match is a case-sensitive substring test; each hit is marked unclickable so its
        // header cannot expand or fold the flat list.
        if(item.getName().contains(query)){
            result.add(item);
            item.setSort(STATE_UNCLICKABLE);
        }
        if(item.hasChildren()){
            for(TreeModel tree : item.getChildren()){
                result.addAll(getTreeModelsByKeyword(tree,query));
            }
        }
        return result;
    }

    // 对初始数据进行预处理，生成用于adapter的数据源mData
    private void prepareData(int index,List<TreeModel> addList){
        // The nodes are inserted at index, then each node with a selected descendant is expanded
        // by inserting its children right after it.
        mData.addAll(index, addList);
        for (TreeModel treeModel : addList) {
            if (ifChildChecked(false,treeModel)) {
                // 如果子节点中存在勾选项，则将父节点设置为展开状态，并递归调用将所有子节点放入数据adapter源
                treeModel.setSort(STATE_EXPAND);
                // indexOf returns the first element equal to treeModel, which gives the node's
                // position after earlier siblings' children were added.
                int position = mData.indexOf(treeModel);
                prepareData(position + 1,treeModel.getChildren());
            } else {
            	treeModel.setSort(STATE_FOLD);
            }
        }
    }

    @Override
    public View getView(int position, View view, ViewGroup viewGroup) {
        // A recycled row view is reused, so every field and listener below is set again on each
        // bind.
        if(view == null) {
            view = mInflater.inflate(R.layout.tree_select_item, viewGroup, false);
        }

        final TreeModel model = getItem(position);

        RelativeLayout header = view.findViewById(R.id.header);
        TextView indent = view.findViewById(R.id.indent);
        TextView name = view.findViewById(R.id.name);
        final ImageView state = view.findViewById(R.id.state);
        CheckBox checkBox = view.findViewById(R.id.checkbox);
        // 设置空格前缀
        indent.setText(getIndent(model.getLevel()));
        name.setText(model.getName());
        // hasChildren判断树节点是否有子节点，有则显示状态图片
        if (model.hasChildren()){
            state.setVisibility(View.VISIBLE);
            // Any state other than fold shows the expanded icon, which includes nodes marked
            // unclickable by a search.
            if(model.getSort() == STATE_FOLD)
                state.setImageDrawable(mContext.getResources().getDrawable(R.drawable.icon_tree_fold));
            else
                state.setImageDrawable(mContext.getResources().getDrawable(R.drawable.icon_tree_expand));
        } else {
            state.setVisibility(View.INVISIBLE);
        }
        // The check state is read from the shared selection on each bind, so notifyDataSetChanged
        // refreshes every box.
        checkBox.setChecked(mSelectedData.contains(model.getId()));
        // 头部区域为状态图标UI以及点击展开区域
        header.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(model.hasChildren()){
                    if(model.getSort() == STATE_FOLD){
                        model.setSort(STATE_EXPAND);
                        state.setImageDrawable(mContext.getResources().getDrawable(R.drawable.icon_tree_expand));
                        // Children go in right after the tapped row, at its position plus one.
                        expandItem(position + 1,model);
                    } else if(model.getSort() == STATE_EXPAND) {
                        model.setSort(STATE_FOLD);
                        state.setImageDrawable(mContext.getResources().getDrawable(R.drawable.icon_tree_fold));
                        foldItem(model);
                    }
                }
            }
        });
        checkBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                boolean isChecked = ((CheckBox) view).isChecked();
                // In single choice mode a tick replaces the whole selection and refreshes the list
                // so other boxes clear; an untick only removes this id.
                if(isSingleCheck) {
                    if(isChecked) {
                        mSelectedData.clear();
                        mSelectedData.add(model.getId());
                        notifyDataSetChanged();
                    } else {
                        mSelectedData.remove(model.getId());
                    }
                } else {
                    // In multiple choice mode each tick adds the id without checking for
                    // duplicates, and each untick removes one occurrence.
                    if(isChecked) {
                        mSelectedData.add(model.getId());
                    } else {
                        mSelectedData.remove(model.getId());
                    }
                }
            }
        });
        return view;
    }
}
