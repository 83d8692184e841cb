/*
 * Adapter for picking phone contacts to import into CRM, over one flat list that mixes section
 * header strings with PhoneContact rows; mListSectionPos gives the header positions.
 * toggleSelected flips a row in the selected list, tells the listener and redraws.
 * addImportedContacts marks ids as imported and drops those contacts from the selection. onScroll
 * passes the first visible position to the list's configureHeaderView. getPinnedHeaderState and
 * configurePinnedHeader then use getCurrentSectionPosition and getNextSectionPosition to find the
 * pinned title and whether a row is the last one before the next header.
 */
package com.pelvara.oa.crm.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.pelvara.oa.R;
import com.pelvara.oa.crm.model.PhoneContact;
import com.pelvara.oa.sdk.image.display.BitmapDisplayerImpl;
import com.pelvara.oa.sdk.image.display.DisplayAnim;
import com.pelvara.oa.sdk.image.display.DisplayShape;
import com.pelvara.oa.sdk.image.loader.DisplayImageOptions;
import com.pelvara.oa.sdk.image.loader.ImageLoader;
import com.pelvara.oa.util.ScreenTextUtils;
import com.pelvara.uicomp.listviewfilter.PinnedHeaderAdapter;
import com.pelvara.uicomp.listviewfilter.ui.PinnedHeaderListView;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

public class CrmImportContactsAdapter extends BaseAdapter implements AbsListView.OnScrollListener, PinnedHeaderAdapter {

    public static final int TYPE_ITEM = 0;
    public static final int TYPE_SECTION = 1;

    /**
     * ListView requires getItemViewType to return values from 0 to getViewTypeCount() - 1; two
     * types cover TYPE_ITEM and TYPE_SECTION.
     */
    private static final int TYPE_MAX_COUNT = TYPE_SECTION + 1;
    private final DisplayImageOptions mImageDisplayOptions;

    /**
     * Contacts ticked by the user, compared by equals; contacts that become imported are removed
     * from this list.
     */
    private List<PhoneContact> mSelectedContacts = new ArrayList<PhoneContact>();

    /**
     * Ids of contacts already imported; their rows show the imported icon whatever their selection
     * state.
     */
    private Set<String> mImportedContactIds = new HashSet<String>();

    private LayoutInflater mInflater;
    private List<String> sectionArr;
    private ArrayList<Object> mListItems;
    /**
     * getNextSectionPosition treats the next entry as the next header down the list, so positions
     * are expected in list order.
     */
    private ArrayList<Integer> mListSectionPos;
    /**
     * Written by both getPinnedHeaderState and configurePinnedHeader, each recomputing it from the
     * position it is given.
     */
    private int mCurrentSectionPosition;
    private OnItemSelectListener mOnItemSelectListener;

    public CrmImportContactsAdapter(Context context, ArrayList<Object> listItems, ArrayList<Integer> sectionPositions, List<String> sectionArr) {
        this.mListItems = listItems;
        this.mListSectionPos = sectionPositions;
        this.sectionArr = sectionArr;
        mInflater = LayoutInflater.from(context);
        // Avatars are drawn as circles without animation, with one drawable used as both stub and
        // empty-uri fallback. They are cached in memory and on disc, and decoded as RGB_565 to use
        // half the memory of ARGB_8888.
        BitmapDisplayerImpl displayer = new BitmapDisplayerImpl(DisplayShape.CIRCLE, DisplayAnim.NONE);
        mImageDisplayOptions = new DisplayImageOptions.Builder()
                .displayer(displayer)
                .showStubImage(R.drawable.ic_title_back)
                .showImageForEmptyUri(R.drawable.ic_title_back)
                .cacheInMemory()
                .cacheOnDisc()
                .bitmapConfig(Bitmap.Config.RGB_565)
                .build();
    }

    /**
     * Returning false makes ListView call isEnabled for each row, which disables header rows so
     * they cannot be clicked.
     */
    @Override
    public boolean areAllItemsEnabled() {
        return false;
    }

    @Override
    public boolean isEnabled(int position) {
        return !mListSectionPos.contains(position);
    }

    @Override
    public int getViewTypeCount() {
        return TYPE_MAX_COUNT;
    }

    @Override
    public int getItemViewType(int position) {
        return mListSectionPos.contains(position) ? TYPE_SECTION : TYPE_ITEM;
    }

    @Override
    public int getCount() {
        return mListItems.size();
    }

    @Override
    public Object getItem(int position) {
        return mListItems.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        int rowType = getItemViewType(position);
        ImportContactViewHolder holder = null;
        if (convertView == null) {
            switch (rowType) {
                case TYPE_ITEM:
                    convertView = mInflater.inflate(R.layout.view_crm_contact_item, parent, false);
                    holder = new ContactViewHolder();
                    holder.bindViews(convertView);
                    break;
                case TYPE_SECTION:
                    convertView = mInflater.inflate(R.layout.view_common_list_section, parent, false);
                    holder = new SectionViewHolder();
                    holder.bindViews(convertView);
                    break;
            }
        } else {
            // A recycled view already carries the holder for this row type, because ListView only
            // hands back views of the type getItemViewType reported.
            holder = (ImportContactViewHolder) convertView.getTag();
        }

        switch (rowType) {
            case TYPE_ITEM:
                PhoneContact contact = (PhoneContact) mListItems.get(position);
                ContactViewHolder viewHolder = (ContactViewHolder) holder;
                if (TextUtils.isEmpty(contact.mTitle)) {
                    viewHolder.nameView.setText(contact.mDisplayName);
                } else {
                    // The title follows the name after two spaces and is drawn smaller and in its
                    // own color. For a 3-character name, start = 5 and the spans cover the title
                    // through to the end.
                    String content = contact.mDisplayName + "  " + contact.mTitle;
                    int start = contact.mDisplayName.length() + 2;
                    int end = content.length();
                    SpannableString spannableString = new SpannableString(content);
                    spannableString.setSpan(new ForegroundColorSpan(Color.parseColor("#1d1d1d")), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    spannableString.setSpan(new RelativeSizeSpan(0.67f), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    viewHolder.nameView.setText(spannableString);
                }

                if (TextUtils.isEmpty(contact.mCompany)) {
                    viewHolder.companyView.setVisibility(View.GONE);
                } else {
                    viewHolder.companyView.setVisibility(View.VISIBLE);
                    viewHolder.companyView.setText(contact.mCompany);
                }

                boolean isImported = mImportedContactIds.contains(contact.mContactId);
                viewHolder.importedView.setVisibility(isImported ? View.VISIBLE : View.GONE);
                // Stores the imported flag on the row view under its own tag key, separate from
                // the holder tag.
                convertView.setTag(R.id.crm_contact_is_imported, isImported);
                // Imported state takes precedence over selection, so an imported row always shows
                // the imported icon.
                if (isImported) {
                    viewHolder.checkIcon.setImageResource(R.drawable.crm_select_yiruku);
                } else {
                    if (mSelectedContacts.contains(contact)) {
                        viewHolder.checkIcon.setImageResource(R.drawable.crm_select_selected);
                    } else {
                        viewHolder.checkIcon.setImageResource(R.drawable.crm_select_normal);
                    }
                }

                ImageLoader.getInstance().displayImage(contact.mAvatarUri, viewHolder.avatar, mImageDisplayOptions);

                // The divider is hidden on the last row and on any row directly followed by a
                // header, so no line sits above a section title or at the bottom.
                if ((position < getCount() - 1 && getItemViewType(position + 1) == TYPE_SECTION) ||
                        position == getCount() - 1) {
                    viewHolder.dividerView.setVisibility(View.GONE);
                } else {
                    viewHolder.dividerView.setVisibility(View.VISIBLE);
                }
                break;
            case TYPE_SECTION:
                SectionViewHolder sectionViewHolder = (SectionViewHolder) holder;
                String sectionName = (String) mListItems.get(position);
                sectionViewHolder.titleView.setText(sectionName);
                break;
        }
        return convertView;
    }

    /**
     * Header positions are ignored; for a contact row, the selection flips and the listener is
     * told before the list is redrawn.
     */
    public void toggleSelected(int position) {
        if (getItemViewType(position) == TYPE_ITEM) {
            PhoneContact contact = (PhoneContact) mListItems.get(position);
            if (mSelectedContacts.contains(contact)) {
                mSelectedContacts.remove(contact);
            } else {
                mSelectedContacts.add(contact);
            }
            if (mOnItemSelectListener != null) {
                mOnItemSelectListener.onItemSelect();
            }
            notifyDataSetChanged();
        }
    }

    /**
     * Adds the ids to the imported set and removes any selected contact carrying one of them, so
     * contacts just imported no longer count as selected.
     */
    public void addImportedContacts(List<String> ids) {
        mImportedContactIds.addAll(ids);
        cleanSelectedContacts(ids);
        notifyDataSetChanged();
    }

    private void cleanSelectedContacts(List<String> ids) {
        // Walks backwards so that removing by index does not shift entries that are still to be
        // checked.
        for (int i = mSelectedContacts.size() - 1; i >= 0; --i) {
            if (ids.contains(mSelectedContacts.get(i).mContactId)) {
                mSelectedContacts.remove(i);
            }
        }
    }

    /**
     * Returns the live list, so later toggles change what the caller holds.
     */
    public List<PhoneContact> getSelectedContacts() {
        return mSelectedContacts;
    }

    public int getSelectedCount() {
        return mSelectedContacts.size();
    }

    public void setOnItemSelectListener(OnItemSelectListener listener) {
        mOnItemSelectListener = listener;
    }

    /** Told after a row's selection changed (see getSelectedCount). */
    public interface OnItemSelectListener {
        void onItemSelect();
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }

    /**
     * This adapter must also be registered as the list's scroll listener for the pinned header to
     * follow scrolling.
     */
    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        if (view instanceof PinnedHeaderListView) {
            ((PinnedHeaderListView) view).configureHeaderView(firstVisibleItem);
        }
    }

    /**
     * Returns 2 only for the last row before the next header, and 1 otherwise, including for empty
     * lists, negative positions and header rows. With headers at 0, 3 and 7, position 6 finds
     * current 3 and next 7, giving 2. Position 8 finds current 7, and next is also 7 because the
     * last header returns itself, giving 1.
     */
    @Override
    public int getPinnedHeaderState(int position) {
        if (getCount() == 0 || position < 0) {
            return 1;
        }
        // 当前项本身是分组头
        if (mListSectionPos.indexOf(position) != -1) {
            return 1;
        }

        // 当前项所属分组头的位置
        mCurrentSectionPosition = getCurrentSectionPosition(position);

        // 下一个分组头紧随当前项时返回 2
        int nextSectionPosition = getNextSectionPosition(mCurrentSectionPosition);
        if (nextSectionPosition != -1 &&
                position == nextSectionPosition - 1) {
            return 2;
        }
        return 1;
    }

    @Override
    public void configurePinnedHeader(View header, int position) {
        // The header view must contain a TextView with id title; its text is left as it is when no
        // section is found.
        TextView textView = header.findViewById(R.id.title);
        // 获取当前的头部位置
        mCurrentSectionPosition = getCurrentSectionPosition(position);
        if (mCurrentSectionPosition != -1) {
            String titleText = (String) mListItems.get(mCurrentSectionPosition);
            textView.setText(titleText);
        }
    }

    /**
     * 取得当前布局的头部位置
     */
    public int getCurrentSectionPosition(int position) {
        // A contact row uses the upper-cased first letter of its display name's pinyin, and a
        // header row uses the first character of its own text. A contact letter that is neither
        // A-Z nor a digit, or any letter missing from sectionArr, becomes "#". The result is -1
        // when the list is empty or no matching header exists.
        int itemViewType = getItemViewType(position);
        int id = -1;
        if (!mListItems.isEmpty()) {
            String sectionName = null;
            switch (itemViewType) {
                case TYPE_ITEM:
                    PhoneContact contact = (PhoneContact) mListItems.get(position);
                    String sectionValue = ScreenTextUtils.toPinyin(contact.mDisplayName).substring(0, 1).toUpperCase();
                    if (sectionValue.matches("[A-Z]") || TextUtils.isDigitsOnly(sectionValue)) {
                        sectionName = sectionValue;
                    } else {
                        sectionName = "#";
                    }
                    break;
                case TYPE_SECTION:
                    String mSection = mListItems.get(position).toString();
                    sectionName = mSection.substring(0, 1).toUpperCase(Locale.getDefault());
                    break;
            }

            if (!sectionArr.contains(sectionName)) {
                sectionName = "#";
            }

            // indexOf compares with String.equals, so only header strings can match, never
            // PhoneContact rows.
            id = mListItems.indexOf(sectionName);
        }
        return id;
    }

    /**
     * 取得下一个头布局的位置
     */
    public int getNextSectionPosition(int currentPosition) {
        // Returns the header after currentPosition, or currentPosition itself when it is the last
        // header. A position that is not a header gives index -1, and so the first header is
        // returned.
        int currentIndex = mListSectionPos.indexOf(currentPosition);
        if (currentIndex + 1 < mListSectionPos.size()) {
            return mListSectionPos.get(currentIndex + 1);
        }
        return mListSectionPos.get(currentIndex);
    }
}
