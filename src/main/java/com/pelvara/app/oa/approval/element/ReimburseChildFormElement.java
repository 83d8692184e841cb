/*
 * Keeps a reimbursement section made of detail items, each a ReimburseChildItemElement held in
 * insertion order, and shows their summed amount in the header. Items arrive through addChild or a
 * ChildItemAddEvent whose key matches elementKey. MultiDelEvent and MultiEditEvent with the same
 * key remove or replace an item, recompute the total and post a ReimburseDataChangeEvent. getView
 * builds the layout on first call and runs rebuild, which loads items from the model unless
 * restoring is set. The constructor registers on the default EventBus and onDetachedFromWindow
 * unregisters.
 */
package com.pelvara.app.oa.approval.element;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.pelvara.app.oa.R;
import com.pelvara.app.oa.approval.base.AmountSimplification;
import com.pelvara.app.oa.approval.core.IElement;
import com.pelvara.app.oa.approval.event.ChildItemAddEvent;
import com.pelvara.app.oa.approval.event.MultiDelEvent;
import com.pelvara.app.oa.approval.event.MultiEditEvent;
import com.pelvara.app.oa.approval.event.ReimburseDataChangeEvent;
import com.pelvara.app.oa.approval.model.ApprovalOptionsModel;
import com.pelvara.lib.sdk.utils.StringUtils;

import de.greenrobot.event.EventBus;

import java.math.BigDecimal;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 报销事由
 */

public final class ReimburseChildFormElement implements IElement<Map<String, IElement<ApprovalOptionsModel>>> {
    /**
     * Set only by createView; updateTotal, clearViews and setTitle dereference them, so getView
     * must have run before any of those.
     */
    private TextView titleText;
    private TextView titleAmount;
    private LinearLayout container;

    private boolean checkEmpty;
    private LayoutInflater inflater;
    private int nextChildIndex = 0;        // 用于生成childId
    /**
     * Shared with every item created here; each item uses it to create and bind its row view.
     */
    private AmountSimplification amountHelper;

    private String title;
    private ApprovalOptionsModel model;
    private Context context;
    private View rootView;

    private String modelName;
    private String elementKey;
    /**
     * Copied into each item at creation, so items built before setReadOnly keep the earlier value.
     */
    private boolean readOnly;

    // 为 true 时不从 model 重新加载子项
    private boolean restoring = false;
    /**
     * Keyed by the suffixed item id; insertion order sets the order views are re-added in
     * redrawChildren.
     */
    private Map<String, IElement<ApprovalOptionsModel>>
            childElements = new LinkedHashMap<>();

    /**
     * Registration happens here, before any view exists, so add events can arrive before getView;
     * insertChild calls getView itself to cover that.
     */
    public ReimburseChildFormElement(Context context, ApprovalOptionsModel model, boolean checkEmpty) {
        this.context = context;
        this.model = model;
        this.elementKey = model.getId();
        this.modelName = model.getName();
        this.checkEmpty = checkEmpty;
        if (model.propertiesForbidden()) {
            // 禁用时不做为空校验
            this.checkEmpty = false;
        }
        this.inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.registerBus();
        this.amountHelper = new AmountSimplification();
    }

    /**
     * restoring is set after the delegated constructor, so it only matters at the first getView,
     * where rebuild reads it.
     */
    public ReimburseChildFormElement(Context context, ApprovalOptionsModel model, boolean checkEmpty, boolean restoring) {
        this(context, model, checkEmpty);
        this.restoring = restoring;
    }

    private void addChildView(View v) {
        // insertChild stores the entry first, so this total already includes the new child. Needs
        // the view from getView, because updateTotal writes to titleAmount.
        updateTotal();
        container.addView(v);
    }

    /**
     * Sums the amount strings of items whose data is an ApprovalOptionsModel, skipping empty ones;
     * "12.50" and "7.5" give 20.00, stored on the model as "20.00" and shown formatted. A
     * non-numeric amount makes the BigDecimal constructor throw NumberFormatException. Each
     * getData call on an item also stamps that item's date with the current time.
     */
    private void updateTotal() {
        BigDecimal amount = new BigDecimal(0);
        Iterator<Map.Entry<String, IElement<ApprovalOptionsModel>>> iterator =
                childElements.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<String, IElement<ApprovalOptionsModel>> entry = iterator.next();
            IElement<ApprovalOptionsModel> element = entry.getValue();
            if (element != null) {
                Object data = element.getData();
                if (data instanceof ApprovalOptionsModel) {
                    ApprovalOptionsModel child = (ApprovalOptionsModel) data;
                    if (!TextUtils.isEmpty(child.getAmount())) {
                        amount = amount.add(new BigDecimal(child.getAmount()));
                    }
                }
            }
        }
        model.setAmount(amount.toPlainString());
        titleAmount.setText(StringUtils.formatMoney(amount, true));
    }

    private void insertChild(ApprovalOptionsModel data) {
        if (data == null) return;
        // Creates the view first, so addChildView can write to it and this child is not lost to rebuild.
        getView();
        // The suffix keeps repeated ids distinct as map keys: id "a1" inserted while
        // nextChildIndex is 2 becomes "a1-2". The passed model's id is changed in place.
        data.setId(data.getId() + "-" + nextChildIndex);

        IElement<ApprovalOptionsModel> element = new ReimburseChildItemElement(
                context, amountHelper, data, modelName, elementKey, readOnly);

        childElements.put(data.getId(), element);
        addChildView(element.getView());
        nextChildIndex++;
    }

    /**
     * Matches by the suffixed id, so the event model must carry it; an unknown id is ignored and
     * no change event is posted.
     */
    private void removeChild(ApprovalOptionsModel model) {
        if (model == null) return;
        if (childElements.containsKey(model.getId())) {
            childElements.remove(model.getId());
            redrawChildren();

            EventBus.getDefault().post(new ReimburseDataChangeEvent(elementKey));
        }
    }

    /**
     * The cast holds because insertChild only ever stores ReimburseChildItemElement. The row is
     * rebound through setModel, so only the total is recomputed, with no redraw.
     */
    private void editChild(ApprovalOptionsModel model) {
        if (model == null) return;
        if (childElements.containsKey(model.getId())) {
            ReimburseChildItemElement e = (ReimburseChildItemElement) childElements.get(model.getId());
            e.setModel(model);

            refreshTotal();

            EventBus.getDefault().post(new ReimburseDataChangeEvent(elementKey));
        }
    }

    private void clearViews() {
        container.removeAllViews();
    }

    private View createView(LayoutInflater inflater) {
        View v = inflater.inflate(R.layout.reimburse_multiform_layout, null);
        container = v.findViewById(R.id.container);
        titleText = v.findViewById(R.id.title_text);
        titleAmount = v.findViewById(R.id.title_amount);
        return v;
    }


    private void refreshTotal() {
        updateTotal();
    }

    /**
     * Each model child goes through addChild, so it gets a fresh suffix from nextChildIndex and
     * its view is appended to the container.
     */
    private void loadChildren() {
        // 重载数据
        if (model != null && model.getChildren() != null &&
                model.getChildren().size() > 0) {
            if (childElements != null) childElements.clear();

            for (ApprovalOptionsModel option : model.getChildren()) {
                addChild(option);
            }
        }
    }

    /**
     * Runs only from getView when the root view is first created. It empties the map and
     * container, loads items from the model unless restoring, sets the title and recomputes the
     * total.
     */
    private void rebuild() {
        // 清除子元素
        childElements.clear();
        clearViews();

        if (model != null && !restoring) {
            loadChildren();
        }

        if (childElements != null && !childElements.isEmpty() && restoring) {
            // 重载添加项目View
            Iterator<Map.Entry<String, IElement<ApprovalOptionsModel>>> iterator =
                    childElements.entrySet().iterator();
            while (iterator.hasNext()) {
                Map.Entry<String, IElement<ApprovalOptionsModel>> entry = iterator.next();
                entry.getValue().onDetachedFromWindow();
                addChildView(entry.getValue().getView());
            }
        }

        if (model != null) {
            title = model.getName();
            setTitle(title);
        }

        updateTotal();
    }

    /**
     * Total first, then the container is emptied and each non-null item view is re-added in map
     * order.
     */
    private void redrawChildren() {
        updateTotal();
        container.removeAllViews();
        Iterator<Map.Entry<String, IElement<ApprovalOptionsModel>>> iterator =
                childElements.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<String, IElement<ApprovalOptionsModel>> entry = iterator.next();
            if (entry.getValue() != null) {
                entry.getValue().onDetachedFromWindow();
                View view = entry.getValue().getView();
                container.addView(view);
            }
        }
    }

    /**
     * Later calls return the same view, so rebuild runs once per instance.
     */
    @Override
    public View getView() {
        if (this.rootView == null) {
            rootView = createView(inflater);
            rebuild();
        }
        return rootView;
    }

    @Override
    public String getType() {
        return "reimbursechildform";
    }

    @Override
    public void setOnDataChangedListener(OnDataChangedListener listener) {

    }

    @Override
    public ApprovalOptionsModel getOptionsModel() {
        return model;
    }

    /**
     * A required section is valid only with at least one item; otherwise a toast names the title,
     * which rebuild sets from the model name.
     */
    @Override
    public boolean isValid() {
        if (model != null && model.propertiesRequird()) {
            // 判断是否有明细项
            if (childElements.size() > 0) {
                // 存在明细项，则有效
                return true;
            } else {
                Toast.makeText(context, "\"" + title + "\"" + context.getString(R.string.eleent_required_msg), Toast.LENGTH_SHORT).show();
                return false;
            }
        }
        return true;
    }

    @Override
    public String getLabel() {
        return !TextUtils.isEmpty(model.getId()) ? model.getId() : toString();
    }

    /**
     * True only when checkEmpty is still on (the constructor turns it off for forbidden models)
     * and there are no items.
     */
    @Override
    public boolean isEmpty() {
        return checkEmpty && (childElements == null || childElements.isEmpty());
    }

    @Override
    public String getKey() {
        return this.elementKey;
    }

    public void addChild(ApprovalOptionsModel data) {
        insertChild(data);
    }

    public int childCount() {
        return childElements.size();
    }

    /**
     * Resets the suffix counter to 0 and stops receiving add, delete and edit events.
     */
    @Override
    public void onDetachedFromWindow() {
        nextChildIndex = 0;
        EventBus.getDefault().unregister(this);
    }

    /**
     * Only events for this section's key are handled; other sections on the same bus ignore them.
     */
    public void onEvent(ChildItemAddEvent event) {
        if (elementKey.equals(event.key)) {
            insertChild(event.data);
        }
    }

    /**
     * Returns the map itself; changes made by callers alter this section's items.
     */
    @Override
    public Map<String, IElement<ApprovalOptionsModel>> getData() {
        return childElements;
    }


    public void registerBus() {
        EventBus.getDefault().register(this);
    }

    protected void setTitle(String value) {
        titleText.setText(value);
    }

    public void setReadOnly(boolean readOnly) {
        this.readOnly = readOnly;
    }

    public void onEvent(MultiDelEvent event) {
        if (elementKey.equals(event.key)) {
            removeChild(event.data);
        }
    }

    public void onEvent(MultiEditEvent event) {
        if (elementKey.equals(event.key)) {
            editChild(event.data);
        }
    }
}
