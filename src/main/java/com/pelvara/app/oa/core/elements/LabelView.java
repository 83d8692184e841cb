/*
 * Builds a horizontal row from layout_lable_view with an icon, a title, a LabelLayout of label
 * chips, a point indicator and a right arrow. XML attributes from the LabelView styleable set the
 * title, icon and spacing. Unless turned off, they also install a click handler that opens
 * SelectLabelActivity with the current labels. When setEditable(true) has been called, the handler
 * passes a callback carrying updatePath, and the labels it returns go through setDataList into the
 * chip container. All label data lives in the LabelLayout; this view only forwards reads, writes
 * and the change listener to it.
 */
package com.pelvara.app.oa.core.elements;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.support.annotation.ColorRes;
import android.support.annotation.DimenRes;
import android.support.annotation.DrawableRes;
import android.support.annotation.StringRes;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelvara.app.oa.R;
import com.pelvara.app.oa.core.activity.SelectLabelActivity;
import com.pelvara.app.oa.core.elements.models.LabelModel;
import com.pelvara.design.OnSingleClickListener;
import com.pelvara.lib.sdk.utils.Utils;

import java.util.ArrayList;
import java.util.List;

public class LabelView extends LinearLayout{

    private boolean isEditable = false;
    private static final int DEFAULT_SPACE = 0;
    private ImageView mIcon;
    private TextView mTextView;
    private ImageView mRightArrow;
    private LabelLayout mItemContainer;
    private View mLablePoint;
    private String updatePath;

    public LabelView(Context context) {
        this(context, null);
    }

    public LabelView(Context context, AttributeSet attrs) {
        // Inflation must come before initViews, and initViews before initAttrs, because the
        // attribute handlers call setters that use the views looked up by id.
        super(context, attrs);
        inflate(context, R.layout.layout_lable_view, this);
        setOrientation(HORIZONTAL);
        initViews();
        initAttrs(context, attrs);
    }

    /**
     * Joins the names with '、' and skips empty ones: names "A", "" and "B" give "A、B", and no
     * labels give an empty string.
     */
    private String getNameString(){
        StringBuilder builder = new StringBuilder();
        List<LabelModel> data = getDataList();
        for (LabelModel model : data){
            if (!TextUtils.isEmpty(model.getName())){
                if (builder.length() > 0) builder.append("、");
                builder.append(model.getName());
            }
        }
        return builder.toString();
    }

    private void initAttrs(Context context, AttributeSet attrs) {
        // Clicks are set up by default; only an explicit false for the attribute at index 2 skips
        // initClickAction.
        boolean clickable = true;
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.LabelView);
        int count = typedArray.getIndexCount();
        // Only indices that carry a value are visited, so any attribute left out keeps the default
        // from the inflated layout.
        for (int index = 0; index < count; index++){
            int attr = typedArray.getIndex(index);
            // attribute indices within R.styleable.LabelView
            switch (attr){
                case 4:
                    setTitle(typedArray.getString(attr));
                    break;
                case 5:
                    int color = typedArray.getColor(attr, getResources().getColor(R.color.color_666666));
                    mTextView.setTextColor(color);
                    break;
                case 7:
                    mTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                            typedArray.getDimensionPixelSize(attr, 15));
                    break;
                case 6:
                    setTitleMarginRight(typedArray.getDimensionPixelSize(attr, 0));
                    break;
                case 1:
                    setIconMarginRight(typedArray.getDimensionPixelSize(attr, 0));
                    break;
                case 0:
                    setIcon(typedArray.getDrawable(attr));
                    break;
                case 3:
                    showRightArrow(typedArray.getBoolean(attr, true));
                    break;
                case 2:
                    clickable = typedArray.getBoolean(attr, clickable);
                    break;
            }
        }
        typedArray.recycle();
        if(clickable) initClickAction();
    }

    private void initViews(){
        mIcon = findViewById(R.id.label_icon);
        mTextView = findViewById(R.id.label_title);
        mRightArrow = findViewById(R.id.label_right_arrow);
        mItemContainer = findViewById(R.id.label_items);
        mLablePoint = findViewById(R.id.label_point);
        // Sets the gap between chips to Utils.dp2px(6) and gives the title the same top and bottom
        // padding as each chip.
        mItemContainer.setItemMargin(Utils.dp2px(6));
        mTextView.setPadding(0, LabelLayout.padding, 0, LabelLayout.padding);
    }

    /**
     * LabelLayout returns a fresh copy on each call, so edits to the returned list do not change
     * the displayed labels.
     */
    public List<LabelModel> getDataList(){
        return mItemContainer.getDataList();
    }

    public String getIdString(){
        // Joining the ids with '#' is left to EUtil.joinIds.
        return EUtil.joinIds(getDataList(), "#");
    }

    public List<Long> getIdsList(){
        List<Long> result = new ArrayList<>();
        List<LabelModel> data = getDataList();
        if(data != null){
            for (LabelModel model : data){
                result.add(model.getId());
            }
        }
        return result;
    }

    /**
     * Replaces any earlier click listener. With isEditable false the activity gets a null
     * callback, so this view receives no result. With it true, the callback stores the returned
     * labels through setDataList.
     */
    public void initClickAction(){
        setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                SelectLabelActivity.SelectCallBack callBack = null;
                if (isEditable) {
                    callBack = new SelectLabelActivity.SelectCallBack() {
                        @Override
                        public void onLabelsSelected(List<LabelModel> data) {
                            setDataList(data);
                        }
                    };
                    // updatePath is read when the click happens, so setUpdatePath may be called
                    // after initClickAction.
                    callBack.setUrl(updatePath);
                }
                SelectLabelActivity.runActivity(getContext(), getDataList(), callBack);
            }
        });
    }

    public void setContentLeftMargin(@DimenRes int marginRes){
        // Replaces the container's layout params outright: both sizes become WRAP_CONTENT, and any
        // other margins or sizes set in the layout file are lost.
        ViewGroup.MarginLayoutParams params = new ViewGroup.MarginLayoutParams(
                new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        params.leftMargin = getContext().getResources().getDimensionPixelSize(marginRes);
        mItemContainer.setLayoutParams(params);
    }

    public void setDataList(List<LabelModel> tags) {
        mItemContainer.setDataList(tags);
    }

    public void setDefaultLayoutParams(){
        // Uses Utils.dp2px values of 44 for the minimum height, 16 for the left padding and 12 for
        // the right padding; top and bottom padding become 0.
        setMinimumHeight(Utils.dp2px(44));
        setPadding(Utils.dp2px(16), 0, Utils.dp2px(12), 0);
    }

    public void setEditable(boolean b) {
        isEditable = b;
    }

    public void setIcon(@DrawableRes int resId){
        mIcon.setImageResource(resId);
    }

    public void setIcon(Drawable drawable){
        mIcon.setImageDrawable(drawable);
    }

    public void setIconMarginRight(int width){
        // The gap after the icon is the width of the space_1 view, and changing its params in
        // place only takes effect after requestLayout.
        View view = findViewById(R.id.space_1);
        view.getLayoutParams().width = width;
        view.requestLayout();
    }

    public void setLablePointShow(boolean isShow) {
        if (isShow) {
            mLablePoint.setVisibility(VISIBLE);
        } else {
            mLablePoint.setVisibility(GONE);
        }
    }

    public void setOnDataChangeListener(OnDataChangeListener onDataChangeListener){
        mItemContainer.setOnDataChangeListener(onDataChangeListener);
    }

    public void setTitle(@StringRes int ids){
        mTextView.setText(ids);
    }

    public void setTitle(String value){
        // Null or empty text leaves the current title unchanged instead of clearing it.
        if(!TextUtils.isEmpty(value)) mTextView.setText(value);
    }

    public void setTitle(@StringRes int ids, @ColorRes int colorRes, @DimenRes int sizeRes){
        mTextView.setText(ids);
        mTextView.setTextColor(getResources().getColor(colorRes));
        // The size is applied in raw pixels from the dimension resource, so it is not scaled a
        // second time.
        mTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources()
                .getDimensionPixelSize(sizeRes));
    }

    public void setTitleMarginRight(int width){
        View view = findViewById(R.id.space_2);
        view.getLayoutParams().width = width;
        view.requestLayout();
    }

    public void setUpdatePath(String path) {
        updatePath = path;
    }

    public void showRightArrow(boolean b) {
        if (b) {
            mRightArrow.setVisibility(VISIBLE);
        } else {
            mRightArrow.setVisibility(GONE);
        }
    }

    /**
     * LabelLayout.setDataList calls this after every replacement, including with an empty or null
     * list.
     */
    public interface OnDataChangeListener{
        void onDataChanged(List<LabelModel> tags);
    }
}
