/*
 * Implements a scrolling approval form that builds input elements from an options model, shows
 * them page by page, checks them and submits their data. onCreate turns each viewable child option
 * into an element through the factory, groups subforms by their check key, posts math and relation
 * events, adds the associate footer and then the first 20 element views. onScrollChanged adds 10
 * more views whenever the user nears the bottom. submit checks the elements, then the time-group
 * length and subform sums, then uploads subform, image and attachment files as Bolts tasks. When
 * all of those tasks finish, it builds a FormDataModel and passes it, with each element's options,
 * to the listener. The oldData snapshot is the baseline for checkChanged and getChanges, and
 * onDestroy unregisters the form from EventBus.
 */
package com.pelvara.app.oa.approval.form;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import bolts.Continuation;
import bolts.Task;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.pelvara.app.oa.R;
import com.pelvara.app.oa.approval.base.BaseFormFactory;
import com.pelvara.app.oa.approval.core.ElementNotExistException;
import com.pelvara.app.oa.approval.core.IDataFinish;
import com.pelvara.app.oa.approval.core.IElement;
import com.pelvara.app.oa.approval.core.IForm;
import com.pelvara.app.oa.approval.core.IFormSubmitListener;
import com.pelvara.app.oa.approval.element.AttachmentsElement;
import com.pelvara.app.oa.approval.element.ChildFormExpandableElement;
import com.pelvara.app.oa.approval.element.ImageElement;
import com.pelvara.app.oa.approval.element.MathElement;
import com.pelvara.app.oa.approval.element.TimeGroupElement;
import com.pelvara.app.oa.approval.event.ElementChangedEvent;
import com.pelvara.app.oa.approval.event.MathEvent;
import com.pelvara.app.oa.approval.model.ApprovalOptionsModel;
import com.pelvara.app.oa.approval.model.FormDataModel;
import com.pelvara.app.oa.approval.nc.element.NcChildFormElement;
import com.pelvara.app.oa.approval.nc.event.BuildRelationEvent;
import com.pelvara.app.oa.approval.toolbox.VacationConfig;
import com.pelvara.app.oa.approval.util.DeathLoginUtil;
import com.pelvara.app.oa.approval.view.ApprovalAssociateView;
import com.pelvara.app.oa.associate.event.AssociateEvent;
import com.pelvara.app.oa.associate.model.RelateControlModel;
import com.pelvara.app.oa.associate.model.RelateModel;
import com.pelvara.app.oa.crm.utils.ArrayUtils;
import com.pelvara.lib.sdk.utils.App;
import com.pelvara.lib.sdk.utils.CollectionUtils;
import com.pelvara.lib.sdk.utils.Utils;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class BaseForm extends ScrollView implements IForm {
    /**
     * Number of element views added by the first loadMore call in onCreate.
     */
    private static final int INIT_PAGE_SIZE = 20;
    /**
     * Page size for each later scroll load, and also the element count above which
     * calculateMinimumHeight stops measuring.
     */
    private static final int DEFAULT_PAGE_SIZE = 10;
    /**
     * Distance in dp from the bottom of the content, beyond the footer height, at which the next
     * page is loaded.
     */
    private static final int END_LINE = 60;

    // ==================  全局变量 ================== //
    private boolean footerViewShowing = false;
    /**
     * All created elements in option order; only the first offset of them have views inside
     * mContainer.
     */
    private List<IElement> mElements = new ArrayList<>();
    /**
     * Count of elements whose views are already in mContainer, and the index where the next
     * loadMore starts.
     */
    private int offset = 0;
    private Context mContext;
    private LinearLayout mContainer;
    private View mFooterView;
    private ApprovalOptionsModel mOptions;
    private ApprovalAssociateView mAssociateView;
    private IFormSubmitListener<FormDataModel> mListener;
    private OnScrollChangedListener mScrollChangedListener;
    /**
     * Height the content should fill, set through setCalculateMinHeight; the footer is given
     * whatever height the elements leave over.
     */
    private int mFormMinimumHeight;
    private Map<String, List<ChildFormExpandableElement>> mBusinessCheck = new HashMap<>(); //存放所有设置需要校验的子表，用于联动校验
    /**
     * Built once in initView; showErrorDialog replaces its text before each showing.
     */
    private MaterialDialog vacationAlertDialog;
    /**
     * Captured by checkVacationConfig so that showErrorDialog can put the configured day hours
     * into the message.
     */
    private VacationConfig config;
    /**
     * Baseline for change detection, taken by the first onCreate unless setOldData supplied one
     * before it.
     */
    private FormDataModel oldData;

    // ==================  回调接口/监听  ================== //
    public interface OnScrollChangedListener {
        void onScrollChanged(View target, int l, int t,
                             int oldl, int oldt);
    }

    /**
     * Holds only one listener, so a second call replaces the first.
     */
    public void addScrollChangedListener(OnScrollChangedListener scrollChangedListener) {
        mScrollChangedListener = scrollChangedListener;
    }


    public BaseForm(Context context) {
        super(context);
        initView(context);
    }

    public BaseForm(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }


    // ------------ 初始化 --------------- //

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    private void initView(Context context) {
        mContext = context;
        setBackgroundResource(R.drawable.approval_round_bg_top);
        setOverScrollMode(OVER_SCROLL_NEVER);
        setVerticalScrollBarEnabled(false);

        MaterialDialog.Builder builder = new MaterialDialog.Builder(mContext);
        builder.content(R.string.time_item_length_alert);
        builder.positiveText("确定");
        // The positive button still submits despite the length warning, calling startUpload
        // directly and so skipping checkBusinessData.
        builder.onPositive(new MaterialDialog.SingleButtonCallback() {
            @Override
            public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                dialog.dismiss();
                startUpload();
            }
        });
        builder.negativeText("修改");
        // The negative button only closes the dialog and leaves the user on the form to edit it.
        builder.onNegative(new MaterialDialog.SingleButtonCallback() {
            @Override
            public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                dialog.dismiss();
            }
        });
        vacationAlertDialog = builder.build();

        // A ScrollView takes one direct child, so every element view and the footer go into this
        // vertical container.
        mContainer = new LinearLayout(context);
        mContainer.setOrientation(LinearLayout.VERTICAL);
        addView(mContainer, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    // ------------ 上传并提交 --------------- //

    private void startUpload() {
        // Collects upload tasks from subforms, image elements and attachment elements into one
        // list so that a single wait can cover all of them.
        List<Task<?>> imageTasks = new ArrayList<>();
        imageTasks.addAll(uploadInnerForm());
        imageTasks.addAll(uploadImage());
        imageTasks.addAll(uploadFile());

        // 所有上传任务完成后再收集表单数据
        Task.whenAll(imageTasks).continueWith(new Continuation<Void, Object>() {
            @Override
            public Object then(Task<Void> task) throws Exception {
                getValuePairs();
                return null;
            }
        });
    }

    /**
     * Does nothing until submit has stored a listener; options are keyed by element key, so an
     * element with a repeated key overwrites the earlier entry's options.
     */
    private void getValuePairs() {
        LinkedHashMap<String, ApprovalOptionsModel> optionsMap = new LinkedHashMap<>();
        if (mListener != null) {
            FormDataModel dataModel = getFormData();
            for (IElement ele : getAllElements()) {
                optionsMap.put(ele.getKey(), ele.getOptionsModel());
            }
            mListener.onSubmit(optionsMap, dataModel);
        }
    }

    private List<Task<?>> uploadFile() {
        // Each element whose type is "attachment" is cast to AttachmentsElement, so that type
        // string must map to that class.
        List<IElement> attachmentElements = getElementByType("attachment");
        List<Task<?>> result = new ArrayList<>();
        for (IElement element : attachmentElements) {
            AttachmentsElement e = (AttachmentsElement) element;
            Task<?> t = e.startUpload();
            result.add(t);
        }
        return result;
    }

    private List<Task<?>> uploadImage() {
        // Each element whose type is "img" must be an ImageElement for this cast to hold.
        List<IElement> imgElements = getElementByType("img");
        List<Task<?>> result = new ArrayList<>();
        for (IElement element : imgElements) {
            ImageElement e = (ImageElement) element;
            Task<?> t = e.uploadImages();
            result.add(t);
        }
        return result;
    }

    private List<Task<?>> uploadInnerForm() {
        List<Task<?>> result = new ArrayList<>();
        // A subform can contain its own image and file fields, so its tasks are added through
        // getFileAndImagesTasks.
        List<IElement> list = getElementByType("subform");
        for (IElement element : list) {
            ChildFormExpandableElement e = (ChildFormExpandableElement) element;
            result.addAll(e.getFileAndImagesTasks());
        }
        return result;
    }

    // ------------ 生成FormDataModel --------------- //

    private FormDataModel getFormData() {
        FormDataModel data = new FormDataModel();
        // Uses an empty id when no options have been set.
        data.setId(mOptions == null ? "" : mOptions.getId());
        for (IElement element : getAllElements()) {
            Object elementData = element.getData();
            /**
             * 如果是子表组件
             * 大父id+[小父对象+小孩数据]
             *   子表 —大父
             *      子表item-小父（tag:多个同类型子表）
             *          item-孙子（多个子表组件）
             */
            if ("subform".equals(element.getType())) {
                FormDataModel childModel = new FormDataModel();

                childModel.setId(element.getKey());
                // Subform data must be a LinkedHashMap whose String keys hold InnerForm rows;
                // non-String keys are skipped.
                LinkedHashMap<Object, Object> forms = (LinkedHashMap<Object, Object>) elementData;
                for (Object formKey : forms.keySet()) {
                    if (formKey instanceof String) {
                        String innerId = (String) formKey;
                        Object o = forms.get(innerId);
                        //取出子表数据
                        if (o instanceof InnerForm) {
                            FormDataModel grandsonModel = new FormDataModel();
                            String k = element.getKey();
                            // For example, an inner id "items-3" gives the row model the id
                            // "items", while an id without a dash falls back to the subform key.
                            if (innerId.contains("-")) {
                                k = innerId.split("-")[0];
                            }
                            grandsonModel.setId(k);

                            //收集子孙属性值
                            InnerForm form = (InnerForm) o;
                            Collection<IElement> elements = form.getElementData();
                            for (IElement elem : elements) {
                                String ek = elem.getKey();

                                // For example, "amount-2" is stored as "amount", so the rows of
                                // one subform share the same property names.
                                if (ek.contains("-")) { //把key中"-"之后的部分截掉
                                    ek = ek.split("-")[0];
                                }
                                grandsonModel.properties.put(ek, elem.getData());
                            }
                            // Row numbers are recorded only when the subform options ask for it.
                            if (element.getOptionsModel().propertiesCreateSubformNum()) {
                                /*新添加行数*/
                                grandsonModel.setRowNo(form.getRowNumber());
                            }

                            childModel.children.add(grandsonModel);
                        }

                        //加入对子表手写板的支持
                        if (element instanceof NcChildFormElement) {
                            NcChildFormElement ncChild = (NcChildFormElement) element;
                            childModel.setFormHand(ncChild.getFormEnabled());
                        }
                    }
                }
                // A subform without any InnerForm rows is left out of the data entirely.
                if (childModel.children.size() > 0) {
                    data.children.add(childModel);
                }
            } else {
                // A null value is stored as "", so an unfilled field is kept under its key rather
                // than dropped.
                if (element.getData() == null) {
                    data.properties.put(element.getKey(), "");
                } else {
                    data.properties.put(element.getKey(), element.getData());
                }
            }
        }

        // Related data is attached only after showFooterView has created the associate view.
        if (mAssociateView != null) {
            data.setRelate(mAssociateView.getRelateModel());
        }
        return data;
    }

    public RelateModel getRelatedData() {
        if (mAssociateView != null) {
            return mAssociateView.getRelateModel();
        }
        return null;
    }

    /**
     * Returns true when there are no elements or when every element reports itself empty; it stops
     * at the first element that has content.
     */
    public boolean isEmpty() {
        if (mElements == null)
            return true;
        for (IElement element : mElements) {
            if (!element.isEmpty())
                return false;
        }
        return true;
    }
    // ------------ 需要被调用的方法 --------------- //

    public void onCreate(ApprovalOptionsModel options, boolean extra) {
        /**
         * 需要完成的工作：
         * 1.首先是判断传过来的数据中是否存在children，如果存在就取出来循环解析相应的控件类型，
         *   然后将这些数据统一加入到作为ScrollView子View的LinearLayout中
         * 2.底部的页脚。
         */
        if (null != mOptions)
            onDestroy();
        // Elements are rebuilt only when the options have an id and at least one child; otherwise
        // mElements stays as it was.
        mOptions = options;
        if (mOptions != null && !TextUtils.isEmpty(mOptions.getId()) && !CollectionUtils.isEmpty(mOptions.getChildren())) {
            mElements.clear();
            mBusinessCheck.clear();
            List<IElement> mCalulateElements = new ArrayList<>();
            List<String> mMathElements = new ArrayList<>();
            Map<String, List<String>> mRelationFields = new HashMap<>();
            for (ApprovalOptionsModel childInfo : mOptions.getChildren()) {
                //设置最外层表单只接收需要展示的叶子节点；
                IElement element = null;
                // Children that are not viewable produce no element and skip all of the grouping
                // below.
                if (childInfo.viewable) {
                    element = BaseFormFactory.createElement(mContext, childInfo, extra);
                }

                // Number, subform, period and control elements are gathered as inputs for
                // calculated fields and sent out in the MathEvent.
                if (element != null && ("number".equals(element.getType())
                        || "subform".equals(element.getType()) || "period".equals(element.getType()) || "control".equals(element.getType()))) {
                    mCalulateElements.add(element);
                }

                if (element instanceof MathElement) {
                    MathElement mathElement = (MathElement) element;
                    mMathElements.add(mathElement.getKey());
                }

                // Keyed by label, so two elements with the same label keep only the later
                // element's relation keys.
                if (element != null && !childInfo.propertiesRelationMainKeys().isEmpty()) {
                    mRelationFields.put(element.getLabel(), childInfo.propertiesRelationMainKeys());
                }

                if (element instanceof ChildFormExpandableElement) {
                    ChildFormExpandableElement child = (ChildFormExpandableElement) element;
                    // Gives the subform a reference back to this form.
                    child.setParentForm(this);
                    if (childInfo.propertiesCheckRole()) {
                        String k = childInfo.propertiesCheckRoleKey();
                        List<ChildFormExpandableElement> list;
                        // Subforms that share a check role key go into one list, and
                        // DeathLoginUtil compares the sums across that list at submit time.
                        if (!mBusinessCheck.containsKey(k)) {
                            list = new ArrayList<>();
                        } else {
                            list = mBusinessCheck.get(k);
                        }
                        list.add(child);
                        mBusinessCheck.put(k, list);
                    }
                }
                if (element != null)
                    mElements.add(element);
            }

            //显示页脚
            showFooterView();
            if (mElements.isEmpty()) {
                showEmptyView();
            } else {
                // Only the first INIT_PAGE_SIZE views are added here; the events are still built
                // from every created element.
                loadMore(INIT_PAGE_SIZE);
                EventBus.getDefault().post(MathEvent.buildCreate(mCalulateElements, mMathElements));
                EventBus.getDefault().post(new BuildRelationEvent(mRelationFields));
            }
        }
        // Registers even when the options were rejected, and only once, so the onEvent handlers
        // below start receiving events.
        if (!EventBus.getDefault().isRegistered(this))
            EventBus.getDefault().register(this);

        // The baseline is taken after the elements exist, and only if none is set yet, so a later
        // onCreate keeps the earlier snapshot.
        if (oldData == null) {
            oldData = getFormData();
        }
    }

    /* 显示空布局 */
    private void showEmptyView() {
        TextView textView = new TextView(getContext());
        textView.setTextColor(getResources().getColor(R.color.color_666666));
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        textView.setGravity(Gravity.CENTER);
        textView.setText("暂无内容~");

        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        lp.topMargin = Utils.dp2px(40);

        mContainer.addView(textView, lp);
    }


    /**
     * Adds up to size views starting at offset. For example, with 45 elements, offset 40 and size
     * 10, remainder 5 is below 10 so curInset becomes 45 and 5 views are added; once offset
     * reaches the element count, nothing is added.
     */
    private void loadMore(int size) {
        int curInset;
        int remainder = mElements.size() - offset;
        if (remainder < size) {
            curInset = mElements.size();
        } else {
            curInset = offset + size;
        }
        for (int i = offset; i < curInset; i++) {
            IElement element = mElements.get(i);
            // While the footer is visible, each view goes just above it (childCount - 1);
            // otherwise it is appended at the end.
            mContainer.addView(element.getView(),
                    mFooterView == null || mFooterView.getVisibility() != VISIBLE ? mContainer.getChildCount() : mContainer.getChildCount() - 1,
                    new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            offset++;
        }
    }

    @Override
    public void onDestroy() {
        mOptions = null;
        offset = 0;
        if (mAssociateView != null) {
            mAssociateView.release();
            mAssociateView = null;
        }
        footerViewShowing = false;
        if (EventBus.getDefault().isRegistered(this))
            EventBus.getDefault().unregister(this);
        mContainer.removeAllViews();
        // Each element is told it has been detached after its view is removed from the container.
        for (IElement element : mElements) {
            element.onDetachedFromWindow();
        }
    }

    /**
     * 负责计算出居中显示页脚整体的高度
     */
    private int calculateMinimumHeight(boolean footerViewExists) {
        if (mElements.size() > DEFAULT_PAGE_SIZE) { //大父组件里面小孩的数量>10就不需要计算高度了。
            return 0;
        }
        int height = 0;
        for (int i = 0; i < mElements.size(); i++) {
            IElement element = mElements.get(i);
            View view = element.getView();
            if (view != null) {
                try {
                    // measure(0, 0) asks for an unspecified size, giving each view's natural
                    // height even before it has been added to the container.
                    view.measure(0, 0);
                } catch (NullPointerException e) {
                    // do nothing
                }
                // A measure that threw a NullPointerException leaves whatever measured height the
                // view had before, possibly 0.
                height += view.getMeasuredHeight();
            }
        }
        return mFormMinimumHeight - height;
    }


    /**
     * 显示底部的关联视图
     */
    public void showFooterView() {
        // The associate view is created once and reused, so later calls only refresh its minimum
        // height.
        if (mAssociateView == null) {
            mAssociateView = new ApprovalAssociateView(mContext, mOptions);
        }
        int minimumHeight = calculateMinimumHeight(true);
        mAssociateView.setMinHeight(minimumHeight);
        mFooterView = mAssociateView.getView();
        if (!footerViewShowing) {
            mContainer.addView(mFooterView, mContainer.getChildCount());
        }
        footerViewShowing = true;
    }

    /**
     * The key must belong to an element; the loop otherwise ends at the list size and the
     * following get goes out of range.
     */
    public void scrollTo(String key, int padding) {
        if (key == null || mElements == null)
            return;
        int index = 0;
        for (; index < mElements.size(); index++) {
            if (mElements.get(index).getKey().equals(key)) {
                break;
            }
        }
        IElement element = mElements.get(index);
        scrollTo(0, element.getView().getTop() + padding);
    }

    // 隐藏底部的View
    public void hideFooterView() {
        // The footer stays in the container but is hidden; clearing mFooterView makes loadMore
        // append after it and onScrollChanged ignore its height.
        if (footerViewShowing)
            mFooterView.setVisibility(GONE);
        mFooterView = null;
        footerViewShowing = false;
    }

    /**
     * 隐藏 客户 and 联利易CRM
     */
    public void hideAssociate() {
        if (mAssociateView != null) {
            mAssociateView.hideCustomerContainer();
        }
    }

    public void showSelect() {
        if (mAssociateView != null) {
            mAssociateView.onAddClicked();
        }
    }

    public void setOldData(FormDataModel oldData) {
        this.oldData = oldData;
    }

    // 检查表单并且提交
    public void submit(IFormSubmitListener listener, boolean extra) {
        // The listener is kept for getValuePairs, which runs only after all uploads finish.
        mListener = listener;
        if (extra) {
            // The returned index equals the element count only when every element is valid. For
            // example, with 5 elements and the third one invalid, it returns 2 and the form
            // scrolls to that element.
            int index = checkFormElements();
            if (index == mElements.size()) {
                checkVacationDuplicate();
            } else {
                // Subforms add their own error offset so the scroll lands on the failing row
                // inside them, not on their top.
                if (mElements.get(index) instanceof ChildFormExpandableElement) {
                    ChildFormExpandableElement e = (ChildFormExpandableElement) mElements.get(index);
                    scrollTo(0, e.getView().getTop() + e.getErrorOffset());
                } else {
                    scrollToSelection(index);
                }
            }
        } else {
            // With extra false, every check is skipped and the upload starts at once.
            startUpload();
        }

    }

    public boolean containsKey(String key) {
        for (IElement element : mElements) {
            if (TextUtils.equals(key, element.getKey())) {
                return true;
            }
        }
        return false;
    }

    /*假期重复校验及长度校验*/
    private void checkVacationDuplicate() {
        if (mElements == null) {
            return;
        }
        // Needs the options from onCreate; the form type decides whether the time-group element
        // checks itself first.
        String value = mOptions.getType();
        if ("hrm_overtime".equals(value)
                || "hrm_travel".equals(value)
                || "vacate".equals(value)) {
            // For these three types the checks wait until the time group calls back, and the
            // return keeps the checks below from also running right away.
            final TimeGroupElement element = getTimeGroupElement();
            if (element != null) {
                element.submit(new IDataFinish<Object>() {

                    @Override
                    public void onDataReceived(Object object) {
                        // Same order as the direct path below: a length failure shows the dialog,
                        // then unequal subform sums show a toast, and only when both pass does the
                        // upload start.
                        if (checkVacationConfig()) {
                            if(checkBusinessData()) {
                                startUpload();
                            } else {
                                App.showToast("子表单财务核报金额与分摊信息页签总金额不一致");
                            }
                        } else {
                            showErrorDialog();
                        }
                    }

                    @Override
                    public void onFinish() {
                    }
                }, value);
                return;
            }
        }

        /*检查假期长度*/
        if (checkVacationConfig()) {
            if(checkBusinessData()) {
                startUpload();
            } else {
                App.showToast("子表单财务核报金额与分摊信息页签总金额不一致");
            }
        } else {
            showErrorDialog();
        }
    }

    /*检查包含子表单的所有元素*/
    public boolean checkBusinessData() {
        // Sends the check-key groups collected in onCreate to DeathLoginUtil, which decides
        // whether their sums are equal.
        return DeathLoginUtil.checkMainSumTermsEqual(mBusinessCheck);
    }

    /*检查休假等长度*/
    private boolean checkVacationConfig() {
        if (mElements == null) {
            return false;
        }
        TimeGroupElement element = null;
        // With several time-group elements, the last one in the list is the one checked.
        for (IElement e : mElements) {
            if (e instanceof TimeGroupElement) {
                element = (TimeGroupElement) e;
            }
        }
        if (element != null) {
            // Saved before the check so that showErrorDialog can build its message even when the
            // length is valid.
            config = element.getVacationConfig();
            return element.isLengthValid();
        }
        // A form without a time group always passes this check.
        return true;
    }

    private void showErrorDialog() {
        // Skipped while the dialog is already showing, so repeated submits do not reset its text.
        if (!vacationAlertDialog.isShowing()) {

            if (config != null && config.getVacationData() != null) {
                if (config.getVacationData().isDisplayDayHours()) {
                    // The day hours are turned into a string and put into the message's format
                    // argument; without vacation data, the message with no hours is used.
                    vacationAlertDialog.setContent(String.format(mContext.getString(R.string.time_item_length_alert), (config.getVacationData().getDayHours()) + ""));
                } else {
                    vacationAlertDialog.setContent(mContext.getString(R.string.time_item_length_alert_no_hours));
                }
            } else {
                vacationAlertDialog.setContent(mContext.getString(R.string.time_item_length_alert_no_hours));
            }
            vacationAlertDialog.show();
        }
    }

    public TimeGroupElement getTimeGroupElement() {
        if (mElements == null) {
            return null;
        }
        TimeGroupElement timeGroupElement = null;
        // Like checkVacationConfig, the last matching element in the list wins, and null means
        // none was found.
        for (IElement e : mElements) {
            if (e instanceof TimeGroupElement) {
                timeGroupElement = (TimeGroupElement) e;
            }
        }
        return timeGroupElement;
    }


    // --------------------- Functional Methods ------------- //

    /**
     * 根据关联的客户/CRM数据刷新关联视图
     */
    public void onEvent(AssociateEvent event) {
        // Customer events bind or reset the customer part, "llycrm" events bind or reset the other
        // part, and any other type is ignored; mAssociateView must already exist when a matching
        // event arrives.
        if (event != null && event.getType() != null && "customer".equals(event.getType().type)) {
            if (event.getType().getData() != null && !event.getType().getData().isEmpty()) {
                mAssociateView.bindCustomers(event.getType().getData());
            } else {
                mAssociateView.resetCustomer();
            }
        } else if (event != null && event.getType() != null && "llycrm".equals(event.getType().type)) {
            if (event.getType().getData() != null && !event.getType().getData().isEmpty()) {
                mAssociateView.bindLlyCrm(event.getType().getData());
            } else {
                mAssociateView.resetLlyCrm();
            }
        }
    }

    /**
     * 获取当表单的选项配置信息
     */
    public ApprovalOptionsModel getFormOptions() {
        return mOptions;
    }

    /**
     * 获取ScrollView中的所有元素
     */
    public List<IElement> getAllElements() {
        // Returns the form's own list, so changes made by callers change the form.
        return mElements;
    }

    /**
     * 根据KEY获取某一个特定的控件
     *
     * @throws ElementNotExistException
     */
    public IElement getElementByKey(String key) throws ElementNotExistException {
        // Returns null only if the list is null; an unknown key throws ElementNotExistException.
        if (mElements == null)
            return null;
        int index = indexOfByKey(key);
        if (index == -1)
            throw new ElementNotExistException(key);
        return mElements.get(index);
    }

    /**
     * 根据TYPE获取一类ELEMENT
     */
    public List<IElement> getElementByType(String type) {
        List<IElement> elements = new ArrayList<>();
        for (IElement element : mElements) {
            if (TextUtils.equals(element.getType(), type)) {
                elements.add(element);
            }
        }
        return elements;
    }

    public int getCount() {
        return mElements.size();
    }


    public RelateControlModel getRelateControl() {
        if (mAssociateView != null) {
            return mAssociateView.getRelateControl();
        }
        return null;
    }

    /**
     * 判断表单是否改变
     */
    public boolean checkChanged() {
        // getFormData never returns null, so the result is true whenever the current data differs
        // from oldData under FormDataModel.equals, including when oldData is null.
        FormDataModel data = getFormData();
        return ((data != null || oldData != null) && !(data != null && data.equals(oldData)));
    }

    /**
     * 得到改变的值
     */
    public Map<String, Object> getChanges() {
        // Needs oldData to be set, and puts only top-level properties into the result.
        FormDataModel newData = getFormData();
        Map<String, Object> properties = new HashMap<>();
        Map<String, Object> propChanges = getPropertiesChanges(oldData.properties, newData.properties);
        properties.putAll(propChanges);
        if (ArrayUtils.isNotEmpty(newData.children) && ArrayUtils.isNotEmpty(oldData.children)) {
            if (oldData.children.size() != newData.children.size()) {
            }
        }
        return properties;
    }

    /**
     * Only keys in the new map are checked. For example, old {a:1, b:2} and new {a:1, b:3} give
     * {b:3}; a key missing from the new map is never reported.
     */
    private Map<String, Object> getPropertiesChanges(Map<String, Object> oldProperties, Map<String, Object> newProperties) {
        Set<String> keys = newProperties.keySet();
        Map<String, Object> changes = new HashMap<>();
        for (String key : keys) {
            Object newProp = newProperties.get(key);
            Object oldProp = oldProperties.get(key);
            if (newProp != null && !newProp.equals(oldProp)) {
                changes.put(key, newProperties.get(key));
            }
            // A value that went from non-null to null is reported with a null value.
            if (newProp == null && oldProp != null) {
                changes.put(key, newProperties.get(key));
            }
        }
        return changes;
    }

    private boolean mapEquals(Map<String, Object> oldProperties, Map<String, Object> newProperties) {
        Set<String> keys = oldProperties.keySet();
        for (String key : keys) {
            String oldProp = oldProperties.get(key) + "";
            String newProp = newProperties.get(key) + "";
            if (!oldProp.equals(newProp)) {
                return false;
            }
        }
        return true;
    }


    private void scrollToSelection(int index) {
        // Indexes at or beyond offset have no view in the container yet, so there is nothing to
        // scroll to and the method returns.
        if (index >= offset) {
            return;
        }
        IElement element = mElements.get(index);
        View view = element.getView();
        int top = view.getTop();
        scrollTo(0, top);
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        // Loads the next page once the space left below the viewport falls to the footer height
        // plus END_LINE. For example, with content bottom 3300, height 1000, scroll 2000, a 200 px
        // footer and 120 px for 60 dp, 300 is at most 320, so a page loads.
        int bottom = getChildAt(getChildCount() - 1).getBottom();
        if (bottom - (getHeight() + getScrollY()) <= ((mFooterView != null && mFooterView.getVisibility() == VISIBLE) ? mFooterView.getMeasuredHeight() : 0) + Utils.dp2px(END_LINE)) {
            loadMore(DEFAULT_PAGE_SIZE);
        }
        // The outside listener is told after paging, so the views it sees already include the
        // newly loaded page.
        if (mScrollChangedListener != null) {
            mScrollChangedListener.onScrollChanged(this, l, t, oldl, oldt);
        }
        super.onScrollChanged(l, t, oldl, oldt);
    }

    /**
     * Returns the first element with a matching key, or -1 when no element matches.
     */
    public int indexOfByKey(String key) {
        for (int i = 0; i < mElements.size(); i++) {
            if (TextUtils.equals(mElements.get(i).getKey(), key)) {
                return i;
            }
        }
        return -1;
    }

    public void setAssociateData(RelateModel model) {
        if (mAssociateView == null) return;
        mAssociateView.setRelateModel(model);
    }

    public void setAssociateEditable(boolean flag) {
        if (mAssociateView == null) return;
        mAssociateView.setEditable(flag);
    }

    /**
     * Only type 1 is handled, and mAssociateView must exist before such an event arrives.
     */
    public void onEvent(ElementChangedEvent event) {
        // 类型1：重新计算页脚的最小高度
        if (event.getType() == 1) {
            int minimumHeight = calculateMinimumHeight(false);
            mAssociateView.setMinHeight(minimumHeight);
        }
    }

    public void addElement(IElement element, int type, int index) {
    }

    @Override
    public void setCalculateMinHeight(int minHeight) {
        this.mFormMinimumHeight = minHeight;
    }

    public int checkFormElements() {
        // An empty list returns 0, which equals the element count, so submit treats an empty form
        // as valid.
        if (mElements == null) {
            return -1;
        }
        int i = 0;
        for (; i < mElements.size(); i++) {
            if (!mElements.get(i).isValid()) {
                break;
            }
        }
        return i;
    }
}
