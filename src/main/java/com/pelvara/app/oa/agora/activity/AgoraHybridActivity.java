/*
 * Opens a toolbar screen with a fixed title and puts a new ChannelHybridFragment into its
 * container, which does all the work. The fragment is added with replace on every onCreate, so a
 * recreated activity gets a fresh fragment in place of the restored one.
 */
package com.pelvara.app.oa.agora.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import butterknife.ButterKnife;

import com.pelvara.app.oa.R;
import com.pelvara.app.oa.agora.fragment.ChannelHybridFragment;
import com.pelvara.design.app.BaseActivity;

public class AgoraHybridActivity extends BaseActivity {


    public static void runActivity(Context context) {
        Intent intent = new Intent(context, AgoraHybridActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.agora_hybrid_activity);
        initToolbar();
        setTitle("视频会议");
        ButterKnife.bind(this);

        ChannelHybridFragment fragment = new ChannelHybridFragment();
        getSupportFragmentManager().beginTransaction().replace(R.id.container, fragment).commit();
    }

}
