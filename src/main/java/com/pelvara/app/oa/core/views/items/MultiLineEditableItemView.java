/*
 * Editable item view for longer text, with a header row above a multi-line EditText. Line counts
 * come from R.styleable.MultiLineEditableItemView with defaults set in obtainValue, and initView
 * pushes them to the EditText after the base setup; the header is hidden whenever the title is
 * empty.
 */
package com.pelvara.app.oa.core.views.items;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.pelvara.app.oa.R;

public class MultiLineEditableItemView extends EditableItemView {

    private int minLines;
    private int maxLines;
    private int lines;
    private View mHeader;

    public MultiLineEditableItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public boolean checkRequiredFiledValid() {
        // Flashes only the header instead of the whole item; a null header makes the check return
        // false.
        return super.checkRequiredFiledValid(getHeader());
    }

    public View getHeader() {
        return mHeader;
    }

    public void hideHeader() {
        mHeader.setVisibility(GONE);
    }

    @Override
    public void initView() {
        super.initView();

        // initView only ever hides the header; showHeader is the way to make it visible again
        // after a title is set.
        if (TextUtils.isEmpty(title)) mHeader.setVisibility(GONE);
        // setLines sets both bounds, so after these three calls the minimum equals lines and the
        // maximum equals maxLines; with the defaults 5, 5 and Integer.MAX_VALUE the field shows
        // five lines and grows without limit.
        mETContent.setMinLines(minLines);
        mETContent.setLines(lines);
        mETContent.setMaxLines(maxLines);
    }

    @Override
    public void obtainValue(TypedArray typedArray) {
        super.obtainValue(typedArray);

        // These defaults apply only to views built with attributes, since AbsItemView calls
        // obtainValue only then.
        minLines = 5;
        maxLines = Integer.MAX_VALUE;
        lines = 5;
        TypedArray extraArray = obtainStyledAttributes(R.styleable.MultiLineEditableItemView);
        if (extraArray != null) {
            minLines = extraArray.getInteger(6, minLines);
            maxLines = extraArray.getInteger(5, maxLines);
            lines = extraArray.getInteger(4, lines);

            extraArray.recycle();
        }
    }

    @Override
    public void onBindView(ViewGroup view) {
        super.onBindView(view);
        // Lays the inflated header and editor out one above the other.
        setOrientation(VERTICAL);
        mHeader = findViewById(R.id.header);
    }

    @Override
    int getLayoutId() {
        return R.layout.multi_line_editable_item_view_layout;
    }

    public void showHeader() {
        mHeader.setVisibility(VISIBLE);
    }

    public MultiLineEditableItemView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    public MultiLineEditableItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MultiLineEditableItemView(Context context) {
        super(context);
    }
}
