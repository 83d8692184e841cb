/*
 * Abstract base for one kind of related item. Each kind is keyed by its type name and holds its
 * list of selected items, a cached detail row and a control value. Subclasses supply the titles,
 * icons and click action. This class builds the row, binds its title and icons, and routes taps to
 * onClick or onRightIconClick through OnSingleClickListener. Equality and hashing depend only on
 * the type name and the concrete class.
 */
package com.pelvara.app.oa.associate.model;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelvara.app.oa.R;
import com.pelvara.design.OnSingleClickListener;

import java.util.ArrayList;
import java.util.List;

public abstract class AssociateType {

    /**
     * Subclasses' getDetailTitle puts this after each title, then cuts off the final one.
     */
    public static final String SPIT = "、";

    /**
     * Public and replaceable: AssociateProcessor.replaceType assigns another list here.
     */
    public List<AssociateData> data;
    public String type;
    public String title;
    /**
     * Null until AssociateProcessor's refreshViews calls generateDetailView; updateDetailView
     * needs it to be set.
     */
    public View detailView;
    private int controlType;

    public int getControlType() {
        return controlType;
    }

    public void setControlType(int controlType) {
        this.controlType = controlType;
    }

    public AssociateType(String type) {
        this.type = type;
        this.data = new ArrayList<>();
    }

    public void clearData() {
        this.data.clear();
    }

    /**
     * Objects of different subclasses are never equal, even with the same name. The type name must
     * be non-null.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        AssociateType that = (AssociateType) o;

        return type.equals(that.type);

    }

    @Override
    public int hashCode() {
        return type.hashCode();
    }

    /**
     * A null item leaves the list empty.
     */
    public void setData(AssociateData data) {
        clearData();
        if (data == null)
            return;
        this.data.add(data);
    }

    /**
     * Returns the live list, so the caller's changes affect this type.
     */
    public List<AssociateData> getData() {
        return data;
    }

    /**
     * Copies the items into the existing list, so later changes to the argument list do not affect
     * this type.
     */
    public void setDataList(List<AssociateData> data) {
        clearData();
        if (data == null || data.size() == 0)
            return;
        this.data.addAll(data);
    }

    public abstract String getDetailTitle();

    public abstract int getDetailResId();

    public abstract String getSelectTitle();

    public abstract int getSelectResId();

    public abstract void onClick(Context context, AssociateType type, boolean isEditState);

    /**
     * Returns the same icon in every edit state unless a subclass overrides it.
     */
    public int getRightIcon(boolean isEditState) {
        return R.drawable.right_arrow_approval;
    }

    public void onRightIconClick(Context context, AssociateType type, boolean isEditState) {
        onClick(context, type, isEditState);
    }

    /**
     * Works on the type passed in, not on this object, and reads its title again from the current
     * data. The type icon is not reset here.
     */
    public void updateDetailView(final Context context, final AssociateType type, final boolean isEditState) {
        View typeView = type.detailView;
        ((TextView) typeView.findViewById(R.id.item_info_name)).setText(type.getDetailTitle());
        ImageView rightIcon = typeView.findViewById(R.id.item_enter_icon);
        rightIcon.setImageResource(type.getRightIcon(isEditState));
        rightIcon.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View view) {
                type.onRightIconClick(context, type, isEditState);
            }
        });
        typeView.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View view) {
                type.onClick(context, type, isEditState);
            }
        });
    }

    /**
     * The title is read once, from the current data. The listeners keep the isEditState given
     * here, so a new state needs the row regenerated or updated.
     */
    public View generateDetailView(final Context context, final boolean isEditState) {
        View item = View.inflate(context, R.layout.attach_list_item, null);
        ((TextView) item.findViewById(R.id.item_info_name)).setText(this.getDetailTitle());
        ImageView typeImageView = item.findViewById(R.id.item_type_icon);
        ImageView rightImageView = item.findViewById(R.id.item_enter_icon);
        typeImageView.setImageResource(getDetailResId());
        rightImageView.setImageResource(getRightIcon(isEditState));
        rightImageView.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View view) {
                onRightIconClick(context, AssociateType.this, isEditState);
            }
        });
        item.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View view) {
                AssociateType.this.onClick(context, AssociateType.this, isEditState);
            }
        });
        return item;
    }
}
