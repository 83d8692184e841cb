/*
 * Shows a repeatable sub-form as a list of InnerForm rows in a foldable container, with a running
 * total across the rows. The constructor builds rows from the option model's children, keeping
 * child 0 as the template for new rows, and registers on the default EventBus. getView inflates
 * the layout once and places those rows in the container. Adding or removing rows, and matching
 * ChildFormSumEvents, lead to recalculate, which sums each row's per-key results, updates the
 * title and total text and posts a MathEvent. A global layout listener turns markHeightChanged
 * calls into a single height-changed event after the next layout pass.
 */
package com.pelvara.app.oa.approval.element;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import bolts.Task;

import com.pelvara.app.oa.R;
import com.pelvara.app.oa.approval.core.IElement;
import com.pelvara.app.oa.approval.event.ChildFormSumEvent;
import com.pelvara.app.oa.approval.event.ElementChangedEvent;
import com.pelvara.app.oa.approval.event.MathEvent;
import com.pelvara.app.oa.approval.form.BaseForm;
import com.pelvara.app.oa.approval.form.InnerForm;
import com.pelvara.app.oa.approval.model.ApprovalOptionsModel;

import de.greenrobot.event.EventBus;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 可展开 子表单 事件内容
 */
public class ChildFormExpandableElement implements IElement<Map<String, InnerForm>>, View.OnClickListener {
    protected Context context;
    private View rootView;
    protected ApprovalOptionsModel options;
    /**
     * Rows keyed by each InnerForm's key, in insertion order; that order drives expandChildForms,
     * expandNext, isValid and the summing in recalculate, and reindexChildForms rebuilds the map
     * whenever keys change.
     */
    protected Map<String, InnerForm> childForms = new LinkedHashMap<>();
    /**
     * Template options for rows made with the add button; each new row gets its own copy through
     * ApprovalOptionsModel.copyForIndex.
     */
    protected ApprovalOptionsModel childOptions;
    protected LinearLayout container;
    protected LinearLayout addButton;
    protected BaseForm parentForm;
    private TextView titleView;
    protected boolean editable;
    protected boolean deletable;
    protected boolean addable;
    private TextView foldExpandLabel;
    private ImageView foldExpandIcon;
    /**
     * Fold/expand toggle state read by onClick: 2 while rows are folded, which is the starting
     * value, and 1 after an expand-all.
     */
    private int foldState = 2;
    /**
     * Per-key sums over all rows, cleared and rebuilt by every recalculate call and read by
     * getCalculateResult.
     */
    private Map<String, BigDecimal> calculatedResults = new HashMap<>();
    /**
     * Set by markHeightChanged and cleared by the global layout listener once it has posted a
     * height-changed event.
     */
    private boolean heightDirty;
    private TextView sumView;

    /**
     * editable seeds deletable and addable; a forbidden option turns all three off, and the
     * deletable and addable properties can each only turn their own flag off, never on.
     */
    public ChildFormExpandableElement(Context context, final ApprovalOptionsModel options, boolean editable) {
        this.context = context;
        this.options = options;
        this.editable = editable;
        this.deletable = editable;
        this.addable = editable;
        if (null != options) {
            // 第 0 个子项是新增行使用的模板
            childOptions = options.getChildByIndex(0);
            if (options.propertiesForbidden()) {
                this.editable = false;
                deletable = false;
                addable = false;
            }
            if (!options.propertiesDeletable()) {
                deletable = false;
            }

            if (!options.propertiesAddable()) {
                addable = false;
            }
        }
        // Rows are built before any view exists; createView is what places them in the container.
        createChildForms();
        registerEventBus();
    }

    /**
     * Turns children 1..n of the option model into rows, each given index i - 1 so the first real
     * row is index 0; with zero or one child no rows are made. For example, children [template, a,
     * b] give rows at index 0 and 1, each with a 10dp top margin.
     */
    private void createChildForms() {
        List<ApprovalOptionsModel> optionsModelList = options.getChildren();
        if (null != optionsModelList && optionsModelList.size() > 1) {
            for (int i = 1; i < optionsModelList.size(); i++) {
                ApprovalOptionsModel childOptions = optionsModelList.get(i);
                final InnerForm childForm = new InnerForm(context);
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                params.setMargins(0, context.getResources().getDimensionPixelOffset(R.dimen.approval_10dp), 0, 0);
                childForm.setOptions(this, 2, options.propertiesFormula(), i - 1, editable, deletable, childOptions);
                childForm.setRowNumber(childOptions.propertiesRowNumber());
                childForm.setLayoutParams(params);
                childForms.put(childForm.getKey(), childForm);
            }
        }
    }

    /**
     * Expands rows in map order, but a row whose elements are not all loaded and which holds more
     * than 10 elements is expanded and then ends the loop. For example, rows A (loaded), B (not
     * loaded, 12 elements) and C end with A and B expanded and C untouched.
     */
    private void expandChildForms() {
        for (InnerForm childForm : childForms.values()) {
            if (childForm.isAllElementLoad()) {
                childForm.expandChildItem();
            } else {
                if (childForm.getElementData().size() > 10) {
                    childForm.expandChildItem();
                    break;
                } else {
                    childForm.expandChildItem();
                }
            }
        }
    }

    /**
     * Folds every other row and then expands the given one, so exactly one row stays open; isValid
     * uses this to show the failing row.
     */
    private void expandOnly(InnerForm expandForm) {
        for (InnerForm innerForm : childForms.values()) {
            if (innerForm!= expandForm){
                innerForm.foldChildItem();
            }
        }
        expandForm.expandChildItem();
    }

    /**
     * Stretches the hint overlay to the root view's height and blinks it twice. o fades in over
     * 100 ms and its end starts the fade-out o1; o1's first end restarts o and its second end
     * hides the overlay, about 400 ms in all. Does nothing before the view exists.
     */
    private void blinkHint() {
        if (null == rootView){
            return;
        }
        final View view = rootView.findViewById(R.id.layout_hint);
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) view.getLayoutParams();
        params.height = rootView.getHeight();
        view.setLayoutParams(params);
        view.setVisibility(View.VISIBLE);
        final ObjectAnimator o = ObjectAnimator.ofFloat(view, "alpha", 0, 1);
        o.setDuration(100);
        final ObjectAnimator o1 = ObjectAnimator.ofFloat(view, "alpha", 1, 0);
        o1.setDuration(100);
        o.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {

            }

            @Override
            public void onAnimationEnd(Animator animator) {
                o1.start();
            }

            @Override
            public void onAnimationCancel(Animator animator) {

            }

            @Override
            public void onAnimationRepeat(Animator animator) {

            }
        });
        o1.addListener(new Animator.AnimatorListener() {
            // Counts finished fade-outs: still 0 after the first, so the cycle runs once more; 1
            // after the second, which hides the overlay.
            int count = 0;

            @Override
            public void onAnimationStart(Animator animator) {

            }


            @Override
            public void onAnimationEnd(Animator animator) {
                if (count == 1) {
                    view.setVisibility(View.GONE);
                } else {
                    o.start();
                    count++;
                }
            }

            @Override
            public void onAnimationCancel(Animator animator) {

            }

            @Override
            public void onAnimationRepeat(Animator animator) {

            }
        });
        o.start();
    }

    /**
     * Gives each row its current container position as both index and key, then rebuilds the map,
     * because entries must be re-inserted under their new keys. It must run after a removed row
     * has left the container, so that indexOfChild returns the shifted positions.
     */
    private void reindexChildForms() {

        LinkedHashMap<String, InnerForm> temForms = new LinkedHashMap<>();

        for (InnerForm innerForm : childForms.values()) {
            innerForm.refreshIndex(container.indexOfChild(innerForm));
            innerForm.refreshKey(container.indexOfChild(innerForm));
            temForms.put(innerForm.getKey(),innerForm);
        }

        childForms.clear();
        childForms.putAll(temForms);

    }

    @Override
    public View getView() {
        if (null == rootView) {
            createView();
        }
        return rootView;
    }

    @Override
    public ApprovalOptionsModel getOptionsModel() {
        return options;
    }

    @Override
    public void setOnDataChangedListener(OnDataChangedListener onDataChangedListener) {

    }

    /**
     * Fails when a required sub-form has no rows, blinking the hint. Otherwise it fails at the
     * first row whose checkElement returns 0 or more, expanding only that row; checking stops at
     * that first failure.
     */
    @Override
    public boolean isValid() {
        if (options.propertiesRequird() && isEmpty()) {
            blinkHint();
            return false;
        } else {
            for (InnerForm innerForm : childForms.values()) {
                int offset = innerForm.checkElement();
                if (offset >= 0) {
                    expandOnly(innerForm);
                    return false;
                }
            }
        }
        return true;
    }

    @Override
    public String getLabel() {
        // Falls back to the object's toString when the option id is empty.
        return TextUtils.isEmpty(options.getId()) ? toString() : options.getId();
    }

    @Override
    public String getKey() {
        return options.getId();
    }

    /**
     * The row leaves the map and the container first, so reindexing sees the remaining rows' new
     * positions and recalculate sums only the rows that remain.
     */
    public void removeChildForm(InnerForm innerForm) {
        childForms.remove(innerForm.getKey());
        container.removeView(innerForm);
        markHeightChanged();
        reindexChildForms();
        recalculate();
    }

    @Override
    public boolean isEmpty() {
        return childForms.isEmpty();
    }

    @Override
    public String getType() {
        return "subform";
    }

    /**
     * Walks the rows in map order and, on meeting current with a row after it, takes that row as
     * next; the last row has no next, so nothing is expanded.
     */
    public void expandNext(InnerForm current){
        Iterator<InnerForm> iterator = childForms.values().iterator();
        InnerForm next = null;
        while (iterator.hasNext()){
            InnerForm innerForm = iterator.next();
            if (innerForm.equals(current) && iterator.hasNext()){
                next = iterator.next();
            }
        }
        if (null != next){
            next.expandChildItem();
        }
    }

    public void foldAll() {
        for (InnerForm innerForm : childForms.values()) {
            innerForm.foldChildItem();
        }
    }

    /**
     * Returns the vertical position of the first row error as the row's own offset plus the row's
     * top plus the container's top, or 0 when no row reports a positive offset. For example,
     * offset 30, row top 200 and container top 50 give 280.
     */
    public int getErrorOffset() {
        //错误的位置
        int ret = 0;
        for (InnerForm innerForm : childForms.values()) {
            int offset = innerForm.checkElement();
            if (offset > 0) {
                ret = offset + innerForm.getTop() + container.getTop();
                break;
            }
        }
        return ret;
    }

    public LinearLayout getContainer() {
        return container;
    }

    @Override
    public void onClick(View v) {
        // Add button: folds every row, then builds a new row from a copy of the template, with
        // index equal to the current row count and a 1-based row number. For example, with 2 rows
        // the new row gets index 2 and row number 3.
        if (v.getId() == R.id.add_btn) {
            foldAll();
            InnerForm childForm = new InnerForm(context);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);

            childForm.setOptions(this, 1, options.propertiesFormula(), container.getChildCount(), editable, deletable, ApprovalOptionsModel.copyForIndex(childOptions, container.getChildCount()));
            childForm.setRowNumber(container.getChildCount() + 1);
            params.setMargins(0, context.getResources().getDimensionPixelOffset(R.dimen.approval_10dp), 0, 0);
            childForm.setLayoutParams(params);
            childForms.put(childForm.getKey(), childForm);
            recalculate();
            container.addView(childForm);
            // Every earlier row was just folded, so each is taken to occupy one header height; the
            // scroll target is the container top plus one header height per earlier row, which is
            // two header heights when there are 3 rows.
            int ofset = context.getResources().getDimensionPixelOffset(R.dimen.approval_child_form_header_height);
            if (null != parentForm) {
                parentForm.scrollTo(options.getId(), container.getTop() + (ofset) * (childForms.size() - 1));
            }
            markHeightChanged();
        } else if (v.getId() == R.id.fold_expand_btn) {
            // In state 2 the rows are expanded and the label and arrow switch to collapse;
            // otherwise all rows fold and the state returns to 2. The fill-after flag keeps the
            // arrow at its rotated angle.
            if (foldState == 2) {
                expandChildForms();
                foldState = 1;
                foldExpandLabel.setText("全部收起");
                Animation animation = AnimationUtils.loadAnimation(context, R.anim.rotate_clockwise_180);
                animation.setFillAfter(true);
                foldExpandIcon.startAnimation(animation);

            } else {
                foldAll();
                foldState = 2;
                foldExpandLabel.setText("全部展开");
                Animation animation = AnimationUtils.loadAnimation(context, R.anim.rotate_anticlockwise_180);
                animation.setFillAfter(true);
                foldExpandIcon.startAnimation(animation);
            }
            markHeightChanged();
        }
    }

    @Override
    public void onDetachedFromWindow() {
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    /**
     * 来自 子表单 的计算结果
     */
    public void onEvent(ChildFormSumEvent event) {

        // Recalculates when the event key is this element's formula or appears in its extra
        // formula list.
        if (TextUtils.equals(event.getKey(), options.propertiesFormula())) {
            recalculate();
        } else if (options.propertiesFormulaMore().contains(event.getKey())) {
            recalculate();
        }
    }

    @Override
    public Map<String, InnerForm> getData() {
        return childForms;
    }

    public List<Task<?>> getFileAndImagesTasks() {
        List<Task<?>> commitTaskList = new ArrayList<>();
        for (InnerForm childForm : childForms.values()) {
            commitTaskList.addAll(childForm.getFileAndImagesTask());
        }
        return commitTaskList;
    }

    public BaseForm getParentForm() {
        return parentForm;
    }

    /**
     * Returns null when there are no rows, zero when the key has no sum yet, and otherwise the
     * stored sum; values reflect the last recalculate.
     */
    public BigDecimal getCalculateResult(String id) {
        if (null == childForms || childForms.values().isEmpty()) {
            return null;
        }
        if (null == calculatedResults || calculatedResults.isEmpty() ||
                !calculatedResults.containsKey(id)) {
            return new BigDecimal("0");
        }
        return calculatedResults.get(id);
    }

    /**
     * Adds up each row's results key by key with BigDecimal, so two rows giving amount 10.5 and 4
     * store amount 14.5. The unit text is overwritten for each row, so the last row's unit is
     * shown. Writes titleView and sumView, so createView must have run first.
     */
    protected void recalculate() {
        calculatedResults.clear();
        String unit = "";
        for (InnerForm innerForm : childForms.values()) {
            Map<String, BigDecimal> innerResults = innerForm.getInnerFormCalculateResult();
            for (Map.Entry<String, BigDecimal> entry : innerResults.entrySet()) {
                if (calculatedResults.containsKey(entry.getKey())) {
                    calculatedResults.put(entry.getKey(), calculatedResults.get(entry.getKey()).add(entry.getValue()));
                } else {
                    calculatedResults.put(entry.getKey(), entry.getValue());
                }
            }
            unit = innerForm.getInnerFormCalculateUnit();
        }
        BigDecimal total = BigDecimal.ZERO;
        // Only the key "mainSumTerm" feeds the displayed total; it stays zero when no row reports
        // that key.
        if (null != calculatedResults.get("mainSumTerm")) {
            total = calculatedResults.get("mainSumTerm");
        }
        String formateTotal = "";
        // Thousands grouping, up to ten decimals, rounded half up: 1234.5 shows as 1,234.5, while
        // a total equal to BigDecimal.ZERO shows as 0.00.
        DecimalFormat format = new DecimalFormat(",##0.##########");
        format.setRoundingMode(RoundingMode.HALF_UP);
        if (total.equals(BigDecimal.ZERO)) {
            formateTotal = "0.00";
        } else {
            formateTotal = format.format(total);
        }
        titleView.setText(options.getName());
        sumView.setText(String.format("(共计:%s%s)", formateTotal, unit));
        // Posted on every recalculate, including the one at the end of createView.
        EventBus.getDefault().post(MathEvent.buildCalculate(getKey()));
    }

    /**
     * Inflates the layout and wires it up. The add button follows addable, the required asterisk
     * shows when required and either editable or forbidden, and the fold/expand controls show only
     * in read-only mode with at least one row.
     */
    protected void createView() {

        LayoutInflater layoutInflater = LayoutInflater.from(context);
        rootView = layoutInflater.inflate(R.layout.approal_multiform_layout, null, false);
        titleView = rootView.findViewById(R.id.element_title);
        container = rootView.findViewById(R.id.container);
        foldExpandLabel = rootView.findViewById(R.id.fold_expand_btn);
        foldExpandIcon = rootView.findViewById(R.id.fold_expand_icon);
        addButton = rootView.findViewById(R.id.add_btn);
        addButton.setVisibility(addable ? View.VISIBLE : View.GONE);
        addButton.setOnClickListener(this);

        View asterisk = rootView.findViewById(R.id.tv_asterisk);
        if(options != null){
            asterisk.setVisibility(options.propertiesRequird() && (editable || options.propertiesForbidden())  ? View.VISIBLE : View.GONE);
        }else {
            asterisk.setVisibility(View.GONE);
        }

        sumView = rootView.findViewById(R.id.subform_sum);
        foldExpandLabel.setVisibility(!editable && (null != childForms && !childForms.isEmpty()) ? View.VISIBLE : View.GONE);
        foldExpandIcon.setVisibility(!editable && (null != childForms && !childForms.isEmpty()) ? View.VISIBLE : View.GONE);
        foldExpandLabel.setOnClickListener(this);
        TextView addButtonContent = rootView.findViewById(R.id.add_btn_content);
        addButtonContent.setText(options.getName());
        titleView.setText(options.getName());
        // Each prebuilt row is given its position in the container as its index as it is added.
        for (InnerForm childForm : childForms.values()) {
            childForm.setIndex(container.getChildCount());
            container.addView(childForm);
        }
        // Runs on every layout pass of the container but posts only when heightDirty is set and
        // then clears it, so several markHeightChanged calls between layouts produce one event.
        container.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                if (heightDirty) {
                    EventBus.getDefault().post(ElementChangedEvent.buildHeightChangedEvent());
                    heightDirty = false;
                }

            }
        });
        // The total is hidden when no formula is set; recalculate still runs and fills it.
        sumView.setVisibility(null != options && TextUtils.isEmpty(options.propertiesFormula()) ? View.GONE : View.VISIBLE);
        recalculate();
    }

    public void markHeightChanged() {
        heightDirty = true;
    }

    /**
     * Guarded so that repeated calls register at most once; onDetachedFromWindow undoes this with
     * the same guard.
     */
    public void registerEventBus() {
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    public void setParentForm(BaseForm parentForm) {
        this.parentForm = parentForm;
    }
}
