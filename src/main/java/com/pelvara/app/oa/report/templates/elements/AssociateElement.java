/*
 * Associated-items form element: it wraps an AssociateProcessor, embeds the processor's detail
 * view in a common row and leaves the emptiness check to the processor. The row is built once.
 * editable picks between two forms: a tappable row with a hint, icons and padding that opens the
 * processor's selection view, or a read-only row with a grey title and hidden hint and icons.
 * editable therefore has to be set before the first createView.
 */
package com.pelvara.app.oa.report.templates.elements;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelvara.app.oa.R;
import com.pelvara.app.oa.associate.AssociateProcessor;
import com.pelvara.app.oa.report.model.EModel;
import com.pelvara.lib.sdk.utils.Utils;

/**
 * 关联元素
 */
public class AssociateElement extends AbstractElement {

    transient View itemView;
    AssociateProcessor processor;

    public AssociateElement(EModel model, AssociateProcessor processor) {
        super(model);
        this.processor = processor;
    }

    @Override
    public View createView(final ViewGroup parent) {
        // The cached row is returned as it is, so changing editable later does not alter a view
        // that is already built.
        if (itemView != null) {
            return itemView;
        }
        Context context = parent.getContext();
        LayoutInflater inflater = (LayoutInflater) context.getSystemService
                (Context.LAYOUT_INFLATER_SERVICE);
        itemView = inflater.inflate(R.layout.layout_detail_item_common, parent, false);

        TextView itemTitle = itemView.findViewById(R.id.item_title);

        if (!isEditable()) {
            itemTitle.setTextColor(context.getResources().getColor(R.color.color_999999));
        }

        itemTitle.setText(model.getName());

        View requiredFlag = itemView.findViewById(R.id.tv_asterisk);
        if (model.isRequired()) {
            requiredFlag.setVisibility(View.VISIBLE);
        } else {
            requiredFlag.setVisibility(View.GONE);
        }

        TextView itemHint = itemView.findViewById(R.id.item_detail);
        if (isEditable()) {
            itemHint.setHint(R.string.schedule_add_associate);
        } else {
            itemHint.setVisibility(View.GONE);
        }

        ImageView itemIcon = itemView.findViewById(R.id.item_img);
        if (isEditable()) {
            itemIcon.setImageResource(R.drawable.schedule_associate);
        } else {
            itemIcon.setVisibility(View.GONE);
        }

        ImageView icon = itemView.findViewById(R.id.item_option_icon);
        if (isEditable()) {
            icon.setImageResource(R.drawable.schedule_associate_add);
        } else {
            icon.setVisibility(View.GONE);
        }

        FrameLayout frameLayout = itemView.findViewById(R.id.associate_container);
        if (isEditable()) {
            // The horizontal 16dp padding applies only in edit mode; read-only rows keep the
            // padding from the layout.
            int padding = Utils.dp2px(16.0F);
            frameLayout.setPadding(padding, 0, padding, 0);
        }
        // The detail view is added to the container once, because this block runs only when the
        // row is first built.
        frameLayout.addView(processor.getDetailView().getView());
        frameLayout.setVisibility(View.VISIBLE);

        if (isEditable()) {
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    processor.showSelectView();
                }
            });
        }
        return itemView;
    }

    @Override
    public boolean isEmpty() {
        // Emptiness depends entirely on the processor's data.
        return processor.isAllDataEmpty();
    }

    @Override
    public void hideLayout() {
        // Does nothing until createView has built the row.
        if (itemView != null) {
            Utils.highlightView(itemView.findViewById(R.id.items_layout));
        }
    }
}
