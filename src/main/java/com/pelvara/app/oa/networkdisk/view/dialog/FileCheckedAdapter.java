/*
 * Adapts a list of files into list rows with a tappable selection mark. Every row starts selected,
 * and each change is reported through a listener. The constructor copies the given items into a
 * display list and a selected list. getView reuses row views through a ViewHolder tag, fills in
 * name, date, size and source label, and installs a touch handler. That handler toggles the item's
 * membership in the selected list.
 */
package com.pelvara.app.oa.networkdisk.view.dialog;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelvara.app.oa.R;
import com.pelvara.app.oa.networkdisk.model.NetDiskFileModel;
import com.pelvara.app.oa.networkdisk.utils.FileTools;
import com.pelvara.lib.sdk.utils.DateUtils;
import com.lanritor.file.model.CommonFileModel;
import com.lanritor.file.model.LocalFileWrapper;

import java.util.ArrayList;
import java.util.List;

public class FileCheckedAdapter extends BaseAdapter {

    public static interface OnFileCheckedChangeListener {
        void onFileChecked(CommonFileModel file, boolean checked);
    }

    protected Context mContext;
    protected List<CommonFileModel> mObjectList;
    private OnFileCheckedChangeListener mOnFileCheckedChangeListener;
    /**
     * Selection is tracked by list membership, so contains and remove depend on CommonFileModel's
     * equals.
     */
    protected List<CommonFileModel> mMyFilesSelected;

    /**
     * list must not be null. Both lists are new ArrayLists holding the same element references, so
     * later changes to the caller's list do not reach the adapter.
     */
    public FileCheckedAdapter(Context context, List<CommonFileModel> list, OnFileCheckedChangeListener listener) {
        mContext = context;
        mOnFileCheckedChangeListener = listener;
        mObjectList = new ArrayList<>();
        mMyFilesSelected = new ArrayList<>();
        for (CommonFileModel model : list) {
            mObjectList.add(model);
            mMyFilesSelected.add(model);
        }
    }

    public int getCount() {
        return mObjectList.size();
    }

    public Object getItem(int position) {
        return mObjectList.get(position);
    }

    public long getItemId(int position) {
        return position;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        // Inflates and caches child lookups only for a new row. Recycled rows reuse the holder
        // stored in the tag.
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.disk_choose_cell, parent, false);
            final ViewHolder holder = new ViewHolder();
            holder.icon = convertView.findViewById(R.id.icon);
            holder.nameView = convertView.findViewById(R.id.folder_name);
            holder.createTimeView = convertView.findViewById(R.id.folder_createtime);
            holder.sizeView = convertView.findViewById(R.id.folder_size);
            holder.fromView = convertView.findViewById(R.id.from);
            holder.checkBox = convertView.findViewById(R.id.checkbox);
            convertView.setTag(holder);
        }

        final ViewHolder holder = (ViewHolder) convertView.getTag();
        final CommonFileModel model = mObjectList.get(position);
        holder.icon.setImageResource(FileTools.getFileIcon(model.name));
        holder.nameView.setText(model.name);
        holder.createTimeView.setText(DateUtils.formatDate(model.createdAt));
        holder.sizeView.setVisibility(View.VISIBLE);
        holder.fromView.setVisibility(View.VISIBLE);
        holder.sizeView.setText(FileTools.formatFileSize(model.length()));
        holder.checkBox.setFocusable(false);// 不抢占列表项的焦点
        holder.checkBox.setFocusableInTouchMode(false);
        // The mark uses the selected state rather than a checked state, because it is an
        // ImageView.
        holder.checkBox.setSelected(mMyFilesSelected.contains(model));
        // A new handler is set on every bind, so a recycled row always acts on its current model.
        holder.checkBox.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Only the press-down event toggles selection. The selected state is flipped
                // before the list changes, because it reads the old membership.
                if(event.getAction() == MotionEvent.ACTION_DOWN) {
                    holder.checkBox.setSelected(!mMyFilesSelected.contains(model));
                    boolean isRemove = false;
                    if (mMyFilesSelected.contains(model)) {
                        isRemove = true;
                        mMyFilesSelected.remove(model);
                    }else{
                        isRemove = false;
                        mMyFilesSelected.add(model);
                    }
                    // The flag passed is true when the item has just been removed from the
                    // selection.
                    mOnFileCheckedChangeListener.onFileChecked(model, isRemove);
                }
                // Returning true consumes every touch event on the mark, so the ImageView's own
                // click handling never runs.
                return true;
            }
        });

        // The source label depends on the runtime type. Network-disk files name their creator, or
        // get a system label when creatorIdInfo is null. Local wrappers and all other models get
        // fixed labels.
        if (model instanceof NetDiskFileModel) {
            NetDiskFileModel netDiskFileModel = (NetDiskFileModel) model;
            if (netDiskFileModel.creatorIdInfo == null) {
                holder.fromView.setText("来自系统");
            } else {
                holder.fromView.setText(String.format(mContext.getString(R.string.file_from_prefix), ((NetDiskFileModel) model).creatorIdInfo.fullname));
            }
        } else if (model instanceof LocalFileWrapper) {
            holder.fromView.setText("来自本地文档");
        } else {
            holder.fromView.setText("来自最近文档");
        }
        return convertView;
    }

    /**
     * Holds the row's child views so getView avoids repeated findViewById calls on reused rows.
     */
    public class ViewHolder {
        public ImageView icon;
        public TextView nameView, createTimeView, sizeView, fromView;
        public ImageView checkBox;
    }

}
