/*
 * Pages through a list of PreviewItem images passed in the intent and hands the possibly edited
 * list back. The "mode" extra picks between plain viewing, which shows a fixed title, and delete
 * mode. Delete mode shows a position counter and a left title button that removes the current item
 * after confirmation. Every exit goes through finishWithResult, which returns the adapter's list
 * under "items" with a flag that tells OK from emptied. It also posts a PreviewEvent when a key
 * was supplied.
 */
package com.pelvara.app.oa.photo.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelvara.app.oa.R;
import com.pelvara.app.oa.approval.event.PreviewEvent;
import com.pelvara.app.oa.photo.adapter.PreviewAdapter;
import com.pelvara.app.oa.photo.adapter.PreviewAdapter.PreviewItem;
import com.pelvara.design.app.BaseActivity;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

public class PreviewActivity extends BaseActivity implements View.OnClickListener {
    /**
     * These are values for the "mode" extra and the "flag" result. The OK button and the back key
     * both report FLAG_OK, while FLAG_BACK means the last item was deleted.
     */
    public static final int MODE_SELECT = 0;
    public static final int MODE_DEL = 1;
    public static final int FLAG_OK = 0;
    public static final int FLAG_BACK = 1;
    public static final String INTENT_KEY = "_key";

    public static final int REQUEST_PREVIEW = 1003;

    private ViewPager viewPager;
    private PreviewAdapter adapter;
    private ImageView navButtonLeft;
    private TextView indexText;
    private View okButton;
    private int mode = MODE_SELECT;
    private String key;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.preview_layout);
        initViews();
    }

    private void initViews() {
        viewPager = findViewById(R.id.vPager);
        // Keeps one page on each side of the current one alive.
        viewPager.setOffscreenPageLimit(1);
        adapter = new PreviewAdapter(this);

        indexText = findViewById(R.id.index);
        // start params
        Intent intent = getIntent();
        mode = intent.getIntExtra("mode", 0);
        int position = intent.getIntExtra("position", 0);
        if (intent.hasExtra(INTENT_KEY)) {
            key = intent.getStringExtra(INTENT_KEY);
        }

        List<PreviewItem> items = intent.getParcelableArrayListExtra("items");
        adapter.setItems(items);
        viewPager.setAdapter(adapter);
        // A start position out of range is ignored, and the pager stays on the first page.
        if (position >= 0 && position < adapter.getCount()) {
            viewPager.setCurrentItem(position);
        }
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {

            }

            @Override
            public void onPageSelected(int i) {
                if (mode == MODE_DEL) {
                    // The counter is one-based: selecting page index 2 of 5 items shows 3/5.
                    indexText.setText((i + 1) + "/" + (adapter.getItems() != null ? adapter.getItems().size() : 0));
                }
            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        });

        okButton = findViewById(R.id.btn_ok);
        okButton.setOnClickListener(this);

        // title bar
        navButtonLeft = (ImageView) findViewById(R.id.nav_button_left);
        navButtonLeft.setImageResource(R.drawable.goods_ico_delete);
        navButtonLeft.setOnClickListener(this);

        navButtonLeft.setVisibility(mode == MODE_DEL ? View.VISIBLE : View.GONE);

        if (mode == MODE_DEL) {
            indexText.setText((viewPager.getCurrentItem() + 1) + "/" + (items != null ? items.size() : 0));
        } else {
            indexText.setText(R.string.preview_title);
        }
    }

    /**
     * position is fixed when the dialog opens; the negative button does nothing, so the list is
     * left as it was.
     */
    private void showDeleteDialog(final int position) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("取消该张图片？");
        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        });
        builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Removes from the adapter's own list, the same one later returned, then refreshes
                // the pager. Deleting the only remaining item empties it and exits with FLAG_BACK;
                // otherwise the counter is recomputed from the page the pager now shows.
                adapter.getItems().remove(position);
                adapter.notifyDataSetChanged();
                if (adapter.getItems().size() == 0) {
                    finishWithResult(FLAG_BACK);
                } else {
                    indexText.setText((viewPager.getCurrentItem() + 1) + "/" + (adapter.getItems() != null ? adapter.getItems().size() : 0));
                }
            }
        });
        builder.create().show();
    }

    /**
     * The result code is always RESULT_OK, so callers read the "flag" extra to learn how the
     * screen ended; the event carries the same list as the intent.
     */
    private void finishWithResult(int flag) {
        Intent intent = new Intent();
        intent.putParcelableArrayListExtra("items", (ArrayList) adapter.getItems());
        intent.putExtra("flag", flag);
        if (key != null && !TextUtils.isEmpty(key)) {
            EventBus.getDefault().post(new PreviewEvent(key, adapter.getItems()));
        }
        setResult(Activity.RESULT_OK, intent);
        finish();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_ok:
                finishWithResult(FLAG_OK);
                break;
            case R.id.nav_button_left:
                int currentItem = viewPager.getCurrentItem();
                // This bounds check keeps the dialog from opening when the list is null or empty.
                if (adapter.getItems() != null && currentItem < adapter.getItems().size()) {
                    showDeleteDialog(currentItem);
                }
                break;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Consuming the back key means the default finish never runs, so leaving this way still
        // returns the current items.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            finishWithResult(FLAG_OK);
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
