/*
 * Lists mail folders by name for a pop-up list. setData replaces the contents with a filtered copy
 * of the given folders, leaving out ids 4 and 9 and the folder passed as current, then refreshes
 * the view. Rows reuse convertView with a holder kept in its tag.
 */
package com.pelvara.app.oa.mail.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.pelvara.app.oa.R;
import com.pelvara.app.oa.mail.model.EmailFolder;

import java.util.ArrayList;
import java.util.List;

public class PopAdapter extends BaseAdapter {

    private Context context;
    private List<EmailFolder> folderData;
    /**
     * Id of the folder to leave out of the list; it stays 0 until setData is first called.
     */
    private int currFolderId = 0;

    public PopAdapter(Context context) {
        this.context = context;
        folderData = new ArrayList<>();
    }

    //去掉星标邮件及草稿箱
    private void filterStarAndDraft(List<EmailFolder> folderData) {
        // Appends to the held list without clearing it, so it relies on setData to clear first.
        // Null or empty input leaves the list empty. Example: ids 1, 4, 5, 9 with current id 5
        // keep only folder 1.
        if (folderData != null && folderData.size() > 0) {
            for (int i = 0; i < folderData.size(); i++) {
                int folderId = folderData.get(i).getFolderID();
                if (folderId == 4
                        || folderId == 9
                        || folderId == currFolderId) {
                    continue;
                }
                this.folderData.add(folderData.get(i));
            }
        }
    }

    @Override
    public int getCount() {
        return folderData.size();
    }

    @Override
    public Object getItem(int position) {
        return folderData.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder mViewHolder;
        if (convertView == null) {
            mViewHolder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.mail_list_movepop_item_layout, parent, false);
            mViewHolder.folderNameView = convertView.findViewById(R.id.folder_txt);
            convertView.setTag(mViewHolder);
        } else {
            // A recycled row keeps its holder, so no new view lookup is needed; if the folder
            // entry is null, the row keeps whatever text it showed before.
            mViewHolder = (ViewHolder) convertView.getTag();
        }
        EmailFolder folder = folderData.get(position);
        if (folder != null) {
            mViewHolder.folderNameView.setText(folder.getFolderName());
        }
        return convertView;
    }

    public void setData(List<EmailFolder> folder, int folderId) {
        this.folderData.clear();
        // currFolderId must be set before filtering, because the filter reads it to decide which
        // folder to skip.
        this.currFolderId = folderId;
        filterStarAndDraft(folder);
        notifyDataSetChanged();
    }

    static class ViewHolder {
        TextView folderNameView;
    }
}
