/*
 * Shows joint follow-up principals as avatar cells in an adapter built on ImageListCacheAdapter.
 * When canModify is true, getCount adds two leading cells: position 0 is an add button and
 * position 1 toggles editStatus, which shows delete badges on the person cells; person indexes are
 * then position minus 2. The add cell opens a multi-select contact book, with the owner and
 * current principals passed as gray ids, and reports picks through OnFollowUpChanged.onSelected. A
 * delete tap removes the principal from userList itself and reports it through onRemoved.
 * notifyDataSetChanged is called here only when edit mode changes.
 */
package com.pelvara.app.oa.crm.adapter;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.pelvara.app.oa.R;
import com.pelvara.app.oa.core.adapter.ImageListCacheAdapter;
import com.pelvara.app.oa.crm.model.PrincipalModel;
import com.pelvara.lib.sdk.utils.ImageUtil;
import com.pelvara.lib.sdk.utils.StringUtils;
import com.lanritor.contact.ContactBookActivity;
import com.lanritor.contact.ContactBookParam;
import com.lanritor.contact.UserMeta;

import java.util.ArrayList;
import java.util.List;

public class JointFollowUpAdapter extends ImageListCacheAdapter {

	private ArrayList<PrincipalModel> userList;
	private LayoutInflater layoutInflater;

	/**
	 * Read on each getCount call; true adds the two button cells.
	 */
	public boolean canModify;
	/**
	 * Toggled by the remove cell; while true, the add cell leaves edit mode instead of opening the
	 * picker.
	 */
	public boolean editStatus;
	private OnFollowUpChanged listener;
	/**
	 * When set, its id is added to the picker's gray ids along with the current principals.
	 */
	private UserMeta mOwner;
	private OnPrincipalClickListener mPrincipalClickListener;

	public interface OnPrincipalClickListener {

		void onPrincipalClick(PrincipalModel model);
	}

	public interface OnFollowUpChanged {
		void onSelected(List<Long> uids);
		void onRemoved(ArrayList<PrincipalModel> newUsers, PrincipalModel user);
	}
	
	private static class ViewHolder{
		SimpleDraweeView photo;
		ImageView deleteButton;
		TextView nameText;
	}

	public JointFollowUpAdapter(Activity context) {
		super(context);
		layoutInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	public ArrayList<PrincipalModel> getUserList() {
		return userList;
	}

	public void setUserList(ArrayList<PrincipalModel> userList) {
		this.userList = userList;
	}

	@Override
	public int getCount() {
		// Example: 3 principals with canModify give 5 cells, and 3 cells without it; a null list
		// gives 0.
		if (userList != null) {
			if(canModify){
				return userList.size() + 2;
			} else {
				return userList.size();
			}
			
		} else {
			return 0;
		}
	}

	@Override
	public Object getItem(int position) {
		// Returns the position itself rather than the principal model.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		ViewHolder holder;
		View layout;
		if (convertView == null) {
			holder = new ViewHolder();
			layout = layoutInflater.inflate(R.layout.item_joint_follow_up_user, parent, false);

			holder.photo = layout.findViewById(R.id.user_photo);
			holder.nameText = layout.findViewById(R.id.user_name);
			holder.deleteButton = layout.findViewById(R.id.image_delete);


			layout.setTag(holder);
		} else {
			layout = convertView;
			holder = (ViewHolder) layout.getTag();
		}

		// Layout click state is cleared first because a recycled cell may come from an add or
		// remove position that set a listener on it.
		layout.setOnClickListener(null);
		layout.setClickable(false);
		// when editable, the first two cells are the add and remove buttons
		if (getCount() == userList.size() + 2) {
			if (position == 0 || position == 1) {
				holder.deleteButton.setVisibility(View.GONE);
				holder.photo.setOnClickListener(null);
				holder.photo.setClickable(false);
				// INVISIBLE keeps the name label's space in the layout while hiding it on button
				// cells.
				holder.nameText.setVisibility(View.INVISIBLE);
				if (position == 0) {
					holder.photo.setImageURI(Uri.parse("res:///" + R.drawable.crm_joint_follow_up_add));
					layout.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							// In edit mode, the add cell acts as "done" and only leaves edit mode.
							if (editStatus) {
								editStatus = false;
								notifyDataSetChanged();
							} else {
								ContactBookParam param;
								ArrayList<Long> excludeIds = new ArrayList<Long>();

								if(mOwner!=null){
									excludeIds.add(StringUtils.toLong(mOwner.id));
								}
								
								for(PrincipalModel model:userList){
									if (model != null && model.principalIdInfo != null) {
										excludeIds.add(StringUtils.toLong(model.principalIdInfo.id));
									}
								}
								param = ContactBookParam.buildMultiUserSelectParam("选择联合跟进人", new ContactBookParam.ISelect() {
									@Override
									public boolean onSelect(List<Long> uids, int flag) {
										if(listener != null) {
											listener.onSelected(uids);
										}
										return true;
									}
								});
								// Owner and existing principal ids go to the picker as
								// selectedGrayIds.
								param.selectedGrayIds = excludeIds;
								ContactBookActivity.runActivity(mContext, param);
							}
						}
					});
				} else {
					holder.photo.setImageURI(Uri.parse("res:///" + R.drawable.crm_joint_follow_up_remove));
					layout.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							editStatus = !editStatus;
							notifyDataSetChanged();
						}
					});
				}
			} else {
				// Shifts past the two button cells: position 2 shows userList index 0.
				updateContactView(holder, position - 2);
			}

		} else {
			updateContactView(holder, position);
		}
		return layout;
	}

	private void updateContactView(ViewHolder holder, int position) {
		// An out-of-range index or a null entry returns early, leaving the cell's views as they
		// were.
		if(position < 0 || position >= userList.size()) return;
		final  PrincipalModel principal = userList.get(position);
		if(principal == null) return;
		if(editStatus){
			holder.deleteButton.setVisibility(View.VISIBLE);
		} else {
			holder.deleteButton.setVisibility(View.GONE);
		}
		if(principal.principalIdInfo != null && !TextUtils.isEmpty(principal.principalIdInfo.avatar)){
			// Avatars load through the inherited getBitmap with the small image URL; principals
			// without an avatar get the default drawable.
			getBitmap(ImageUtil.getImageUrl(principal.principalIdInfo.avatar, ImageUtil.ImageType.IAMGAE_SMALL),
					holder.photo, "avatar");
		} else {
			holder.photo.setImageURI(Uri.parse("res:///" + R.drawable.crm_default_avatar));
		}

		holder.photo.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mPrincipalClickListener != null) {
					mPrincipalClickListener.onPrincipalClick(principal);
				}
			}
		});
		holder.nameText.setVisibility(View.VISIBLE);
		holder.nameText.setText(
				(principal.principalIdInfo == null) ? "" : principal.principalIdInfo.fullname);
		holder.deleteButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (listener != null) {
					// newUsers is the same list object as userList, so the principal is removed
					// from the adapter's own list before onRemoved receives it; with no listener
					// set, the tap does nothing.
					ArrayList<PrincipalModel> newUsers = userList;
					newUsers.remove(principal);
					listener.onRemoved(userList,principal);
				}

			}
		});
	}

	public void setOnPrincipalClickListener(OnPrincipalClickListener listener) {
		mPrincipalClickListener = listener;
	}

	public void setListener(OnFollowUpChanged listener) {
		this.listener = listener;
	}

	public void setOwner(UserMeta owner) {
		this.mOwner = owner;
	}
}
