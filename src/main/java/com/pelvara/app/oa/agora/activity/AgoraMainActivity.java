/*
 * Hosts the conference home screen: a tabbed pager with an audio fragment first and a video
 * fragment second. An optional "type" extra picks the starting tab. A history menu item opens
 * AgoraHybridActivity, and a create button opens a single reusable CreateDialog.
 */
package com.pelvara.app.oa.agora.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.pelvara.app.oa.R;
import com.pelvara.app.oa.agora.adapter.AgoraMainPagerAdapter;
import com.pelvara.app.oa.agora.fragment.ChannelAudioFragment;
import com.pelvara.app.oa.agora.fragment.ChannelVideoFragment;
import com.pelvara.app.oa.agora.utils.AgoraUtils;
import com.pelvara.app.oa.agora.view.CreateDialog;
import com.pelvara.design.app.BaseActivity;

import java.util.ArrayList;
import java.util.List;

public class AgoraMainActivity extends BaseActivity {

    @BindView(R.id.tab_layout) TabLayout tab;
    @BindView(R.id.viewpager) ViewPager viewPager;
    private CreateDialog createDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_agora_conference_main);
        ButterKnife.bind(this);
        setTitle("电话会议");
        initToolbar();
        initData();
        // Posted so the margins are adjusted after the tab layout has been laid out.
        tab.post(new Runnable() {
            @Override
            public void run() {
                AgoraUtils.adjustTabMargins(tab, true, 0, 0);
            }
        });
    }

    private void initData() {
        List<Fragment> fragments = new ArrayList<>();
        fragments.add(new ChannelAudioFragment());
        fragments.add(new ChannelVideoFragment());

        // Titles are matched to fragments by index, so this list must keep the same order as the
        // fragment list.
        List<String> title = new ArrayList<>();
        title.add("音频会议");
        title.add("视频会议");

        AgoraMainPagerAdapter adapter = new AgoraMainPagerAdapter(getSupportFragmentManager(), fragments, title);
        viewPager.setAdapter(adapter);
        tab.setupWithViewPager(viewPager);
        // A missing extra defaults to 0 and opens the audio tab; any other value, not only 1,
        // opens the video tab.
        if (getIntent().getIntExtra("type", 0) == 0) {
            viewPager.setCurrentItem(0);
        } else {
            viewPager.setCurrentItem(1);
        }
    }

    public static void runActivity(Context context) {
        // Type 0 opens the audio tab.
        runActivity(context, 0);
    }

    public static void runActivity(Context context, int type) {
        Intent intent = new Intent(context, AgoraMainActivity.class);
        intent.putExtra("type", type);
        context.startActivity(intent);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_history, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.history) {
            AgoraHybridActivity.runActivity(AgoraMainActivity.this);
        }
        // Returns true for every item, so selections other than history are consumed without
        // action.
        return true;
    }

    @OnClick(R.id.tv_create)
    public void create(View v) {
        // Created once and reused; the isShowing check stops a second tap from showing it again
        // while open.
        if (createDialog == null) {
            createDialog = new CreateDialog(AgoraMainActivity.this);
        }
        if (!createDialog.isShowing()) {
            createDialog.show();
        }
    }
}
