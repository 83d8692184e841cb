/*
 * Fills the rows of a ranking list from statistic rank items, using each item's rating to choose
 * the rank icon, badge and count color, and its principal id to look up a user's name, department
 * and avatar. Rows are recycled through a view holder kept as the view's tag, so every rating
 * branch sets the visibility of the rank views explicitly. The department shown is the first of
 * the user's departments that is not the parent of another of the user's departments, as worked
 * out by getBottomOrganizations.
 */
package com.pelvara.oa.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelvara.oa.R;
import com.pelvara.oa.dao.Organization;
import com.pelvara.oa.dao.User;
import com.pelvara.oa.model.CrmModel.StatisticRankItem;
import com.pelvara.oa.model.OrganizationModel;
import com.pelvara.oa.model.UserModel;
import com.pelvara.oa.sdk.image.display.BitmapDisplayerImpl;
import com.pelvara.oa.sdk.image.display.DisplayAnim;
import com.pelvara.oa.sdk.image.display.DisplayShape;
import com.pelvara.oa.sdk.image.loader.DisplayImageOptions;
import com.pelvara.oa.sdk.image.loader.ImageLoader;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

public class CrmCcRankAdapter extends BaseAdapter{
	
	private Context mContext;
	private LayoutInflater mInflator;
	private DisplayImageOptions mAvatarDisplayOptions;
	private List<StatisticRankItem> mList;
	private int mCommentType;
	
	public CrmCcRankAdapter(Context context, List<StatisticRankItem> rankItemList, int commentType){
		mList = rankItemList;
		mContext = context;
		mCommentType = commentType;
		mInflator = LayoutInflater.from(mContext);
		
		BitmapDisplayerImpl bitmapDisplayerImpl = new BitmapDisplayerImpl(DisplayShape.CIRCLE, DisplayAnim.NONE);
		// Avatars are drawn as circles without animation, fall back to the default avatar while
		// loading, on failure and for an empty URI, are cached in memory and on disk, and are
		// decoded as RGB_565.
		mAvatarDisplayOptions = new DisplayImageOptions.Builder()
        .displayer(bitmapDisplayerImpl)
        .showStubImage(R.drawable.user_avatar_default)
        .showImageOnFail(R.drawable.user_avatar_default)
        .showImageForEmptyUri(R.drawable.user_avatar_default)
        .cacheInMemory()
        .cacheOnDisc()
        .bitmapConfig(Bitmap.Config.RGB_565)
        .build();
	}

	@Override
	public int getCount() {
		return mList.size();
	}

	@Override
	public StatisticRankItem getItem(int position) {
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	
	public void changeCategoryType(int type){
		mCommentType = type;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		CrmCcRankViewHolder h;
		if (convertView == null){
			h = new CrmCcRankViewHolder();
			convertView = mInflator.inflate(R.layout.crm_cc_rank_list_item, null);
			h.rankIcon = (ImageView) convertView.findViewById(R.id.cc_rank_icon);
			h.rankText = (TextView) convertView.findViewById(R.id.cc_rank_text);
			h.rankBadge = (ImageView) convertView.findViewById(R.id.cc_rank_badge);
			h.avatarView = (ImageView) convertView.findViewById(R.id.cc_rank_avatar);
			h.nameText = (TextView) convertView.findViewById(R.id.cc_rank_name);
			h.departmentText = (TextView) convertView.findViewById(R.id.cc_rank_department);
			h.countText = (TextView) convertView.findViewById(R.id.cc_rank_count);

			convertView.setTag(h);
		}
		else{
			h = (CrmCcRankViewHolder)convertView.getTag();
		}
		StatisticRankItem item = mList.get(position);
		// Rating 1 gets the first-place icon, badge and a red count; 2 or 3 share one icon and
		// badge with a yellow count; 4 to 10 get an icon but no badge; any other rating, such as 0
		// or 11, hides the icon, number and badge and turns the count white.
		if (item.rating == 1){
			h.rankIcon.setImageResource(R.drawable.cc_rank_1);
			h.rankText.setText(item.rating + "");
			h.rankBadge.setImageResource(R.drawable.cc_rank_badge_1);
			h.rankBadge.setVisibility(View.VISIBLE);
			h.countText.setTextColor(mContext.getResources().getColor(R.color.item_text_red));
			h.rankIcon.setVisibility(View.VISIBLE);
			h.rankText.setVisibility(View.VISIBLE);
		}
		else if(item.rating == 2 || item.rating == 3){
			h.rankIcon.setImageResource(R.drawable.cc_rank_2_3);
			h.rankText.setText(item.rating + "");
			h.rankBadge.setImageResource(R.drawable.cc_rank_badge_2_3);
			h.rankBadge.setVisibility(View.VISIBLE);
			h.countText.setTextColor(mContext.getResources().getColor(R.color.item_text_yellow));
			h.rankIcon.setVisibility(View.VISIBLE);
			h.rankText.setVisibility(View.VISIBLE);
		}
		else if((item.rating > 3) && (item.rating < 11)){
			h.rankIcon.setImageResource(R.drawable.cc_rank_4_10);
			h.rankText.setText(item.rating + "");
			h.rankBadge.setVisibility(View.GONE);
			h.countText.setTextColor(mContext.getResources().getColor(R.color.item_text_normal));
			h.rankIcon.setVisibility(View.VISIBLE);
			h.rankText.setVisibility(View.VISIBLE);
		}
		else{
			h.rankIcon.setVisibility(View.GONE);
			h.rankText.setVisibility(View.GONE);
			h.rankBadge.setVisibility(View.GONE);
			h.countText.setTextColor(mContext.getResources().getColor(R.color.item_text_white));
		}
		
		// The principal id is turned into a string because the user lookup is keyed by string;
		// when no user is found, the name is blanked and the department hidden.
		User u = UserModel.getInstance(mContext).queryUserByUserId(String.valueOf(item.principalId));
		if (u != null){
			h.nameText.setText(u.getFullname());
			try {
				// The user's department ids are stored as a JSON array string and parsed here
				// before filtering.
				List<Organization> departmentList = getBottomOrganizations(new JSONArray(u.getAllDepartmentIds()));
				if (!departmentList.isEmpty()) {
					h.departmentText.setText(departmentList.get(0).getFullname());
					h.departmentText.setVisibility(View.VISIBLE);
				}
				else
					h.departmentText.setVisibility(View.GONE);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			// The "/small" suffix is appended to the stored avatar address before loading it.
			ImageLoader.getInstance().displayImage(u.getAvatar() + "/small", h.avatarView, mAvatarDisplayOptions);
		}
		else{
			h.nameText.setText("");
			h.departmentText.setVisibility(View.GONE);
			ImageLoader.getInstance().displayImage(null, h.avatarView, mAvatarDisplayOptions);
		}
		h.countText.setText(item.count + "");
		
		return convertView;
	}
	
    // Returns the departments that are not the parent of another department in the list.
    private List<Organization> getBottomOrganizations(JSONArray departmentIdList){
        final int length = departmentIdList.length();
        List<Organization> fullList = new ArrayList<Organization>(length);
        List<Organization> upperList = new ArrayList<Organization>(length);
        try {
            for (int i = 0; i < length; ++i){
                // For ids ["A","B"] where B's parent is A, the inner loop at i=1 matches j=0, so A
                // goes into upperList and the result is [B].
                Organization org = OrganizationModel.getInstance(mContext).queryOrganization(departmentIdList.getString(i));
                fullList.add(org);
                for (int j = 0; j < length; ++j) {
                    if ((i != j) && (TextUtils.equals(org.getParentId(), departmentIdList.getString(j))))
                        upperList.add(OrganizationModel.getInstance(mContext).queryOrganization(departmentIdList.getString(j)));
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // removeAll matches entries through Organization.equals; if a JSONException ends the scan
        // early, whatever was collected so far is still filtered and returned.
        fullList.removeAll(upperList);
        return fullList;
    }

}
