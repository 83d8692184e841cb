/*
 * Works like the copy-to-me handler but for MyCreatedListFragment. The report id is taken from the
 * row's tag under report_list_domain_value rather than from the position, and a row without that
 * tag is ignored.
 */
package com.pelvara.oa.fragment;

import android.view.View;
import android.widget.AdapterView;
import android.content.Intent;

import com.pelvara.oa.R;
import com.pelvara.oa.ReportDetailActivity;

/**
 * A tap on a row of MyCreatedListFragment opens the report's detail.
 */
public class CreatedItemClickListener implements AdapterView.OnItemClickListener {

    private final MyCreatedListFragment fragment;

    public CreatedItemClickListener(MyCreatedListFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Object reportId = view.getTag(R.id.report_list_domain_value);
        if (reportId != null) {
            Intent intent = new Intent(fragment.getActivity(), ReportDetailActivity.class);
            // toString sends the id as text whatever type the tag holds.
            intent.putExtra("reportId", reportId.toString());
            fragment.startActivity(intent);
        }
    }
}
