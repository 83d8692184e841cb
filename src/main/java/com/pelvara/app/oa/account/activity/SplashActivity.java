/*
 * Shows an optional launch splash made of swipeable images, then hands off to the app. The splash
 * description is read from AccountStateManager as JSON on a background thread, parsed into a
 * SplashModel, and checked on the UI thread; a missing, empty or out-of-date model goes straight
 * to onBackPressed. Otherwise the pager shows each item, and a handler advances it after
 * model.duration milliseconds, restarted on every scroll state change; passing the last page also
 * goes through onBackPressed. Tapping an image that has an action opens it in WebActivity instead
 * and closes the splash.
 */
package com.pelvara.app.oa.account.activity;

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

import com.facebook.drawee.view.SimpleDraweeView;
import com.pelvara.app.oa.R;
import com.pelvara.app.oa.account.util.AccountHelper;
import com.pelvara.app.oa.account.util.AccountStateManager;
import com.pelvara.app.oa.account.model.SplashModel;
import com.pelvara.app.oa.account.views.SplashPageIndicator;
import com.pelvara.app.oa.webactivity.WebActivity;
import com.pelvara.design.OnSingleClickListener;
import com.pelvara.design.app.BaseActivity;
import com.pelvara.lib.sdk.util.JsonHelper;

import java.util.concurrent.Callable;

/**
 * 闪屏显示
 */

public class SplashActivity extends BaseActivity {

    /**
     * Set once in showSplash and read by the auto-scroll handler, the page listener and the
     * adapter.
     */
    private SplashModel model;
    private ViewPager viewPager;
    private SplashPageIndicator pageIndicator;

    /**
     * Message 0 drives auto-advance: on the last page it ends the splash, otherwise it moves one
     * page on. With 3 items that gives pages 0, 1, 2 and then exit. The scroll state change caused
     * by the move re-arms the timer through the listener below.
     */
    private Handler autoScrollHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            int current = viewPager.getCurrentItem();
            if (current == model.items.size() - 1) {
                onBackPressed();
            } else {
                viewPager.setCurrentItem(++current);
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        viewPager = (ViewPager) findViewById(R.id.viewpager);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {

            }

            @Override
            public void onPageScrollStateChanged(int state) {
                // Removing any pending message first keeps a single countdown, so a user swipe
                // restarts the full model.duration wait instead of adding a second timer.
                autoScrollHandler.removeMessages(0);
                autoScrollHandler.sendEmptyMessageDelayed(0, model.duration);
            }
        });
        pageIndicator = (SplashPageIndicator) findViewById(R.id.indicator);

        findViewById(R.id.btn_close).setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                onBackPressed();
            }
        });

        // Reading and parsing the stored JSON happens off the UI thread; an empty string yields
        // null, which the continuation treats as nothing to show.
        Task.callInBackground(new Callable<SplashModel>() {
            @Override
            public SplashModel call() throws Exception {
                String splashJson = AccountStateManager.getInstance().getSplashJson();
                if (TextUtils.isEmpty(splashJson)) {
                    return null;
                } else {
                    return JsonHelper.fromJson(splashJson, SplashModel.class);
                }
            }
        }).continueWith(new Continuation<SplashModel, Boolean>() {
            @Override
            public Boolean then(Task<SplashModel> task) throws Exception {
                // Runs on Task.UI_THREAD_EXECUTOR, so the views are touched on the main thread;
                // this local model shadows the field until showSplash stores it.
                SplashModel model = task.getResult();
                long now = System.currentTimeMillis();
                // A zero bound means no limit on that side, and times are in milliseconds. With
                // startAt 0, endAt 1000 and now 1500, the splash ends, while endAt 0 never expires
                // it.
                if (model == null || model.items == null || model.items.isEmpty() ||
                        (model.startAt != 0 && now < model.startAt) ||
                        (model.endAt != 0 && now > model.endAt)) {
                    onBackPressed();
                } else {
                    showSplash(model);
                }
                return null;
            }
        }, Task.UI_THREAD_EXECUTOR);
    }

    private void showSplash(SplashModel model) {
        this.model = model;
        viewPager.setAdapter(new SplashPagerAdapter());
        // Keeps every other page alive: 4 items give a limit of 3, while 1 or 2 items give 1.
        viewPager.setOffscreenPageLimit(Math.max(1, model.items.size() - 1));
        // The indicator is attached only when there is more than one page to switch between.
        if (model.items.size() > 1) {
            pageIndicator.setViewPager(viewPager);
            pageIndicator.notifyDataSetChanged();
        }
        // Starts the first countdown; later ones are posted by the page listener.
        autoScrollHandler.sendEmptyMessageDelayed(0, model.duration);
    }

    private class SplashPagerAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            // Zero until showSplash sets the model.
            return model == null ? 0 : model.items.size();
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            View view = View.inflate(SplashActivity.this, R.layout.preview_item, null);
            final SplashModel.Item item = model.items.get(position);
            final SimpleDraweeView imgView = ((SimpleDraweeView) view.findViewById(R.id.img_view));
            setImg(imgView, item.getUrl());
            // Items without an action get no click handler, so tapping them does nothing.
            if (!TextUtils.isEmpty(item.action)) {
                imgView.setOnClickListener(new OnSingleClickListener() {
                    @Override
                    public void onSingleClick(View v) {
                        WebActivity.navWebActivity(SplashActivity.this, item.action, true);
                        // finish is called directly, so this path skips onBackPressed and its
                        // AccountHelper.enterApp call.
                        finish();
                    }
                });
            }
            container.addView(view);
            return view;
        }

        @Override
        public int getItemPosition(Object object) {
            // POSITION_NONE makes the pager rebuild every page whenever the adapter reports that
            // its data changed.
            return POSITION_NONE;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // The page view itself is the key returned by instantiateItem, so an identity
            // comparison is enough.
            return view == object;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }
    }

    public void setImg(final SimpleDraweeView imgView, String url) {
        imgView.getHierarchy().b((Drawable) null);
        com.facebook.drawee.controller.b listener = new com.facebook.drawee.controller.b() {
            @Override
            public void a(String id, @Nullable Object imageInfo, @Nullable Animatable animatable) {
                onFinalImageSet(id, (com.facebook.imagepipeline.g.f) imageInfo, animatable);
            }

            @Override
            public void b(String id, Throwable throwable) {

            }

            @Override
            public void b(String id, @Nullable Object imageInfo) {
                onIntermediateImageSet(id, (com.facebook.imagepipeline.g.f) imageInfo);
            }

            // Adjusts the view's aspect ratio to the loaded image's width / height
            public void onFinalImageSet(String id, @Nullable com.facebook.imagepipeline.g.f imageInfo, @Nullable Animatable animatable) {
                if (imageInfo != null) {
                    float ratio = (float) imageInfo.a() / imageInfo.b();
                    imgView.setAspectRatio(ratio);
                }
            }

            public void onIntermediateImageSet(String id, @Nullable com.facebook.imagepipeline.g.f imageInfo) {

            }
        };

        if (url.startsWith("http://") || url.startsWith("https://") || url.startsWith("file://")) {
        } else if (url.startsWith("/")) {
            url = "file://" + url;
        } else {
            url = "";
        }
        imgView.setController(
                ((com.facebook.drawee.backends.pipeline.c) ((com.facebook.drawee.backends.pipeline.c)
                        com.facebook.drawee.backends.pipeline.a.a().a(Uri.parse(url))
                        .a(listener))
                        .a(true))
                        .k());
    }

    @Override
    protected void onDestroy() {
        // Removes any pending auto-advance message so it cannot call onBackPressed after the
        // activity is destroyed.
        autoScrollHandler.removeMessages(0);
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // The close button, the last auto-advance and the invalid-model case all come through
        // here, so AccountHelper.enterApp runs before the activity finishes.
        AccountHelper.enterApp(this);
        super.onBackPressed();
    }

    @Override
    public void startActivityForResult(Intent intent, int requestCode) {
        // Applies the zoom-in and fade-out transition to every launch that goes through this
        // method.
        super.startActivityForResult(intent, requestCode);
        overridePendingTransition(R.anim.zoomin, R.anim.alphaout);
    }
}
