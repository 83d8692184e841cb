/*
 * A labelled row used on project detail and edit screens to show or edit one custom attribute. It
 * holds a read-only text, an edit field, a required-field star and an arrow. setTypeModel stores a
 * ProjectTypeModel and then configures the row for that model's type. The select and text setters
 * write the chosen value into that same model and then show its display value through setContent.
 * Every method that touches typeModel needs setTypeModel to have been called first.
 */
package com.pelvara.app.oa.projects.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelvara.app.oa.R;
import com.pelvara.app.oa.projects.model.ProjectTypeModel;
import com.pelvara.app.oa.projects.utils.ProjectTypeUtils;
import com.pelvara.app.oa.projects.utils.ProjectUtils;
import com.pelvara.lib.sdk.utils.Callback;

/**
 * Desc: 项目详情、编辑自定义属性item view
 */
public class ProjectItemView extends RelativeLayout {

    private TextView tvTitle, tvIsnecessary;
    private EditText mEdContent;
    private ProjectTypeModel typeModel;
    private ImageView mImgArrow;
    private TextView mTvContent;

    public ProjectItemView(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        inflate(context, R.layout.project_item_view_layout, this);
        tvTitle = findViewById(R.id.tv_title);
        mTvContent = findViewById(R.id.tv_content);
        mEdContent = findViewById(R.id.ed_content);
        tvIsnecessary = findViewById(R.id.select_star);
        mImgArrow = findViewById(R.id.img_arrow);
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.ProjectItemView);

        // Styleable values are read by index. Index 4 is the title, 3 says whether the divider
        // shows and 0 says whether the row starts in edit mode. The array is recycled only after
        // all three reads.
        tvTitle.setText(typedArray.getString(4));
        boolean isNeedDivider = typedArray.getBoolean(3, false);
        findViewById(R.id.divider).setVisibility(isNeedDivider ? VISIBLE : GONE);

        boolean isEdit = typedArray.getBoolean(0, false);
        setEditType(isEdit);
        typedArray.recycle();
        setBackgroundResource(R.drawable.list_item_selector);
    }

    /**
     * Reads the read-only text view, not the edit field, so the user's typing is not returned
     * here.
     */
    public CharSequence getContent() {
        return mTvContent.getText().toString();
    }

    /**
     * Returns whatever the user typed. After setContent it equals the read-only text until the
     * user edits it.
     */
    public String getEditContent() {
        return mEdContent.getText().toString();
    }

    public ProjectTypeModel getTypeModel() {
        return this.typeModel;
    }

    /**
     * Text and number types switch to the edit field. Any other type keeps the current mode and
     * only gets the arrow if the model asks for it. Number fields accept decimal input.
     */
    public void initTypeView() {
        int type = typeModel.type;
        if (type == ProjectTypeModel.DictType.TEXT.type) {
            setEditType(true);
        } else if (type == ProjectTypeModel.DictType.NUMBER.type) {
            setEditType(true);
            mEdContent.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
            mEdContent.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    // Input that starts with a point, such as ".5", is cleared entirely, so the
                    // field never holds a bare leading decimal point.
                    if (s.toString().startsWith(".")) {
                        mEdContent.setText("");
                    }
                }

                @Override
                public void afterTextChanged(Editable s) {
                }
            });
        }

        if (typeModel.isShowArrow()) {
            showArrow();
        }
    }

    /**
     * The required state comes from the star's visibility, so it always follows the last
     * showNecessaryMark call.
     */
    public boolean isNecessary() {
        return tvIsnecessary.getVisibility() == VISIBLE;
    }

    /**
     * Parses the member selection into typeModel, then shows the model's display value. A null
     * typeModel fails here.
     */
    public void selectUserItem(String value) {
        ProjectTypeUtils.parseMemberSelectData(value, typeModel);
        setContent(ProjectTypeUtils.getDisplayValue(typeModel));
    }

    /**
     * Both views get the same value so that it stays visible in either mode. Null becomes an empty
     * string.
     */
    public void setContent(String content) {
        if (this.mTvContent != null) {
            mTvContent.setText(content == null ? "" : content);
            mEdContent.setText(content == null ? "" : content);
        }
    }

    public void setEditType(boolean needEdit) {
        mEdContent.setVisibility(needEdit ? VISIBLE : GONE);
        mTvContent.setVisibility(needEdit ? GONE : VISIBLE);
    }

    /**
     * Unlike setEditType, this also changes the row's enabled state and the arrow's visibility.
     */
    public void setEditable(boolean editable) {
        setEnabled(editable);
        mImgArrow.setVisibility(editable ? VISIBLE : GONE);
        mEdContent.setVisibility(editable ? VISIBLE : GONE);
        mTvContent.setVisibility(editable ? GONE : VISIBLE);
    }

    /**
     * Same flow as selectUserItem, but it parses option-select data instead of members.
     */
    public void setSelectItems(String select) {
        ProjectTypeUtils.parseSelectData(select, typeModel);
        setContent(ProjectTypeUtils.getDisplayValue(typeModel));
    }

    public void setTextValue(String selectValue) {
        typeModel.selectValue = selectValue;
        setContent(ProjectTypeUtils.getDisplayValue(typeModel));
    }

    public void setTitle(String title) {
        if (tvTitle != null)
            tvTitle.setText(title);
    }

    public void setTitleLeftIcon(Drawable drawable, int padding) {
        if (drawable == null || tvTitle == null)
            return;
        // setCompoundDrawables draws nothing without bounds, so the drawable is sized to its
        // minimum dimensions first.
        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
        tvTitle.setCompoundDrawables(drawable, null, null, null);
        tvTitle.setCompoundDrawablePadding(padding);
    }

    /**
     * The model must be assigned before initTypeView and getDisplayValue, because both read it.
     */
    public void setTypeModel(ProjectTypeModel typeModel) {
        this.typeModel = typeModel;
        initTypeView();
        setContent(ProjectTypeUtils.getDisplayValue(this.typeModel));
    }

    public void showArrow() {
        mImgArrow.setVisibility(VISIBLE);
    }

    public void showNecessaryMark(boolean show) {
        if (tvIsnecessary != null)
            tvIsnecessary.setVisibility(show ? VISIBLE : GONE);
    }

    public void startAnimator() {
        ProjectUtils.highlightViewWithCallback(this, new Callback() {
            @Override
            public void call(Object o) {
                // When the highlight finishes, the default selector background is restored through
                // post, so the reset runs on this view's message queue.
                post(new Runnable() {
                    @Override
                    public void run() {
                        setBackgroundResource(R.drawable.list_item_selector);
                    }
                });
            }
        });
    }
}
