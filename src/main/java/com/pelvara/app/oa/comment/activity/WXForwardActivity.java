/*
 * Offers a three-item share sheet for a link whose title, URL and description arrive as extras
 * from actionStart. onCreate reads those extras, decodes the app icon as the thumbnail, registers
 * with EventBus and fills the grid. A tap maps the grid position to shareTo, which either shares
 * the web page through WXUtil to the session or timeline scene, posting a WeiXinEvent, or copies
 * the URL, and then finishes. The cancel button finishes without sharing.
 */
package com.pelvara.app.oa.comment.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.SimpleAdapter;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.pelvara.app.oa.R;
import com.pelvara.app.oa.projects.event.WeiXinEvent;
import com.pelvara.design.app.BaseActivity;
import com.pelvara.lib.account.wxapi.WXUtil;
import com.pelvara.lib.sdk.utils.Utils;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class WXForwardActivity extends BaseActivity {

    @BindView(R.id.gridView)
    GridView gridView;
    @BindView(R.id.btnCancel)
    Button btnCancel;

    // 图片标题
    private String[] shareLabels = new String[]{"微信好友", "朋友圈", "复制链接"};
    /**
     * Parallel to shareLabels: index i gives the icon and label of grid position i, which shareTo
     * switches on, so both arrays must keep this order and shareLabels must be at least as long,
     * since the loop runs over iconResIds.
     */
    private int[] iconResIds = new int[]{R.drawable.ic_forward_weixin,
            R.drawable.ic_forward_weixin_friend, R.drawable.ic_forward_copy
    };

    private String forwardUrl = "";
    private String forwardTitle = "";
    private String forwardDesc = "";
    private Bitmap shareIcon;

    private void initGridView() {
        ArrayList<Map<String, Object>> items = new ArrayList<Map<String, Object>>();
        for (int i = 0; i < iconResIds.length; i++) {
            Map<String, Object> map = new HashMap<String, Object>();
            map.put("ItemImage", iconResIds[i]);
            map.put("ItemText", shareLabels[i]);
            items.add(map);
        }

        // Maps each row's ItemImage and ItemText keys onto the image and text views of
        // item_forward.
        SimpleAdapter shareAdapter = new SimpleAdapter(this, items,
                R.layout.item_forward, new String[]{"ItemImage",
                "ItemText"}, new int[]{R.id.imageView1, R.id.textView1});
        gridView.setAdapter(shareAdapter);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                shareTo(position);
            }
        });
    }

    private void shareTo(int position) {
        switch (position) {
            case 0://微信好友
                WXUtil.getInstance().shareWebpage(forwardUrl, forwardTitle, forwardDesc, shareIcon, WXUtil.SCENE.SESSION);
                EventBus.getDefault().post(new WeiXinEvent());
                WXForwardActivity.this.finish();
                break;
            case 1://朋友圈
                WXUtil.getInstance().shareWebpage(forwardUrl, forwardTitle, forwardDesc, shareIcon, WXUtil.SCENE.TIMELINE);
                EventBus.getDefault().post(new WeiXinEvent());
                WXForwardActivity.this.finish();
                break;
            case 2://复制链接
                Utils.copyToClipboard(forwardUrl);
                WXForwardActivity.this.finish();
                break;
            // Positions outside 0 to 2 do nothing and leave the screen open.
            default:
                break;
        }
    }

    public static void actionStart(Context context, String title, String url, String desc) {
        Intent intent = new Intent(context, WXForwardActivity.class);
        intent.putExtra("forwardTitle", title);
        intent.putExtra("forwardUrl", url);
        // The key forwardDec must match the one onCreate reads.
        intent.putExtra("forwardDec", desc);
        context.startActivity(intent);
    }

    @OnClick(R.id.btnCancel)
    void onClick(View view) {
        switch (view.getId()) {
            case R.id.btnCancel:
                finish();
                break;
            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wx_forward);
        ButterKnife.bind(this);
        // getStringExtra returns null for a missing extra, replacing the empty-string defaults.
        forwardTitle = getIntent().getStringExtra("forwardTitle");
        forwardUrl = getIntent().getStringExtra("forwardUrl");
        forwardDesc = getIntent().getStringExtra("forwardDec");
        shareIcon = BitmapFactory.decodeResource(this.getResources(), R.drawable.icon);
        // greenrobot EventBus requires a registered subscriber to have an onEvent method, which
        // onEvent below provides; onDestroy unregisters only if still registered.
        EventBus.getDefault().register(this);
        initGridView();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    /**
     * Being registered, the activity also receives the WeiXinEvent it posts itself and ignores it.
     */
    public void onEvent(WeiXinEvent event) {
        //接收微信分享事件，无需处理
    }
}
