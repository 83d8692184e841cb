/*
 * A ListView adapter that shows MutiSelectModel rows, each with a read-only check box, a title and
 * an optional image loaded from a URL. Rows arrive through addListBottom, which appends, or
 * addAll, which swaps in the caller's list, and both then ask the view to redraw. getView reuses
 * recycled rows through a holder kept in the view tag. The selectModels list is read only by
 * isSelected, which tests by id whether a model is in it.
 */
package com.pelvara.app.oa.workreport.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.pelvara.app.oa.R;
import com.pelvara.app.oa.projects.model.MutiSelectModel;
import com.pelvara.lib.sdk.utils.CollectionUtils;

import java.util.ArrayList;
import java.util.List;

public class MutiSelectTaskAdapter extends BaseAdapter {
    private Context mContext;

    public MutiSelectTaskAdapter(Context context){
        mContext = context;
    }

    /**
     * Separate from mData: the check mark drawn in getView comes from each model's isSelect flag,
     * not from this list.
     */
    protected List<MutiSelectModel> selectModels = new ArrayList<>();
    protected List<MutiSelectModel> mData = new ArrayList<>();
    @Override
    public int getCount() {
        return mData.size();
    }

    @Override
    public Object getItem(int position) {
        return mData.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }


    /**
     * Appends to the current rows. A null or empty argument leaves the rows unchanged, but the
     * redraw is still requested.
     */
    public void addListBottom(List<MutiSelectModel> data) {
        if (!CollectionUtils.isEmpty(data)) {
            mData.addAll(data);
        }
        notifyDataSetChanged();

    }

    /**
     * Keeps the caller's list object itself rather than its elements, so later changes the caller
     * makes to that list show up here. A null or empty argument keeps the old rows.
     */
    public void addAll(List<MutiSelectModel> data){
        if (!CollectionUtils.isEmpty(data)){
            mData = data;
        }
        notifyDataSetChanged();
    }

    static class ViewHolder {
        CheckBox checkBox;
        TextView titleView;
        SimpleDraweeView imageView;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder = null;
        // Inflates and looks up child views only for a new row. Recycled rows get their holder
        // back from the tag, which skips the findViewById calls.
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = LayoutInflater.from(mContext).inflate(R.layout.project_team_info_activity,parent,false);
            viewHolder.checkBox = convertView.findViewById(R.id.action_mode_bar_stub);
            viewHolder.titleView = convertView.findViewById(R.id.tv_at_me);
            viewHolder.imageView = convertView.findViewById(R.id.terms_diget_completed);
            convertView.setTag(viewHolder);
        }else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        // The box is disabled and takes no clicks or focus, so it cannot toggle by itself and only
        // mirrors the model's isSelect value set below.
        viewHolder.checkBox.setEnabled(false);
        viewHolder.checkBox.setClickable(false);
        viewHolder.checkBox.setLongClickable(false);
        viewHolder.checkBox.setFocusable(false);
        viewHolder.checkBox.setFocusableInTouchMode(false);
        viewHolder.checkBox.setButtonDrawable(mContext.getResources().getDrawable(R.drawable.unselect_normal));
        viewHolder.checkBox.setChecked(mData.get(position).isSelect);
        viewHolder.titleView.setText(mData.get(position).getTitle());
        // The image is shown only for a non-empty URL. Otherwise it is set to GONE, so a recycled
        // row does not keep showing the previous row's image.
        if (!TextUtils.isEmpty(mData.get(position).getUrl())){
            viewHolder.imageView.setImageURI(mData.get(position).getUrl());
            viewHolder.imageView.setVisibility(View.VISIBLE);
        }else{
            viewHolder.imageView.setVisibility(View.GONE);
        }
        return convertView;
    }

    /**
     * Linear scan that returns on the first id match. TextUtils.equals counts two null ids as
     * equal.
     */
    protected boolean isSelected(String evalId) {
        for (MutiSelectModel entity : selectModels) {
            if (TextUtils.equals(evalId,entity.getId())) {
                return true;
            }
        }
        return false;
    }
}
