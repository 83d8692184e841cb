/*
 * Supplies the cells of the action-emotion grid: each position in the given list becomes one
 * inflated item showing that entry's bitmap and name. getView reuses a recycled row when the grid
 * passes one in. The looked-up child views are kept in a holder stored as the view's tag, so the
 * lookups run only once per inflated row.
 */
package com.pelvara.app.oa.chat.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelvara.app.oa.R;
import com.pelvara.design.emoticon.ActionEmotion;

import java.util.List;

public class ActionEmotionAdapter extends BaseAdapter {

    Context context;
    List<ActionEmotion> actionEmotionList;

    public ActionEmotionAdapter(Context context, List<ActionEmotion> actionEmotionList) {
        this.context = context;
        this.actionEmotionList = actionEmotionList;
    }

    @Override
    public int getCount() {
        return actionEmotionList.size();
    }

    @Override
    public Object getItem(int position) {
        return actionEmotionList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids are not stable across list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.action_emotion_view_item, parent, false);
            holder.picture = convertView.findViewById(R.id.actionEmotionPic);
            holder.name = (TextView) convertView.findViewById(R.id.actionEmotionName);
            convertView.setTag(holder);
        } else {
            // Recycled views always carry a holder, because every inflated view gets one set as
            // its tag before it is returned.
            holder = (ViewHolder) convertView.getTag();
        }
        ActionEmotion item = actionEmotionList.get(position);
        Bitmap bitmap = item.getBitmap();
        String name = item.getName();
        holder.picture.setImageBitmap(bitmap);
        holder.name.setText(name);
        return convertView;
    }

    private class ViewHolder {
        ImageView picture;
        TextView name;
    }
}
