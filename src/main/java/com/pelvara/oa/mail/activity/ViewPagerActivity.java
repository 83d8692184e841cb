/*
 * A full-screen viewer that pages through a list of image files, with one MyFragment per file URI
 * served by GoogleMusicAdapter. The list lives in the static uris field, which the activity and
 * the adapter both read. Every touch passes through PagerGesture before normal dispatch. That
 * detector records multi-touch and drives the gesture callbacks: tap and long press show the
 * footer, while scroll and fling hide it. A rightward fling at the left edge of the first image
 * closes the activity, and a leftward fling past the last image's right edge shows a toast.
 * resetScreenParams writes screen metrics into GlobalField, and the fling checks compare against
 * those values.
 */
package com.pelvara.oa.mail.activity;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.pelvara.oa.R;
import com.pelvara.oa.mail.fragments.MyFragment;
import com.pelvara.oa.mail.global.GlobalField;
import com.pelvara.oa.mail.utils.DragButton;
import com.pelvara.oa.mail.view.WebViewForPic;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;

/**
 * 支持手势：在第一页右滑退出界面，左右滑切换界面
 */
@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public class ViewPagerActivity extends FragmentActivity implements GestureDetector.OnGestureListener, View.OnClickListener {
    /**
     * Keys shared by the launch bundle built in actionLaunchViewPager and by onSaveInstanceState;
     * onCreate reads them from the intent extras only.
     */
    private static final String EXTRA_URIS = "Uris";
    private static final String EXTRA_TITLES = "Names";
    private static final String EXTRA_INDEX = "Index";


    /**
     * 页面显示的图片的 uri
     */
    static ArrayList<Uri> uris;

    /**
     * 图片名称
     */
    ArrayList<String> titleList = new ArrayList<String>();

    private ImageButton openOtherButton;    // 用其他应用打开
    private ImageButton saveButton; // 保存
    private ImageButton detailButton;   // 图片信息
    private ImageButton switchButton;   // 转屏幕

    ViewPager mViewPager;
    GoogleMusicAdapter adapter;

    /**
     * Used only to choose the first page shown and to save state; paging does not update it.
     */
    private int index = 0;  // 点击图片开始的首页
    private GestureDetector mGestureDetector;   // 手势监听
    private Context mContext;
    /**
     * Tracks the footer state that gestures last requested, so onSingleTapUp can toggle it; in
     * landscape the footer stays hidden whatever this says.
     */
    private boolean isVisible = false;  // Footer 的显示状态
    private boolean isLandscape = false;    // 是否是横屏
    private View footer;    // 底部按钮Layout

    private DragButton dragButton;  // 浮动按钮

    /**
     * 切换模式的监听
     */
    private ArrayList<OnSwitchListener> switchListeners = new ArrayList<OnSwitchListener>();

    /**
     * 当前是否双指滑动
     */
    boolean isMultiTouch = false;

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Saves the same three values under the keys used by the launch intent.
        outState.putParcelableArrayList(EXTRA_URIS, uris);
        outState.putStringArrayList(EXTRA_TITLES, titleList);
        outState.putInt(EXTRA_INDEX, index);
    }

    public void addSwitchListener(OnSwitchListener listener) {
        this.switchListeners.add(listener);
    }

    /**
     * The uris and namelists lists must be parallel, because getPageTitle looks up namelists by
     * the page position of uris; index picks the first page.
     */
    public static void actionLaunchViewPager(Context context, ArrayList<Uri> uris, ArrayList<String> namelists, int index) {
        Intent intent = new Intent(context, ViewPagerActivity.class);
        Bundle bundle = new Bundle();

        bundle.putParcelableArrayList(ViewPagerActivity.EXTRA_URIS, uris);
        bundle.putStringArrayList(ViewPagerActivity.EXTRA_TITLES, namelists);
        bundle.putInt(ViewPagerActivity.EXTRA_INDEX, index);
        intent.putExtras(bundle);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_viewpager);
        // 设置背景
        getWindow().setBackgroundDrawable(new ColorDrawable(getResources().getColor(GlobalField.themeMode.getId(R.color.header_bkg))));
        // 设置全屏
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        // Runs before any touch handling, so FLING_LENGTH and FLING_SPEED are set before onFling
        // compares against them.
        resetScreenParams();

        mContext = this;
        mViewPager = findViewById(R.id.mv_image);
        // Temporary black background; resetTheme in onResume replaces it with the theme colour.
        mViewPager.setBackgroundColor(0xff000000);
        mGestureDetector = new PagerGesture(this, this);

        // Requires the extras that actionLaunchViewPager puts in; getExtras() returns null for an
        // intent without extras, and these calls would then throw.
        uris = getIntent().getExtras().getParcelableArrayList(EXTRA_URIS);
        titleList = getIntent().getExtras().getStringArrayList(EXTRA_TITLES);
        index = getIntent().getExtras().getInt(EXTRA_INDEX);

        footer = findViewById(R.id.footer);
        dragButton = findViewById(R.id.drag_switch);
        // The floating button is pinned to the top right without a status bar offset;
        // onSwitchScreen makes it visible only in landscape, where the footer is forced hidden, so
        // it is the way back to portrait.
        dragButton.setV(DragButton.VS.TOP);
        dragButton.setH(DragButton.HS.RIGHT);
        dragButton.setShowStatusBar(false);
        dragButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onSwitchScreen();
            }
        });

        openOtherButton = footer.findViewById(R.id.open_in_other_app);
        openOtherButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onShare();
            }
        });

        saveButton = footer.findViewById(R.id.save_to_local);
        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onSave();
            }
        });

        detailButton = footer.findViewById(R.id.detail_information);
        detailButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onDetailInformation();
            }
        });

        switchButton = footer.findViewById(R.id.switch_screen);
        switchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onSwitchScreen();
            }
        });

        adapter = new GoogleMusicAdapter(this, getSupportFragmentManager());
        mViewPager.setAdapter(adapter);
        mViewPager.setCurrentItem(index);
        // Keeps up to two pages on each side of the current one attached.
        mViewPager.setOffscreenPageLimit(2);
        mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i2) {

            }

            @Override
            public void onPageSelected(int index) {
                int count = adapter.getCount();

                if ((index - 1) >= 0) {
                    adapter.getItem(index - 1);
                }

                if ((index + 1) < count) {
                    adapter.getItem(index + 1);
                }
            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        resetTheme();
    }

    /**
     * Called from onResume so that a theme change made elsewhere is applied to the pager and the
     * fog_filter view when this screen returns.
     */
    private void resetTheme() {
        mViewPager.setBackgroundColor(getResources().getColor(GlobalField.themeMode.getId(R.color.header_bkg)));
        findViewById(R.id.fog_filter).setBackgroundColor(getResources().getColor(GlobalField.themeMode.getId(R.color.header_bkg)));
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Every event is fed to the detector first and its result is ignored, so the pager and its
        // pages still receive the full event stream.
        if (mGestureDetector != null) {
            mGestureDetector.onTouchEvent(ev);
        }
        return super.dispatchTouchEvent(ev);
    }

    /**
     * 切换横屏和竖屏
     */
    public void onSwitchScreen() {
        // Toggles between the two states; the dragButton visibility and the requested orientation
        // always change together with isLandscape.
        if (!isLandscape) {
            // 切换到横屏
            isLandscape = true;
            dragButton.setVisibility(View.VISIBLE);
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            resetScreenParams();
        } else {
            // 切换到竖屏
            isLandscape = false;
            dragButton.setVisibility(View.GONE);
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            resetScreenParams();
        }
    }

    protected void resetScreenParams() {
        DisplayMetrics mDisplayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(mDisplayMetrics);
        int width = mDisplayMetrics.widthPixels;    // 屏幕宽度（px）,如：720
        int height = mDisplayMetrics.heightPixels;  // 屏幕高度（px）,如：1280
        float density = mDisplayMetrics.density;
        GlobalField.screenWidth = width;
        GlobalField.screenHeight = height;
        GlobalField.screenDensity = density;
        // Minimum fling distance is 25 dp converted to pixels; for example, density 2.0 gives 50
        // px. FLING_SPEED is the system's minimum fling velocity in pixels per second.
        GlobalField.FLING_LENGTH = (int) (25 * GlobalField.screenDensity);
        GlobalField.FLING_SPEED = ViewConfiguration.get(this).getScaledMinimumFlingVelocity();
    }

    @Override
    public void onBackPressed() {
        // 当前是横屏的
        if (isLandscape) {
            onSwitchScreen();
        } else {
            super.onBackPressed();
        }
    }

    /**
     * 保存图片到本地
     *
     */
    public void onSave() {
        // 原始图片的绝对路径
        String oldPath = uris.get(mViewPager.getCurrentItem()).getPath();
        // 文件名称
        String picName = oldPath.substring(oldPath.lastIndexOf('/') + 1, oldPath.lastIndexOf('.'));
        // Expects the last '.' to come after the last '/'. For example, "/a/b/cache/img.png" gives
        // picName "img" and extensions "png".
        String extensions = oldPath.substring(oldPath.lastIndexOf('.') + 1);

        // 新文件存放目录
        String newDir = oldPath.substring(0, oldPath.lastIndexOf('/'));
        // The copy goes into a sibling folder of the image's folder: newDir "/a/b/cache" gives
        // newPath "/a/b/lightmail-save".
        String newPath = newDir.substring(0, newDir.lastIndexOf('/') + 1) + "lightmail-save";
        File cacheImage = new File(newPath);
        if (!cacheImage.exists() || !cacheImage.isDirectory()) {
            // The result of mkdirs is not checked; if the folder is missing, createNewFile throws
            // an IOException and the failure toast is shown.
            cacheImage.mkdirs();
        }

        String newFilePath = newPath + File.separator + picName + "." + extensions;
        File fromFile = new File(oldPath);
        File toFile = new File(newFilePath);
        int serialNumber = 1;
        // Avoids overwriting an earlier copy by counting up: if img.png exists it tries
        // img(1).png, then img(2).png, and so on until a free name is found.
        while (toFile.exists()) {
            newFilePath = newPath + File.separator + picName + "(" + serialNumber + ")" + "." + extensions;
            toFile = new File(newFilePath);
            serialNumber++;
        }
        try {
            toFile.createNewFile();
            InputStream in = new FileInputStream(fromFile);
            OutputStream out = new FileOutputStream(toFile.getAbsolutePath());
            byte[] buffer = new byte[1024];
            int length = 0;
            // Copies the file in 1 KB chunks until read reports no more bytes.
            while ((length = in.read(buffer)) > 0) {
                out.write(buffer, 0, length);
            }
            in.close();
            out.close();
            Uri uri = Uri.fromFile(toFile);
            // Asks the media scanner to index the new file so that gallery apps can list it.
            sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, uri));
            Toast.makeText(mContext, getResources().getString(R.string.cache_already_to) + toFile.getAbsolutePath(), Toast.LENGTH_SHORT).show();

        } catch (IOException e) {
            // Any IOException from creating, reading or writing the file ends here, with a generic
            // failure toast.
            Toast.makeText(mContext, getResources().getString(R.string.cache_cannot_to), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * 图片详细信息
     *
     */
    public void onDetailInformation() {
        // 原始图片的绝对路径
        String oldPath = uris.get(mViewPager.getCurrentItem()).getPath();
        // Passes the file path of the page currently shown.
        AttachmentDetail.actionHandleAttachmentDetail(mContext, oldPath);
    }

    /**
     * 用其他应用打开（分享）图片
     */
    public void onShare() {
        Intent share = new Intent(Intent.ACTION_SEND);

        int currIndex = this.mViewPager.getCurrentItem();

        // The URI of the current page is shared as a stream with a generic image MIME type, and
        // the system chooser lets the user pick the target app.
        share.putExtra(Intent.EXTRA_STREAM, uris.get(currIndex));
        share.setType("image/*");
        startActivity(Intent.createChooser(share, mContext.getString(R.string.share_to)));
    }

    /**
     * 显示/隐藏 底部
     *
     * @param flag 是否显示
     */
    public void showHeaderFooter(boolean flag) {
        if (flag) {
            footer.setVisibility(View.VISIBLE);
        } else {
            footer.setVisibility(View.GONE);
        }

        // Landscape overrides the flag, so the footer is hidden there even when flag is true.
        if (isLandscape) {
            footer.setVisibility(View.GONE);
        }
    }

    /**
     * Builds one MyFragment per URI from its file path; the page count comes from the static uris
     * and the titles from the activity's titleList.
     */
    class GoogleMusicAdapter extends FragmentStatePagerAdapter {
        final ViewPagerActivity activity;

        public GoogleMusicAdapter(ViewPagerActivity activity, FragmentManager fm) {
            super(fm);
            this.activity = activity;
        }

        @Override
        public Fragment getItem(int position) {
            // Creates a new fragment on each call; the base adapter decides when to call this.
            return MyFragment.newInstance(new File(uris.get(position).getPath()));
        }


        /**
         * This method may be called by the ViewPager to obtain a title string
         * to describe the specified page. This method may return null
         * indicating no title for this page. The default implementation returns
         * null.
         *
         * @param position The position of the title requested
         * @return A title for the requested page
         */
        @Override
        public CharSequence getPageTitle(int position) {
            return this.activity.titleList.get(position);
        }

        @Override
        public int getCount() {
            return uris.size();
        }
    }

    @Override
    public boolean onDown(MotionEvent motionEvent) {
        return false;
    }

    /**
     * Each fling hides the footer. Leaving and the last-page toast both require: no multi-touch, a
     * horizontal distance above FLING_LENGTH, a horizontal speed above FLING_SPEED, and more
     * horizontal than vertical movement. For example, at density 2.0 a 60 px rightward, 10 px
     * vertical fling on the first image at its left edge finishes the activity.
     */
    @Override
    public boolean onFling(MotionEvent firstEvent, MotionEvent secondEvent, float velocityX, float velocityY) {
        showHeaderFooter(false);
        isVisible = false;
        float x = Math.abs(firstEvent.getX() - secondEvent.getX());
        float y = Math.abs(firstEvent.getY() - secondEvent.getY());

        // 在第一页的时候向右滑动 退出界面
        if (isFirstItemMostLeft() && !isMultiTouch && secondEvent.getX() - firstEvent.getX() > GlobalField.FLING_LENGTH && Math.abs(velocityX) > GlobalField.FLING_SPEED && Math.abs(x) > Math.abs(y) * 1.0f) {
            finish();
            overridePendingTransition(R.anim.zoom_in, R.anim.zoom_out);//渐近渐远
        }   // 在最后一页的时候向左滑动 显示已经是最后一页的提示
        else if (isLastItemMostRight() && !isMultiTouch && firstEvent.getX() - secondEvent.getX() > GlobalField.FLING_LENGTH && Math.abs(velocityX) > GlobalField.FLING_SPEED && Math.abs(x) > Math.abs(y) * 1.0f) {
            showLastPageToast();
        }
        return false;
    }

    /**
     * 是否第一张 滚动到了最左边
     */
    private boolean isFirstItemMostLeft() {
        // True only on page 0 when its web view has no horizontal scroll; instantiateItem is used
        // to get the fragment at position 0.
        return mViewPager.getCurrentItem() == 0 && ((MyFragment) adapter.instantiateItem(mViewPager, 0)).getWebViewForPic().getScrollX() == 0;
    }

    /**
     * 是否最后一张，滚动到了最右边
     */
    private boolean isLastItemMostRight() {
        int lastIndex = this.mViewPager.getAdapter().getCount() - 1;
        if (mViewPager.getCurrentItem() == lastIndex) {
            WebViewForPic webViewForPic = ((MyFragment) adapter.instantiateItem(mViewPager, lastIndex)).getWebViewForPic();
            // maxLeft is the right edge of the visible area plus 2 px of slack. For example,
            // scrollX 400 and screenWidth 720 give 1122; a 500 px picture at scale 2.0 is 1000 px
            // wide, so the right edge has been reached.
            float maxLeft = webViewForPic.getScrollX() + GlobalField.screenWidth + 2;
            float curFactor = webViewForPic.getScale();
            if (maxLeft > (webViewForPic.getShowPicWidth() * curFactor)) {
                return true;
            }
        }
        return false;
    }

    /**
     * 最后一张图片时，显示提示Toast
     *
     */
    private void showLastPageToast() {
        // The toast uses a custom inflated text view and is centred, not placed at the default
        // bottom position.
        Toast toast = new Toast(mContext);
        toast.setGravity(Gravity.CENTER, 0, 0);
        TextView textView = (TextView) LayoutInflater.from(mContext).inflate(R.layout.toast, null);
        textView.setText(mContext.getResources().getString(R.string.active_synchronization_tips_last_page));
        toast.setView(textView);
        toast.show();
    }

    @Override
    public void onLongPress(MotionEvent motionEvent) {
        // Long press always shows the footer (except in landscape) and marks it as visible.
        showHeaderFooter(true);
        isVisible = true;
    }

    @Override
    public boolean onScroll(MotionEvent firstEvent, MotionEvent secondEvent, float distanceX, float distanceY) {
        // Any scroll hides the footer, so it does not cover the image while the user pans or
        // pages.
        showHeaderFooter(false);
        isVisible = false;
        return false;
    }

    @Override
    public void onShowPress(MotionEvent motionEvent) {

    }

    @Override
    public boolean onSingleTapUp(MotionEvent motionEvent) {
        // A single tap toggles the footer based on isVisible.
        if (isVisible) {
            showHeaderFooter(false);
            isVisible = false;
        } else {
            showHeaderFooter(true);
            isVisible = true;
        }
        return false;
    }

    @Override
    public void onClick(View view) {

    }

    /**
     * Callback type kept in switchListeners and registered through addSwitchListener.
     */
    public interface OnSwitchListener {
        /**
         * 在模式切换后调用
         */
        public void onSwitchEvent();
    }

    /**
     * 记录多指触摸状态的手势检测
     *
     */
    class PagerGesture extends GestureDetector {
        /**
         * Back reference used to update the activity's isMultiTouch and reach its pager from
         * onTouchEvent.
         */
        final ViewPagerActivity activity;

        public PagerGesture(ViewPagerActivity activity, OnGestureListener listener) {
            super(listener);
            this.activity = activity;
        }

        public PagerGesture(ViewPagerActivity activity, Context context, OnGestureListener listener) {
            super(context, listener);
            this.activity = activity;
        }

        public PagerGesture(ViewPagerActivity activity, Context context, OnGestureListener listener, Handler handler) {
            super(context, listener, handler);
            this.activity = activity;
        }

        public PagerGesture(ViewPagerActivity activity, Context context, OnGestureListener listener, Handler handler, boolean unused) {
            super(context, listener, handler, unused);
            this.activity = activity;
        }

        @Override
        public boolean onTouchEvent(MotionEvent ev) {
            // Once a second finger is down, the pager is told not to intercept. The flag holds
            // until the next ACTION_DOWN, so a pinch stays with the page content instead of
            // turning pages.
            if (ev.getPointerCount() > 1) {
                // 多指操作,不拦截
                activity.isMultiTouch = true;
                activity.mViewPager.requestDisallowInterceptTouchEvent(true);
            }

            // The flag is reset only at the start of a new gesture. It therefore stays true
            // through the rest of a multi-finger gesture, and onFling at the final ACTION_UP still
            // sees it.
            switch (ev.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    activity.isMultiTouch = false;
                    break;
                default:
                    break;
            }
            // Delegating afterwards lets the base detector call the activity's gesture callbacks
            // with isMultiTouch already updated.
            return super.onTouchEvent(ev);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // deleteDatabase webview.db
        try {
            this.deleteDatabase("webview.db");
            this.deleteDatabase("webviewCache.db");
        } catch (Exception e) {

        }
    }
}
