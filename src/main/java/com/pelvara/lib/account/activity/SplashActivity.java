/*
 * Shows promotional pages from splash data cached in SecurePref. The data is parsed on a
 * background task, then checked on the UI thread. Missing or empty data, or a time outside the
 * startAt/endAt window, leaves at once through onBackPressed. Otherwise the pages fill a
 * ViewPager, and autoSwitchHandler advances one page every duration milliseconds, leaving after
 * the last. Tapping a page that has an action opens it as a web route and finishes. splashModel is
 * set once in applySplashModel and read by the handler, the adapter and the scroll listener.
 */
package com.pelvara.lib.account.activity;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import bolts.Continuation;
import bolts.Task;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.controller.BaseControllerListener;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.image.ImageInfo;
import com.pelvara.design.OnSingleClickListener;
import com.pelvara.design.app.BaseActivity;
import com.pelvara.lib.account.R;
import com.pelvara.app.oa.account.model.SplashModel;
import com.pelvara.lib.account.utils.AccountUtils;
import com.pelvara.lib.account.utils.SecurePref;
import com.pelvara.lib.account.views.SplashPageIndicator;
import com.pelvara.lib.sdk.convert.Convert;
import com.pelvara.lib.sdk.utils.App;
import com.calrovel.wbg.ContextUtil;

import java.util.concurrent.Callable;

/**
 * Description: 启动页
 */
public class SplashActivity extends BaseActivity {

    private ViewPager viewPager;
    private SplashPageIndicator pageIndicator;
    /**
     * Null until applySplashModel runs. getCount returns 0 while it is null.
     */
    private SplashModel splashModel;

    /**
     * Runs once per message 0. On the last page (index size-1) it leaves, otherwise it moves ahead
     * one. With 3 items, page 2 leaves and page 0 moves to 1.
     */
    private Handler autoSwitchHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            int currentItem = viewPager.getCurrentItem();
            if (currentItem == splashModel.items.size() - 1) {
                onBackPressed();
            } else {
                // The next timer message is posted only by the scroll-state listener in onCreate,
                // since applySplashModel posts just the first one.
                viewPager.setCurrentItem(currentItem + 1);
            }
        }
    };

    private void applySplashModel(SplashModel splashModel) {
        this.splashModel = splashModel;

        viewPager.setAdapter(new SplashAdapter());
        // Keeps every page created: 4 items give a limit of 3. A single item still gives 1, the
        // minimum used here.
        viewPager.setOffscreenPageLimit(Math.max(1, this.splashModel.items.size() - 1));
        // The indicator is bound only when there is more than one page to switch between.
        if (this.splashModel.items.size() > 1) {
            pageIndicator.setViewPager(viewPager);
            pageIndicator.notifyDataSetChanged();
        }
        // The duration is in milliseconds, as sendEmptyMessageDelayed expects.
        autoSwitchHandler.sendEmptyMessageDelayed(0, this.splashModel.duration);
    }

    @Override
    public void onBackPressed() {
        // Timer, close button and invalid data all exit through here, so openMainPage runs before
        // the activity finishes.
        AccountUtils.openMainPage(this);
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);

        viewPager = findViewById(R.id.viewpager);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {

            }

            @Override
            public void onPageScrollStateChanged(int state) {
                // Any scroll-state change, from a swipe or from the timer, drops the pending
                // message and restarts the full wait. The newly shown page therefore always gets
                // the whole duration.
                autoSwitchHandler.removeMessages(0);
                autoSwitchHandler.sendEmptyMessageDelayed(0, splashModel.duration);
            }
        });
        pageIndicator = findViewById(R.id.indicator);

        findViewById(R.id.btn_close).setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View view) {
                onBackPressed();
            }
        });

        // Reading and parsing the stored JSON happens off the main thread. The continuation runs
        // on Task.UI_THREAD_EXECUTOR because it touches views.
        Task.callInBackground(new Callable<SplashModel>() {
            @Override
            public SplashModel call() throws Exception {
                String json = SecurePref.getInstance().getSplashData();
                return TextUtils.isEmpty(json) ? null : Convert.fromJson(json, SplashModel.class);
            }
        }).continueWith(new Continuation<SplashModel, Boolean>() {
            @Override
            public Boolean then(Task<SplashModel> task) throws Exception {

                SplashModel model = task.getResult();
                long now = System.currentTimeMillis();
                boolean hasError = model == null || model.items == null || model.items.isEmpty();
                // A startAt or endAt of 0 means no bound on that side. With endAt 1000 and now
                // 2000 the splash is skipped.
                if (hasError || (model.startAt != 0 && now < model.startAt) || (model.endAt != 0 && now > model.endAt)) {
                    onBackPressed();
                } else {
                    applySplashModel(model);
                }
                return null;
            }
        }, Task.UI_THREAD_EXECUTOR);
    }

    @Override
    protected void onDestroy() {
        // Drops any pending message so the handler cannot page or exit after the activity is
        // destroyed.
        autoSwitchHandler.removeMessages(0);
        super.onDestroy();
    }

    private class SplashAdapter extends PagerAdapter {

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public int getCount() {
            return splashModel == null ? 0 : splashModel.items.size();
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // Inflated without a parent and added to the container below. destroyItem removes it
            // again.
            View itemView = View.inflate(SplashActivity.this, R.layout.preview_item, null);
            final SplashModel.Item item = splashModel.items.get(position);
            final SimpleDraweeView imageView = itemView.findViewById(R.id.img_view);
            setImg(imageView, item.getUrl());
            if (!TextUtils.isEmpty(item.action)) {
                imageView.setOnClickListener(new OnSingleClickListener() {
                    @Override
                    public void onSingleClick(View v) {
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        intent.setData(Uri.parse("wbg://webactivity?from=splash&url=" + Uri.encode(item.action)));
                        try {
                            startActivity(intent);
                        } catch (ActivityNotFoundException e) {
                            App.showToast("啊噢，出了点问题，请稍后再试～");
                        }
                        // Closes with finish rather than onBackPressed, so openMainPage is not
                        // called on this path.
                        finish();
                    }
                });
            }
            container.addView(itemView);
            return itemView;
        }

        @Override
        public int getItemPosition(Object object) {
            // POSITION_NONE makes the ViewPager rebuild every page whenever the adapter data
            // changes.
            return POSITION_NONE;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }
    }

    /**
     * Clears the placeholder and, once the image loads, sets the view's aspect ratio from the real
     * size. A 1080×1920 image gives 1080f/1920 = 0.5625, and the float cast keeps the integer
     * division from truncating.
     */
    public void setImg(final SimpleDraweeView view, String url) {

        view.getHierarchy().setPlaceholderImage((Drawable) null);

        BaseControllerListener baseControllerListener = new BaseControllerListener<ImageInfo>() {
            @Override
            public void onFinalImageSet(String id,
                          @Nullable final ImageInfo imageInfo,
                          @Nullable Animatable animatable) {

                if (imageInfo == null) {
                    return;
                }
                float ratio = (float) imageInfo.getWidth() / imageInfo.getHeight();
                view.setAspectRatio(ratio);
            }

            @Override
            public void onFailure(String id, Throwable throwable) {
            }

            @Override
            public void onIntermediateImageSet(String id, @Nullable ImageInfo info) {
            }
        };
        if (!url.startsWith("http://") && !url.startsWith("https://") && !url.startsWith("file://")) {
            if (url.startsWith("/")) {
                url = "file://".concat(url);
            } else {
                url = "";
            }
        }
        view.setController(Fresco.newDraweeControllerBuilder()
                .setUri(Uri.parse(url))
                .setControllerListener(baseControllerListener)
                .setAutoPlayAnimations(true)
                .build());
    }

    /**
     * Starts made through this override use the zoomin/alphaout animations, looked up by name
     * through ContextUtil.
     */
    @Override
    public void startActivityForResult(Intent intent, int requestCode) {
        super.startActivityForResult(intent, requestCode);
        super.overridePendingTransition(ContextUtil.getAnimId("zoomin"), ContextUtil.getAnimId("alphaout"));
    }
}
