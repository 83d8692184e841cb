/*
 * Feeds a pinned-header contact picker whose rows are either String section headers or
 * PhoneContact entries, mixed in one list, with a parallel list of the positions where the headers
 * sit. getView and the view-type methods classify each position by that position list. The
 * pinned-header callbacks map any position back to its header by taking the first letter of the
 * contact's pinyin name and looking that letter up among the rows. Selection and import state live
 * only in this adapter: toggleSelected adds or removes a contact, addImportedContacts marks ids as
 * imported and drops them from the selection, and both refresh the list.
 */
package com.pelvara.app.oa.crm.adapter;

import android.content.Context;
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
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.pelvara.app.oa.R;
import com.pelvara.app.oa.crm.model.PhoneContact;
import com.pelvara.design.widget.listviewfilter.IPinnedHeader;
import com.pelvara.design.widget.listviewfilter.ui.PinnedHeaderListView;
import com.pelvara.lib.sdk.utils.ImageUtil;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

public class CrmImportContactsAdapter extends BaseAdapter implements IPinnedHeader, AbsListView.OnScrollListener {

    /**
     * Rows in display order, headers as Strings and contacts as PhoneContact. The list is held by
     * reference, so the caller's list is what gets shown.
     */
    private ArrayList<Object> mListItems;

    /**
     * Positions in mListItems that hold headers. Every view-type, enabled and header lookup
     * depends on it matching the String rows exactly.
     */
    private ArrayList<Integer> mListSectionPos;

    /**
     * Both pinned-header callbacks write the header row for the latest position asked about here;
     * it is -1 when no header matched.
     */
    private int mCurrentSectionPosition;

    public static final int TYPE_ITEM = 0;
    public static final int TYPE_SECTION = 1;
    private static final int TYPE_MAX_COUNT = 2;

    /**
     * Contacts ticked by the user, compared through List.contains and so through PhoneContact's
     * equals.
     */
    private List<PhoneContact> mSelectedContacts = new ArrayList<>();
    /**
     * Contact ids already imported. Such rows show the status view and a disabled icon and never
     * show the selected icon.
     */
    private Set<String> mImportedContactIds = new HashSet<>();
    private LayoutInflater mInflater;

    /**
     * Letters that have a header; a first letter outside this list falls back to the "#" header.
     */
    private List<String> sectionArr;
    private OnItemSelectListener mOnItemSelectListener;

    public void setOnItemSelectListener(OnItemSelectListener listener) {
        mOnItemSelectListener = listener;
    }

    public CrmImportContactsAdapter(Context c,
                                    ArrayList<Object> list,
                                    ArrayList<Integer> sectionPos, List<String> sectionArr) {
        mListItems = list;
        mListSectionPos = sectionPos;
        this.sectionArr = sectionArr;
        mInflater = LayoutInflater.from(c);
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
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        int viewType = getItemViewType(position);
        ViewHolder holder = null;
        // Fresh rows are inflated per type, and bindView attaches the holder as the view's tag,
        // which the else branch reads back on reuse. The view type count of 2 keeps a recycled
        // view of one type from being given to the other.
        if (convertView == null) {
            if (viewType == TYPE_ITEM) {
                convertView = mInflater.inflate(R.layout.item_crm_phone_contact, parent, false);
                holder = new ItemViewHolder();
                holder.bindView(convertView);
            } else if (viewType == TYPE_SECTION){
                convertView = mInflater.inflate(R.layout.section_row_view, parent, false);
                holder = new HeadViewHolder();
                holder.bindView(convertView);
            }
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        if (viewType == TYPE_ITEM) {
            if (mListItems.get(position) != null
                    && mListItems.get(position) instanceof PhoneContact) {
                final PhoneContact contact = (PhoneContact) mListItems.get(position);
                ItemViewHolder itemH = (ItemViewHolder) holder;
                if (TextUtils.isEmpty(contact.mTitle)) {
                    itemH.nameView.setText(contact.mDisplayName);
                } else {
                    // The title follows the name after two spaces and is styled on its own.
                    // Example: name "Li" and title "CEO" give "Li  CEO", start 2 + 2 = 4, end 7,
                    // so only "CEO" is recoloured and shrunk to 0.67 size.
                    String text = contact.mDisplayName + "  " + contact.mTitle;
                    int startPosition = contact.mDisplayName.length() + 2;
                    int endPosition = text.length();
                    String greyColor = "#1d1d1d";
                    SpannableString itemTitle = new SpannableString(text);
                    itemTitle.setSpan(new ForegroundColorSpan(Color.parseColor(greyColor)), startPosition, endPosition, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    itemTitle.setSpan(new RelativeSizeSpan(0.67f), startPosition, endPosition, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    itemH.nameView.setText(itemTitle);
                }
                if (TextUtils.isEmpty(contact.mCompany)) {
                    itemH.companyView.setVisibility(View.GONE);
                } else {
                    itemH.companyView.setVisibility(View.VISIBLE);
                    itemH.companyView.setText(contact.mCompany);
                }

                boolean isImported = mImportedContactIds.contains(contact.mContactId);
                itemH.statusView.setVisibility(isImported ? View.VISIBLE : View.GONE);
                // This keyed tag is separate from the holder stored with setTag(Object), so it
                // records the imported flag without replacing the holder.
                convertView.setTag(R.id.crm_contact_import, isImported);

                // Imported state wins over selection, so an imported contact shows the disabled
                // icon whether or not it is selected.
                if (isImported) {
                    itemH.statusImage.setImageResource(R.drawable.icon_crm_contacts_disable);
                } else {
                    if (mSelectedContacts.contains(contact)) {
                        itemH.statusImage.setImageResource(R.drawable.contacts_icon_select_pressed);
                    } else {
                        itemH.statusImage.setImageResource(R.drawable.contacts_icon_select_normal);
                    }
                }

                String url = null;
                if (!TextUtils.isEmpty(contact.mAvatarUri)) {
                    url = ImageUtil.getImageUrl(contact.mAvatarUri, ImageUtil.ImageType.IAMGAE_NOMARL);
                }
                // Passing null when there is no avatar clears any image left over from a recycled
                // row.
                itemH.avatarView.setImageURI(url);
                // The divider is dropped under the last contact of each section and under the last
                // row. Example: with headers at 0 and 4 it is hidden at position 3.
                if ((position < getCount() - 1 && getItemViewType(position + 1) == TYPE_SECTION)
                        || (position == getCount() - 1)) {
                    itemH.dividerView.setVisibility(View.GONE);
                } else {
                    itemH.dividerView.setVisibility(View.VISIBLE);
                }
            }
        } else if (viewType == TYPE_SECTION){
            if (mListItems.get(position) != null
                    && mListItems.get(position) instanceof String) {
                HeadViewHolder headH = (HeadViewHolder) holder;
                String title = (String) mListItems.get(position);
                headH.titleView.setText(title);
            }
        }

        return convertView;
    }

    /**
     * Header rows are disabled through isEnabled, so the list reports that not all items are
     * enabled.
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
    public void configurePinnedHeader(View header, int position) {
        TextView lSectionHeader = header.findViewById(R.id.row_title);
        mCurrentSectionPosition = getCurrentSectionPosition(position);
        if (mCurrentSectionPosition != -1) {  // -1 if not found.
            String title = (String) mListItems.get(mCurrentSectionPosition);
            lSectionHeader.setText(title);
        }
    }

    @Override
    public int getPinnedHeaderState(int position) {
        if (getCount() == 0 || position < 0) return 1;

        if (mListSectionPos.indexOf(position) != -1) {
            return 1;
        }
        mCurrentSectionPosition = getCurrentSectionPosition(position);
        int nextSectionPosition = getNextSectionPosition(mCurrentSectionPosition);
        if (nextSectionPosition != -1
                && position == nextSectionPosition - 1) {
            return 2;
        }

        return 1;
    }

    /**
     * Finds the header row for a position by its letter rather than by scanning backwards. A
     * contact with pinyin "zhang" gives "Z", and a header gives its own first letter uppercased.
     * Anything not A-Z or a digit, or not in sectionArr, becomes "#". The result is the index of
     * the first row equal to that String, or -1 when the list is empty or no such header exists.
     * Contacts need a non-empty mPinyinName.
     */
    public int getCurrentSectionPosition(int position) {
        int viewType = getItemViewType(position);
        String listChar = null;
        String defaultChar = "#";
        if (!mListItems.isEmpty()) {

            if (viewType == TYPE_ITEM) {
                PhoneContact phoneContact = (PhoneContact) mListItems.get(position);
                String pinyin = phoneContact.mPinyinName;
                listChar = pinyin.substring(0, 1).toUpperCase();

                if (!listChar.matches("[A-Z]") && !TextUtils.isDigitsOnly(listChar)) {
                    listChar = defaultChar;
                }
            } else if (viewType == TYPE_SECTION){
                listChar = mListItems.get(position).toString().substring(0, 1).toUpperCase(Locale.getDefault());
            }

            if (!sectionArr.contains(listChar)) {
                listChar = defaultChar;
            }

            return mListItems.indexOf(listChar);
        }

        return -1;
    }

    /**
     * Returns the position of the header after the given one. For the last header it returns that
     * same header, which getPinnedHeaderState then compares against.
     */
    public int getNextSectionPosition(int currentSectionPosition) {
        int indexOfCurrentSection = mListSectionPos.indexOf(currentSectionPosition);
        int indexOfNextSection = indexOfCurrentSection + 1;
        if (indexOfNextSection < mListSectionPos.size()) {
            return mListSectionPos.get(indexOfNextSection);
        }

        return mListSectionPos.get(indexOfCurrentSection);
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem,
                         int visibleItemCount, int totalItemCount) {
        if (view instanceof PinnedHeaderListView) {
            ((PinnedHeaderListView) view).configureHeaderView(firstVisibleItem);
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }

    @Override
    public int getItemViewType(int position) {
        return mListSectionPos.contains(position) ? TYPE_SECTION : TYPE_ITEM;
    }

    @Override
    public int getViewTypeCount() {
        return TYPE_MAX_COUNT;
    }

    public List<PhoneContact> getSelectedContacts() {
        return mSelectedContacts;
    }

    public int getSelectedCount() {
        return mSelectedContacts.size();
    }

    /**
     * Header positions are ignored. The listener gets the new state before notifyDataSetChanged
     * redraws the select icons.
     */
    public void toggleSelected(int position) {
        int type = getItemViewType(position);
        if (type == TYPE_ITEM) {
            PhoneContact c = (PhoneContact) mListItems.get(position);
            boolean isSelected;
            if (mSelectedContacts.contains(c)) {
                mSelectedContacts.remove(c);
                isSelected = false;
            } else {
                mSelectedContacts.add(c);
                isSelected = true;
            }
            if (mOnItemSelectListener != null) {
                mOnItemSelectListener.onItemSelect(c, position, isSelected);
            }
            notifyDataSetChanged();
        }
    }

    /**
     * Marks the ids as imported and removes matching contacts from the selection. The select
     * listener is not called here.
     */
    public void addImportedContacts(List<String> ids) {
        mImportedContactIds.addAll(ids);
        cleanSelectedContacts(ids);
        notifyDataSetChanged();
    }

    private void cleanSelectedContacts(List<String> ids) {
        // Walks backwards so that remove(i) does not shift rows that are still to be checked.
        for (int i = mSelectedContacts.size() - 1; i >= 0; --i) {
            PhoneContact c = mSelectedContacts.get(i);
            if (ids.contains(c.mContactId)) {
                mSelectedContacts.remove(i);
            }
        }
    }

    /**
     * Lets getView bind either row layout through one variable before casting to the concrete
     * holder.
     */
    private interface ViewHolder {
        void bindView(View view);
    }

    private static class ItemViewHolder implements ViewHolder {

        private ImageView statusImage;
        private SimpleDraweeView avatarView;
        private TextView nameView, companyView, statusView;
        private View dividerView;

        @Override
        public void bindView(View view) {
            statusImage = view.findViewById(R.id.img_status);
            avatarView = view.findViewById(R.id.img_avatar);
            nameView = view.findViewById(R.id.tv_name);
            companyView = view.findViewById(R.id.tv_company);
            statusView = view.findViewById(R.id.tv_status);
            dividerView = view.findViewById(R.id.divider);
            view.setTag(this);
        }
    }

    private static class HeadViewHolder implements ViewHolder {

        private TextView titleView;

        @Override
        public void bindView(View view) {
            titleView = view.findViewById(R.id.row_title);
            view.setTag(this);
        }
    }

    public interface OnItemSelectListener {
        void onItemSelect(PhoneContact contact, int position, boolean selected);
    }
}
