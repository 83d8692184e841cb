/*
 * Shows file search results as checkable rows on the file-picking screen. getView parses each
 * element's fileMeta JSON for the file name and length, and builds or reuses a row view whose
 * FileViewHolder is cached in the view tag. It then binds the checkbox state from the activity's
 * lastChosenFiles and selectedFiles. A file whose record id is in lastChosenFiles gets a disabled
 * checkbox. Otherwise the box is checked when selectedFiles holds the element's dbId. Each bind
 * attaches a fresh touch listener to the checkbox and a click listener to the row.
 */
package com.pelvara.oa;

import android.content.Context;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelvara.oa.dao.MyFile;
import com.pelvara.oa.model.SearchResultGroupModel.Elements;
import com.pelvara.oa.util.ScreenTextUtils;
import com.pelvara.oa.util.JsonUtils;
import com.pelvara.oa.views.CustomeDetailAttachmentView;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class SearchByFileChooseActivity$SearchByFileChooseAdapter extends SearchByTypeActivity$SearchByTypeAdapter {
    /**
     * Typed as the file-choosing activity so getView can read searchType, lastChosenFiles and
     * selectedFiles, which the base adapter's reference does not expose.
     */
    final SearchByFileChooseActivity activity;

    public SearchByFileChooseActivity$SearchByFileChooseAdapter(SearchByFileChooseActivity activity, Context mContext, List mListData) {
        super(activity, mContext, mListData);
        this.activity = activity;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        final Elements datas = mListData.get(position);

        // Both stay null when fileMeta is empty or fails to parse. A null length skips the size
        // text below.
        String fileName = null, length = null;

        try {
            if (!TextUtils.isEmpty(datas.fileMeta)) {
                JSONObject json = new JSONObject(datas.fileMeta);

                JsonUtils.getJsonString(json, "id");
                fileName = JsonUtils.getJsonString(json, "name");
                JsonUtils.getJsonString(json, "url");
                length = JsonUtils.getJsonString(json, "length");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        FileViewHolder holder;

        // A recycled row already carries its FileViewHolder in its tag, so the layout is inflated
        // and looked up only for new rows.
        if (view == null) {
            holder = new FileViewHolder();
            LayoutInflater inflater = LayoutInflater.from(mContext);

            switch (activity.searchType) {
                case 5:
                    view = inflater.inflate(2130903441, null);
                    holder.nameView = (TextView) view.findViewById(R.id.file_name);
                    holder.dateView = (TextView) view.findViewById(R.id.date);
                    holder.sizeView = (TextView) view.findViewById(R.id.file_size);
                    holder.iconView = (ImageView) view.findViewById(R.id.file_icon);
                    holder.checkBox = (CheckBox) view.findViewById(R.id.checkbox);
                    break;
            }

            view.setTag(holder);
        } else {
            holder = (FileViewHolder) view.getTag();
        }

        switch (activity.searchType) {
            case 5:

                // A new listener is made on every bind so it holds this row's holder and element,
                // not those of the element the recycled view showed before.
                holder.checkBox.setOnTouchListener(new CheckboxTouchListener(this, holder, datas));
                // files picked earlier can't be toggled here
                boolean isChosen = false;
                // Matches by value: the file's record id against dbId parsed as a long.
                // Long.valueOf throws NumberFormatException if dbId is not numeric.
                for (MyFile file : activity.lastChosenFiles) {
                    if (file.getRecordid().longValue() == Long.valueOf(datas.dbId).longValue()) {
                        isChosen = true;
                        break;
                    }
                }
                if (isChosen) {
                    holder.checkBox.setEnabled(false);
                } else {
                    holder.checkBox.setEnabled(true);
                    // The checked state is re-read from selectedFiles, keyed by dbId, on every
                    // bind, so a recycled view does not keep the checked state of its previous
                    // element.
                    holder.checkBox.setChecked(activity.selectedFiles.containsKey(datas.dbId));
                }
                holder.nameView.setText(Html.fromHtml(SearchByFileChooseActivity.highlightKeywords(fileName)));
                // The length text is parsed as a long byte count, e.g. "2048" is passed to
                // getSizeString as 2048.
                if (!TextUtils.isEmpty(length)) {
                    holder.sizeView.setText(CustomeDetailAttachmentView.getSizeString(Long.valueOf(length).longValue()));
                }
                holder.iconView.setImageResource(CustomeDetailAttachmentView.getAttachmentIcon(fileName));
                holder.dateView.setText(ScreenTextUtils.formatDate(datas.createAt));
                break;
        }
        // Row clicks go to FileRowClickListener, again built per bind with the current element.
        view.setOnClickListener(new FileRowClickListener(this, datas));
        return view;
    }

}
