/*
 * Holds a copy of the given stages and splits the view height evenly among them. Each stage is
 * drawn as a trapezoid with its label centred. The top edge of stage i is as wide as the bottom
 * edge of stage i-1, so the shapes join into one funnel. Taps and highLightTouch take the same
 * path: they set selectedIndex, redraw and notify the listener. With nothing selected, every stage
 * is drawn opaque.
 */
package com.pelvara.app.oa.crm.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.pelvara.app.oa.crm.model.FunnelModel;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Funnel of stages drawn top to bottom, each a trapezoid narrower than the one above, coloured by
 * mStatusColors in turn. A tap highlights a stage and reports its index.
 */
public class FunnelView extends View {

    public interface OnSelectListener {
        void onSelect(int position);
    }

    /**
     * Public and mutable. Stage i uses colour i modulo the list size, so more than seven stages
     * reuse colours; the list must not be empty while stages are drawn.
     */
    public List<Integer> mStatusColors = new ArrayList<>(Arrays.asList(
            Color.parseColor("#FF6450"), Color.parseColor("#FF9A00"), Color.parseColor("#FFC600"),
            Color.parseColor("#5DC861"), Color.parseColor("#3AB2F7"), Color.parseColor("#5B7CF5"),
            Color.parseColor("#A67CF0")));

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path path = new Path();
    private final List<FunnelModel> funnelList = new ArrayList<>();
    private boolean showCount;
    /**
     * -1 means nothing is selected; otherwise every stage but the selected one is drawn at alpha
     * 150.
     */
    private int selectedIndex = -1;
    private OnSelectListener onSelectListener;

    public FunnelView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnSelectListener(OnSelectListener onSelectListener) {
        this.onSelectListener = onSelectListener;
    }

    /**
     * showCount adds each stage's count after its name.
     */
    public void setFunnelList(List<FunnelModel> models, boolean showCount) {
        // The items are copied, so later changes to the caller's list do not show until the next
        // call.
        funnelList.clear();
        if (models != null) {
            funnelList.addAll(models);
        }
        this.showCount = showCount;
        invalidate();
    }

    /**
     * Highlights the stage at index and reports it, as a tap on it does; an index outside the
     * stages does nothing.
     */
    public void highLightTouch(int index) {
        if (index < 0 || index >= funnelList.size()) {
            return;
        }
        selectedIndex = index;
        invalidate();
        if (onSelectListener != null) {
            onSelectListener.onSelect(index);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // With no stages the touch is not consumed and passes on. Otherwise the view takes the
        // whole gesture and acts only when the finger lifts.
        if (funnelList.isEmpty()) {
            return false;
        }
        if (event.getAction() == MotionEvent.ACTION_UP) {
            // The stage is the lift's y divided by the stage height, capped at the last stage.
            // With height 600 and 3 stages, each is 200 tall: y 450 picks stage 2, and y 600 still
            // picks 2. A lift above the view gives a negative index, which highLightTouch ignores.
            float segmentHeight = (float) getHeight() / funnelList.size();
            highLightTouch(Math.min(funnelList.size() - 1, (int) (event.getY() / segmentHeight)));
        }
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int n = funnelList.size();
        if (n == 0) {
            return;
        }
        float width = getWidth();
        float segmentHeight = (float) getHeight() / n;
        // The bottom edge of the last stage is a third of the full width.
        float step = width * 2f / 3f / n;
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTextSize(segmentHeight / 3f);
        for (int i = 0; i < n; i++) {
            float top = i * segmentHeight;
            // Each level insets both sides by another half step. With width 900 and 3 stages the
            // step is 200, so stage 0 narrows from 900 to 700 and stage 2 from 500 to 300.
            float topInset = i * step / 2f;
            float bottomInset = (i + 1) * step / 2f;
            path.reset();
            path.moveTo(topInset, top);
            path.lineTo(width - topInset, top);
            // The bottom is raised 2 pixels to leave a thin gap between stages.
            path.lineTo(width - bottomInset, top + segmentHeight - 2);
            path.lineTo(bottomInset, top + segmentHeight - 2);
            path.close();
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(mStatusColors.get(i % mStatusColors.size()));
            // Alpha is set after the colour because setColor also replaces the alpha.
            paint.setAlpha(i == selectedIndex || selectedIndex < 0 ? 255 : 150);
            canvas.drawPath(path, paint);

            FunnelModel model = funnelList.get(i);
            String text = model.name == null ? "" : model.name;
            if (showCount) {
                text = text + " " + model.count;
            }
            // setColor resets the alpha to opaque, so labels stay solid white on dimmed stages.
            paint.setColor(Color.WHITE);
            // Adding a third of the text size moves the baseline down so the text sits roughly in
            // the vertical middle of the stage.
            canvas.drawText(text, width / 2f, top + segmentHeight / 2f + paint.getTextSize() / 3f, paint);
        }
    }
}
