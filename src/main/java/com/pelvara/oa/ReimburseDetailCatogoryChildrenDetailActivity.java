/*
 * Shows one second-level reimbursement entry for reading. onCreate takes the category, display
 * mode and child index from the intent. setChild stores the chosen child and calls bindData, which
 * fills amount and title before renderItems rebuilds the item list. renderItem turns each item
 * into a view appended to itemContainer, picking the widget by item type and, for images and
 * attachments, by DISPLAY_MODE. Subclasses can change behavior through isEditable and bindData,
 * while renderItems and the accessors are final.
 */
package com.pelvara.oa;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelvara.oa.approval.element.AttachmentsElement;
import com.pelvara.oa.approval.element.ImageElement;
import com.pelvara.oa.model.ReimburseCategory;
import com.pelvara.oa.model.ReimburseChildren;
import com.pelvara.oa.util.ScreenTextUtils;
import com.pelvara.oa.views.ApprovalFileItemView;
import com.pelvara.oa.views.ApprovalImageItemView;

import java.util.ArrayList;
import java.util.List;

/**
 * 各个二级分类item明细，具体显示哪些信息受DISPLAY_MODE影响
 */
public class ReimburseDetailCatogoryChildrenDetailActivity extends BaseActivity {

    /**
     * Set to the activity itself in onCreate and used for building views and reading resources.
     */
    protected Context context;

    private LinearLayout topContainer;

    protected TextView amountView;

    protected TextView titleView;

    /**
     * Receives every view built by renderItem; renderItems empties it first, so binding again does
     * not stack duplicate rows.
     */
    private LinearLayout itemContainer;

    public final LinearLayout getItemContainer() {
        return itemContainer;
    }

    /**
     * Holds the element built for the latest attachment item in modes 2 or 3; each such item
     * overwrites it, and it is assigned before the empty-list check, so it may refer to an element
     * that was never added.
     */
    private AttachmentsElement attachmentsElement;

    /**
     * Same pattern as attachmentsElement, for image items in modes 2 and 3.
     */
    private ImageElement imageElement;

    private ReimburseCategory category;

    protected ReimburseChildren child;

    /**
     * Chooses how image and attachment items render: 1 uses the approval item views, 2 builds
     * elements from the item's value plus a URL or file list in its properties, 3 builds elements
     * from the parsed value alone; any other value, including the default 0, adds no view for
     * those two types.
     */
    protected int DISPLAY_MODE = 0;

    private int index;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.reimburse_newimburse_catogory_details);

        context = this;

        TextView tetleActionView = findViewById(R.id.title);
        tetleActionView.setText(R.string.detail);

        View backView = findViewById(R.id.back_panel);
        backView.setOnClickListener(new ReimburseDetailCatogoryChildrenDetailBackListener(this));

        topContainer = findViewById(R.id.top_container);

        itemContainer = findViewById(R.id.item_container);

        amountView = findViewById(R.id.amount_view);

        // The amount edit field is hidden because this screen only displays the amount.
        findViewById(R.id.amount_edit_view).setVisibility(View.GONE);

        titleView = findViewById(R.id.title_view);

        category = (ReimburseCategory) getIntent()
                .getSerializableExtra("reimburseCategory");

        // Only overwrite the default when the extra exists, so a missing extra keeps mode 0.
        if (getIntent().hasExtra("_intent_display")) {
            DISPLAY_MODE = getIntent().getIntExtra("_intent_display", 0);
        }

        // The child is only chosen when the children list is longer than index, e.g. with 3
        // children index 2 selects the last child and index 3 leaves child null.
        index = getIntent().getIntExtra("index", -1);
        if (null != category && category.getChildren().size() > index)
            setChild(category.getChildren().get(index));

        // When a child was selected, setChild already bound it, so binding runs a second time;
        // renderItems clearing the container keeps the screen the same. With no child it does
        // nothing.
        bindData();
    }

    /**
     * Passed to the image and attachment elements built in modes 2 and 3; this class always
     * returns true, subclasses may override it.
     */
    protected boolean isEditable() {
        return true;
    }

    protected void bindData() {

        // Without a child nothing is shown; the title reads category's name, so a child set
        // through setChild needs a category as well.
        if (null != child) {
            amountView.setText(ScreenTextUtils.formatAmount(child.amount));
            titleView.setText(category.getName() + " > " + child.name);
            renderItems();
        }

    }

    protected final void renderItems() {
        itemContainer.removeAllViews();
        // Items are rendered in list order, so the on-screen order follows child.items.
        for (int i = 0; i < child.items.size(); i++) {
            ReimburseChildren.Items item = child.items.get(i);
            renderItem(item);
        }
    }

    public void renderItem(ReimburseChildren.Items item) {
        if ("img".equals(item.type)) {
            if (DISPLAY_MODE == 1) {
                String value = item.value;
                // The item's value is JSON parsed into a list; a null or empty list returns early,
                // so an image item without pictures adds no view at all.
                List property = gson
                        .fromJson(value,
                                new ImageListToken(this)
                                        .getType());
                if (null == property || property.size() == 0)
                    return;
                ApprovalImageItemView view = new ApprovalImageItemView(
                        context, R.layout.picture_item);
                view.getImageLayout().addImageView(property);
                view.getTitleView().setText("图片");

                // A bottom margin of padding_section_top separates this block from the next one;
                // every branch applies the same margin.
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                        LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
                params.setMargins(0, 0, 0, context.getResources()
                        .getDimensionPixelOffset(R.dimen.padding_section_top));
                view.setLayoutParams(params);
                itemContainer.addView(view);
            } else if (DISPLAY_MODE == 2) {
                imageElement = new ImageElement(context, item.id, isEditable());

                List property = gson.fromJson(item.value, new ImageUrlListToken(this).getType());

                if (null == property || property.size() == 0)
                    return;

                // Mode 2 combines the list stored under the "url" property with the list parsed
                // from the value.
                imageElement.setDefaultImageData((List) item.properties.get("url"), property);
                imageElement.setBottomLineVisiable(View.GONE);
                imageElement.setRequired(false);

                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                        LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
                params.setMargins(0, 0, 0, context.getResources()
                        .getDimensionPixelOffset(R.dimen.padding_section_top));
                imageElement.setLayoutParams(params);
                itemContainer.addView(imageElement);
            } else if (DISPLAY_MODE == 3) {
                imageElement = new ImageElement(context, item.id, isEditable());
                imageElement.setBottomLineVisiable(View.GONE);
                List property = gson
                        .fromJson(item.value,
                                new ImageDefaultListToken(this)
                                        .getType());
                if (null == property || property.size() == 0)
                    return;

                // Mode 3 relies on the parsed value alone, with no property list.
                imageElement.setDefaultImageData(property);
                imageElement.setRequired(false);

                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                        LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
                params.setMargins(0, 0, 0, context.getResources()
                        .getDimensionPixelOffset(R.dimen.padding_section_top));
                imageElement.setLayoutParams(params);
                itemContainer.addView(imageElement);
            }
        } else if ("attachment".equals(item.type)) {
            if (DISPLAY_MODE == 1) {

                String value = item.value;
                List property = gson.fromJson(value, new FileListToken(this).getType());
                if (null == property || property.size() == 0) {
                    return;
                }
                ApprovalFileItemView approvalFileItemView = new ApprovalFileItemView(
                        context, R.layout.approval_file_item);
                approvalFileItemView.getFileView().addFileView(property);
                approvalFileItemView.getTitleView().setText(
                        "附件");

                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                        LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
                params.setMargins(0, 0, 0, context.getResources()
                        .getDimensionPixelOffset(R.dimen.padding_section_top));
                approvalFileItemView.setLayoutParams(params);
                itemContainer.addView(approvalFileItemView);

            } else if (DISPLAY_MODE == 3) {
                attachmentsElement = new AttachmentsElement(context,
                        item.id, isEditable());
                attachmentsElement.setBottomLineVisiable(View.GONE);
                List property = gson.fromJson(item.value, new AttachmentListToken(this).getType());
                if (null == property || property.size() == 0)
                    return;

                attachmentsElement.setRequired(false);
                attachmentsElement.setFileData(property);

                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                        LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
                params.setMargins(0, 0, 0, context.getResources()
                        .getDimensionPixelOffset(R.dimen.padding_section_top));
                attachmentsElement.setLayoutParams(params);
                itemContainer.addView(attachmentsElement);
            } else if (DISPLAY_MODE == 2) {
                attachmentsElement = new AttachmentsElement(context, item.id, isEditable());

                attachmentsElement.setBottomLineVisiable(View.GONE);
                List property = gson.fromJson(item.value, new AttachmentUrlListToken(this).getType());
                if (null == property || property.size() == 0)
                    return;

                attachmentsElement.setRequired(false);
                // As in image mode 2, the list under the "file" property is combined with the list
                // parsed from the value.
                attachmentsElement.setFileData((List) item.properties.get("file"), property);

                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                        LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
                params.setMargins(0, 0, 0, context.getResources()
                        .getDimensionPixelOffset(R.dimen.padding_section_top));
                attachmentsElement.setLayoutParams(params);
                itemContainer.addView(attachmentsElement);
            }

        } else {

            // Items of any other type with an empty value are skipped, so blank fields produce no
            // row.
            if (TextUtils.isEmpty(item.value))
                return;

            View view = getLayoutInflater().inflate(
                    R.layout.reimburse_children_item, null);
            TextView nameView = (TextView) view
                    .findViewById(R.id.item_name_view);
            TextView valueView = (TextView) view
                    .findViewById(R.id.item_value_view);
            nameView.setText(item.name);

            // For lists the value is an index into the options stored under "items", which may be
            // a JSON string or an already-built list; e.g. items ["train","taxi"] with value "1"
            // shows "taxi". If items is neither form, the value shows as empty.
            if (item.type.equals("list")) {

                ArrayList<String> listItems = null;
                Object propertyItems = item.properties.get("items");

                if (propertyItems instanceof String) {
                    listItems = gson.fromJson((String) propertyItems, new ListItemsToken(this).getType());
                } else if (propertyItems instanceof List) {
                    listItems = (ArrayList<String>) item.properties.get("items");
                }

                valueView.setText(null != listItems ? listItems.get(Integer.parseInt(item.value)) : "");

            } else if (item.type.equals("date")) {
                valueView.setText(ScreenTextUtils.formatDate(item.value));
            } else if (item.type.equals("string")) {
                valueView.setText(item.value);

            } else if (item.type.equals("number")) {
                valueView.setText(item.value);
            }

            // The row is added even for a type none of the branches above matched, showing only
            // its name.
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
            params.setMargins(0, 0, 0, context.getResources()
                    .getDimensionPixelOffset(R.dimen.padding_section_top));
            view.setLayoutParams(params);
            itemContainer.addView(view);

        }
    }

    public final ReimburseChildren getChild() {
        return child;
    }

    /**
     * Setting the child rebinds at once, so amount, title and items are refreshed for the caller.
     */
    public final void setChild(ReimburseChildren child) {
        this.child = child;
        bindData();
    }

    public final ReimburseCategory getCategory() {
        return category;
    }

    /**
     * Does not rebind; call setChild afterwards or the title keeps the old category name.
     */
    public final void setCategory(ReimburseCategory category) {
        this.category = category;
    }
}
