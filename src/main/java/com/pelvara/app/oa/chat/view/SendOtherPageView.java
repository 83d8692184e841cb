package com.pelvara.app.oa.chat.view;

import android.content.Context;
import android.widget.GridView;
import android.widget.SimpleAdapter;

import com.pelvara.app.oa.R;

import java.util.HashMap;
import java.util.List;

/**
 * One page of the "send other" panel: a 4-column grid of entries, each an icon ("image", a
 * drawable id) over its name ("text").
 */
public class SendOtherPageView extends GridView {

    public SendOtherPageView(Context context, List<HashMap<String, Object>> items) {
        super(context);
        setNumColumns(4);
        setAdapter(new SimpleAdapter(context, items, R.layout.send_others_item,
                new String[]{"image", "text"}, new int[]{R.id.item_image, R.id.item_text}));
    }
}
