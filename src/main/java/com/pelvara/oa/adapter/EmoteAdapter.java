/*
 * Shows each Emotions item's drawable resource id as an icon in a grid cell, reusing recycled
 * cells through the holder kept in the view's tag.
 */
package com.pelvara.oa.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.pelvara.oa.R;
import com.pelvara.oa.model.Emotions;

import java.util.List;

public class EmoteAdapter extends BaseArrayListAdapter {

    public EmoteAdapter(Context context, List<Emotions> List) {
        super(context, List);
    }


    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        EmoteViewHolder holder;
        if (convertView == null) {
            // Inflated with a null parent; the holder is stored as the tag so a recycled view
            // skips the findViewById lookup.
            convertView = mInflater.inflate(R.layout.emotion_grid_item, null);
            holder = new EmoteViewHolder(this);

            holder.iconView = (ImageView) convertView.findViewById(R.id.emote_icon);

            convertView.setTag(holder);
        } else {
            holder = (EmoteViewHolder) convertView.getTag();
        }

        // The item from the inherited list is cast to Emotions, and its resourceId is used
        // directly as a drawable id.
        Emotions emotionItem = (Emotions) getItem(position);
        int imgId = emotionItem.resourceId;
        holder.iconView.setImageResource(imgId);
        return convertView;
    }

}
