/*
 * Renders the group bar under the emoticon panel as a single horizontal row of icons, each with an
 * optional "new" badge and a selected or unselected background. setData must come before
 * setSelectItem, since the adapter is only created there. Selecting a group, by tap or by
 * setSelectItem, stores the first-use flag through ChatPreferences, clears the badge by writing
 * null into the caller's map, and rebinds every item.
 */
package com.pelvara.app.oa.chat.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.pelvara.app.oa.R;
import com.pelvara.app.oa.chat.util.ChatPreferences;

import java.util.HashMap;
import java.util.List;

public class EmotionGroupSelectView extends RecyclerView {

    List<HashMap<String, Bitmap>> list;

    MyRecyclerAdapter adapter;
    /**
     * Position drawn with the selected background; starts at the first group.
     */
    int selectItem = 0;

    private OnItemClickListener onItemClickListener;

    public interface OnItemClickListener {
        void onGroupClick(int position);
    }

    public EmotionGroupSelectView(Context context) {
        super(context);
        init();
    }

    public EmotionGroupSelectView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        // One span laid out horizontally gives a single scrollable row.
        StaggeredGridLayoutManager layoutManager = new StaggeredGridLayoutManager(1, StaggeredGridLayoutManager.HORIZONTAL);
        this.setLayoutManager(layoutManager);
    }

    public void setData(@NonNull List<HashMap<String, Bitmap>> list) {
        this.list = list;
        generateAdapter();
    }

    public void setOnItemClickListener(OnItemClickListener l) {
        onItemClickListener = l;
    }

    public void setSelectItem(int position) {
        //更改当前选中项
        this.selectItem = position;
        ChatPreferences.setEmotionFirstUse(position,false);
        //取消新标识
        list.get(position).put("new",null);
        adapter.notifyDataSetChanged();
    }

    private void generateAdapter() {
        adapter = new MyRecyclerAdapter();
        this.setAdapter(adapter);
    }

    class MyRecyclerAdapter extends Adapter<MyRecyclerAdapter.MyViewHolder> {

        class MyViewHolder extends ViewHolder {

            View root;
            ImageView icon;
            ImageView newBadge;

            public MyViewHolder(View itemView) {
                super(itemView);
                root = itemView;
                icon = itemView.findViewById(R.id.emotionSelectIcon);
                newBadge = itemView.findViewById(R.id.emotionSelectNew);
            }
        }

        @Override
        public void onBindViewHolder(MyViewHolder holder, final int position) {

            // Each map is expected to carry "icon" and, optionally, "new"; a null "new" bitmap
            // hides the badge.
            HashMap<String, Bitmap> readyData = list.get(position);
            holder.icon.setImageBitmap(readyData.get("icon"));
            // Visibility is reset on every bind because holders are recycled and may still carry a
            // hidden badge from another group.
            holder.newBadge.setVisibility(View.VISIBLE);

            Bitmap newBitmap = readyData.get("new");
            if (newBitmap == null) {
                holder.newBadge.setVisibility(View.GONE);
            }
            else {
                holder.newBadge.setImageBitmap(newBitmap);
            }

            if (selectItem == position) {
                holder.root.setBackgroundResource(R.drawable.bottom_emotion_selected);
            }
            else {
                holder.root.setBackgroundResource(R.drawable.bottom_emotion_unselected);
            }

            holder.root.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Without a listener the tap is ignored entirely, including the selection
                    // change; with one, the listener runs before the selection is updated.
                    if (onItemClickListener != null) {
                        onItemClickListener.onGroupClick(position);
                        setSelectItem(position);
                    }
                }
            });
        }

        @Override
        public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

            View view = LayoutInflater.from(EmotionGroupSelectView.this.getContext())
                    .inflate(R.layout.bottom_emotion_select_item, parent, false);
            return new MyViewHolder(view);
        }

        @Override
        public int getItemCount() {
            return list.size();
        }
    }

}
