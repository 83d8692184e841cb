/*
 * A selectable member row for the copy-project screen. It shows a title, a description, an icon, a
 * main checkbox and an optional principal checkbox. The main checkbox ignores touch and focus, so
 * only code changes it, through toggle or the listener setup. setEnable and setPrincipalEnable
 * restyle the row when an option is unavailable.
 */
package com.pelvara.app.oa.projects.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelvara.app.oa.R;

/**
 * 选择复制项目 成员item
 */
public class ProjectSelectCopyItemView extends RelativeLayout {

    private TextView itemTitle, itemContent;
    private ImageView itemIcon;
    private CheckBox checkBox, principal_check;
    private View principal_layout;
    private View root_layout;

    public ProjectSelectCopyItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        inflate(context, R.layout.project_select_copyitem_view, this);
        itemTitle = findViewById(R.id.item_title);
        itemContent = findViewById(R.id.item_content);
        itemIcon = findViewById(R.id.itemIcon);
        checkBox = findViewById(R.id.checkbox1);
        root_layout = findViewById(R.id.root_layout);
        principal_layout = findViewById(R.id.principal_layout);
        principal_check = findViewById(R.id.principal_check);
        // These calls stop the checkbox from taking focus or clicks itself, so the row's own
        // handling decides when toggle runs.
        checkBox.setEnabled(false);
        checkBox.setFocusable(false);
        checkBox.setFocusableInTouchMode(false);
        checkBox.setClickable(false);
        checkBox.setLongClickable(false);
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.ProjectSelectCopyItemView);
        // Styleable values are read by index: 3 is the title, 2 the content, 0 the icon resource
        // (default -1) and 1 the initial checked state.
        itemTitle.setText(typedArray.getString(3));
        itemContent.setText(typedArray.getString(2));
        itemIcon.setImageResource(typedArray.getResourceId(0, -1));
        checkBox.setChecked(typedArray.getBoolean(1, false));
        typedArray.recycle();
    }

    public boolean isChecked() {
        return checkBox.isChecked();
    }

    /**
     * Returns false when the principal checkbox is absent from the layout, instead of failing.
     */
    public boolean isPrincipalCheckd() {
        return this.principal_check != null && principal_check.isChecked();
    }

    /**
     * Only disabling has an effect. Passing true leaves the current styling as it is, so a greyed
     * row is not restored here.
     */
    public void setEnable(boolean enable) {
        if (!enable) {
            checkBox.setEnabled(false);
            checkBox.setButtonDrawable(getResources().getDrawable(R.drawable.project_copy_check_nouse_icon));
            root_layout.setBackgroundColor(getResources().getColor(R.color.color_F2F2F2));
            itemTitle.setTextColor(getResources().getColor(R.color.color_999999));
            itemContent.setTextColor(getResources().getColor(R.color.color_999999));
        }

    }

    public void setItemIcon(int resId) {
        if (itemIcon != null) {
            itemIcon.setImageResource(resId);
        }
    }

    public void setOnChecked(CompoundButton.OnCheckedChangeListener listener) {
        if (checkBox != null) {
            checkBox.setOnCheckedChangeListener(listener);
        }
    }

    public void setPrincipalCheck(boolean checked) {
        if (principal_check != null) {
            principal_check.setChecked(checked);
        }
    }

    /**
     * Disabling also unchecks the principal box, so isPrincipalCheckd returns false for a disabled
     * row.
     */
    public void setPrincipalEnable(boolean enable) {
        if (!enable) {
            principal_check.setChecked(false);
            principal_check.setButtonDrawable(getResources().getDrawable(R.drawable.project_copy_pincipal_check_normal));
        } else {
            principal_check.setButtonDrawable(getResources().getDrawable(R.drawable.project_principal_check_selector));
        }
    }

    public void setPrincipalVisible(boolean visible) {
        if (principal_layout != null)
            principal_layout.setVisibility(visible ? VISIBLE : GONE);

    }

    /**
     * Because the checkbox is not clickable, this is the way to flip it from a row tap. Any
     * registered listener fires.
     */
    public void toggle() {
        checkBox.toggle();
    }
}
