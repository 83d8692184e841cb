/*
 * Full-screen pager over the PreviewItem list passed in "items", opened at "position". Mode 1 is
 * the selection mode: it shows the delete button and a page index, while other modes show a fixed
 * preview label. Leaving through confirm or the back key goes through finishWithResult. That
 * returns the adapter's current items with RESULT_OK and, when a "_key" was supplied, also posts
 * them in a PreviewItemsEvent.
 */
package com.pelvara.oa.photo;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelvara.oa.BaseActivity;
import com.pelvara.oa.R;
import com.pelvara.oa.adapter.PreviewAdapter;
import com.pelvara.oa.adapter.PreviewAdapter.PreviewItem;
import com.pelvara.oa.approval.element.event.PreviewItemsEvent;
import com.pelvara.oa.sdk.event.EventBus;

import java.util.ArrayList;
import java.util.List;

public class PreviewActivity extends BaseActivity
        implements View.OnClickListener {

    ViewPager pager;
    PreviewAdapter adapter;
    private ImageView deleteButton;
    private View confirmButton;

    TextView pageIndicator;

    //通过key值确认 唯一的接收者
    String intentKey = null;

    int mode = 0; //预览模式

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_photo_scan);
        pager = findViewById(R.id.preview_pager);
        // Keeps one page built on each side of the current one.
        pager.setOffscreenPageLimit(1);

        adapter = new PreviewAdapter(this);
        pageIndicator = findViewById(R.id.photo_index);

        Intent intent = getIntent();
        mode = intent.getIntExtra("mode", 0);

        int position = intent.getIntExtra("position", 0);

        if (intent.hasExtra("_key")) {
            intentKey = intent.getStringExtra("_key");
        }

        List<PreviewItem> items = intent.getParcelableArrayListExtra("items");


        adapter.setItems(items);

        pager.setAdapter(adapter);
        // An out-of-range position is ignored and the pager stays on its first page.
        if (position >= 0 && position < adapter.getCount()) {
            pager.setCurrentItem(position);
        }
        pager.setOnPageChangeListener(new PreviewPageChangeListener(this));


        confirmButton = findViewById(R.id.confirm);
        confirmButton.setOnClickListener(this);

        deleteButton = findViewById(R.id.btn_left);
        deleteButton.setImageResource(R.drawable.delete2);
        deleteButton.setOnClickListener(this);
        // 选择模式下才显示删除按钮
        int deleteVisiable = mode == 1 ? View.VISIBLE : View.GONE;
        deleteButton.setVisibility(deleteVisiable);

        if (mode == 1) {
            // position is 0-based, so position 2 with 5 items shows 3/5.
            pageIndicator.setText((position + 1) + "/" + ((items != null) ? items.size() : 0));
        } else {
            pageIndicator.setText(R.string.preview);
        }
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_left:
                // The position is read at tap time and passed to the confirm listener, so the
                // dialog acts on the page shown when the button was pressed.
                int currentPosition = pager.getCurrentItem();
                if (adapter.getItems() != null && currentPosition < adapter.getItems().size()) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(this);
                    builder.setTitle("取消该张图片？");
                    builder.setNegativeButton("取消", new PreviewDeleteCancelListener(this));
                    builder.setPositiveButton("确认", new PreviewDeleteConfirmListener(this, currentPosition));
                    builder.create().show();
                }
                break;
            case R.id.confirm:
                finishWithResult(0);
                break;

            default:
                break;
        }
    }

    private void finishWithResult(int flag) {
        Intent intent = new Intent();
        // Items go back as they now stand in the adapter, including changes made while previewing;
        // both callers here pass flag 0.
        intent.putParcelableArrayListExtra("items", (ArrayList<PreviewItem>) adapter.getItems());
        intent.putExtra("flag", flag);

        if (intentKey != null && !TextUtils.isEmpty(intentKey)) {
            EventBus.getDefault().post(
                    new PreviewItemsEvent(intentKey, adapter.getItems()));
        }


        setResult(RESULT_OK, intent);
        finish();
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is consumed and turned into the same OK result as confirm, so leaving by back never
        // yields RESULT_CANCELED.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {

            finishWithResult(0);
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

}
