/*
 * Popup window that wraps inflated content in a BubbleRelativeLayout and places it beside an
 * anchor view, with the bubble's leg pointing back at the anchor. The constructor sets up a
 * wrap-content, focusable, transparent window whose content view is the bubble layout, and
 * addContentLayout inflates children into that layout. showBubble toggles, so a call while the
 * bubble is showing dismisses it. For left and top placement, the measured content size from
 * getContentWidth and getContentHeight positions the bubble.
 */
package com.pelvara.app.oa.projects.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.pelvara.app.oa.R;
import com.pelvara.lib.sdk.log.PelvaraLog;

import static com.pelvara.app.oa.projects.view.BubbleRelativeLayout.BubbleLegOrientation.BOTTOM;
import static com.pelvara.app.oa.projects.view.BubbleRelativeLayout.BubbleLegOrientation.LEFT;
import static com.pelvara.app.oa.projects.view.BubbleRelativeLayout.BubbleLegOrientation.RIGHT;
import static com.pelvara.app.oa.projects.view.BubbleRelativeLayout.BubbleLegOrientation.TOP;

public class BubblePopupWindow extends PopupWindow {
	private Context context;
	private BubbleRelativeLayout bubbleLayout;

	/**
	 * 默认尖为左
	 */
	public BubblePopupWindow(Context context) {
		super();
		this.context = context;
		setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
		setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		setFocusable(true);
		setOutsideTouchable(false);

		// Clipping is off so the bubble can extend past the screen edge, and the fully transparent
		// background drawable lets only the bubble shape show.
		setClippingEnabled(false);
		setBackgroundDrawable(new ColorDrawable(0x00000000));

		bubbleLayout = new BubbleRelativeLayout(context);
		bubbleLayout.setBackgroundColor(Color.TRANSPARENT);

		setContentView(bubbleLayout);

		setAnimationStyle(R.style.PopupAlpha);
	}

	/**
	 * Attaches the inflated views straight to bubbleLayout. Call this before showBubble so the
	 * content is counted when the window is measured.
	 */
	public void addContentLayout(int layoutId) {
		LayoutInflater.from(context).inflate(layoutId, bubbleLayout, true);
	}

	public int getContentHeight() {
		// measure(0, 0) passes UNSPECIFIED for both dimensions, which gives the content's natural
		// size even before the window is shown.
		getContentView().measure(0, 0);
		return getContentView().getMeasuredHeight();
	}

	public int getContentWidth() {
		getContentView().measure(0, 0);
		return getContentView().getMeasuredWidth();
	}

	/**
	 * Shows the bubble beside the anchor, or dismisses it if it is already showing.
	 *
	 * @param anchor Any view on the current view
	 * @param xGravity side of the anchor the bubble appears on
	 * @param yGravity offset of the bubble leg
	 * @param offsetX
	 * @param offsetY
	 */
	public void showBubble(View anchor, int xGravity, int yGravity, int offsetX, int offsetY) {
		BubbleRelativeLayout.BubbleLegOrientation orientation = LEFT;
		if (isShowing()) {
			dismiss();
		} else {
			// the leg points back at the anchor, so it sits on the opposite side
			switch (xGravity) {
				case Gravity.LEFT:
					orientation = RIGHT;
					break;
				case Gravity.RIGHT:
					orientation = LEFT;
					break;
				case Gravity.TOP:
					orientation = BOTTOM;
					break;
				case Gravity.BOTTOM:
					orientation = TOP;
					break;
				default:
					break;
			}
			// yGravity is passed to the layout as the leg offset. For TOP and BOTTOM it is also
			// subtracted from x below, shifting the bubble by the same amount.
			bubbleLayout.setBubbleParams(orientation, yGravity);

			int[] location = new int[2];
			anchor.getLocationOnScreen(location);

			PelvaraLog.debug("BubblePopupWindow", "view locationX: " + location[0] + " locationY : " + location[1] + " offsetX : " + offsetX + " offsetY: " + offsetY);
			switch (xGravity) {
				case Gravity.LEFT:
					// Side placements move y up by half the anchor's height: an anchor at y 500
					// with height 40 and offsetY 0 gives y 480. LEFT subtracts the content width
					// so the bubble ends at the anchor's left edge.
					showAtLocation(anchor, Gravity.NO_GRAVITY, location[0] - getContentWidth() + offsetX, location[1] - anchor.getHeight() / 2 + offsetY);
					break;
				case Gravity.RIGHT:
					showAtLocation(anchor, Gravity.NO_GRAVITY, location[0] + anchor.getWidth() + offsetX, location[1] - anchor.getHeight() / 2 + offsetY);
					break;
				case Gravity.TOP:
					showAtLocation(anchor, Gravity.NO_GRAVITY, location[0] + offsetX - yGravity, location[1] - getContentHeight() + offsetY);
					break;
				case Gravity.BOTTOM:
					showAtLocation(anchor, Gravity.NO_GRAVITY, location[0] + offsetX - yGravity, location[1] + anchor.getHeight() + offsetY);
					break;
				// Any other xGravity shows nothing, although the bubble params were already set
				// above.
				default:
					break;
			}
		}
	}
}
