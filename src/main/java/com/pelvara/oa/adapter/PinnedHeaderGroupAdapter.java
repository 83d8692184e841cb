/*
 * Renders a grouped contacts list in which mListItems mixes ContactsModel rows (view type 0) and
 * section title strings (view type 1); the view type decides which layout is inflated and how the
 * row is bound. Department rows get a fixed icon and the first character of the name, and other
 * contacts load an avatar through ImageLoader. The divider line is hidden on the last row of each
 * group. The item list, section data and view types come from PinnedHeaderDefaultAdapter.
 */
package com.pelvara.oa.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelvara.oa.R;
import com.pelvara.oa.model.ContactsModel;
import com.pelvara.oa.sdk.image.loader.ImageLoader;
import com.pelvara.oa.sdk.log.AppLogger;

import java.util.ArrayList;
import java.util.List;

/**
 * 分组Adapter
 *
 */

public class PinnedHeaderGroupAdapter extends PinnedHeaderDefaultAdapter {

    public PinnedHeaderGroupAdapter(Context context, ArrayList<Object> listItems,
                                    ArrayList<Integer> sectionIndicesByGroup, List<String> sectionLettersByGroup) {
        super(context, listItems, sectionIndicesByGroup, sectionLettersByGroup);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        String item = null;
        int type = getItemViewType(position);
        DefaultViewHolder viewHolder = null;
        // A new view is inflated for this row's view type; header rows fill only titleView, so the
        // holder's other fields stay null for them.
        if (convertView == null) {
            viewHolder = new DefaultViewHolder();
            switch (type) {
                case 0:
                    convertView = mLayoutInflater.inflate(R.layout.contacts_list_item, null);
                    viewHolder.iconView = (ImageView) convertView.findViewById(R.id.icon);
                    viewHolder.lineView = convertView.findViewById(R.id.line);
                    viewHolder.initialView = (TextView) convertView.findViewById(R.id.initial);
                    break;
                case 1:
                    convertView = mLayoutInflater.inflate(R.layout.section_header, null);
                    break;
                default:
                    break;
            }

            viewHolder.titleView = (TextView) convertView.findViewById(R.id.title);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (DefaultViewHolder) convertView.getTag();
        }
        String imgUrl = "";
        switch (type) {
            case 0:
                try {
                    // If the cast or name read fails, the item is logged under the "dev" tag and
                    // the title stays null.
                    ContactsModel model = (ContactsModel) mListItems.get(position);
                    item = model.getFullname();
                } catch (Exception e) {
                    e.printStackTrace();
                    AppLogger.log("dev", "item = " + mListItems.get(position));
                }
                int type2 = ((ContactsModel) mListItems.get(position)).getType();
                viewHolder.iconView.setVisibility(View.VISIBLE);
                // Types 2 and 11 render as departments; the string comparison is equivalent to
                // type2 == 11.
                if (type2 == 2 || "11".equals(String.valueOf(type2))) {
                    //部门
                    imgUrl = "drawable://" + R.drawable.department_icon;
                    ImageLoader.getInstance().displayImage(imgUrl, viewHolder.iconView, mImageDisplayOptions);
                    String g2 = ((ContactsModel) mListItems.get(position)).getFullname();
                    viewHolder.initialView.setVisibility(View.VISIBLE);
                    // The first character of the trimmed name becomes the badge; a null, empty or
                    // whitespace-only name shows "部" instead.
                    g2 = g2 != null ? g2.trim() : "";
                    if (g2 != null && g2.length() > 0) {
                        g2 = g2.substring(0, 1);
                        viewHolder.initialView.setText(g2);
                    } else {
                        viewHolder.initialView.setText("部");
                    }
                } else {
                    viewHolder.initialView.setVisibility(View.GONE);
                    if (((ContactsModel) mListItems.get(position)).getAvatar() != null
                            && !TextUtils.isEmpty(((ContactsModel) mListItems.get(position))
                            .getAvatar())) {
                        imgUrl = ((ContactsModel) mListItems.get(position)).getAvatar() + "/small";
                    }
                    // A type 5 contact without an avatar uses the bundled head drawable directly;
                    // every other contact passes its URL to ImageLoader, even when the URL is
                    // empty.
                    if (TextUtils.isEmpty(imgUrl) && type2 == 5) {
                        viewHolder.iconView.setImageResource(R.drawable.head);
                    } else {
                        ImageLoader.getInstance().displayImage(imgUrl, viewHolder.iconView,
                                mImageDisplayOptions);
                    }
                }
                // && binds tighter than ||, so the divider hides when the next row is a section
                // header or this row is the last one; with a header at row 5, row 4 has no
                // divider.
                if (position < getCount() - 1 && getItemViewType(position + 1) == 1
                        || position == getCount() - 1) {
                    viewHolder.lineView.setVisibility(View.GONE);
                } else {
                    viewHolder.lineView.setVisibility(View.VISIBLE);
                }

                break;
            case 1:
                item = (String) mListItems.get(position);
            default:
                break;
        }
        // Header rows show their string item, and contact rows show the full name read above.
        viewHolder.titleView.setText(item);
        return convertView;
    }
}
