/*
 * Backs a sectioned contact list whose pinned header shows the section of the topmost visible row.
 * mListItems holds String section titles at the indexes listed in mListSectionPos and
 * ContactsModel rows everywhere else; getItemViewType uses that index list to pick a header or row
 * layout, and getView fills a ContactViewHolder for each type. While scrolling, onScroll asks a
 * PinnedHeaderListView to update its header, and getPinnedHeaderState and configurePinnedHeader
 * find the current section by mapping a row's type or key to a title and locating that title in
 * mListItems. In checkable mode each checkbox mirrors mSelectedUsers, and filtering goes to
 * whatever Filter was set.
 */
package com.pelvara.oa.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelvara.oa.R;
import com.pelvara.oa.model.ContactsModel;
import com.pelvara.oa.sdk.image.display.BitmapDisplayerImpl;
import com.pelvara.oa.sdk.image.display.DisplayAnim;
import com.pelvara.oa.sdk.image.display.DisplayShape;
import com.pelvara.oa.sdk.image.loader.DisplayImageOptions;
import com.pelvara.oa.sdk.image.loader.ImageLoader;
import com.pelvara.uicomp.listviewfilter.ui.PinnedHeaderListView;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * @Description: 固定在头部的ListView适配器基类(过滤)
 */
public class PinnedHeaderAdapter extends BaseAdapter implements
        AbsListView.OnScrollListener, Filterable, com.pelvara.uicomp.listviewfilter.PinnedHeaderAdapter {
    /**
     * Types stay 0-based and contiguous, so TYPE_MAX_COUNT is 1 + 1 = 2 and getViewTypeCount
     * covers both layouts.
     */
    public static final int TYPE_ITEM = 0;
    public static final int TYPE_SECTION = 1;
    protected static final int TYPE_MAX_COUNT = TYPE_SECTION + 1;
    /**
     * When true, getView shows checkboxes or the selection icon and skips the role handling that
     * type 0 and 1 rows get otherwise.
     */
    protected boolean mIsCheckable = false;
    protected boolean showcheckbox = true;
    /**
     * Scratch state that getPinnedHeaderState and configurePinnedHeader overwrite on each call;
     * nothing else reads it.
     */
    protected int mCurrentSectionPosition = 0;// 当前分组的位置
    protected int mNextSectionPostion = 0;// 下一个分组的位置
    /**
     * Indexes into mListItems that hold section titles. getNextSectionPosition reads it in list
     * order, so the entry after a section is taken to be the next section.
     */
    protected ArrayList<Integer> mListSectionPos;
    /**
     * Matched with contains, so ContactsModel equality decides whether a row shows as checked.
     */
    protected ArrayList<ContactsModel> mSelectedUsers = new ArrayList<ContactsModel>();
    Context mContext;
    /**
     * Mixed list: String titles at section positions, ContactsModel elsewhere. getView and the
     * section lookups cast by view type, so any other object at a row position throws
     * ClassCastException.
     */
    ArrayList<Object> mListItems;
    /**
     * Letter titles accepted by getCurrentSectionPosition; any other first letter falls back to
     * "#".
     */
    private List<String> sectionArr;
    protected SelectedChangeListener mSelectdChangeListener;
    LayoutInflater mLayoutInflater;
    /**
     * Built once in the constructor and shared by every avatar load.
     */
    protected DisplayImageOptions mImageDisplayOptions;
    public ArrayList<Integer> getmListSectionPos() {
        return mListSectionPos;
    }

    public void setmListSectionPos(ArrayList<Integer> mListSectionPos) {
        this.mListSectionPos = mListSectionPos;
    }

    public ArrayList<Object> getmListItems() {
        return mListItems;
    }

    public void setmListItems(ArrayList<Object> mListItems) {
        this.mListItems = mListItems;
    }

    public List<String> getSectionArr() {
        return sectionArr;
    }

    public void setSectionArr(List<String> sectionArr) {
        this.sectionArr = sectionArr;
    }

    public ArrayList<ContactsModel> getmSelectedUsers() {
        return mSelectedUsers;
    }

    /**
     * Copies the elements into the adapter's own list, so getmSelectedUsers keeps returning the
     * same instance and later changes to the argument are not seen; a null argument throws from
     * addAll.
     */
    public void setmSelectedUsers(ArrayList<ContactsModel> mSelectedUsers) {
        this.mSelectedUsers.clear();
        this.mSelectedUsers.addAll(mSelectedUsers);
    }

    public SelectedChangeListener getSelectdChangeListener() {
        return mSelectdChangeListener;
    }

    public void setSelectdChangeListener(
            SelectedChangeListener mSelectdChangeListener) {
        this.mSelectdChangeListener = mSelectdChangeListener;
    }

    public boolean isIsCheckable() {
        return mIsCheckable;
    }

    public void setIsCheckable(boolean mIsCheckable) {
        this.mIsCheckable = mIsCheckable;
    }

    public void setCheckBox(boolean ischeckbox) {
        this.showcheckbox = ischeckbox;
    }

    /**
     * The item, section-position and title lists are kept by reference, so the caller's later
     * edits show up here once the list view redraws.
     */
    public PinnedHeaderAdapter(Context mContext, ArrayList<Object> mListItems,
                               ArrayList<Integer> mListSectionPos, List<String> sectionArr) {

        this.mContext = mContext;
        this.mListItems = mListItems;
        this.mListSectionPos = mListSectionPos;
        this.sectionArr = sectionArr;
        this.mSelectedUsers = new ArrayList<ContactsModel>();
        mLayoutInflater = (LayoutInflater) mContext
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // Avatars are drawn as circles with no animation; the same stub drawable is used while
        // loading and for empty URIs, and RGB_565 stores 2 bytes per pixel with no alpha.
        BitmapDisplayerImpl bitmapDisplater = new BitmapDisplayerImpl(DisplayShape.CIRCLE, DisplayAnim.NONE);
        bitmapDisplater.setRoundPixels(10);
        mImageDisplayOptions = new DisplayImageOptions.Builder()
                .displayer(bitmapDisplater)
                .showStubImage(2130838353)
                .showImageForEmptyUri(2130838353)
                .cacheInMemory().cacheOnDisc()
                .bitmapConfig(Bitmap.Config.RGB_565)
                .build();
    }


    @Override
    public int getCount() {
        return mListItems.size();
    }

    @Override
    public boolean areAllItemsEnabled() {
        // False because isEnabled turns off every section row.
        return false;
    }

    /**
     * contains scans the whole section list, so each call is linear in the number of sections.
     */
    @Override
    public boolean isEnabled(int position) {
        // 设定条目是否可以点击          若是包含在条目索引中则不可点击
        return !mListSectionPos.contains(position);
    }

    @Override
    public int getViewTypeCount() {
        return TYPE_MAX_COUNT;
    }

    /**
     * 设定特殊条目类型    若是包含在条目索引中则是特殊条目类型
     * 否则是普通条目类型
     */
    @Override
    public int getItemViewType(int position) {
        return mListSectionPos.contains(position) ? TYPE_SECTION : TYPE_ITEM;
    }

    @Override
    public Object getItem(int position) {
        return mListItems.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id comes from hashCode, so equal items or hash collisions share an id.
        return mListItems.get(position).hashCode();
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ContactViewHolder holder = null;
        final int type = getItemViewType(position);
        String title = null;
        // A recycled view is re-inflated when a non-type-6 contact receives a holder with no
        // avatar, i.e. one built from the type-6 layout. Example: a view inflated for a type 6
        // row, later reused for a type 3 row, has avatar null and is replaced. The reverse reuse
        // is kept, since the full layout has every view the type-6 branch touches.
        if (convertView == null || (type == TYPE_ITEM && ((ContactsModel) mListItems.get(position)).getType() != 6
                && ((ContactViewHolder) convertView.getTag()).avatar == null)) {
            holder = new ContactViewHolder();
            switch (type) {
                case TYPE_ITEM: {
                    if (((ContactsModel) mListItems.get(position)).getType() == 6) {
                        // This layout leaves avatar, statusBadge, avatarLetter and roleIcon null
                        // in the holder, which is why later code null-checks statusBadge and
                        // roleIcon.
                        convertView = mLayoutInflater.inflate(2130903194, null);
                        holder.checkBox = (CheckBox) convertView.findViewById(R.id.item_cb_contact);
                        holder.mobileText = (TextView) convertView.findViewById(R.id.item_tv_contact_sub);
                        holder.tagText = (TextView) convertView.findViewById(R.id.tv_info_small);
                        holder.divider = convertView.findViewById(R.id.item_divider);
                        holder.selectedIcon = (ImageView) convertView.findViewById(R.id.iv_selectedIcon);
                    } else {
                        convertView = mLayoutInflater.inflate(2130903195, null);
                        holder.checkBox = (CheckBox) convertView.findViewById(R.id.item_cb_contact);
                        holder.mobileText = (TextView) convertView.findViewById(R.id.item_tv_contact_sub);
                        holder.avatar = (ImageView) convertView.findViewById(R.id.item_iv_contact_avatar);
                        holder.selectedIcon = (ImageView) convertView.findViewById(R.id.iv_selectedIcon);
                        holder.tagText = (TextView) convertView.findViewById(R.id.tv_info_small);
                        holder.divider = convertView.findViewById(R.id.item_divider);
                        holder.statusBadge = (TextView) convertView.findViewById(R.id.tv_status_badge);
                        holder.avatarLetter = (TextView) convertView.findViewById(R.id.tv_avatar_letter);
                        holder.roleIcon = (ImageView) convertView.findViewById(R.id.iv_role_label);
                    }
                    break;
                }
                case TYPE_SECTION: {
                    // A header holder gets only titleText; every other field stays null.
                    convertView = mLayoutInflater.inflate(2130903447, null);
                    break;
                }
            }

            // Both kinds of row look up list_item_section_text; on contact rows it shows the full
            // name.
            holder.titleText = (TextView) convertView.findViewById(R.id.list_item_section_text);

            convertView.setTag(holder);
        } else {
            holder = (ContactViewHolder) convertView.getTag();
        }

        switch (type) {
            case TYPE_ITEM: {
                try {
                    // If this throws, title stays null and the title view below is cleared.
                    title = ((ContactsModel) mListItems.get(position)).getFullname();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                int iType = ((ContactsModel) mListItems.get(position)).getType();
                //是否多选状态
                if (mIsCheckable) {
                    // A focusable checkbox inside a list row would take the row's clicks, so focus
                    // is turned off.
                    holder.checkBox.setFocusable(false);
                    holder.checkBox.setFocusableInTouchMode(false);
                    // A fresh listener is bound on each bind and the checkbox is tagged with its
                    // current position, so a recycled checkbox carries the row it now shows.
                    holder.checkBox.setOnCheckedChangeListener(new PinnedHeaderCheckListener(this));
                    holder.checkBox.setVisibility(View.VISIBLE);
                    holder.checkBox.setTag(position);
                    // Rows titled "部门" or "群组" swap the checkbox for selectedIcon and skip the
                    // status handling below.
                    if ("部门".equals(title) || "群组".equals(title)) {
                        holder.checkBox.setVisibility(View.GONE);
                        holder.selectedIcon.setVisibility(View.VISIBLE);
                    } else {
                        holder.checkBox.setVisibility(View.VISIBLE);
                        holder.selectedIcon.setVisibility(View.GONE);
                        if (mSelectedUsers.contains(mListItems.get(position))) {
                            holder.checkBox.setChecked(true);
                        } else {
                            holder.checkBox.setChecked(false);
                        }
                        // Statuses 2 and 0 each show a badge with its own text and background,
                        // then disable the checkbox and make it INVISIBLE, which keeps its space.
                        // Any other status re-enables and shows it, which a recycled view needs
                        // after an earlier disabled row.
                        if (((ContactsModel) mListItems.get(position)).getStatus() == 2) {
                            if (holder.statusBadge != null) {
                                holder.statusBadge.setVisibility(View.VISIBLE);
                                holder.statusBadge.setText(2131231377);
                                holder.statusBadge.setBackgroundResource(2130837725);
                            }
                            holder.checkBox.setEnabled(false);
                            holder.checkBox.setVisibility(View.INVISIBLE);
                            if (holder.roleIcon != null) {
                                holder.roleIcon.setVisibility(View.GONE);
                            }
                        } else if (((ContactsModel) mListItems.get(position)).getStatus() == 0) {
                            if (holder.statusBadge != null) {
                                holder.statusBadge.setVisibility(View.VISIBLE);
                                holder.statusBadge.setText(2131232001);
                                holder.statusBadge.setBackgroundResource(2130837724);
                            }
                            holder.checkBox.setEnabled(false);
                            holder.checkBox.setVisibility(View.INVISIBLE);
                            if (holder.roleIcon != null) {
                                holder.roleIcon.setVisibility(View.GONE);
                            }
                        } else {
                            if (holder.statusBadge != null) {
                                holder.statusBadge.setVisibility(View.GONE);
                            }
                            holder.checkBox.setEnabled(true);
                            holder.checkBox.setVisibility(View.VISIBLE);

                        }
                    }
                } else if (iType == 0 || iType == 1) {
                    // Reached only when not checkable, for types 0 and 1. Those use the full
                    // layout, so statusBadge is non-null. roles is parsed as a JSON array, and any
                    // element "1" sets isAdmin; a malformed string is logged and read as no role.
                    boolean isAdmin = false;
                    holder.statusBadge.setVisibility(View.VISIBLE);
                    if (!TextUtils.isEmpty(((ContactsModel) mListItems.get(position)).getRoles())) {
                        try {
                            JSONArray jsonArray = new JSONArray(((ContactsModel) mListItems.get(position)).getRoles());
                            for (int i = 0; i < jsonArray.length(); i++) {
                                if (jsonArray.getString(i).equals("1")) {
                                    isAdmin = true;
                                    break;
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    // Precedence: root "true", then admin, then the status badge. Icons appear
                    // only when status is neither 2 nor 0. Example: root "true" with status 2
                    // falls to the else branch and gets the status-2 badge.
                    if (((ContactsModel) mListItems.get(position)).getRoot().equals("true") && ((ContactsModel) mListItems.get(position)).getStatus() != 2 && ((ContactsModel) mListItems.get(position)).getStatus() != 0) {
                        holder.statusBadge.setVisibility(View.GONE);
                        holder.roleIcon.setVisibility(View.VISIBLE);
                        holder.roleIcon.setImageResource(2130838540);
                    } else if (isAdmin && ((ContactsModel) mListItems.get(position)).getStatus() != 2 && ((ContactsModel) mListItems.get(position)).getStatus() != 0) {
                        holder.statusBadge.setVisibility(View.GONE);
                        holder.roleIcon.setVisibility(View.VISIBLE);
                        holder.roleIcon.setImageResource(2130837518);
                    } else {
                        if (holder.roleIcon != null) {
                            holder.roleIcon.setVisibility(View.GONE);
                        }

                        // Same badge texts as the checkable branch, but with a shared background
                        // and text color.
                        if (((ContactsModel) mListItems.get(position)).getStatus() == 2) {
                            holder.statusBadge.setText(2131231377);
                            holder.statusBadge.setBackgroundResource(2131362180);
                            holder.statusBadge.setTextColor(mContext.getResources().getColor(2131362162));
                        } else if (((ContactsModel) mListItems.get(position)).getStatus() == 0) {
                            holder.statusBadge.setText(2131232001);
                            holder.statusBadge.setBackgroundResource(2131362180);
                            holder.statusBadge.setTextColor(mContext.getResources().getColor(2131362162));
                        } else {
                            holder.statusBadge.setVisibility(View.GONE);
                            holder.roleIcon.setVisibility(View.GONE);
                        }
                    }
                } else {
                    // All other non-checkable types hide the badge and role icon; the null checks
                    // cover the type-6 layout, which has neither.
                    if (holder.statusBadge != null) {
                        holder.statusBadge.setVisibility(View.GONE);
                    }
                    if (holder.roleIcon != null) {
                        holder.roleIcon.setVisibility(View.GONE);
                    }
                }
                // Type 6 rows show the mobile number and a tag. The tag stays visible only when
                // status is neither -1 nor 0, and shows its own text.
                if (iType == 6) {
                    holder.mobileText.setVisibility(View.VISIBLE);
                    holder.mobileText.setText(((ContactsModel) mListItems.get(position)).getMobile());
                    holder.tagText.setVisibility(View.VISIBLE);

                    if (((ContactsModel) mListItems.get(position)).getStatus() == -1) {
                        holder.tagText.setText(2131231278);
                        holder.tagText.setVisibility(View.GONE);
                    } else if (((ContactsModel) mListItems.get(position)).getStatus() == 0) {
                        holder.tagText.setVisibility(View.GONE);
                        holder.tagText.setText(2131231278);
                    } else {
                        holder.tagText.setText(2131230761);
                    }
                } else {
                    // Other rows show an avatar. Titles "部门" and "群组" get fixed images, types 2
                    // and 11 get a shared drawable with a letter over it, and the rest load
                    // getAvatar() with "/small" appended, or an empty string when none is set.
                    holder.avatar.setVisibility(View.VISIBLE);
                    holder.mobileText.setVisibility(View.GONE);
                    holder.avatarLetter.setVisibility(View.GONE);
                    if ("部门".equals(((ContactsModel) mListItems.get(position)).getFullname())) {
                        ImageLoader.getInstance().displayImage("drawable://2130837711", holder.avatar, mImageDisplayOptions);
                    } else if ("群组".equals(((ContactsModel) mListItems.get(position)).getFullname())) {
                        holder.avatar.setImageResource(2130837709);
                    } else {
                        int iType2 = ((ContactsModel) mListItems.get(position)).getType();
                        if (iType2 == 2 || iType2 == Integer.parseInt("11")) {
                            ImageLoader.getInstance().displayImage("drawable://2130837773", holder.avatar, mImageDisplayOptions);
                            holder.avatarLetter.setVisibility(View.VISIBLE);
                            String userName = ((ContactsModel) mListItems.get(position)).getFullname();
                            if (userName.trim().length() > 0) {
                                // First character of the trimmed name, e.g. "  Anna " gives "A";
                                // an all-space name gets "部" instead.
                                userName = String.valueOf(userName.trim().charAt(0));
                                holder.avatarLetter.setText(userName);
                            } else {
                                holder.avatarLetter.setText("部");
                            }
                        } else {
                            holder.avatarLetter.setVisibility(View.GONE);
                            String avatarUrl = ((ContactsModel) mListItems.get(position)).getAvatar() != null && !TextUtils.isEmpty(((ContactsModel) mListItems.get(position)).getAvatar()) ? ((ContactsModel) mListItems.get(position)).getAvatar() + "/small" : "";
                            ImageLoader.getInstance().displayImage(avatarUrl, holder.avatar, mImageDisplayOptions);
                        }
                    }
                }
                // Hides the divider on the last row of each section. Example: with sections at 0
                // and 4, row 3 has a section header next and loses its divider, as does the final
                // row of the list.
                if ((position < (getCount() - 1) && getItemViewType(position + 1) == TYPE_SECTION) ||
                        position == getCount() - 1) {
                    holder.divider.setVisibility(View.GONE);
                } else {
                    holder.divider.setVisibility(View.VISIBLE);
                }
                break;
            }
            case TYPE_SECTION: {
                // Section items are the title Strings themselves.
                title = (String) mListItems.get(position);
                break;
            }
        }
        holder.titleText.setText(title);
        return convertView;
    }

    /**
     * 描述：获取当前固定的头的状态.
     *
     * @param position
     * @return int
     */
    @Override
    public int getPinnedHeaderState(int position) {
        // Returns 2 only for the last row before the next section, else 1. Example: sections [0,
        // 4, 9], position 3: current section 0, next section 4, and 3 == 4 - 1 gives 2; position 4
        // is a header and gives 1.
        if (getCount() == 0 || position < 0) {
            return 1;
        }

        if (mListSectionPos.indexOf(position) != -1) {
            return 1;
        }
        mCurrentSectionPosition = getCurrentSectionPosition(position);
        mNextSectionPostion = getNextSectionPosition(mCurrentSectionPosition);

        if (mNextSectionPostion != -1
                && position == mNextSectionPostion - 1) {
            return 2;
        }

        return 1;
    }

    /**
     * 描述：根据指定位置获取当前位置的sectionPosition.
     *
     * @param position 整个条目的位置，而不是某一分类的position
     * @return int Section的position
     */
    public int getCurrentSectionPosition(int position) {
        // Maps a row to a title. Types 1 and 2 give "常用", 3 gives "组织架构", and others give the
        // upper-cased first character of getKey, or "#" when it is empty. Headers use their own
        // title, or its first character. Titles other than the two fixed ones that are missing
        // from sectionArr become "#". The result is the first index of that title in mListItems,
        // or -1 when absent. Example: key "zhang" gives "Z"; if "Z" sits at index 12, the result
        // is 12.
        String listChar = null;
        int type = getItemViewType(position);
        switch (type) {
            case TYPE_ITEM:
                if (((ContactsModel) mListItems.get(position)).getType() == 1 || ((ContactsModel) mListItems.get(position)).getType() == 2) {
                    listChar = "常用";
                } else if (((ContactsModel) mListItems.get(position)).getType() == 3) {
                    listChar = "组织架构";
                } else {
                    String sortKey = ((ContactsModel) mListItems.get(position)).getKey();
                    if (!TextUtils.isEmpty(sortKey)) {
                        listChar = sortKey.substring(0, 1).toUpperCase(Locale.getDefault());
                    } else {
                        listChar = "#";
                    }
                }

                break;

            case TYPE_SECTION:
                if (mListItems.get(position).equals("常用")) {
                    listChar = mListItems.get(position).toString();
                } else if (mListItems.get(position).equals("组织架构")) {
                    listChar = mListItems.get(position).toString();
                } else {
                    listChar = mListItems.get(position).toString().substring(0, 1).toUpperCase(Locale.getDefault());
                }

                break;
        }

        if (listChar.equals("常用") || listChar.equals("组织架构") || sectionArr.contains(listChar)) {
        } else {
            listChar = "#";
        }
        return mListItems.indexOf(listChar);
    }

    /**
     * 描述：获取指定位置的下一个sectionPosition.
     *
     * @param sectionPostion the section postion
     * @return the next sectionPosition
     */
    public int getNextSectionPosition(int sectionPostion) {
        // Finds the section's slot in mListSectionPos and returns the following section's
        // position, or the same position for the last section. Example: with [0, 4, 9], 4 gives 9
        // and 9 gives 9.
        int nextPosition = mListSectionPos.indexOf(sectionPostion);

        if (nextPosition + 1 < mListSectionPos.size()) {
            nextPosition = mListSectionPos.get(nextPosition + 1);
        } else {
            nextPosition = mListSectionPos.get(nextPosition);
        }
        return nextPosition;
    }

    /**
     * 描述：根据position配置头的数据信息.
     *
     * @param header   头
     * @param position 位置
     */
    @Override
    public void configurePinnedHeader(View header, int position) {
        // The cast assumes getCurrentSectionPosition lands on a title String.
        TextView textView = header.findViewById(R.id.list_item_section_text);
        mCurrentSectionPosition = getCurrentSectionPosition(position);

        textView.setText((String) (mListItems.get(mCurrentSectionPosition)));
    }

    /**
     * 描述：滑动一定会调用此方法.
     *
     * @param view        ListView
     * @param firstVisibleItem 当前第一个可见项的位置
     * @param visibleItemCount the visible item count
     * @param totalItemCount   the total item count
     */
    @Override
    public void onScroll(AbsListView view, int firstVisibleItem,
                         int visibleItemCount, int totalItemCount) {
        // Only a PinnedHeaderListView gets header updates; other lists are ignored.
        if (view instanceof PinnedHeaderListView) {
            ((PinnedHeaderListView) view).configureHeaderView(firstVisibleItem);
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {

    }

    //过滤
    private Filter mFilter;


    @Override
    public Filter getFilter() {
        // Returns whatever setFilter stored, and null before that.
        return mFilter;
    }

    public void setFilter(Filter filter) {
        this.mFilter = filter;
    }

}
