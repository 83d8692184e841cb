/*
 * Bottom-anchored dialog that lists tappable text rows, with a title, an optional header above the
 * list and a cancel row. The constructors only store the items and title and set the window to
 * slide in from the bottom. All views are built in onCreate, which inflates the layout, applies
 * the cancel and header settings, sets or hides the title and adds one ActionSheetDialogItemView
 * per item. Row taps go to each item's OnSheetItemClickListener along with this dialog, optionally
 * dismissing it first, and the cancel row dismisses the dialog.
 */
package com.pelvara.design.dialog.actionsheet;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelvara.lib.design.R;

import java.util.List;

/**
 * 从底部弹出的Dialog样式
 */
public class ActionSheetAlertDialog extends Dialog implements View.OnClickListener {

    private Context context;

    private TextView headerView;

    private LinearLayout itemsLayout;

    private List<ActionSheetItem> items;

    private String title;

    private boolean titleOptional;

    private boolean dismissOnItemClick = false;

    private TextView cancelView;

    private boolean cancelEnabled = true;

    private Dialog self;

    private int cancelColor;

    private String headerText;

    private int headerColor;

    private int headerTextSize;


    /**
     * With this constructor titleOptional stays false, so the title row is always shown, even when
     * the title is empty.
     */
    public ActionSheetAlertDialog(Context context, List<ActionSheetItem> items,
                                  String title) {
        super(context, R.style.Theme_at_her);
        this.context = context;
        this.items = items;
        this.title = title;
        Window window = getWindow();
        window.setWindowAnimations(R.style.Theme_animation);
        window.setGravity(Gravity.BOTTOM);
    }

    /**
     * title stays null here, so with titleOptional true the title row is hidden, and with false it
     * is shown with no text.
     */
    public ActionSheetAlertDialog(Context context, List<ActionSheetItem> items,
                                  boolean titleOptional) {
        super(context, R.style.Theme_at_her);
        this.titleOptional = titleOptional;
        this.context = context;
        this.items = items;
        Window window = getWindow();
        window.setWindowAnimations(R.style.Theme_animation);
        window.setGravity(Gravity.BOTTOM);
    }

    /**
     * The click listener goes on the row's title TextView, so that view is the v passed to
     * onItemClick. Its tag is the item title, because ActionSheetDialogItemView forwards setTag to
     * it. A row without a listener is made non-clickable.
     */
    private void addItems() {
        for (int i = 0; i < items.size(); i++) {
            final ActionSheetItem item = items.get(i);
            ActionSheetDialogItemView view = new ActionSheetDialogItemView(this.context,
                    item);
            if (titleOptional && i == 0) {
                view.setBackgroundResource(R.drawable.list_item_selector);
            } else {
                view.setBackgroundResource(R.drawable.list_item_selector);
            }
            view.setTag(item.title);
            itemsLayout.addView(view);
            if (item.listener != null) {
                view.getTextViewTitle().setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // Dismissing first means the listener runs while the dialog is already
                        // closing. self is set in onCreate, which has run by the time a row can be
                        // tapped.
                        if (dismissOnItemClick) {
                            self.dismiss();
                        }
                        item.listener.onItemClick(v, self);
                    }

                });

            } else {
                view.setClickable(false);
            }
        }
    }

    /**
     * A null or empty header hides both the header text and its divider. A text size is applied
     * only for a resource id above 0, read as a pixel dimension, and a color only when the value
     * is above 0.
     */
    private void setHeader(String header, int headerColor, int headerTextSize) {
        if (TextUtils.isEmpty(header)) {
            this.headerView.setVisibility(View.GONE);
            findViewById(R.id.header_divider).setVisibility(View.GONE);
        } else {
            this.headerView.setText(header);
            if (headerTextSize > 0)
                this.headerView.setTextSize(context.getResources().getDimensionPixelSize(headerTextSize));
            if (headerColor > 0)
                this.headerView.setTextColor(headerColor);
            this.headerView.setVisibility(View.VISIBLE);
            findViewById(R.id.header_divider).setVisibility(View.VISIBLE);
        }
    }

    /**
     * Appends one row after those already added. itemsLayout is assigned in onCreate, so this
     * needs the dialog to have been created first, for example by show().
     */
    public void addItem(final ActionSheetItem item) {
        final ActionSheetDialogItemView view = new ActionSheetDialogItemView(this.context,
                item);

        view.setBackgroundResource(R.drawable.list_item_selector);

        view.setTag(item.title);
        itemsLayout.addView(view);

        if (item.listener != null) {
            view.getTextViewTitle().setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (dismissOnItemClick) {
                        self.dismiss();
                    }

                    item.listener.onItemClick(v, self);
                }

            });
        } else {
            view.setClickable(false);
        }
    }

    /**
     * Shows or hides the cancel button.
     */
    public void setCancelEnabled(boolean cancelEnabled) {
        // Can be called before or after onCreate: the flag is stored for onCreate to use, and is
        // applied at once if the cancel view already exists.
        this.cancelEnabled = cancelEnabled;
        if (cancelView != null) {
            cancelView.setVisibility(cancelEnabled ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Off by default. Returns this so it can be chained after construction.
     */
    public ActionSheetAlertDialog setDismissOnItemClick(boolean dismissOnItemClick) {
        this.dismissOnItemClick = dismissOnItemClick;
        return this;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.tv_cancel) {
            ActionSheetAlertDialog.this.dismiss();
        }
    }

    /**
     * Builds the whole sheet once the dialog is created, applying any cancel setting made earlier.
     * It then sizes the window to full width, with its height wrapping the sheet.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.actionsheet_alertdialog);
        this.self = this;

        headerView = findViewById(R.id.tv_header);
        cancelView = findViewById(R.id.tv_cancel);
        cancelView.setOnClickListener(this);
        cancelView.setVisibility(cancelEnabled ? View.VISIBLE : View.GONE);

        TextView tvTitle = findViewById(R.id.tv_title);

        if (cancelColor > 0) {
            cancelView.setTextColor(context.getResources().getColor(cancelColor));
        }
        setHeader(headerText, headerColor, headerTextSize);

        // The title is hidden only when it is empty and titleOptional is set.
        if (TextUtils.isEmpty(title) && this.titleOptional) {
            tvTitle.setVisibility(View.GONE);
        } else {
            tvTitle.setText(title);
        }
        itemsLayout = findViewById(R.id.items_layout);
        addItems();

        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        setCanceledOnTouchOutside(true);
    }
}
