/*
 * Shows one row per team member for a report summary, as a list of either the members who have not
 * committed or those who have, chosen once by the commit flag given to the constructor. getCount,
 * getItem and getView all read the same ReportMangerModel: uncommittedUsers when the flag is
 * ReportHeaderTypeUnCommited, committedUsers otherwise. Each row inflates report_mgr_header_item,
 * resolves the member through UserModel, and shows an avatar and full name. Unknown members get
 * the default head and a fixed placeholder name. Committed rows also show a warning icon when the
 * entry is marked delayed.
 */
package com.pelvara.oa.adapter;

import android.app.Activity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelvara.oa.R;
import com.pelvara.oa.dao.User;
import com.pelvara.oa.model.ReportMangerModel;
import com.pelvara.oa.model.UserModel;

/**
 * 未提交／已提交 列表数据Adapter.
 *
 */
public class ReportHeaderAdapter extends ImageListCacheAdapter {
	// 还没有提交
    public static final int ReportHeaderTypeUnCommited = 0;
    // 已经提交
    public static final int ReportHeaderTypeHasCommited = 1;
    protected LayoutInflater layoutInflater;
    Activity mContext;
    /**
     * Fixed at construction. Any value other than ReportHeaderTypeUnCommited makes getCount and
     * getView use committedUsers, but getItem only answers for the two named constants.
     */
    private int commitflag;
	/**
	 * data
	 */
    private ReportMangerModel mReportManagerResponse ;
    /**
     * The model may be null. Every accessor then reports zero rows rather than failing.
     */
    public ReportHeaderAdapter(Activity mContext, ReportMangerModel mReportManagerResponse, int commitflag) {
    	super(mContext);
        this.mContext = mContext;
		this.mReportManagerResponse = mReportManagerResponse;
		this.commitflag = commitflag;

		 this.layoutInflater = (LayoutInflater)mContext.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        int result = 0;

        // Returns the size of the list for the current mode, or 0 when the model or that list is
        // null.
        if (commitflag == ReportHeaderTypeUnCommited) {
                result = mReportManagerResponse!= null && mReportManagerResponse.uncommittedUsers!= null ? mReportManagerResponse.uncommittedUsers.size() : 0;
        } else {
            	result = mReportManagerResponse!= null && mReportManagerResponse.committedUsers!= null ?  mReportManagerResponse.committedUsers.size() : 0;
        }

        return result;
    }

    @Override
    public Object getItem(int position) {
        Object result = null;

        // For a flag other than the two constants this falls to default and returns null, even
        // though getCount may report rows.
        switch (commitflag) {
            case ReportHeaderTypeUnCommited:
                result = mReportManagerResponse!= null && mReportManagerResponse.uncommittedUsers!= null ? mReportManagerResponse.uncommittedUsers.get(position) :null;
                break;
            case ReportHeaderTypeHasCommited:
            	result = mReportManagerResponse!= null && mReportManagerResponse.committedUsers!= null ?  mReportManagerResponse.committedUsers.get(position) : null;
                break;
            default:
            	break;
        }

        return result;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The two branches inflate the same layout, but only the committed branch looks up
        // delayedIcon. In uncommitted mode that holder field stays unset.
        if (ReportHeaderTypeUnCommited == commitflag) {
            ReportHeaderViewHolder holder = null;
            if (null == convertView) {
                holder = new ReportHeaderViewHolder();

                convertView = this.layoutInflater.inflate(R.layout.report_mgr_header_item, parent, false);
                holder.avatar = (ImageView) convertView.findViewById(R.id.avatar);
                holder.name = (TextView) convertView.findViewById(R.id.name);
                convertView.setTag(holder);
            }
            else {
                holder = (ReportHeaderViewHolder) convertView.getTag();
            }
            // The emptiness check guards get(position). getView is only asked for positions below
            // getCount, so a zero size means no rows are drawn at all.
            if( mReportManagerResponse!= null && mReportManagerResponse.uncommittedUsers!= null && mReportManagerResponse.uncommittedUsers.size() > 0){
            	// Each uncommitted entry is itself turned into the lookup key with String.valueOf.
            	// Committed entries are instead read through their userId field.
            	User user = UserModel.getInstance(mContext).queryUserByUserId(String.valueOf(mReportManagerResponse.uncommittedUsers.get(position)));
                if(null != user){
                    if ( !TextUtils.isEmpty(user.getAvatar()) ) {
                        // The stored avatar address gets "/small" appended before it is handed to
                        // the inherited getBitmap under the "avatar" key. With no avatar the
                        // default head is set directly.
                        getBitmap(user.getAvatar() + "/small", holder.avatar, "avatar");
                    } else {
                        holder.avatar.setImageResource(R.drawable.report_default_head);
                    }
                    holder.name.setText(user.getFullname());
                   // A new listener is attached on every bind, so a recycled row never keeps the
                   // previous member's click target.
                   holder.avatar.setOnClickListener(new UserAvatarClickListener(this,user));
                }else{
                    holder.avatar.setImageResource(R.drawable.report_default_head);
                    holder.name.setText("佚名");
                    holder.avatar.setOnClickListener(new AnonymousAvatarClickListener(this));
                }

        	}
        }
        else {
            ReportHeaderViewHolder holder = null;
            if (null == convertView) {
                holder = new ReportHeaderViewHolder();

                convertView = this.layoutInflater.inflate(R.layout.report_mgr_header_item, parent, false);

                holder.avatar = (ImageView) convertView.findViewById(R.id.avatar);
                // The warning drawable is set once, when the row is inflated. Recycled rows only
                // toggle its visibility below.
                holder.delayedIcon = (ImageView) convertView.findViewById(R.id.delayed_icon);
                holder.delayedIcon.setBackgroundResource(R.drawable.report_manage_user_head_warn);
                holder.name = (TextView) convertView.findViewById(R.id.name);
                convertView.setTag(holder);
            }
            else {
                holder = (ReportHeaderViewHolder) convertView.getTag();
            }
            if( mReportManagerResponse!= null && mReportManagerResponse.committedUsers!= null && mReportManagerResponse.committedUsers.size() > 0){
            	// Committed entries carry both a userId and a delayed flag, so the icon state is
            	// set even when the user lookup below fails.
            	User user = UserModel.getInstance(mContext).queryUserByUserId(String.valueOf(mReportManagerResponse.committedUsers.get(position).userId));
                // Visibility is set in both directions because a recycled row may still show the
                // icon from a delayed member it displayed before.
                if(mReportManagerResponse.committedUsers.get(position).delayed){
                    holder.delayedIcon.setVisibility(View.VISIBLE);
                }else{
                    holder.delayedIcon.setVisibility(View.GONE);
                }
                if(null != user){
                    if ( !TextUtils.isEmpty(user.getAvatar()) ) {
                    	getBitmap(user.getAvatar() + "/small", holder.avatar, "avatar");
                    } else {
                        holder.avatar.setImageResource(R.drawable.report_default_head);
                    }
                    holder.name.setText(user.getFullname());
                    holder.avatar.setOnClickListener(new CommittedUserClickListener(this, user));
                }else{
                    holder.avatar.setImageResource(R.drawable.report_default_head);
                    holder.name.setText("佚名");
                    holder.avatar.setOnClickListener(new CommittedAnonymousClickListener(this));
                }
            }
        }

        return convertView;
    }

}
