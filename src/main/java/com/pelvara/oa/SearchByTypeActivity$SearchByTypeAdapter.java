/*
 * Adapter for search results of every type, reading the activity's searchType to choose the layout
 * and the binding. Types 1 to 4, 6 and 7 share a layout with creator avatar, name, date, title and
 * content. Type 5 uses a file layout with name, size, icon and date. getView looks up the creator
 * user, creates or reuses a ViewHolder kept in the view tag, and binds through setViewValue,
 * setApprovalViewValue or the inline file branch. mListData is the same list the activity fills,
 * so new results show once the adapter is notified.
 */
package com.pelvara.oa;

import android.content.Context;
import android.text.Html;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelvara.oa.dao.User;
import com.pelvara.oa.model.SearchResultGroupModel;
import com.pelvara.oa.model.UserModel;
import com.pelvara.oa.sdk.image.loader.ImageLoader;
import com.pelvara.oa.util.ScreenTextUtils;
import com.pelvara.oa.util.JsonUtils;
import com.pelvara.oa.views.CustomeDetailAttachmentView;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class SearchByTypeActivity$SearchByTypeAdapter extends BaseAdapter {

    /**
     * The list passed in by the activity, not a copy; the activity adds page results to it.
     */
    protected List<SearchResultGroupModel.Elements> mListData;
    protected Context mContext;
    final SearchByTypeActivity activity;

    public SearchByTypeActivity$SearchByTypeAdapter(SearchByTypeActivity searchbytypeactivity, Context mContext, List mListData) {
        super();
        activity = searchbytypeactivity;
        this.mContext = mContext;
        this.mListData = mListData;
    }

    @Override
    public int getCount() {
        return mListData.size();
    }

    @Override
    public Object getItem(int position) {
        return mListData.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are row positions, so they are not stable when the list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final SearchResultGroupModel.Elements datas = mListData.get(position);
        // Stays null when createBy is empty or the lookup finds no one; setViewValue then blanks
        // the name and shows the empty-image avatar.
        User user = null;

        if (!TextUtils.isEmpty(datas.createBy)) {
            user = UserModel.getInstance(mContext).queryUserByUserId(datas.createBy);
        }

        ViewHolder holder;

        // The holder fills only the fields for the current searchType's layout. searchType does
        // not change during the activity, so every recycled view has the fields the binding below
        // uses.
        if (convertView == null) {
            holder = new ViewHolder();
            LayoutInflater inflater = LayoutInflater.from(mContext);

            switch (activity.searchType) {
                case 1:
                case 2:
                case 3:
                case 4:
                case 6:
                case 7:
                    convertView = inflater.inflate(2130903442, null);
                    holder.nameView = (TextView) convertView.findViewById(R.id.name);
                    holder.dateView = (TextView) convertView.findViewById(R.id.date);
                    holder.titleView = (TextView) convertView.findViewById(R.id.title);
                    holder.contentView = (TextView) convertView.findViewById(R.id.content);
                    holder.avatarView = (ImageView) convertView.findViewById(R.id.avatar);
                    break;
                case 5:
                    convertView = inflater.inflate(2130903440, null);
                    holder.fileNameView = (TextView) convertView.findViewById(R.id.file_name);
                    holder.dateView = (TextView) convertView.findViewById(R.id.date);
                    holder.fileSizeView = (TextView) convertView.findViewById(R.id.file_size);
                    holder.fileIconView = (ImageView) convertView.findViewById(R.id.file_icon);
                    break;
            }

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // Type 7 uses the same binding as the other people types and then restyles its content.
        switch (activity.searchType) {
            case 1:
            case 2:
            case 3:
            case 4:
            case 6:
                setViewValue(holder, datas, user);
                break;
            case 7:
                setApprovalViewValue(holder, datas, user);
                break;
            case 5:
                try {
                    // An empty fileMeta leaves every file field blank. A JSON error is only
                    // logged.
                    holder.fileNameView.setText("");
                    holder.fileSizeView.setText("");
                    holder.fileIconView.setImageDrawable(null);
                    holder.dateView.setText("");
                    if (!TextUtils.isEmpty(datas.fileMeta)) {
                        JSONObject json = new JSONObject(datas.fileMeta);
                        // highlightKeywords turns the server's em markers into coloured font tags
                        // before Html.fromHtml renders them.
                        holder.fileNameView.setText(Html.fromHtml(SearchByTypeActivity.highlightKeywords(JsonUtils.getJsonString(json, "name"))));
                        if (!TextUtils.isEmpty(JsonUtils.getJsonString(json, "length"))) {
                            // The length string is parsed as a long byte count and formatted by
                            // getSizeString.
                            holder.fileSizeView.setText(CustomeDetailAttachmentView.getSizeString(Long.valueOf(JsonUtils.getJsonString(json, "length")).longValue()));
                        }
                        holder.fileIconView.setImageResource(CustomeDetailAttachmentView.getAttachmentIcon(JsonUtils.getJsonString(json, "name")));
                        holder.dateView.setText(ScreenTextUtils.formatDate(datas.createAt));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
        }

        // Built per bind so the listener holds this row's element.
        convertView.setOnClickListener(new RowClickListener(this, datas));

        return convertView;
    }

    /**
     * Runs the normal binding first, so the colour, 16dip size and content text set here override
     * what setViewValue wrote.
     */
    private void setApprovalViewValue(ViewHolder holder, SearchResultGroupModel.Elements datas, User user) {
        setViewValue(holder, datas, user);
        holder.contentView.setTextColor(activity.getResources().getColor(2131362137));
        holder.contentView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16f);
        holder.contentView.setText(Html.fromHtml(SearchByTypeActivity.highlightKeywords(datas.content)));
    }

    private void setViewValue(ViewHolder holder, SearchResultGroupModel.Elements datas, User user) {
        // A non-empty avatar URL is loaded with "/small" appended. A null URI makes the loader
        // show the empty-URI image from the activity's displayOptions, which also keeps a recycled
        // row from showing an old avatar.
        if (user != null) {
            holder.nameView.setText(user.getFullname());
            if (!TextUtils.isEmpty(user.getAvatar())) {
                ImageLoader.getInstance().displayImage(user.getAvatar() + "/small", holder.avatarView, activity.displayOptions);
            } else {
                ImageLoader.getInstance().displayImage(null, holder.avatarView, activity.displayOptions);
            }
        } else {
            holder.nameView.setText("");
            ImageLoader.getInstance().displayImage(null, holder.avatarView, activity.displayOptions);
        }
        holder.dateView.setText(ScreenTextUtils.formatDate(datas.createAt));
        // Both branches reset visibility and max lines because recycled views keep them. With a
        // title, the content is unlimited; without one, it is capped at 3 lines.
        if (!TextUtils.isEmpty(datas.title)) {
            holder.titleView.setVisibility(View.VISIBLE);
            holder.contentView.setMaxLines(Integer.MAX_VALUE);
            holder.titleView.setText(Html.fromHtml(SearchByTypeActivity.highlightKeywords(datas.title)));
        } else {
            holder.titleView.setVisibility(View.GONE);
            holder.contentView.setMaxLines(3);
        }
        holder.contentView.setText(Html.fromHtml(SearchByTypeActivity.highlightKeywords(datas.content)));
    }

}
