/*
 * Pages a calendar horizontally. One layer is current, with at most one neighbor on each side, and
 * the layers are dragged by touch and then animated into place. Touch events first decide between
 * a tap and a swipe. A horizontal drag moves the current layer, then repositions or creates the
 * neighbors and promotes whichever layer covers the horizontal center. On release, a fling or a
 * settle starts a Scroller, and a main-looper Handler feeds its increments back through the same
 * scroll path until the current layer's left edge matches the page's left edge.
 */
package com.pelvara.app.oa.workreport.widget.calendar.manager;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.animation.DecelerateInterpolator;
import android.widget.Scroller;

import com.pelvara.app.oa.workreport.widget.calendar.CalendarReportView;
import com.pelvara.design.widget.calendar.common.CalendarInfo;
import com.pelvara.design.widget.calendar.impl.OnLayerCreateListener;
import com.pelvara.design.widget.calendar.impl.OnPageChangeListener;
import com.pelvara.design.widget.calendar.layer.CalendarLayer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Subclasses define the paging: they supply the info of the page before and after a given one, and
 * build a layer for an info. onTap is the hook for taps.
 */
public abstract class BaseLayerWRManager {

    /**
     * 日历水平方向
     */
    private static final int ORIENTATION_HORIZONTAL = 1;

    /**
     * 日历竖直方向
     */
    private static final int ORIENTATION_VERTICAL = 2;

    /**
     * 日历滑动的方向：x轴方向OR y轴方向滑动
     */
    private int orientation = ORIENTATION_HORIZONTAL;

    /**
     * 触摸点
     */
    private int touchX, touchY;

    /**
     * 日历盘中心
     */
    private int centerX, centerY;

    /**
     * 是否触摸
     */
    private boolean touching;

    //是否仍可视为点击（尚未移动超过阈值）
    private boolean tapCandidate = true;

    /**
     * Animates only the x axis, starting from 0 by a signed distance. The handler reads its
     * positions, so every startScroll is followed by resetting flingLastX and flingLastY to 0.
     */
    private Scroller scroller;
    private VelocityTracker velocityTracker;
    private int minFlingVelocity; // The threshold of initial fling gesture velocity
    private int maxFlingVelocity; // The maximum of initial fling gesture velocity
    /**
     * Last scroller position already applied, so each step sends only the increment since the
     * previous one; for example, positions 40 then 95 give a step of 55.
     */
    private int flingLastY;
    private int flingLastX;
    private boolean canScroll = true;

    /**
     * 当前层
     */
    private CalendarLayer currentLayer;

    /**
     * 前一层
     */
    private CalendarLayer prevLayer;

    /**
     * 后面一层
     */
    private CalendarLayer nextLayer;

    /**
     * 当前层的信息
     */
    private CalendarInfo currentInfo;

    /**
     * 缓存已创建的日历层
     */
    private HashMap<String, CalendarLayer> layers;
    /**
     * Receive onPageScrolled on every drag or animation step, onPageSelectedChange when a
     * horizontal swap changes the current layer, and onPageScrollEnd when a settle finds the page
     * aligned.
     */
    private List<com.pelvara.design.widget.calendar.impl.OnPageChangeListener> pageListeners;
    private List<com.pelvara.design.widget.calendar.impl.OnLayerCreateListener> layerCreateListeners;

    private Rect pageBounds;
    private boolean enabled = true; //日历是否启用（绘制与触摸）
    private boolean scrolling = false;
    /**
     * Set on ACTION_DOWN when the current layer's left edge differs from pageBounds.left. While it
     * is set, later touches inside the page only restart the settle, and it is cleared when an
     * animation ends aligned.
     */
    private boolean offsetPending = false;
    /**
     * Decided once per gesture, from the first movement past the tap threshold. Only horizontal
     * swipes move the layers, and the flag is reset when an animation finishes.
     */
    private boolean horizontalSwipe = false;

    private CalendarReportView reportView;

    /**
     * The given layer becomes the current one and the first cache entry under its info string. The
     * velocity tracker is obtained once here and reused for every gesture.
     */
    public BaseLayerWRManager(CalendarReportView view, Rect bounds, CalendarLayer layer) {
        reportView = view;

        currentLayer = layer;

        //日历的范围
        pageBounds = new Rect(bounds);

        // Half the page width and height; for example, a 1080-wide page gives centerX 540. A layer
        // whose border straddles this line counts as the current page.
        centerX = pageBounds.width() / 2;
        centerY = pageBounds.height() / 2;

        layers = new HashMap<String, CalendarLayer>();
        pageListeners = new ArrayList<OnPageChangeListener>();
        layerCreateListeners = new ArrayList<OnLayerCreateListener>();

        //当前日历的信息
        currentInfo = layer.getModeInfo();

        //保存这个日历
        layers.put(currentInfo.getString(), currentLayer);

        Context context = reportView.getContext();

        scroller = new Scroller(context, new DecelerateInterpolator());

        // Bound to the main looper, so each animation step runs on the UI thread, where the layers
        // are scrolled and the view is invalidated.
        mHandler = new InnerHandler(reportView.getContext().getMainLooper());

        ViewConfiguration configuration = ViewConfiguration.get(context);
        minFlingVelocity = configuration.getScaledMinimumFlingVelocity();
        maxFlingVelocity = configuration.getScaledMaximumFlingVelocity();
        velocityTracker = VelocityTracker.obtain();
    }

    public void draw(Canvas canvas) {
        if (isEnabled()) {
            currentLayer.onDraw(canvas); //绘本界面的日历
            if (prevLayer != null) {
                prevLayer.onDraw(canvas);
            }

            if (nextLayer != null) {
                nextLayer.onDraw(canvas);
            }
        }
    }

    /**
     * Called on ACTION_UP when the gesture never moved past the tap threshold, with the last
     * recorded touch point. The base class does nothing with it.
     */
    public void onTap(int x, int y) {
    }

    /**
     * Returns true when the event falls inside pageBounds and is processed. Events outside return
     * false and, if a touch was active, start a settle so a half-dragged page does not stay
     * offset.
     */
    public boolean onTouchEvent(MotionEvent event) {
        boolean result = false;

        if (isEnabled()) {
            if (!pageBounds.contains((int) event.getX(), (int) event.getY())) {
                tapCandidate = true;
                if (touching) {
                    settleToPage();
                    touching = false;
                }
            } else {
                // Once a touch-down has found the page misaligned, later events inside the page
                // only restart the settle and return false.
                if (offsetPending) {
                    settleToPage();
                    return result;
                }

                velocityTracker.addMovement(event);

                //滑动事件的类型
                switch (event.getAction() & MotionEvent.ACTION_MASK) {
                    case MotionEvent.ACTION_DOWN:
                    case MotionEvent.ACTION_POINTER_DOWN:
                        // Stops a running animation. Its next pending handler step then sees the
                        // scroller finished and, if the page is still misaligned, starts a new
                        // settle.
                        scroller.forceFinished(true);

                        if (this.currentLayer.getBorderRect().left != pageBounds.left) {
                            offsetPending = true;
                        }

                        touchX = (int) event.getX(0);
                        touchY = (int) event.getY(0);
                        touching = true;
                        break;
                    case MotionEvent.ACTION_MOVE:
                         /*不断地计算移动的距离,该距离只是X轴或y轴方向上*/
                        int dx = (int) (event.getX(0) - touchX);
                        int dy = (int) (event.getY(0) - touchY);
                        touchX = (int) event.getX(0);
                        touchY = (int) event.getY(0);

                        // The threshold applies to the squared distance since the previous move
                        // event, so a single step longer than 8 px ends tap status; for example,
                        // dx 6 and dy 6 give 72 > 64.
                        if (tapCandidate && (dx * dx + dy * dy) > 64) {
                            tapCandidate = false;

                             /*移动超过阈值后，根据位移方向判断是否为水平滑动*/
                            if (Math.abs(dx) > Math.abs(dy)) {
                                horizontalSwipe = true;
                            } else if (Math.abs(dx) < Math.abs(dy)) {
                                horizontalSwipe = false;
                            }
                            // The move that crosses the threshold only picks the direction and is
                            // not applied, so the page does not jump. When |dx| equals |dy|, the
                            // previous direction is kept.
                            dx = 0;
                            dy = 0;
                        }

                        if (!tapCandidate && horizontalSwipe && canScroll) {
                            scrollContent(dx, dy);
                        }
                        break;
                    case MotionEvent.ACTION_POINTER_UP:
                        // touchX and touchY are re-based to the pointer that becomes index 0.
                        int removedIndex = (event.getAction() & MotionEvent.ACTION_POINTER_INDEX_MASK) >>> MotionEvent.ACTION_POINTER_INDEX_SHIFT;
                        int pointerCount = event.getPointerCount();
                        if (pointerCount >= 2) {
                            int remainingIndex = removedIndex == 0 ? 1 : 0;
                            touchX = (int) event.getX(remainingIndex);
                            touchY = (int) event.getY(remainingIndex);
                        }
                        break;
                    case MotionEvent.ACTION_CANCEL:
                        touching = false;
                        tapCandidate = true;
                        settleToPage();
                        break;
                    case MotionEvent.ACTION_UP:
                        touching = false;
                        // A tap redraws after the subclass has handled it. A horizontal swipe
                        // tries a fling first and settles back when the velocity or distance is
                        // too small.
                        if (tapCandidate) {
                            onTap(touchX, touchY);
                            reportView.invalidate();
                            tapCandidate = true;
                        } else {
                            tapCandidate = true;
                            if (canScroll && horizontalSwipe) {
                                if (!flingToPage()) {
                                    settleToPage();
                                }
                            }
                        }
                        break;
                }
                result = true;
            }
        }
        return result;
    }

    //本日历移动指定的距离
    private void scrollContent(int dx, int dy) {
        // A zero step, such as the first move past the tap threshold, changes nothing and notifies
        // no listener.
        if (dx == 0 && dy == 0) {
            return;
        }

        // Only the axis matching orientation moves. The listeners below are still told of the step
        // even when only the other axis's delta was nonzero.
        if (orientation == ORIENTATION_HORIZONTAL && dx != 0) {
            //本层日历滑动指定的距离
            currentLayer.scrollBy(dx, 0);
            scrolling = true;

            // Neighbors are positioned after the move so they stay flush with the current layer,
            // and a swap can happen within the same step.
            loadHorizontalNeighbors();
            reportView.invalidate();

        } else if (orientation == ORIENTATION_VERTICAL && dy != 0) {
            currentLayer.scrollBy(0, dy);
            scrolling = true;

            loadVerticalNeighbors();
            reportView.invalidate();
        }

        //通知所有的监听器
        for (int i = 0; i < pageListeners.size(); i++) {
            pageListeners.get(i).onPageScrolled(currentLayer.getModeInfo());
        }
    }

    //控制上一层、后一层日历的位置
    private void loadHorizontalNeighbors() {
        // Neighbors are derived from currentInfo's key. If that layer is not cached, the method
        // returns and prevLayer and nextLayer keep their old values.
        CalendarLayer centerLayerReference = layers.get(currentInfo.getString());
        if (centerLayerReference == null) {
            return;
        }

        CalendarLayer neighborLayer = null;
        CalendarInfo neighborInfo = null;

        //本层的日历边界
        Rect centerBorder = centerLayerReference.getBorderRect();

        //判断是否需要新建上一个日历层
        if (centerBorder.left > pageBounds.left) { //本层在第一个位置之后，所以至少有一层日历在前面
            //上一层日历的信息
            neighborInfo = previousInfo(currentInfo);
            neighborLayer = layers.get(neighborInfo.getString()); //找出是否已经有该日历

            //没有该层，需要新建一层
            if (neighborLayer == null) {

                //生成该日历的范围
                Rect bounds = new Rect();
                // New bounds sit flush to the left at the same width and span the page's full
                // height; for example, page 0–1080 with current left at 200 gives -880 to 200.
                bounds.left = centerBorder.left - centerBorder.width();
                bounds.top = pageBounds.top;
                bounds.right = bounds.left + centerBorder.width();
                bounds.bottom = pageBounds.bottom;

                //保存该日历的位置信息
                CalendarInfo info = new CalendarInfo(bounds, pageBounds, neighborInfo.getYear(), neighborInfo.getMonth(), neighborInfo.getDay(), neighborInfo.getMode());

                //根据位置信息，创建日历
                neighborLayer = createLayer(info);

                //保存该日历
                layers.put(info.getString(), neighborLayer);

                //新建一个日历层后，都需要通知各个监听器
                for (int i = 0; i < layerCreateListeners.size(); i++) {
                    layerCreateListeners.get(i).onAfterLayerCreate(info);
                }

            } else { //如果以前已经保存有该层日历,调整该层日历的位置信息
                Rect borderRect = neighborLayer.getBorderRect();
                // Moves the cached layer so its right edge meets the current layer's left edge and
                // its top matches the page, wherever a previous drag left it.
                neighborLayer.scrollBy(centerBorder.left - borderRect.right, pageBounds.top - borderRect.top);
            }

            //保存上一层日历，方便操作
            prevLayer = neighborLayer;
        } else { //本层（当前层日历）前面没有需要显示的日历
            prevLayer = null;
        }

        //判断后一层日历是否需要创建
        if (centerBorder.right < pageBounds.right) {
            neighborInfo = nextInfo(currentInfo);
            neighborLayer = layers.get(neighborInfo.getString());

            //如果该层是不存在，需要创建
            if (neighborLayer == null) {
                Rect bounds = new Rect();
                // Mirror of the previous-page case: the new bounds start at the current layer's
                // right edge. For example, current right at 700 gives 700 to 1780 for a 1080-wide
                // layer.
                bounds.left = centerBorder.right;
                bounds.top = pageBounds.top;
                bounds.right = centerBorder.right + centerBorder.width();
                bounds.bottom = pageBounds.bottom;

                CalendarInfo info = new CalendarInfo(bounds, pageBounds, neighborInfo.getYear(), neighborInfo.getMonth(), neighborInfo.getDay(), neighborInfo.getMode());

                neighborLayer = createLayer(info);

                /*保存该层，并且通知相关的监听器*/
                layers.put(info.getString(), neighborLayer);
                for (int i = 0; i < layerCreateListeners.size(); i++) {
                    layerCreateListeners.get(i).onAfterLayerCreate(info);
                }
            } else { //该层是已经存在，调整该层日历的位置信息
                Rect borderRect = neighborLayer.getBorderRect();
                neighborLayer.scrollBy(centerBorder.right - borderRect.left, pageBounds.top - borderRect.top);
            }

            nextLayer = neighborLayer;
        } else {
            nextLayer = null;
        }

        switchLayerAtCenterX();
    }

    //将跨过水平中心线的日历层设为本层（当前层日历）
    private void switchLayerAtCenterX() {
        // The current page is the layer whose border strictly contains centerX. An edge lying
        // exactly on centerX does not count, so no swap happens at that point.
        Rect borderRect = currentLayer.getBorderRect();

        //如果本层有在中点，不需要移动
        if (borderRect.left < centerX && borderRect.right > centerX) {
            return;
        }

        //上一层日历的边界
        if (prevLayer != null) {
            Rect prevBorder = prevLayer.getBorderRect();

            //如果上一层日历在中间
            if (prevBorder.left < centerX && prevBorder.right > centerX) {
                // Example with centerX 540: current at 560–1640 no longer contains it, but
                // previous at -520–560 does. The previous layer becomes current, the old current
                // becomes next, and the old next stays only in the cache.
                nextLayer = currentLayer;
                currentLayer = prevLayer;
                currentInfo = currentLayer.getModeInfo();

                for (int i = 0; i < pageListeners.size(); i++) {
                    pageListeners.get(i).onPageSelectedChange(currentLayer.getModeInfo());
                }
                return;
            }
        }

        //下一层日历的边框
        if (nextLayer != null) {
            Rect nextBorder = nextLayer.getBorderRect();

            //如果下一层日历在中间
            if (nextBorder.left < centerX && nextBorder.right > centerX) {
                // Mirror case for a leftward drag. Here prevLayer takes the old current, and the
                // next scroll step recomputes both neighbors.
                prevLayer = currentLayer;
                currentLayer = nextLayer;
                currentInfo = currentLayer.getModeInfo();

                for (int i = 0; i < pageListeners.size(); i++) {
                    pageListeners.get(i).onPageSelectedChange(currentLayer.getModeInfo());
                }
            }
        }
    }

    /**
     * Vertical counterpart of loadHorizontalNeighbors: neighbors are stacked above and below the
     * current layer, and the swap is judged against centerY.
     */
    private void loadVerticalNeighbors() {
        CalendarLayer centerLayerReference = layers.get(currentInfo.getString());
        if (centerLayerReference == null) {
            return;
        }

        CalendarLayer neighborLayer = null;
        CalendarInfo neighborInfo = null;

        Rect centerBorder = centerLayerReference.getBorderRect();
        if (centerBorder.top > pageBounds.top) {
            neighborInfo = previousInfo(currentInfo);
            neighborLayer = layers.get(neighborInfo.getString());

            if (neighborLayer == null) {
                Rect bounds = new Rect();
                bounds.left = centerBorder.left;
                bounds.top = centerBorder.top - centerBorder.height();
                bounds.right = centerBorder.right;
                bounds.bottom = bounds.top + centerBorder.height();

                CalendarInfo info = new CalendarInfo(bounds, neighborInfo.getYear(), neighborInfo.getMonth(), neighborInfo.getDay(), neighborInfo.getMode());

                neighborLayer = createLayer(info);

                layers.put(info.getString(), neighborLayer);
                for (int i = 0; i < layerCreateListeners.size(); i++) {
                    layerCreateListeners.get(i).onAfterLayerCreate(info);
                }
            } else {
                Rect borderRect = neighborLayer.getBorderRect();
                // Only the vertical offset is corrected here, so the cached layer's horizontal
                // position is left as it is.
                neighborLayer.scrollBy(0, centerBorder.top - borderRect.bottom);
            }

            prevLayer = neighborLayer;
        } else {
            prevLayer = null;
        }

        if (centerBorder.bottom < pageBounds.bottom) {
            neighborInfo = nextInfo(currentInfo);
            neighborLayer = layers.get(neighborInfo.getString());

            if (neighborLayer == null) {
                Rect bounds = new Rect();
                bounds.left = centerBorder.left;
                bounds.top = centerBorder.bottom;
                bounds.right = centerBorder.right;
                bounds.bottom = bounds.top + centerBorder.height();

                CalendarInfo info = new CalendarInfo(bounds, pageBounds, neighborInfo.getYear(), neighborInfo.getMonth(), neighborInfo.getDay(), neighborInfo.getMode());

                neighborLayer = createLayer(info);
                layers.put(info.getString(), neighborLayer);

                for (int i = 0; i < layerCreateListeners.size(); i++) {
                    layerCreateListeners.get(i).onAfterLayerCreate(info);
                }
            } else {
                Rect borderRect = neighborLayer.getBorderRect();
                neighborLayer.scrollBy(0, centerBorder.bottom - borderRect.top);
            }

            nextLayer = neighborLayer;
        } else {
            nextLayer = null;
        }

        switchLayerAtCenterY();
    }

    /**
     * Swaps the current layer by centerY, using the same strict containment rule as the horizontal
     * version, but without notifying page listeners.
     */
    private void switchLayerAtCenterY() {
        Rect centerBorder = currentLayer.getBorderRect();
        if (centerBorder.top < centerY && centerBorder.bottom > centerY) {
            return;
        }

        if (prevLayer != null) {
            Rect prevBorder = prevLayer.getBorderRect();
            if (prevBorder.top < centerY && prevBorder.bottom > centerY) {
                nextLayer = currentLayer;
                currentLayer = prevLayer;
                currentInfo = currentLayer.getModeInfo();

                return;
            }
        }

        if (nextLayer != null) {
            Rect nextBorder = nextLayer.getBorderRect();
            if (nextBorder.top < centerY && nextBorder.bottom > centerY) {
                prevLayer = currentLayer;
                currentLayer = nextLayer;
                currentInfo = currentLayer.getModeInfo();
            }
        }
    }

    /**
     * Settle animation length in milliseconds; flingToPage uses the same value as a literal.
     */
    private final int TIME_SCROLL = 250;

    /**
     * Animates the current layer back to pageBounds.left, or reports scroll end to the listeners
     * when it is already there.
     */
    private void settleToPage() {
        Rect currentBorder = currentLayer.getBorderRect();
        // Positive when the layer sits left of the page; for example, left at -300 gives 300, and
        // the layer slides right by 300.
        int distance = pageBounds.left - currentBorder.left;

        if (distance == 0) {

            for (int i = 0; i < pageListeners.size(); i++) {
                pageListeners.get(i).onPageScrollEnd(currentLayer.getModeInfo());
            }

        } else {
            scrolling = true;

            // The scroller starts at 0, so its positions equal the distance travelled. The
            // flingLast values are reset to match, and the first step is sent at once with what
            // equal to SCROLL.
            scroller.startScroll(0, 0, distance, 0, TIME_SCROLL);
            flingLastY = 0;
            flingLastX = 0;
            scroller.computeScrollOffset();

            Message msg = Message.obtain();
            msg.what = 1;
            msg.arg1 = scroller.getCurrX() - flingLastX;
            msg.arg2 = scroller.getCurrY() - flingLastY;
            mHandler.sendMessage(msg);

            flingLastY = scroller.getCurrY();
            flingLastX = scroller.getCurrX();
        }
    }

    private static final int SCROLL = 1;
    private InnerHandler mHandler;

    /**
     * 释放速度后快速移动到下一个日历
     */
    private boolean flingToPage() {
        // Starts an animation to the neighboring page and returns true when the horizontal release
        // velocity exceeds the minimum. Otherwise it returns false and the caller settles.
        boolean result = false;
        // Velocity is in pixels per second, clamped to maxFlingVelocity, so the upper check below
        // always passes.
        velocityTracker.computeCurrentVelocity(1000, maxFlingVelocity); //计算移动的速度：x轴和y轴
        float xVelocity = velocityTracker.getXVelocity(); //x轴上的速度

        if (Math.abs(xVelocity) > minFlingVelocity && Math.abs(xVelocity) <= maxFlingVelocity) {
            int distance = 0;
            Rect currentBorder = currentLayer.getBorderRect();

            // A rightward fling shows the previous page when one is exposed. For example, page
            // 0–1080 with current left at 300 moves 780, pushing current to 1080 and the previous
            // layer to 0; with no gap on the left, the layer snaps back instead.
            if (xVelocity > 0) {
                if (currentBorder.left > pageBounds.left) {
                    distance = pageBounds.right - currentBorder.left;
                } else {
                    distance = pageBounds.left - currentBorder.left;
                }
            } else {
                if (currentBorder.right < pageBounds.right) {
                    // A leftward fling moves the current layer's right edge to the page's left.
                    // For example, right at 700 gives -700, which brings the flush next layer to
                    // 0.
                    distance = pageBounds.left - currentBorder.right;
                } else {
                    distance = pageBounds.left - currentBorder.left;
                }
            }

            if (distance == 0) {
                return result;
            }

            scrolling = true;
            scroller.startScroll(0, 0, distance, 0, 250);
            result = true;
        }

        velocityTracker.clear();

        if (result) {
            flingLastY = 0;
            flingLastX = 0;
            scroller.computeScrollOffset();

            Message msg = Message.obtain();
            msg.what = SCROLL;
            msg.arg1 = scroller.getCurrX() - flingLastX;
            msg.arg2 = scroller.getCurrY() - flingLastY;
            mHandler.sendMessage(msg);

            flingLastY = scroller.getCurrY();
            flingLastX = scroller.getCurrX();
        }

        return result;
    }

    //获得上一层的日历信息
    public abstract CalendarInfo previousInfo(CalendarInfo info);

    //获得下一层的日历信息
    public abstract CalendarInfo nextInfo(CalendarInfo info);

    //根据位置信息，创建日历视图
    public abstract CalendarLayer createLayer(CalendarInfo info);

    public void addPageChangeListener(OnPageChangeListener listener) {
        if (!pageListeners.contains(listener)) {
            pageListeners.add(listener);
        }
    }

    /**
     * Jumps straight to the page for info: reuses or creates its layer, moves it to info's rect,
     * makes it current and rebuilds the horizontal neighbors.
     */
    public void setCurrentInfo(CalendarInfo info) {
        CalendarLayer layer = layers.get(info.getString());

        if (layer == null) {
            layer = createLayer(info);

            layers.put(info.getString(), layer);
            for (int i = 0; i < layerCreateListeners.size(); i++) {
                layerCreateListeners.get(i).onAfterLayerCreate(info);
            }
        }
        currentLayer = layer;

        //将该层移动到指定的位置
        int dx = info.getRect().left - currentLayer.getBorderRect().left;
        int dy = info.getRect().top - currentLayer.getBorderRect().top;
        // Offsets from the layer's present border to info's rect, so a cached layer left off
        // screen by earlier drags is placed correctly.
        currentLayer.scrollBy(dx, dy);
        currentInfo = info;

        loadHorizontalNeighbors();
        reportView.invalidate();
    }

    public View getReportView() {
        return reportView;
    }

    public Rect getPageBounds() {
        return pageBounds;
    }

    public CalendarLayer getCurrentLayer() {
        return currentLayer;
    }

    /**
     * Re-enabling repositions the neighbors around the current layer before the redraw. Disabling
     * only stops drawing and touch handling.
     */
    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
        if (enabled) {
            loadHorizontalNeighbors();
        }
        reportView.invalidate();
    }

    public boolean isEnabled() {
        return enabled;
    }

    /**
     * Empties the layer cache and both listener lists, including the subclass managers' own
     * page-listener registration. The current layer reference stays.
     */
    public void clearLayers() {
        layers.clear();
        pageListeners.clear();
        layerCreateListeners.clear();
    }

    /**
     * Runs each animation step. It applies the increment through scrollContent, so the neighbors
     * and the current-page swap update exactly as during a drag, then queues the next step until
     * the scroller finishes.
     */
    private class InnerHandler extends Handler {
        public InnerHandler(Looper loop) {
            super(loop);
        }

        @Override
        public void handleMessage(Message msg) {
            if (msg.what == SCROLL) {

                scrollContent(msg.arg1, msg.arg2);
                if (scroller.computeScrollOffset()) {
                    Message scrollMsg = Message.obtain();
                    scrollMsg.what = SCROLL;
                    scrollMsg.arg1 = scroller.getCurrX() - flingLastX;
                    scrollMsg.arg2 = scroller.getCurrY() - flingLastY;
                    mHandler.sendMessage(scrollMsg);

                    flingLastY = scroller.getCurrY();
                    flingLastX = scroller.getCurrX();
                } else {
                    // On finish the gesture state is reset. An aligned page ends the scroll;
                    // otherwise, for example after a touch-down stopped the scroller early, a new
                    // settle starts from the layer that is now current.
                    flingLastY = 0;
                    flingLastX = 0;
                    mHandler.removeMessages(SCROLL);
                    scrolling = false;
                    horizontalSwipe = false;

                    Rect currentBorder = currentLayer.getBorderRect();
                    if (currentBorder.left == pageBounds.left) {
                        offsetPending = false;
                        for (int i = 0; i < pageListeners.size(); i++) {
                            pageListeners.get(i).onPageScrollEnd(currentLayer.getModeInfo());
                        }
                    } else {
                        tapCandidate = true;
                        settleToPage();
                    }
                }
            }
        }
    }
}
