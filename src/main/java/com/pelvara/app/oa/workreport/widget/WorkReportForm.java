/*
 * Scrollable approval form that builds its elements from an ApprovalOptionsModel. onCreate first
 * tears down any earlier content through onDestroy. It then asks BaseFormFactory for one element
 * per child option and stacks each element's view in one vertical container. onDestroy resets the
 * form state, leaves the EventBus if registered, empties the container and tells each element it
 * was detached.
 */
package com.pelvara.app.oa.workreport.widget;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import com.pelvara.app.oa.R;
import com.pelvara.app.oa.approval.base.BaseFormFactory;
import com.pelvara.app.oa.approval.core.ElementExistException;
import com.pelvara.app.oa.approval.core.ElementNotExistException;
import com.pelvara.app.oa.approval.core.IElement;
import com.pelvara.app.oa.approval.core.IForm;
import com.pelvara.app.oa.approval.core.IFormSubmitListener;
import com.pelvara.app.oa.approval.model.ApprovalOptionsModel;
import com.pelvara.app.oa.approval.model.FormDataModel;
import com.pelvara.app.oa.approval.toolbox.VacationConfig;
import com.pelvara.lib.sdk.utils.CollectionUtils;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

public class WorkReportForm extends ScrollView implements IForm {

    private static final int DEFAULT_PAGE_SIZE = 10;
    private static final int INIT_PAGE_SIZE = 20;
    private static final int END_LINE = 60;

    private ApprovalOptionsModel mOptions;
    /**
     * Elements built by the last onCreate. onDestroy needs them so it can call
     * onDetachedFromWindow on each.
     */
    private List<IElement> mElements = new ArrayList<>();

    private LinearLayout mContainer;
    private Context mContext;
    private int mFormMinimumHeight;
    private VacationConfig config;


    private IFormSubmitListener<FormDataModel> mListener;
    private FormDataModel oldData;

    private View mFooterView;
    private boolean footerViewShowing = false;
    private int offset = 0;

    public WorkReportForm(Context context) {
        this(context, null);
    }

    public WorkReportForm(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * The one- and two-argument constructors both end here, so initView runs for every instance.
     */
    public WorkReportForm(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    private void initView(Context context) {
        mContext = context;
        setBackgroundResource(R.drawable.approval_round_bg_top);
        setOverScrollMode(OVER_SCROLL_NEVER);
        setVerticalScrollBarEnabled(false);
        // A ScrollView may host only one direct child, so all element views go into this vertical
        // LinearLayout.
        mContainer = new LinearLayout(context);
        mContainer.setOrientation(LinearLayout.VERTICAL);
        addView(mContainer, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    @Override
    public void setCalculateMinHeight(int calculateMinHeight) {

    }

    public void onCreate(ApprovalOptionsModel options, boolean clear) {
        // A non-null options model clears the previous form first. A null one skips the teardown,
        // keeping the old views but setting mOptions to null.
        if (options != null) {
            onDestroy();
        }
        mOptions = options;
        // An options model with an empty id or no children leaves the form empty after the
        // teardown above.
        if (mOptions == null || TextUtils.isEmpty(mOptions.getId()) || CollectionUtils.isEmpty(mOptions.getChildren())) {
            return;
        }
        mElements.clear();
        List<List<ApprovalOptionsModel>> arrayList = new ArrayList<>();
        for (ApprovalOptionsModel model : mOptions.getChildren()) {
            // The clear flag is passed through to the factory for each element. A child for which
            // the factory returns null is skipped.
            IElement element = BaseFormFactory.createElement(mContext, model, clear);
            if (element != null) {
                mElements.add(element);
                // Calling getView here inflates the element's view, since elements build their
                // views lazily.
                View view = element.getView();
                mContainer.addView(view);
            }
        }

    }

    public void addElement(IElement element, int index, int offset) throws ElementExistException {

    }

    public List<IElement> getAllElements() {
        return null;
    }

    public List<IElement> getElementByType(String s) throws ElementNotExistException {
        return null;
    }

    public IElement getElementByKey(String s) throws ElementNotExistException {
        return null;
    }

    public boolean containsKey(String s) {
        return false;
    }

    public int getCount() {
        return 0;
    }

    public void submit(IFormSubmitListener listener, boolean isDraft) {

    }

    public boolean checkChanged() {
        return false;
    }

    @Override
    public void onDestroy() {
        mOptions = null;
        offset = 0;
        footerViewShowing = false;
        // The isRegistered check keeps unregister from running for a form that never registered.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        // Views are removed before the elements are notified. mElements itself is cleared only at
        // the next successful onCreate.
        mContainer.removeAllViews();
        for (IElement element : mElements) {
            element.onDetachedFromWindow();
        }
    }

    public boolean isEmpty() {
        return false;
    }
}
