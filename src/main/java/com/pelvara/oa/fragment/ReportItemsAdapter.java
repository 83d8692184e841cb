/*
 * Shows the items of a ReportMangerModel in report_list_item rows: title, content, formatted
 * creation time, a late marker, and the author's name and avatar. The author is looked up in the
 * local user store by creator id. Subclasses only choose the context and image options. The item
 * list is fixed at construction, so a new model needs a new adapter.
 */
package com.pelvara.oa.fragment;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.pelvara.oa.R;
import com.pelvara.oa.adapter.ReportListViewHolder;
import com.pelvara.oa.dao.User;
import com.pelvara.oa.model.ReportMangerModel;
import com.pelvara.oa.model.ReportMangerModel$ReportListEntity$ItemsEntity;
import com.pelvara.oa.model.UserModel;
import com.pelvara.oa.sdk.image.loader.DisplayImageOptions;
import com.pelvara.oa.sdk.image.loader.ImageLoader;
import com.pelvara.oa.util.ScreenTextUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * The reports of one day, week or month of the report overview, with their authors.
 */
abstract class ReportItemsAdapter extends BaseAdapter {

    private final Context context;
    private final DisplayImageOptions options;
    /**
     * Either the model's own list or an empty one, never null.
     */
    final List<ReportMangerModel$ReportListEntity$ItemsEntity> items;

    ReportItemsAdapter(Context context, DisplayImageOptions options, ReportMangerModel model) {
        this.context = context;
        this.options = options;
        // A missing reportList or items yields zero rows instead of a null list.
        this.items = model.reportList != null && model.reportList.items != null
                ? model.reportList.items : new ArrayList<ReportMangerModel$ReportListEntity$ItemsEntity>();
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Row ids are the report ids, not positions.
        return items.get(position).id;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        // A fresh row is inflated and its holder set up; the getTag just below relies on init
        // having tagged the view.
        if (view == null) {
            view = LayoutInflater.from(context).inflate(R.layout.report_list_item, parent, false);
            ReportListViewHolder.init(view);
        }
        ReportListViewHolder holder = (ReportListViewHolder) view.getTag();
        ReportMangerModel$ReportListEntity$ItemsEntity item = items.get(position);
        holder.title.setText(item.title);
        holder.content.setText(item.content);
        holder.date.setText(ScreenTextUtils.format(String.valueOf(item.createdAt)));
        // Visibility is set in both cases, so a recycled row never keeps a previous row's marker;
        // the text is set on every row but shown only for delayed reports.
        holder.type.setVisibility(item.delayed ? View.VISIBLE : View.GONE);
        holder.type.setText("迟交");
        // Always hidden in these rows.
        holder.attachmentIcon.setVisibility(View.GONE);
        // When no local user matches, the name is left blank and an empty URL is given to the
        // image loader.
        User author = UserModel.getInstance(context).queryUserByUserId(String.valueOf(item.createdById));
        holder.name.setText(author != null ? author.getFullname() : "");
        // Appends /small to the author's avatar URL, e.g. an avatar path ending in u1 becomes one
        // ending in u1/small.
        ImageLoader.getInstance().displayImage(author != null ? author.getAvatar() + "/small" : "", holder.avatar, options);
        return view;
    }
}
