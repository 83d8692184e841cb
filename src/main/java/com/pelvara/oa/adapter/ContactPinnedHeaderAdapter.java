/*
 * Shows an alphabetic contact list in which mListItems mixes String section headers with
 * ContactModel rows, while mListSectionPos records the positions of the headers. The two view
 * types come from that position list. getView binds either a header letter or a contact with its
 * title, first customer name and divider. For the pinned header, a row's section is found by
 * taking its sort letter, mapping letters missing from sectionArr to "#", and looking up the
 * matching header String's index in mListItems. getPinnedHeaderState and configurePinnedHeader
 * share the current-section fields as scratch state, and scrolling hands the first visible
 * position to PinnedHeaderListView.configureHeaderView.
 */
package com.pelvara.oa.adapter;

import android.content.Context;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelvara.oa.R;
import com.pelvara.oa.model.CrmModel.ContactModel;
import com.pelvara.oa.model.CrmModel.CustomerModel;
import com.pelvara.uicomp.listviewfilter.PinnedHeaderAdapter;
import com.pelvara.uicomp.listviewfilter.ui.PinnedHeaderListView;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class ContactPinnedHeaderAdapter extends BaseAdapter implements AbsListView.OnScrollListener, PinnedHeaderAdapter {

    /**
     * View type values must stay in the range 0 to TYPE_MAX_COUNT minus one for ListView
     * recycling.
     */
    public static final int TYPE_ITEM = 0;
    private static final int TYPE_MAX_COUNT = 2;
    public static final int TYPE_SECTION = 1;

    Context mContext;
    /**
     * 通讯录列表项
     */
    ArrayList<Object> mListItems;
    /**
     * Must hold exactly the positions of the String entries in mListItems, since the casts in
     * getView and getCurrentSectionPosition depend on it.
     */
    ArrayList<Integer> mListSectionPos;//分组项的位置集合
    LayoutInflater inflater;
    PinnedHeaderCallBack callBack;

    /**
     * Overwritten on each header state or header text request; they keep no meaning between calls.
     */
    int mCurrentSectionPosition = 0;
    int mNextSectionPostion = 0;
    /**
     * Letters that section headers may use; any sort letter outside it is filed under "#".
     */
    private List<String> sectionArr;

    public ContactPinnedHeaderAdapter(Context context, ArrayList<Object> listItems, ArrayList<Integer> listSP, List<String> array) {
        mContext = context;
        mListItems = listItems;
        mListSectionPos = listSP;
        sectionArr = array;
        inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    /**
     * Only the items are replaced; the section positions from the constructor stay, so the new
     * list must keep its headers at the same positions.
     */
    public void updatelistview(ArrayList<Object> listItems) {
        this.mListItems = listItems;
        notifyDataSetChanged();
    }

    @Override
    public boolean areAllItemsEnabled() {
        // False because header rows are disabled through isEnabled.
        return false;
    }

    @Override
    public boolean isEnabled(int position) {
        // The autoboxed position is compared by Integer.equals in a linear scan of the header
        // positions.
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
        int type = getItemViewType(position);
        ContactViewHolder holder;

        if (convertView == null) {
            holder = new ContactViewHolder();
            // The type decides the layout only on first inflation; ListView then hands back
            // recycled views of the same type.
            switch (type) {
                case TYPE_ITEM:
                    convertView = inflater.inflate(R.layout.contact_list_item, parent, false);
                    holder.nameView = (TextView) convertView.findViewById(R.id.txt_pb_name);
                    holder.titleView = (TextView) convertView.findViewById(R.id.txt_pb_title);
                    holder.contactLayout = (LinearLayout) convertView.findViewById(R.id.contact);
                    holder.divider = convertView.findViewById(R.id.contact_divider);
                    break;
                case TYPE_SECTION:
                    convertView = inflater.inflate(R.layout.contact_group_header, parent, false);
                    holder.sectionView = (TextView) convertView.findViewById(R.id.contacts_list_header);
                    break;
            }
            convertView.setTag(holder);
        } else {
            holder = (ContactViewHolder) convertView.getTag();
        }

        switch (type) {
            case TYPE_ITEM: // 通讯录列表项
                final ContactModel contact = (ContactModel) mListItems.get(position);
                if (TextUtils.isEmpty(contact.getTitle())) holder.nameView.setText(contact.getName());
                else {
                    // For name "AB" and title "CEO" the text is "AB  CEO", start is 4 and end is
                    // 7, so only "CEO" gets the dark colour and the 0.67 size.
                    String fullName = contact.getName() + "  " + contact.getTitle(); // 拼名字 和title
                    int start = contact.getName().length() + 2;
                    int end = fullName.length();

                    SpannableString s = new SpannableString(fullName); // 设置颜色和字体大小  更改title
                    s.setSpan(new ForegroundColorSpan(Color.parseColor("#1d1d1d")), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);//设置颜色
                    s.setSpan(new RelativeSizeSpan(0.67f), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    holder.nameView.setText(s);
                }

                holder.contactLayout.setOnClickListener(new ContactCardClickListener(this, contact));

                // 客户
                String title = null;
                // getCustomer must not be null; only the first customer's name is shown, and its
                // entries must be CustomerModel.
                if (!contact.getCustomer().isEmpty()) {
                    title = ((CustomerModel) contact.getCustomer().get(0)).getName();
                }
                if (TextUtils.isEmpty(title)) holder.titleView.setVisibility(View.GONE);
                else {
                    holder.titleView.setText(title);
                    holder.titleView.setVisibility(View.VISIBLE);
                }

                //  两条item之间的分割线
                if ((position < getCount() - 2) && getItemViewType(position + 1) == TYPE_SECTION) holder.divider.setVisibility(View.GONE);
                else holder.divider.setVisibility(View.VISIBLE);

                convertView.setClickable(true);
                convertView.setOnClickListener(new ContactItemClickListener(this, contact));

                break;
            case TYPE_SECTION: // 首字母
                // Header entries must be Strings or the cast fails.
                String text = (String) mListItems.get(position);
                holder.sectionView.setText(text);
                break;
        }

        return convertView;
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }

    /*set header view position*/
    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // Other list types get no header update from scrolling.
        if (view instanceof PinnedHeaderListView) {
            ((PinnedHeaderListView) view).configureHeaderView(firstVisibleItem);
        }
    }

    public void configureHeaderView(PinnedHeaderListView listView) {
        // Sets the header up as it should look at the top of the list.
        listView.configureHeaderView(0);
    }

    // 返回 1 表示显示头部, 2 表示头部被下一个分组推上
    @Override
    public int getPinnedHeaderState(int position) {
        // State stays 1 for an empty list, a negative position or a header row. For a contact, it
        // becomes 2 only when the row sits just above the next header. With headers at 0, 5 and 9,
        // position 4 finds section 0 and next header 5, so it returns 2. Rows in the last section
        // get their own header back as the next one, so they stay at 1.
        int state = 1;
        if (getCount() != 0 && position >= 0 && mListSectionPos.indexOf(position) == -1) {
            mCurrentSectionPosition = getCurrentSectionPosition(position);
            mNextSectionPostion = getNextSectionPosition(mCurrentSectionPosition);
            if (mNextSectionPostion != -1 && position == mNextSectionPostion - 1) {
                state = 2;
            }
        }

        return state;
    }

    @Override
    public void configurePinnedHeader(View header, int position) {
        TextView lSectionHeader = header.findViewById(R.id.contacts_list_header);
        // When no matching header is found, the header keeps its previous text.
        mCurrentSectionPosition = getCurrentSectionPosition(position);
        if (mCurrentSectionPosition != -1) {
            lSectionHeader.setText((String) mListItems.get(mCurrentSectionPosition));
        }
    }

    public int getCurrentSectionPosition(int position) {
        int type = getItemViewType(position);

        int pos;
        String sectionOchter = null;
        if (mListItems.size() > 0) {
            switch (type) {
                case TYPE_ITEM:
                    // A contact uses its sort letters as given, while a header uses its first
                    // character upper-cased in the default locale.
                    sectionOchter = ((ContactModel) mListItems.get(position)).getSortLetters();
                    break;
                case TYPE_SECTION:
                    sectionOchter = mListItems.get(position).toString().substring(0, 1).toUpperCase(Locale.getDefault());
                    break;
            }

            // indexOf with a String only matches String entries, so it finds the header. A sort
            // letter "Q" missing from sectionArr maps to "#", and -1 comes back when no such
            // header exists.
            if (!sectionArr.contains(sectionOchter)) sectionOchter = "#";
            pos = mListItems.indexOf(sectionOchter);
        } else pos = -1;

        return pos;
    }

    public int getNextSectionPosition(int position) {
        int index = mListSectionPos.indexOf(position);
        // For a header it returns the following header, or itself when it is the last one. A
        // position that is not a header gives index -1 and so returns the first header, and with
        // no headers at all get(-1) throws.
        return (index + 1 < mListSectionPos.size()) ? mListSectionPos.get(index + 1) : mListSectionPos.get(index);
    }

    public void setCallBack(PinnedHeaderCallBack callBack) {
        this.callBack = callBack;
    }
}
