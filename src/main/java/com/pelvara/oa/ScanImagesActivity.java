/*
 * Full-screen pager for browsing a list of image URLs from the intent, starting at a given index
 * with a counter such as "2/5". loadImages feeds the list to the adapter from createAdapter, and a
 * page listener gets the same list. The pager reports intercepted touches back here.
 */
package com.pelvara.oa;

import android.view.MotionEvent;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.pelvara.oa.adapter.ScanImageAdapter;
import com.pelvara.oa.views.InterceptListener;
import com.pelvara.oa.views.MyViewPager;

import java.util.ArrayList;

/**
 * @file 图片预览
 */
public class ScanImagesActivity extends BaseActivity implements View.OnClickListener, InterceptListener {
    /**
     * Start index from the intent's initPosition, 0 if missing.
     */
    private int position;

    protected ScanImageAdapter adapter;
    protected MyViewPager viewPager;
    protected TextView indexText;
    protected TextView actionText;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_scan_images);
        viewPager = findViewById(R.id.viewPager);

        indexText = findViewById(R.id.indexText);
        actionText = findViewById(R.id.actionText);
        actionText.setOnClickListener(new ScanImageClickListener(this));

        loadImages();
    }

    @SuppressWarnings("unchecked")
    protected void loadImages() {
        ArrayList<String > urls = (ArrayList<String>) getIntent().getSerializableExtra("image_url_list");
        position = getIntent().getIntExtra("initPosition", 0);
        // One image hides the counter; otherwise initPosition 2 with five URLs shows "3/5", since
        // the text is one-based.
        if (urls != null && urls.size() == 1){
            indexText.setVisibility(View.INVISIBLE);
        } else {
            indexText.setText((position + 1) + "" + "/" + urls.size());
        }
        adapter = createAdapter(urls);
        // The adapter learns the start index before it is attached, and the page is selected only
        // after setAdapter so the pager has pages to move to.
        adapter.setCurrentPosition(position);
        viewPager.setInterceptListener(this);
        viewPager.setAdapter(adapter);
        viewPager.setCurrentItem(position);
        viewPager.setOnPageChangeListener(new ScanImagePageListener(this, urls));
    }

    /**
     * Subclasses can return a different adapter for the same list.
     */
    protected ScanImageAdapter createAdapter(ArrayList<String> urls) {
        return new ScanImageAdapter(this, urls);
    }

    /**
     * Told of the touches the pager takes for paging; the pages handle taps themselves, so there
     * is nothing to add here.
     */
    @Override
    public void onIntercept(MotionEvent event) {
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_back:
                finish();
                break;
        }
    }

}
