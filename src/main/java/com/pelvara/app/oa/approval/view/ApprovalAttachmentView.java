/*
 * Shows a vertical list of file attachments, one inflated row per CommonFileModel, each with an
 * icon, a name, a formatted size and a trailing button. The backing list is filled through add,
 * addAll or setDataSource. notifyDataChanged rebuilds every row from that list and posts a
 * height-changed event on the EventBus so listeners can re-measure. Taps on a row or its delete
 * button are passed to the registered listeners with the row's model, read back from the row's
 * tag; the list itself is not changed by those taps. Mode DETAIL turns the trailing button into a
 * non-clickable preview icon for rows built afterwards.
 */
package com.pelvara.app.oa.approval.view;

import android.animation.LayoutTransition;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelvara.app.oa.R;
import com.pelvara.app.oa.approval.event.ElementChangedEvent;
import com.pelvara.lib.sdk.utils.StringUtils;
import com.pelvara.lib.sdk.utils.Utils;
import com.lanritor.file.model.CommonFileModel;
import com.lanritor.file.utils.FileUtils;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class ApprovalAttachmentView extends LinearLayout{
    /**
     * Backing list; null until the first add, addAll or setDataSource. After setDataSource it is
     * the caller's own list, so add and addAll also change that list.
     */
    List<CommonFileModel> mData;
    OnItemClickListener onItemClickListener;
    OnDeleteListener deleteListener;

    /**
     * Read only when a row is built, and null behaves like EDIT. Changing it affects existing rows
     * only after the next notifyDataChanged.
     */
    Mode mode;
    public enum Mode{
        EDIT,
        DETAIL
    }

    public ApprovalAttachmentView(Context context) {
        super(context);
        init();
    }

    public ApprovalAttachmentView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public ApprovalAttachmentView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init(){
        setOrientation(VERTICAL);
        // Animates row insertions and removals, including the ones done by removeItemView.
        setLayoutTransition(new LayoutTransition());
        setShowDividers(SHOW_DIVIDER_MIDDLE);
        setDividerPadding(getResources().getDimensionPixelOffset(R.dimen.task_margin_8));
    }

    /**
     * 添加附件
     */
    public void add(CommonFileModel item){
        if(mData == null){
            mData = new ArrayList<>();
        }
        mData.add(item);
        notifyDataChanged();
    }

    public void addAll(Collection<CommonFileModel> list){
        if (mData == null) {
            mData = new ArrayList<>();
        }
        mData.addAll(list);
        notifyDataChanged();
    }

    /**
     * 模拟点击位置上的item
     */
    public void mockClickItem(int position){
        // Passes the model at position as if its row were tapped; position must be valid in mData,
        // and mData must be non-null.
        if(onItemClickListener != null){
            onItemClickListener.onItemClick(mData.get(position));
        }
    }

    /**
     * 模拟删除位置上的item
     */
    public void mockDeleteItem(int position){
        if(deleteListener != null){
            deleteListener.onDelete(mData.get(position));
        }
    }

    public void notifyDataChanged(){
        // Rows are rebuilt from scratch on every call rather than updated in place.
        removeAllViews();
        if(mData != null){
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
            int dimen = Utils.dp2px(5.0F);
            params.setMargins(0, 0, 0, dimen);
            for (int i = 0; i < mData.size(); i++) {
                CommonFileModel attachment = mData.get(i);
                // Every row but the last gets a 5dp bottom margin, and the last keeps the params
                // from inflation, so no gap trails the list. With three items, rows 0 and 1 get
                // the margin and row 2 does not.
                if (i == mData.size() - 1) {
                    addView(createItemView(attachment));
                } else {
                    addView(createItemView(attachment), params);
                }
            }
        }
        // Posted even when mData is null and no rows were added.
        EventBus.getDefault().post(ElementChangedEvent.buildHeightChangedEvent());
    }

    private View createItemView(final CommonFileModel item){
        // Inflated with this layout as parent but not attached, so the row gets layout params from
        // this layout. The model goes into the tag so the click handlers and removeItemView can
        // find it.
        final View itemView = LayoutInflater.from(getContext()).inflate(R.layout.deletablelist_item_layout, this, false);
        itemView.setTag(item);
        TextView nameView = itemView.findViewById(R.id.list_item_name);
        TextView sizeView = itemView.findViewById(R.id.list_item_size);
        ImageView iconView = itemView.findViewById(R.id.list_item_image);
        ImageView delView = itemView.findViewById(R.id.list_item_del);
        iconView.setImageResource(FileUtils.getFileIconRes(item.name));
        nameView.setText(item.name);
        sizeView.setText(FileUtils.formatSizeWithUnit(StringUtils.toLong(item.length)));
        delView.setOnClickListener(new OnClickListener(){
            @Override
            public void onClick(View v) {
                if(deleteListener != null){
                    // Reads the tag of the button's parent, so the delete button must be a direct
                    // child of the row root.
                    deleteListener.onDelete((CommonFileModel)((View)v.getParent()).getTag());
                }
            }
        });

        // Runs after setOnClickListener, which makes the button clickable; doing it earlier would
        // let that call make the button clickable again.
        if(mode == Mode.DETAIL){
            delView.setImageResource(R.drawable.attachment_preview_icon);
            delView.setClickable(false);
            delView.setFocusableInTouchMode(false);
        }

        itemView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if(onItemClickListener != null){
                    onItemClickListener.onItemClick((CommonFileModel)itemView.getTag());
                }
            }
        });
        return itemView;
    }

    /**
     * Removes only the first row whose tag equals item. mData keeps the item, so a later
     * notifyDataChanged builds the row again unless the caller also takes it out of the list.
     */
    public void removeItemView(CommonFileModel item){
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if(item.equals(child.getTag())){
                removeView(child);
                break;
            }
        }
        EventBus.getDefault().post(ElementChangedEvent.buildHeightChangedEvent());
    }

    public void setDataSource(List<CommonFileModel> list){
        // Does not rebuild rows; call notifyDataChanged afterwards.
        this.mData = list;
    }

    public void setOnItemClickListener(OnItemClickListener listener){
        this.onItemClickListener = listener;
    }

    public void setDeleteListener(OnDeleteListener deleteListener) {
        this.deleteListener = deleteListener;
    }

    public void setMode(Mode mode) {
        this.mode = mode;
    }

    public interface OnDeleteListener{
        void onDelete(CommonFileModel item);
    }

    public interface OnItemClickListener{
        void onItemClick(CommonFileModel item);
    }
}
