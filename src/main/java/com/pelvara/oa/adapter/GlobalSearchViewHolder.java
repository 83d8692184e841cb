/*
 * Plain holder for the views of one search-result row, shared by several adapter variants. Its
 * fields span section and header texts, avatar, status and job views, a checkbox, department name
 * and count, and contact name and phone text. Any field a given layout does not set stays null, so
 * readers must check before use.
 */
package com.pelvara.oa.adapter;

import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * Views of one row of GlobalSearchAdapter and its checkable, single-click and transmit
 * variants; position is the row the views show.
 */
public class GlobalSearchViewHolder {

    public TextView sectionView;
    public ImageView avatarView;
    public View dividerView;
    public TextView statusView;
    public TextView groupInitialView;
    public ImageView rootIconView;
    public ImageView managerIconView;
    public TextView jobTitleView;
    public TextView nameView;
    public TextView spacerView;
    public CheckBox checkBox;
    public TextView initialView;
    public View departmentDividerView;
    public TextView departmentNameView;
    public TextView countView;
    public int position;
    public TextView headerText;
    public ImageView avatarImage;
    public View divider;
    public TextView statusText;
    public TextView headerDefaultText;
    public ImageView ownerIcon;
    public ImageView subOwnerIcon;
    public TextView jobText;
    public TextView contactsText;
    public TextView departmentText;
    public TextView indexLetterText;
    public View rightArrow;
    public TextView contactNameText;
    public TextView telText;

    /**
     * The adapter argument is ignored; nothing is stored.
     */
    public GlobalSearchViewHolder(GlobalSearchAdapter adapter) {
    }
}
