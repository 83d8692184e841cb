/*
 * Opens a list of suggested schedule times. It reads the participant ids and start time from the
 * intent, widens the start into a window reaching two weeks either side, and hands the window and
 * participants to a SuggestScheduleListFragment as its arguments. The fragment is added only on a
 * fresh start; after recreation the fragment manager restores the one already attached.
 */
package com.pelvara.oa;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.pelvara.oa.fragment.SuggestScheduleListFragment;

import java.util.ArrayList;
import java.util.List;

public class SuggestScheduleTimeActivity extends BaseActivity {

    private TextView titleView;
    private TextView subtitleView;
    private View cancelView;
    private Context context;

    private FrameLayout container;

    private String startTime;
    private String endTime;

    private String rangeStart;
    private String rangeEnd;

    private SuggestScheduleListFragment frag;
    private FragmentTransaction ft;

    private List<Integer> userIds;
    private List<Integer> groups;



    @SuppressWarnings("unchecked")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_suppport_suggest_time);

        Intent intent = getIntent();
        // These unchecked casts assume the sender put ArrayList instances, because both lists are
        // cast to ArrayList again when they go into the fragment's Bundle.
        userIds = (List<Integer>) intent.getSerializableExtra("_users");
        groups = (List<Integer>) intent.getSerializableExtra("_groups");
        startTime = intent.getStringExtra("_start");
        endTime = intent.getStringExtra("_end");

        context = this;
        FragmentManager fm = SuggestScheduleTimeActivity.this.getSupportFragmentManager();
        ft = fm.beginTransaction();
        frag = new SuggestScheduleListFragment();

        // This is fourteen days in milliseconds, 1,209,600,000. The 1000l literal makes the whole
        // product long arithmetic.
        long delta2week = 1000l * 3600 * 24 * 14;

        // _start must be a decimal millisecond string, and the window is built from it alone. For
        // 1,000,000,000,000 the window runs from 998,790,400,000 to 1,001,209,600,000.
        long l = Long.valueOf(startTime);
        rangeStart = String.valueOf(l - delta2week);
        rangeEnd = String.valueOf(l + delta2week);


        titleView = this.findViewById(R.id.txt_title);
        subtitleView = this.findViewById(R.id.txt_cancel);

        cancelView = this.findViewById(R.id.sub_bar_left_btn);
        cancelView.setOnClickListener(new CancelClickListener(this));

        container = this.findViewById(R.id.time_list_fragment_container);

        titleView.setText("日程建议时间");


        Bundle arg = new Bundle();
        arg.putString("_start_time", rangeStart);
        arg.putString("_end_time", rangeEnd);

        arg.putIntegerArrayList("_users", (ArrayList<Integer>) userIds);
        arg.putIntegerArrayList("_groups", (ArrayList<Integer>) groups);
        frag.setArguments(arg);
        if (savedInstanceState == null) {
            ft.add(R.id.time_list_fragment_container, frag);
        }

        ft.commit();

    }
}
