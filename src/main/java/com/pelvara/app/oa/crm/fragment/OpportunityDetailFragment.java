/*
 * Shows one opportunity's expected amount, expected date, level, description and custom fields,
 * all read-only. createView reads the "type_id" argument and registers for events, while the fetch
 * itself waits for lazyLoad. Each successful fetch replaces the opportunity field and rebinds
 * every view. An OnOpportunityChangedEvent repeats the fetch so changes made elsewhere show up
 * here.
 */
package com.pelvara.app.oa.crm.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.pelvara.app.oa.R;
import com.pelvara.app.oa.core.views.items.CommonItemView;
import com.pelvara.app.oa.crm.controller.CrmCustomFieldController;
import com.pelvara.app.oa.crm.controller.OpportunityApiController;
import com.pelvara.app.oa.crm.event.OnOpportunityChangedEvent;
import com.pelvara.app.oa.crm.model.CrmCustomFieldModel;
import com.pelvara.app.oa.crm.model.Opportunity;
import com.pelvara.app.oa.crm.utils.ArrayUtils;
import com.pelvara.app.oa.crm.view.CrmCustomEditText;
import com.pelvara.app.oa.crm.view.CrmCustomSelectItemView;
import com.pelvara.design.app.BaseLazyFragment;
import com.pelvara.lib.sdk.utils.DateUtils;
import com.pelvara.lib.sdk.utils.StringUtils;

import de.greenrobot.event.EventBus;

import java.text.DecimalFormat;
import java.util.List;

public class OpportunityDetailFragment extends BaseLazyFragment {
    @BindView(R.id.item_expected_amount)
    CommonItemView itemExpectedAmount;
    @BindView(R.id.item_expected_time)
    CommonItemView itemExpectedTime;
    @BindView(R.id.item_level)
    CommonItemView itemLevel;
    @BindView(R.id.content)
    TextView content;
    @BindView(R.id.layout_custom_parent)
    LinearLayout layoutCustomParent;

    /**
     * Created on first use and reused across rebinds.
     */
    private CrmCustomFieldController customFieldController;

    private Opportunity opportunity;
    private long typeId;

    private void fillCustomFields() {
        // Cleared first so that rebinding after a change does not add a second copy of the fields.
        layoutCustomParent.removeAllViews();
        List<CrmCustomFieldModel> customFieldList = opportunity.item.customFieldList;
        if (ArrayUtils.isNotEmpty(customFieldList)) {
            if (customFieldController == null) {
                customFieldController = new CrmCustomFieldController(context, layoutCustomParent);
            }
            // Editing is turned off on the controller and again on each returned view, by view
            // type.
            customFieldController.setEditable(false);
            for (CrmCustomFieldModel model : customFieldList) {
                View view = customFieldController.addField(model);
                if (view instanceof CrmCustomSelectItemView) {
                    ((CrmCustomSelectItemView) view).setEditable(false);
                } else if (view instanceof CrmCustomEditText) {
                    view.setEnabled(false);
                }
            }
        }
    }

    /**
     * Divides by 10000 while the amount is at least 10000, rounding to two decimals at each step
     * and moving the unit suffix up one level. For example, 123456789 becomes 12345.68 with 万,
     * then 1.23 with 亿, giving "1.23亿"; 512.5 stays "512.50".
     */
    private String formatAmount(double amount) {
        DecimalFormat format = new DecimalFormat("#0.00");
        format.setMinimumFractionDigits(2);
        String unit = "";
        int i = 0;
        while (amount >= 10000) {
            if (i == 0) {
                unit = "万";
            } else if (i == 1) {
                unit = "亿";
            } else if (i == 2) {
                unit = "万亿";
            }
            // The rounded text is read back as the new amount, so rounding happens at every
            // division, not only at the end.
            amount = StringUtils.toDouble(format.format(amount / 10000));
            i++;
        }
        return format.format(amount) + unit;
    }

    private void loadOpportunity() {
        OpportunityApiController.getView(context, typeId, new OpportunityApiController.OpportunityApiCallback() {
            @Override
            public void onFailed(String error) {
                Toast.makeText(context, error, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onSuccess(Object result) {
                // A null result leaves the previous opportunity and the bound views unchanged.
                if (result == null) return;
                opportunity = (Opportunity) result;
                bindOpportunity();
            }
        });
    }

    private void bindOpportunity() {
        // A zero expected time leaves the item's content as it was instead of formatting a date
        // from 0.
        if (opportunity.item.getExpectedTime() != 0) {
            // The long timestamp is passed to DateUtils as its decimal string.
            itemExpectedTime.setContent(DateUtils.formatDate(String.valueOf(opportunity.item.getExpectedTime())));
        }
        String amount = formatAmount(opportunity.item.getExpectedAmount());
        itemExpectedAmount.setContent(amount);
        itemLevel.setContent(opportunity.item.getLevelName());
        content.setText(opportunity.item.getDescription());
        fillCustomFields();
    }

    @Override
    protected void lazyLoad() {
        loadOpportunity();
    }

    @Override
    protected View createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_opportunity_detail, container, false);
        ButterKnife.bind(this, rootView);
        // Paired with the unregister in onDestroy; lazyLoad does the first fetch.
        EventBus.getDefault().register(this);
        typeId = getArguments().getLong("type_id");
        return rootView;
    }

    @Override
    public void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    public void onEvent(OnOpportunityChangedEvent event) {
        loadOpportunity();
    }
}
