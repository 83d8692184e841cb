/*
 * Builds a popup menu of tappable text items whose content view is inflated once in the
 * constructor and filled by addItem, which puts a divider between neighbouring items. Every show
 * override reapplies the window setup before delegating to PopupWindow. showAboveView measures the
 * content first so it can place the popup centred above an anchor. A tap on any item reports that
 * item's id to the listener and then dismisses the popup.
 */
package com.pelvara.app.oa.comment;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.pelvara.app.oa.R;

import java.util.ArrayList;
import java.util.List;

public class MyPopupMenu extends PopupWindow {

    private Context context;
    private View contentView;
    /**
     * 选项列表根容器
     */
    private LinearLayout menuRoot;
    /**
     * Only its size is read, to decide whether a divider must come before the next item;
     * clearItems empties it with the views, so the first item added afterwards gets no leading
     * divider.
     */
    private List<MyPopupMenuItem> items = new ArrayList<>();
    private int textSize = 16;
    /**
     * One 1-pixel-wide, full-height params object, shared by every divider view.
     */
    private LinearLayout.LayoutParams dividerParams;
    private int paddingX;
    private int paddingY;
    private MyPopupMenu.OnMenuItemClickListener listener;

    public MyPopupMenu(Context context) {
        super(context);
        this.context = context;
        this.contentView = LayoutInflater.from(context).inflate(R.layout.popup_menu_layout, null);
        this.menuRoot = contentView.findViewById(R.id.popup_menu_root);
        dividerParams = new LinearLayout.LayoutParams(1, LinearLayout.LayoutParams.MATCH_PARENT);
        paddingX = Math.round(context.getResources().getDimension(R.dimen.click_padding_x));
        paddingY = Math.round(context.getResources().getDimension(R.dimen.click_padding_y));
        super.setOutsideTouchable(true);
    }

    /**
     * Called by each show override, so content view, wrap-content size, background and focus are
     * applied on every show rather than once.
     */
    private void configurePopup() {
        super.setContentView(contentView);
        super.setWidth(WindowManager.LayoutParams.WRAP_CONTENT);
        super.setHeight(WindowManager.LayoutParams.WRAP_CONTENT);
        super.setBackgroundDrawable(new BitmapDrawable());
        super.setFocusable(true);
    }

    public void addItem(MyPopupMenuItem item) {
        if (item == null)
            return;
        if (items.size() > 0) {
            View divider = new View(context);
            divider.setBackgroundColor(0xFFFFFFFF);
            divider.setLayoutParams(dividerParams);
            menuRoot.addView(divider);
        }
        items.add(item);
        TextView tv = new TextView(context);
        tv.setTextColor(0xFFFFFFFF);
        tv.setTextSize(textSize);
        tv.setPadding(paddingX, paddingY, paddingX, paddingY);
        tv.setGravity(Gravity.CENTER);
        tv.setText(item.getText());
        // The item id is stored on the view under R.id.action_id and read back on click, so the
        // listener gets the id, not the view's position.
        tv.setTag(R.id.action_id, item.getId());
        tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onMenuItemClick(MyPopupMenu.this, (int) v.getTag(R.id.action_id));
                }
                // Dismisses after every tap, whether or not a listener is set.
                dismiss();
            }
        });
        menuRoot.addView(tv);
    }

    public void clearItems() {
        this.items.clear();
        this.menuRoot.removeAllViews();
    }

    public void setOnMenuItemClickListener(MyPopupMenu.OnMenuItemClickListener listener) {
        this.listener = listener;
    }

    public void showAboveView(View view) {
        // Measured with no size limit so the offsets below can use the content's natural width and
        // height before the popup is laid out.
        contentView.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        // xoff centres the popup on the anchor and yoff lifts it from below the anchor to above
        // it; e.g. anchor 200×50 and popup 120×40 give xoff (200-120)/2 = 40 and yoff -50-40 =
        // -90.
        showAsDropDown(view, (view.getWidth() - contentView.getMeasuredWidth()) / 2, -view.getHeight() - contentView.getMeasuredHeight());
    }

    @Override
    public void showAsDropDown(View anchor) {
        configurePopup();
        super.showAsDropDown(anchor);
    }

    @Override
    public void showAtLocation(View parent, int gravity, int x, int y) {
        configurePopup();
        super.showAtLocation(parent, gravity, x, y);
    }

    @Override
    public void showAsDropDown(View anchor, int xoff, int yoff) {
        configurePopup();
        super.showAsDropDown(anchor, xoff, yoff);
    }

    @Override
    public void showAsDropDown(View anchor, int xoff, int yoff, int gravity) {
        configurePopup();
        super.showAsDropDown(anchor, xoff, yoff, gravity);
    }

    public interface OnMenuItemClickListener {
        void onMenuItemClick(MyPopupMenu popupMenu, int actionId);
    }
}
