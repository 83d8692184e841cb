/*
 * Turns a GridView into a grid whose items can be reordered by long-press and drag. On
 * ACTION_DOWN, dispatchTouchEvent records the touched position and offsets, then schedules
 * mLongClickRunnable after mDragResponseMS; moving out of the item, lifting or cancelling removes
 * it. When it fires, drag mode starts, the item is highlighted, and a bitmap of it is added to the
 * window manager as a floating ImageView while the real cell is hidden. onTouchEvent then moves
 * that image and asks the position listener to swap items as the finger crosses them, animating
 * the shifted cells and posting mScrollRunnable so a scroll listener scrolls near the screen
 * edges. lastDragPosition keeps an item's selected look between gestures until another touch
 * clears it.
 */
package com.pelvara.app.oa.core.views.sortablegridview;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.os.Handler;
import android.os.Vibrator;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.GridView;
import android.widget.ImageView;

import com.pelvara.app.oa.R;
import com.pelvara.lib.sdk.log.PelvaraLog;
import com.pelvara.lib.sdk.utils.Utils;

import java.util.LinkedList;
import java.util.List;

@SuppressLint("NewApi")
public class DragGridView extends GridView {

    /**
     * Step in pixels that mScrollRunnable reports every 50 ms while the finger is past a scroll
     * border; the sign gives the direction.
     */
    private static final int speed = 5;
    /**
     * Despite the name, ACTION_MOVE in dispatchTouchEvent also overwrites this, so it holds the
     * latest touch y in this view's coordinates.
     */
    private int mDownY;
    private Context mContext;
    /**
     * 长按的毫秒数
     */
    private long mDragResponseMS = 800;
    /**
     * Set when the long press fires and cleared at the end of a drag; onTouchEvent only moves the
     * floating image while this is true and the image exists.
     */
    private boolean isDrag = false;
    /**
     * list is changed?
     */
    private boolean isChanged;
    /**
     * 上次长按选中的Item位置
     */
    private int lastDragPosition = -1;
    /**
     * 当前拖动的Item位置
     */
    private int mDragPosition = -1;
    /**
     * 可拖动的最后一项
     */
    private boolean lastItemDragable = false;
    /**
     * 是否由外部指定列数
     */
    private boolean isNumColumnsSet;
    /**
     * 列数
     */
    private int mNumColumns;

    /**
     * Color resource ids, applied through setBackgroundResource to show or clear the highlight on
     * a cell.
     */
    private int item_back_normal;
    private int item_back_clicked;
    /**
     * Subtracted from the floating window's y and added to the upper scroll border.
     */
    private int mStatusHeight;
    /**
     * Refreshed from the display metrics on each ACTION_DOWN; if that lookup throws, it keeps its
     * previous value, which starts at 0.
     */
    private int screenHeight;
    /**
     * Raw screen y thresholds: above mDownScrollBorder the scroll step is negative, below
     * mUpScrollBorder it is positive.
     */
    private int mDownScrollBorder;
    private int mUpScrollBorder;
    private int mDownX;
    /**
     * False while a reorder animation runs; onSwapItem ignores new positions until it is true
     * again.
     */
    private boolean isAnimationEnd = true;
    /**
     * getMaxValidPosition() from the previous ACTION_DOWN; a different value on the next down
     * drops the remembered selection.
     */
    private int itemCount;
    private OnItemPositionChangeListener positionListener;
    /**
     * 被拖动的item
     */
    private View mDragItemView;
    /**
     * 拖动点在item中Y的偏移
     */
    private int mPoint2ItemTop;
    /**
     * 拖动点在item中X的偏移
     */
    private int mPoint2ItemLeft;
    /**
     * WindowManager的Y偏移
     */
    private int mOffset2WindowTop;
    /**
     * WindowManager的X偏移
     */
    private int mOffset2WindowLeft;
    /**
     * 拖动点与屏幕顶部的距离
     */
    private float mPoint2ScreenTop;
    private WindowManager mWindowManager;
    private WindowManager.LayoutParams mWindowLayoutParams;
    /**
     * WindowManager上的拖动图片
     */
    private ImageView mDragImageView;
    /**
     * 被拖动item的Bitmap
     */
    private Bitmap mDragBitmap;
    /**
     * 震动效果
     */
    private Vibrator mVibrator;

    private OnImageScrollListener mImageScrollListener;

    private DragStateChangeListener mDragStateListener;

    private int moveX;

    private int moveY;
    /**
     * Visibility the img_app_new badge of the selected item had before it was hidden; restored
     * when the item is deselected.
     */
    private int newLabelVisibility = View.GONE;

    public DragGridView(Context context) {
        this(context, null);
    }

    public DragGridView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * The context must be an Activity, because it is cast to one to get the window manager.
     */
    public DragGridView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        mWindowManager = (WindowManager) ((Activity) context).getWindowManager();
        mVibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
        mStatusHeight = Utils.getStatusBarHeight(context);
        mContext = context;
        // These hold resource ids, not color values.
        item_back_normal = R.color.color_white;
        item_back_clicked = R.color.office_app_clicked;
        // isNumColumnsSet and mNumColumns have no initializers, so a setNumColumns call made while
        // the superclass constructor runs is kept. Only without such a call is -1 stored, which
        // makes onMeasure compute the column count.
        if (!isNumColumnsSet)
            mNumColumns = -1;
    }

    /**
     * 为fromPosition与toPosition之间的每一项创建位移动画,
     * 让其从原先所在的位置滑向新的位置;
     * 每行的首尾项需跨行移动
     *
     * @param fromPosition from
     * @param toPosition   to
     */
    private void animateReorder(final int fromPosition, int toPosition) {
        // Runs after the adapter data changed and the grid laid out again, so each shifted view
        // starts at its old offset and slides to translation 0. Forward, with 4 columns, from 1 to
        // 6: the views at 1..5 start one width to the right, except 3 (last column), which starts
        // 3 widths left and one height down.
        boolean isForward = toPosition > fromPosition;
        List<Animator> resultList = new LinkedList<>();
        if (isForward) {
            for (int pos = fromPosition; pos < toPosition; pos++) {
                View view = getChildAt(pos - getFirstVisiblePosition());
                if ((pos + 1) % mNumColumns == 0) {
                    resultList.add(createTranslationAnimations(view, -view.getWidth() * (mNumColumns - 1), 0,
                            view.getHeight(), 0));
                } else {
                    resultList.add(createTranslationAnimations(view, view.getWidth(), 0, 0, 0));
                }
            }
        } else {
            for (int pos = fromPosition; pos > toPosition; pos--) {
                // Backward, from 6 to 1 with 4 columns: the views at 6..2 start one width to the
                // left, except 4 (first column), which starts 3 widths right and one height up;
                // (pos + mNumColumns) % mNumColumns equals pos % mNumColumns for non-negative
                // positions.
                View view = getChildAt(pos - getFirstVisiblePosition());
                if ((pos + mNumColumns) % mNumColumns == 0) {
                    resultList.add(createTranslationAnimations(view, view.getWidth() * (mNumColumns - 1), 0,
                            -view.getHeight(), 0));
                } else {
                    resultList.add(createTranslationAnimations(view, -view.getWidth(), 0, 0, 0));
                }
            }
        }

        AnimatorSet resultSet = new AnimatorSet();
        resultSet.playTogether(resultList);
        // The listener flips isAnimationEnd at start and end, which gates further swaps for these
        // 300 ms.
        resultSet.setDuration(300);
        resultSet.setInterpolator(new AccelerateDecelerateInterpolator());
        resultSet.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                isAnimationEnd = true;

            }

            @Override
            public void onAnimationStart(Animator animation) {
                isAnimationEnd = false;
            }
        });
        resultSet.start();

    }

    /**
     * 创建位移动画
     */
    private AnimatorSet createTranslationAnimations(View view, float startX, float endX, float startY, float endY) {
        // Animates the view's translationX and translationY properties together; callers pass 0 as
        // both ends so the view settles in its laid-out slot.
        ObjectAnimator animX = ObjectAnimator.ofFloat(view, "translationX", startX, endX);
        ObjectAnimator animY = ObjectAnimator.ofFloat(view, "translationY", startY, endY);
        AnimatorSet animSetXY = new AnimatorSet();
        animSetXY.playTogether(animX, animY);
        return animSetXY;
    }

    @Override
    public void setNumColumns(int numColumns) {
        // Marks the count as explicit, so onMeasure stops computing one, and stores it for the
        // row-wrap arithmetic in animateReorder.
        super.setNumColumns(numColumns);
        isNumColumnsSet = true;
        mNumColumns = numColumns;
    }

    /**
     * 判断触摸点是否在item上面
     *
     * @param dragView View
     * @return boolean
     */
    private boolean isTouchInItem(View dragView, int x, int y) {
        // A null view counts as a miss; the bounds include all four edges and are in this grid's
        // coordinates, like the child's getLeft and getTop.
        if (dragView == null) {
            return false;
        }
        int leftOffset = dragView.getLeft();
        int topOffset = dragView.getTop();
        return x >= leftOffset && x <= leftOffset + dragView.getWidth() && y >= topOffset
                && y <= topOffset + dragView.getHeight();
    }

    /**
     * 在window中拖动item
     */
    private void onDragItem(int moveX, int moveY) {
        // Puts the item's top-left on screen so the finger keeps its grip point on the image:
        // touch x 150, grip 50 px inside the item, grid 20 px from the screen edge gives window x
        // 150 - 50 + 20 = 120.
        mWindowLayoutParams.x = moveX - mPoint2ItemLeft + mOffset2WindowLeft;
        mWindowLayoutParams.y = moveY - mPoint2ItemTop + mOffset2WindowTop - mStatusHeight;
        // 拖动item
        mWindowManager.updateViewLayout(mDragImageView, mWindowLayoutParams);
        onSwapItem(moveX, moveY);
        // The runnable reposts itself while at a border, so removing it before posting keeps at
        // most one scroll chain pending.
        mHandler.removeCallbacks(mScrollRunnable);
        mHandler.post(mScrollRunnable);
    }

    /**
     * Runs mDragResponseMS after a down on a draggable item unless a move outside the item, an up
     * or a cancel removes it first.
     */
    private Runnable mLongClickRunnable = new Runnable() {

        @Override
        public void run() {
            // 开启移动模式并振动
            mVibrator.vibrate(50);
            setDragable(true);
            isChanged = false;
            // Makes the pressed item the selection, which outlives the gesture and is cleared by
            // later touches or reset().
            lastDragPosition = mDragPosition;
            // The item layout must contain views with ids option_icon and img_app_new;
            // findViewById would return null otherwise.
            mDragItemView.findViewById(R.id.option_icon).setVisibility(VISIBLE);
            newLabelVisibility = mDragItemView.findViewById(R.id.img_app_new).getVisibility();
            mDragItemView.findViewById(R.id.img_app_new).setVisibility(View.INVISIBLE);
            mDragItemView.setBackgroundColor(mContext.getResources().getColor(R.color.office_app_clicked));
            // 延迟5毫秒创建拖动镜像
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // Runs as a later message, so it checks again that the item view still exists
                    // and the activity is not finishing before it adds a window.
                    if (mDragItemView != null && (!(mContext instanceof Activity) || !((Activity) mContext).isFinishing())) {
                        mDragItemView.buildDrawingCache();
                        // The snapshot becomes the floating image, and the real cell is hidden, so
                        // only the copy appears to move.
                        mDragBitmap = Bitmap.createBitmap(mDragItemView.getDrawingCache());
                        mDragItemView.destroyDrawingCache();
                        mDragItemView.setVisibility(INVISIBLE);
                        // mDownX and mDownY are the latest touch point, since moves inside the
                        // item update them before the long press fires.
                        creatDragImageView(mDragBitmap, mDownX, mDownY);
                    }
                }
            }, 5);
        }
    };

    public void creatDragImageView(Bitmap bitmap, int x, int y) {
        // Gravity TOP|LEFT makes x and y offsets from the top-left corner, computed as in
        // onDragItem. FLAG_NOT_TOUCHABLE lets touches pass through to this grid, which keeps
        // driving the drag.
        mWindowLayoutParams = new WindowManager.LayoutParams();
        mWindowLayoutParams.format = PixelFormat.TRANSPARENT; // 图片之外其他地方透明
        mWindowLayoutParams.gravity = Gravity.TOP | Gravity.LEFT;
        mWindowLayoutParams.x = x - mPoint2ItemLeft + mOffset2WindowLeft;
        mWindowLayoutParams.y = y - mPoint2ItemTop + mOffset2WindowTop - mStatusHeight;
        mWindowLayoutParams.alpha = 0.55f; // 透明度
        mWindowLayoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        mWindowLayoutParams.width = ViewGroup.LayoutParams.WRAP_CONTENT;
        mWindowLayoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE;

        mDragImageView = new ImageView(getContext());
        mDragImageView.setImageBitmap(bitmap);
        mDragImageView.setBackgroundColor(mContext.getResources().getColor(R.color.bg_gray));
        mWindowManager.addView(mDragImageView, mWindowLayoutParams);
        mDragImageView.measure(MeasureSpec.UNSPECIFIED, MeasureSpec.UNSPECIFIED);
    }

    /**
     * 交换相邻两个Item位置
     */
    private void onSwapItem(int moveX, int moveY) {
        // A swap needs a real position other than the current one, not past getMaxValidPosition(),
        // not the last valid one unless lastItemDragable is set, and no running reorder animation.
        final int tempPosition = pointToPosition(moveX, moveY);
        PelvaraLog.debug("animation", "position=" + tempPosition);
        if (tempPosition != mDragPosition && tempPosition <= positionListener.getMaxValidPosition() && tempPosition != INVALID_POSITION && (tempPosition != positionListener.getMaxValidPosition() || lastItemDragable) && isAnimationEnd) {
            // The order is changing, so no selection survives into the next gesture.
            lastDragPosition = -1;
            // Makes the old slot visible again and clears its highlight around the data change.
            getChildAt(mDragPosition - getFirstVisiblePosition()).setVisibility(View.VISIBLE);
            // 交换拖动的Item
            if (positionListener != null) {
                positionListener.onChange(mDragPosition, tempPosition);
            }

            isChanged = true;
            getChildAt(mDragPosition - getFirstVisiblePosition()).setBackgroundResource(item_back_normal);

            // Waits for the layout that follows the data change; the listener removes itself so it
            // runs once, animates from the old slot and only then records the new drag position.
            // Returning true lets the frame draw.
            final ViewTreeObserver observer = getViewTreeObserver();
            observer.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
                @Override
                public boolean onPreDraw() {
                    observer.removeOnPreDrawListener(this);
                    animateReorder(mDragPosition, tempPosition);
                    mDragPosition = tempPosition;
                    return true;
                }
            });
        }
    }

    /**
     * 停止拖动时
     */
    private void onStopDrag() {
        PelvaraLog.verbose("qqqqqqqqq", "onStopDrag...");
        // The cell may be scrolled off screen, in which case getChildAt returns null and only a
        // log line is written.
        View view = getChildAt(mDragPosition - getFirstVisiblePosition());
        if (view != null) {
            view.setVisibility(VISIBLE);
        } else {
            PelvaraLog.verbose("qqqqqqqq", "view == null");
        }
        // -1 is outside every adapter position; it is passed to hideItem only when the order
        // changed during this drag.
        if (isChanged) positionListener.hideItem(-1);
        removeDragImage();
    }

    /**
     * 移除拖动item
     */
    private void removeDragImage() {
        // The null check lets both reset() and the end of a drag call this without removing the
        // window twice.
        if (mDragImageView != null) {
            mWindowManager.removeView(mDragImageView);
            mDragImageView = null;
        }
    }

    /**
     * 设置是否可拖动
     *
     * @param isDrag boolean
     */
    private void setDragable(boolean isDrag) {
        // Also tells mDragStateListener, so a parent such as MyScrollView stops intercepting
        // touches while dragging.
        this.isDrag = isDrag;
        if (mDragStateListener != null)
            mDragStateListener.notifyDragStateChanged(isDrag);
    }

    /**
     * 设置最后一项是否可拖动
     *
     * @param enable boolean
     */
    public void setLastItemDragable(boolean enable) {
        lastItemDragable = enable;
    }

    /**
     * 设置拖动监听
     *
     * @param listener OnItemPositionChangeListener
     */
    public void setOnItemPositionChangeListener(OnItemPositionChangeListener listener) {
        positionListener = listener;
    }

    /**
     * 设置长按时间
     *
     * @param mDragResponseMS long
     */
    public void setDragResponseMS(long mDragResponseMS) {
        this.mDragResponseMS = mDragResponseMS;
    }

    /**
     * 设置拖动变化监听
     *
     * @param dragStateListener DragStateChangeListener
     */
    public void setDragStateListener(DragStateChangeListener dragStateListener) {
        this.mDragStateListener = dragStateListener;
    }

    /**
     * 设置拖动时的滚动监听
     *
     * @param mImageScrollListener OnImageScrollListener
     */
    public void setOnImageScrollListener(OnImageScrollListener mImageScrollListener) {
        this.mImageScrollListener = mImageScrollListener;
    }

    /**
     * 拖动状态变化监听
     */
    public interface DragStateChangeListener {
        void notifyDragStateChanged(boolean dragScroll);
    }

    /**
     * onScroll receives -speed, speed, or 0 on each run of mScrollRunnable.
     */
    public interface OnImageScrollListener {

        void onScroll(int space);
    }

    /**
     * 拖动变化监听
     */
    public interface OnItemPositionChangeListener {

        /**
         * pos1和pos2之间互换了位置
         *
         * @param pos1 int
         * @param pos2 int
         */
        void onChange(int pos1, int pos2);

        /**
         * Receives -1 from onStopDrag when the order changed during a drag.
         */
        void hideItem(int position);

        /**
         * Highest position taking part in dragging; touches past it are ignored, and this position
         * itself moves only when lastItemDragable is set.
         */
        int getMaxValidPosition();
    }

    /**
     * 拖动容器坐标 计算规则： 1.当拖动容器下边框的中心低于GridView时，会自动向上移动 2.当拖动容器上边框的中心高于GridView时，会自动持续向下移动
     */
    private Runnable mScrollRunnable = new Runnable() {
        @Override
        public void run() {
            // mPoint2ScreenTop changes only on moves, so a finger held still past a border keeps
            // scrolling 5 px every 50 ms; once back inside, it reports 0 and stops reposting.
            int scroll = 0;
            if (mPoint2ScreenTop < mDownScrollBorder) {
                scroll = -speed;
                mHandler.postDelayed(mScrollRunnable, 50);
            } else if (mPoint2ScreenTop > mUpScrollBorder) {
                scroll = speed;
                mHandler.postDelayed(mScrollRunnable, 50);

            } else {
                scroll = 0;
                mHandler.removeCallbacks(mScrollRunnable);
            }
            if (mImageScrollListener != null)
                mImageScrollListener.onScroll(scroll);

        }
    };
    /**
     * 处理拖动变化的Handler
     */
    private Handler mHandler = new Handler();

    /**
     * Clears the selected look and any floating image from outside the view; it does nothing when
     * no item has been pressed yet.
     */
    public void reset() {
        if (mDragItemView != null) {
            mDragItemView.findViewById(R.id.option_icon).setVisibility(View.INVISIBLE);
            mDragItemView.findViewById(R.id.img_app_new).setVisibility(newLabelVisibility);
            mDragItemView.setBackgroundResource(item_back_normal);
            lastDragPosition = -1;
            isDrag = false;
            onStopDrag();
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        int action = event.getAction();
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                try {
                    DisplayMetrics metric = new DisplayMetrics();
                    ((Activity) mContext).getWindowManager().getDefaultDisplay().getMetrics(metric);
                    screenHeight = metric.heightPixels;  //屏幕高度（像素）
                } catch (Exception e) {
                    PelvaraLog.error("DragGridView", e.toString());
                }

                mDownX = (int) event.getX();
                mDownY = (int) event.getY();
                mPoint2ScreenTop = event.getRawY();
                // If the number of valid items changed since the last down, the remembered
                // selection no longer points at the same item.
                if (itemCount != 0 && itemCount != positionListener.getMaxValidPosition()) {
                    lastDragPosition = -1;
                }
                itemCount = positionListener.getMaxValidPosition();
                mDragPosition = pointToPosition(mDownX, mDownY);
                // 不可拖动的item不响应onTouch事件
                if (mDragPosition > positionListener.getMaxValidPosition()) {
                    if (lastDragPosition >= 0) {
                        getChildAt(lastDragPosition - getFirstVisiblePosition()).findViewById(R.id.option_icon).setVisibility(View.INVISIBLE);
                        getChildAt(lastDragPosition - getFirstVisiblePosition()).findViewById(R.id.img_app_new).setVisibility(newLabelVisibility);
                        getChildAt(lastDragPosition - getFirstVisiblePosition()).setBackgroundResource(item_back_normal);
                        lastDragPosition = -1;
                    }
                    return false;
                }
                mDragItemView = getChildAt(mDragPosition - getFirstVisiblePosition());
                if (mDragItemView != null) {
                    mDragItemView.setBackgroundResource(item_back_clicked);
                    // Saves the badge state only when nothing is selected, so the saved value of
                    // the selected item is not overwritten.
                    if (lastDragPosition < 0)
                        newLabelVisibility = mDragItemView.findViewById(R.id.img_app_new).getVisibility();

                }
                // && binds tighter than ||: an empty spot, or the last valid item when it is not
                // draggable. Such touches only clear a selection (consuming the down) or pass
                // through without a long press.
                if (mDragPosition == INVALID_POSITION || mDragPosition == positionListener.getMaxValidPosition() && !lastItemDragable) {
                    if (lastDragPosition >= 0) {
                        getChildAt(lastDragPosition - getFirstVisiblePosition()).findViewById(R.id.option_icon).setVisibility(View.INVISIBLE);
                        getChildAt(lastDragPosition - getFirstVisiblePosition()).findViewById(R.id.img_app_new).setVisibility(newLabelVisibility);
                        getChildAt(lastDragPosition - getFirstVisiblePosition()).setBackgroundResource(item_back_normal);
                        return true;
                    }
                    return super.dispatchTouchEvent(event);
                }
                // 使用Handler延时mDragResponseMS毫秒执行长按事件（判断是否为长按）
                mHandler.postDelayed(mLongClickRunnable, mDragResponseMS);
                // Grip point inside the item, and the grid's screen offset as raw minus local: raw
                // y 400 at local y 250 gives 150.
                mPoint2ItemTop = mDownY - mDragItemView.getTop();
                mPoint2ItemLeft = mDownX - mDragItemView.getLeft();
                mOffset2WindowTop = (int) (event.getRawY() - mDownY);
                mOffset2WindowLeft = (int) (event.getRawX() - mDownX);
                // Example with grip 30, item height 200, status bar 60 and screen 1920: the
                // borders are 30 + 50 + 60 = 140 and 30 - 250 + 1920 = 1700. Scrolling starts when
                // the image's top nears the status bar, or its bottom comes within a quarter item
                // of the screen bottom.
                mDownScrollBorder = mPoint2ItemTop + mDragItemView.getHeight() / 4 + mStatusHeight;
                mUpScrollBorder = mPoint2ItemTop - (mDragItemView.getHeight()* 5 / 4) + screenHeight;
                PelvaraLog.verbose("wwwwwwww", "last: " + lastDragPosition + " now: " + mDragPosition +
                        " firstVisiablePostion: " + getFirstVisiblePosition());

                // A down on another item clears the old selection and is not passed to the
                // superclass; the long press posted above is still pending.
                if (lastDragPosition >= 0 && lastDragPosition != mDragPosition) {
                    getChildAt(lastDragPosition - getFirstVisiblePosition()).findViewById(R.id.option_icon).setVisibility(View.INVISIBLE);
                    getChildAt(lastDragPosition - getFirstVisiblePosition()).findViewById(R.id.img_app_new).setVisibility(newLabelVisibility);
                    getChildAt(lastDragPosition - getFirstVisiblePosition()).setBackgroundResource(item_back_normal);
                    return true;
                }

                break;
            case MotionEvent.ACTION_MOVE:
                // Tracks the current point so the long-press check and a later snapshot use where
                // the finger is now.
                mDownX = (int) event.getX();
                mDownY = (int) event.getY();
                if (!isTouchInItem(mDragItemView, mDownX, mDownY)) {
                    // 如果手指移出item，则取消长按
                    mHandler.removeCallbacks(mLongClickRunnable);
                }
                break;
            //移动事件被拦截
            case MotionEvent.ACTION_CANCEL:
                // A parent took over the gesture, so neither the long press nor auto-scroll may
                // run later.
                mHandler.removeCallbacks(mLongClickRunnable);
                mHandler.removeCallbacks(mScrollRunnable);
                break;
            case MotionEvent.ACTION_UP:
                mHandler.removeCallbacks(mLongClickRunnable);
                mHandler.removeCallbacks(mScrollRunnable);
                // An up on an item other than the selected one sets lastDragPosition to -2, which
                // fails every >= 0 check like -1, and consumes the event.
                if (lastDragPosition >= 0 && lastDragPosition != mDragPosition) {
                    lastDragPosition = -2;
                    if (mDragItemView != null)
                        mDragItemView.setBackgroundResource(item_back_normal);
                    return true;
                }
                break;
        }
        return super.dispatchTouchEvent(event);
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
    {
            // Like GridView's auto-fit: fit as many columns as the width holds, then drop one at a
            // time while the spacing overflows, never below 1. For 1000 px, width 240 and spacing
            // 20: 4 fit, but 4*240 + 3*20 = 1020 > 1000, so 3 columns. A column width of 0 falls
            // back to 4; the count is fixed after the first result.
            if(mNumColumns == -1)
            {
                int width = getColumnWidth();
                int horizontalSpace = getHorizontalSpacing();
                int numColumns;
                if(width>0)
                {
                    int availableSpace = Math.max(MeasureSpec.getSize(widthMeasureSpec) - getPaddingLeft() - getPaddingRight(), 0);
                    numColumns = availableSpace / width;
                    if(numColumns > 0)
                    for(int columnsFit = numColumns; columnsFit != 1 && columnsFit * width + ( columnsFit - 1 ) * horizontalSpace > availableSpace;columnsFit--)
                        numColumns = columnsFit - 1;
                    else
                        numColumns = 1;
                } else
                {
                    numColumns = 4;
                }
            mNumColumns = numColumns;
            }
            // Measuring with a very large AT_MOST height makes the grid as tall as all its rows,
            // so an enclosing ScrollView does the scrolling.
            super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(0x1fffffff, MeasureSpec.AT_MOST));
        }
    @Override
    public boolean onTouchEvent(MotionEvent event) {

        // While dragging, every event is consumed here, so the grid itself never scrolls or
        // clicks.
        if (isDrag && mDragImageView != null) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    break;
                case MotionEvent.ACTION_MOVE:
                    moveX = (int) event.getX();
                    moveY = (int) event.getY();
                    // 拖动item
                    mPoint2ScreenTop = event.getRawY();
                    // dispatchTouchEvent already set mDownX and mDownY to this event's local
                    // point, so these differences are the grid's current screen offset, which
                    // shifts as the parent scrolls.
                    mOffset2WindowTop = (int) (event.getRawY() - mDownY);
                    mOffset2WindowLeft = (int) (event.getRawX() - mDownX);
                    onDragItem(moveX, moveY);

                    break;
                case MotionEvent.ACTION_UP:
                    setDragable(false);
                    onStopDrag();
                    break;
                case MotionEvent.ACTION_CANCEL:
                    onStopDrag();
                    setDragable(false);
                    break;
            }
            return true; // 拖动时禁止滚动
        } else {
            int action = event.getAction();
            if (action == MotionEvent.ACTION_UP) {
                // An up on the still-selected item with its option icon shown deselects it and
                // consumes the event.
                if (lastDragPosition >= 0 && mDragPosition == lastDragPosition) {
                    if (getChildAt(lastDragPosition - getFirstVisiblePosition()).findViewById(R.id.option_icon).getVisibility() == VISIBLE) {
                        getChildAt(lastDragPosition - getFirstVisiblePosition()).findViewById(R.id.option_icon).setVisibility(View.INVISIBLE);
                        getChildAt(lastDragPosition - getFirstVisiblePosition()).findViewById(R.id.img_app_new).setVisibility(newLabelVisibility);
                        getChildAt(lastDragPosition - getFirstVisiblePosition()).setBackgroundResource(item_back_normal);
                        return true;
                    }
                }
            }
            // Ends the pressed highlight for gestures that did not turn into a drag.
            if (action == MotionEvent.ACTION_CANCEL || action == MotionEvent.ACTION_UP) {
                if (mDragItemView != null) {
                    mDragItemView.setBackgroundResource(item_back_normal);
                }
            }
            return super.onTouchEvent(event);
        }
    }
}
