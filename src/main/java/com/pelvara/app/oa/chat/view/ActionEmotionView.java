/*
 * Shows one page of action emotions as a four-column grid and tells taps from long presses by
 * timing the touch. A tap shorter than the 500 ms threshold reports the touched index to the
 * listener. Holding past the threshold and then moving opens a popup above the touched cell, where
 * a drawee plays that entry's animated image; further moves switch the preview to the cell under
 * the finger. While the popup is up, MyViewPager.shouldInterruptTouch is false, and the dismiss
 * listener sets it back to true when the finger lifts.
 */
package com.pelvara.app.oa.chat.view;

import android.content.Context;
import android.net.Uri;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.PopupWindow;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.backends.pipeline.PipelineDraweeControllerBuilder;
import com.facebook.drawee.controller.AbstractDraweeController;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import com.pelvara.app.oa.R;
import com.pelvara.design.emoticon.ActionEmotion;
import com.pelvara.design.view.pagerview.MyViewPager;
import com.pelvara.lib.sdk.utils.Utils;

import java.util.List;

/**
 * 用于显示动作表情的GridView
 */
public class ActionEmotionView extends GridView {

    public interface OnItemClickListener {
        void onItemClick(ActionEmotionView actionEmotionView, int index);
    }

    List<ActionEmotion> actionEmotionList;   //形象表情数据
    ActionEmotionAdapter adapter;
    OnItemClickListener onItemClickListener;
    View view;
    SimpleDraweeView draweeView;   //动图显示
    PopupWindow popupWindow;
    View childView;  //当前点击的子View

    /**
     * Threshold in milliseconds separating a tap from a long press, compared against the gap
     * between the down time and the latest move or up time.
     */
    long millisecond = 500;  //长按时间
    long downTime = 0;       //手指按下的时间
    long upTime = 0;         //手指离开的时间
    /**
     * Index of the cell the preview currently shows, so a move within the same cell does not
     * reload the image or move the popup; -1 before any preview.
     */
    int currentIndex = -1;   //当前子View在GridView中的下标

    public ActionEmotionView(Context context, List<ActionEmotion> actionEmotionList) {
        super(context);
        this.actionEmotionList = actionEmotionList;
        init(context);
    }

    public ActionEmotionView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public ActionEmotionView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        this.setGravity(Gravity.CENTER);
        this.setNumColumns(4);
        this.setCacheColorHint(getResources().getColor(R.color.black_0_percent));
        adapter = new ActionEmotionAdapter(getContext(), actionEmotionList);
        this.setAdapter(adapter);

        view = LayoutInflater.from(context).inflate(R.layout.action_emotion_preview, this, false);
        draweeView = view.findViewById(R.id.actionEmotionPreview);
        popupWindow = new PopupWindow(view, Utils.dp2px(150), Utils.dp2px(158), false);
        // A non-touchable popup does not take the finger's events, so moves keep arriving here and
        // can switch the preview.
        popupWindow.setTouchable(false);
        popupWindow.setOutsideTouchable(true);
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                MyViewPager.shouldInterruptTouch = true;
            }
        });
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN: {
                downTime = System.currentTimeMillis();
                break;
            }
            case MotionEvent.ACTION_MOVE: {
                // A long press is detected here on movement rather than by a timer, so a finger
                // held perfectly still never opens the preview.
                int index = getChildIndex(ev.getX(), ev.getY());
                childView = this.getChildAt(index);
                if (childView == null)
                    return false;
                upTime = System.currentTimeMillis();

                if (popupWindow.isShowing()) {
                    if (currentIndex != index) {
                        getGifBitmap(index);
                        int[] location = new int[2];
                        childView.getLocationOnScreen(location);
                        // Passing -1 for width and height keeps the popup's size and only moves
                        // it. The offset raises it by 158 dp, its own height, so its bottom edge
                        // meets the cell's top, and shifts it left by half of 75 dp.
                        popupWindow.update(location[0] - dipToPixels(75) / 2, location[1] - dipToPixels(158), -1, -1);
                        currentIndex = index;
                    }
                    // While previewing, the move skips super.onTouchEvent, so the grid does not
                    // treat the drag as its own scroll or press.
                    return false;
                }
                if (upTime - downTime > millisecond) {
                    getGifBitmap(index);
                    int[] location = new int[2];
                    childView.getLocationOnScreen(location);
                    popupWindow.showAtLocation(childView, Gravity.NO_GRAVITY, location[0] - dipToPixels(75) / 2, location[1] - dipToPixels(158));
                    MyViewPager.shouldInterruptTouch = false;
                    currentIndex = index;
                }
                break;
            }
            case MotionEvent.ACTION_UP: {
                upTime = System.currentTimeMillis();

                long characterTime = upTime - downTime;
                //抬起手指距离按下时间小于设定的长按，则为点击事件，进行插入图片操作
                if (characterTime < millisecond) {
                    int index = getChildIndex(ev.getX(), ev.getY());
                    // The index is bounds-checked against the adapter count because the grid
                    // arithmetic can point past the last item on a partly filled page.
                    if (onItemClickListener != null && index >= 0 && index < getCount()) {
                        onItemClickListener.onItemClick(this, index);
                    }
                }

                if (popupWindow.isShowing())
                    popupWindow.dismiss();

                break;
            }

        }
        return super.onTouchEvent(ev);
    }

    //获取手指点击的子View所在的下标
    private int getChildIndex(float x, float y) {
        // Maps a touch to a cell by assuming four equal columns across the width and two equal
        // rows down the height. For a 400 by 200 px grid, x = 250 and y = 150 give column 2 and
        // row 1, so the index is 2 + 1 * 4 = 6.
        return (int) (x * 4 / getWidth()) + (int) (y * 2 / getHeight()) * 4;
    }

    private void getGifBitmap(int index) {
        // The entry's URI string is parsed and loaded progressively, and the controller autoplays
        // animations, so an animated image starts as soon as it decodes.
        ImageRequestBuilder builder = ImageRequestBuilder.newBuilderWithSource(Uri.parse(actionEmotionList.get(index).getUri()));
        builder.setProgressiveRenderingEnabled(true);
        ImageRequest imageRequest = builder.build();
        PipelineDraweeControllerBuilder controllerBuilder = (PipelineDraweeControllerBuilder) ((PipelineDraweeControllerBuilder) Fresco.newDraweeControllerBuilder().setAutoPlayAnimations(true)).setImageRequest(imageRequest);
        AbstractDraweeController draweeController = controllerBuilder.build();
        draweeView.setController(draweeController);
    }

    private int dipToPixels(int dip) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dip, getResources().getDisplayMetrics());
    }

    public void setOnItemClickListener(OnItemClickListener l) {
        onItemClickListener = l;
    }
}
