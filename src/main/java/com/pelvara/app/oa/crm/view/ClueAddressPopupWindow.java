/*
 * Builds a bottom popup listing the addressDetail text of each PoiData. A tap opens
 * ClueLocationActivity with the company name and that address, then closes the popup; the close
 * icon only closes it.
 */
package com.pelvara.app.oa.crm.view;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.pelvara.app.oa.R;
import com.pelvara.app.oa.crm.activity.ClueLocationActivity;
import com.pelvara.app.oa.outdoor.model.PoiData;
import com.pelvara.design.OnSingleClickListener;

import java.util.ArrayList;
import java.util.List;

/**
 * Bottom sheet listing a clue's addresses; picking one shows it on the map.
 */
public class ClueAddressPopupWindow extends PopupWindow {

    public ClueAddressPopupWindow(final Context context, final List<PoiData> addresses, final String companyName) {
        super(context);
        View contentView = LayoutInflater.from(context).inflate(R.layout.popup_crm_clue_address, null);
        // texts is built in the same order as addresses, so a list position also indexes
        // addresses. addresses must not be null; an empty list gives an empty sheet.
        List<String> texts = new ArrayList<>();
        for (PoiData poiData : addresses) {
            texts.add(poiData.addressDetail);
        }
        ListView listView = contentView.findViewById(R.id.lv_address);
        listView.setAdapter(new ArrayAdapter<>(context, android.R.layout.simple_list_item_1, texts));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The activity is started from the given context before the popup is dismissed.
                context.startActivity(ClueLocationActivity.buildIntent(context, companyName, addresses.get(position)));
                dismiss();
            }
        });
        contentView.findViewById(R.id.iv_close).setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                dismiss();
            }
        });
        // Same popup setup as the call sheet: full width, focusable so back and outside taps close
        // it, with a transparent background.
        setContentView(contentView);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setFocusable(true);
        setAnimationStyle(R.style.popupAnimation);
        setBackgroundDrawable(new ColorDrawable(0x00000000));
    }
}
