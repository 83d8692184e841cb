/*
 * Shows a single-choice list of document types taken from SearchConsts.DOC_TYPES and reports the
 * choice through EventBus rather than through an activity result. Callers start it with
 * runActivityForResult and pass the currently selected types, which preselect the matching rows.
 * Tapping a row replaces the selection with that one type, posts a SelectDocTypeResultEvent
 * carrying its display name and the list, then closes the screen.
 */
package com.pelvara.app.oa.search.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;

import com.pelvara.app.oa.R;
import com.pelvara.app.oa.search.ListItemChoiceView;
import com.pelvara.app.oa.search.SearchConsts;
import com.pelvara.app.oa.search.SelectDocTypeResultEvent;
import com.pelvara.design.app.BaseActivity;
import com.pelvara.lib.sdk.log.PelvaraLog;
import com.pelvara.lib.sdk.utils.CollectionUtils;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;

public class SelectDocTypeActivity extends BaseActivity {
    /**
     * Holds type keys; the list from the intent replaces it when present, and a click reduces it
     * to exactly one key.
     */
    ArrayList<String> selectedTypes = new ArrayList<>();

    public static void runActivityForResult(Activity activity, ArrayList<String> types, int requestCode) {
        Intent intent = new Intent(activity, SelectDocTypeActivity.class);
        intent.putExtra("types", types);
        activity.startActivityForResult(intent, requestCode);
    }

    /**
     * Maps each known type key to its display label; any other key gets the fallback label.
     */
    private String getDocTypeName(String type) {
        switch (type) {
            case "doc":
                return "文档";
            case "image":
                return "图片";
            case "video":
                return "视频";
            case "audio":
                return "音频";
            case "archived":
                return "压缩文件";
            case "other":
                return "其他";
        }
        return "全部";
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_doc_type);
        initToolbar();
        initView();
    }

    private void initView() {
        ArrayList<String> types = getIntent().getStringArrayListExtra("types");
        if (types != null) {
            selectedTypes = types;
        }
        setTitle(getString(R.string.choose_doc_type));
        final ListView listView = findViewById(R.id.list_view);
        listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent,
                                    View view, int position, long id) {
                // For example, tapping position 2 leaves DOC_TYPES[2] as the only entry, and the
                // event carries this same list instance.
                selectedTypes.clear();
                selectedTypes.add(SearchConsts.DOC_TYPES[position]);
                EventBus.getDefault().post(new SelectDocTypeResultEvent(getDocTypeName(SearchConsts.DOC_TYPES[position]), selectedTypes));
                finish();
            }
        });
        listView.setAdapter(new BaseAdapter() {
            @Override
            public int getCount() {
                return SearchConsts.DOC_TYPES.length;
            }

            @Override
            public Object getItem(int position) {
                return SearchConsts.DOC_TYPES[position];
            }

            @Override
            public long getItemId(int position) {
                return 0;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // Rows are recycled, and the check state is recomputed from selectedTypes on each
                // bind, so a reused row never keeps a stale mark.
                ListItemChoiceView itemView = convertView == null ? new ListItemChoiceView(SelectDocTypeActivity.this) : (ListItemChoiceView) convertView;
                if (selectedTypes.contains(SearchConsts.DOC_TYPES[position])) {
                    PelvaraLog.debug("doc" + TAG, "checked " + position);
                    itemView.setChecked(true);
                } else {
                    PelvaraLog.debug("doc" + TAG, "unchecked " + position);
                    itemView.setChecked(false);
                }
                itemView.setText(getDocTypeName(SearchConsts.DOC_TYPES[position]));
                return itemView;
            }
        });
        // Marks the ListView's checked rows to match the incoming selection; in single-choice mode
        // only the last match stays checked.
        for (int i = 0; i < SearchConsts.DOC_TYPES.length; i++) {
            if (selectedTypes.contains(SearchConsts.DOC_TYPES[i])) {
                listView.setItemChecked(i, true);
            }
        }
        // nothing selected: check the first entry
        if (CollectionUtils.isEmpty(selectedTypes)) {
            listView.setItemChecked(0, true);
        }
    }
}
