/*
 * Shows one row of a child form as a foldable block: a header view is always child 0, and the
 * row's element views are added after it in pages rather than all at once. setOptions must run
 * first. It builds the elements from the options' children, records the ones that feed
 * calculations, posts a MathEvent and wires the header. Expanding adds the first page or unhides
 * views already added. While the row is expanded, the parent form's scroll callbacks add another
 * page whenever the last added view nears the bottom of the visible area. The owning
 * ChildFormExpandableElement is called back to fold other rows, remove this row, report a height
 * change and expand the next row.
 */
package com.pelvara.app.oa.approval.form;

import android.content.Context;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import bolts.Task;

import com.pelvara.app.oa.R;
import com.pelvara.app.oa.approval.base.BaseFormFactory;
import com.pelvara.app.oa.approval.core.IElement;
import com.pelvara.app.oa.approval.element.AttachmentsElement;
import com.pelvara.app.oa.approval.element.ChildFormExpandableElement;
import com.pelvara.app.oa.approval.element.ImageElement;
import com.pelvara.app.oa.approval.element.MathElement;
import com.pelvara.app.oa.approval.event.MathEvent;
import com.pelvara.app.oa.approval.model.ApprovalOptionsModel;
import com.pelvara.app.oa.approval.model.FunctionResultModel;
import com.pelvara.app.oa.approval.model.TimeGroupItemModel;
import com.pelvara.app.oa.approval.util.DataPreprocessUtil;
import com.pelvara.app.oa.approval.util.Num2ChinsesUtil;
import com.pelvara.lib.sdk.utils.CollectionUtils;
import com.pelvara.lib.sdk.utils.Utils;

import de.greenrobot.event.EventBus;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * <pre>
 *  表单懒加载
 * </pre>
 */
public class InnerForm extends LinearLayout implements View.OnClickListener, BaseForm.OnScrollChangedListener {

    /**
     * Number of element views added per page on the first expand and on each scroll-triggered
     * load; setOptions adds 10 instead when a row starts expanded.
     */
    private static final int DEFAULT_PAGE_SIZE = 20;
    public static final int STATE_EXPAND = 1;//展开
    public static final int STATE_FOLD = 2;//折叠
    private ApprovalOptionsModel mOptions;
    private String mKey;
    private boolean mEditable;
    private int mIndex;
    //行号
    private int mRowNumber;
    private boolean mDeletable;
    private LinearLayout.LayoutParams layoutParams;
    /**
     * Elements whose values feed formulas. The key "mainSumTerm" holds the child matching the
     * position passed to setOptions, and other keys are the children's formula names. A later
     * match for the same key replaces the earlier one.
     */
    private Map<String, IElement> mCalculableElement = new HashMap<>();
    /**
     * All created elements in sorted child order; the first mOffset of them already have views in
     * this layout.
     */
    private List<IElement> mElements = new ArrayList<>();
    private ChildFormExpandableElement mOutElement;
    private View mFormHeaderView;
    private TextView mTitleView;
    private int mCurrentState = STATE_FOLD;
    /**
     * Count of element views added so far, so the next page starts at this index.
     */
    private int mOffset = 0;


    public InnerForm(Context context) {
        this(context, null);
    }

    public InnerForm(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public InnerForm(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        setOrientation(LinearLayout.VERTICAL);
        layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        // Inflated with attachToRoot false and then added first, so the header is always child 0
        // and the visibility loops start at 1 to skip it.
        mFormHeaderView = LayoutInflater.from(getContext()).inflate(R.layout.approval_child_form_title_layout, this, false);
        addView(mFormHeaderView);
    }

    private void initHeaderView() {
        mFormHeaderView.findViewById(R.id.del_btn).setVisibility(mDeletable ? VISIBLE : GONE);
        mFormHeaderView.findViewById(R.id.del_btn).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                mOutElement.removeChildForm(InnerForm.this);
            }
        });
        // Only editable rows toggle fold and expand on header taps; read-only rows get no header
        // tap handler here.
        if (mEditable) {
            mFormHeaderView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (mCurrentState == STATE_EXPAND) {
                        foldChildItem();
                    } else {
                        expandChildItem();
                    }
                }
            });
        }
        mTitleView = mFormHeaderView.findViewById(R.id.title);
        // The title is the option name followed by the one-based position passed through
        // Num2ChinsesUtil.toChinese, so index 0 shows the conversion of 1.
        mTitleView.setText(String.format("%s(%s)", mOptions.getName(), Num2ChinsesUtil.toChinese(mIndex + 1)));
    }

    /**
     * True while only the header is present, meaning no element view has been loaded yet.
     */
    private boolean isFirstExpand() {
        return getChildCount() == 1;
    }

    private void loadMoreElement(int count) {
        // Clamps the page to what remains. With 45 elements, mOffset 40 and count 20, 45 - 40 = 5
        // is below 20, so endPoint is 45 and five views are added. From mOffset 0, endPoint is 20.
        int endPoint = 0;
        if (mElements.size() - mOffset < count) {
            endPoint = mElements.size();
        } else {
            endPoint = mOffset + count;
        }
        for (int i = mOffset; i < endPoint; i++) {
            View view = mElements.get(i).getView();
            addView(view, layoutParams);
            mOffset++;
        }

        // Once a read-only row has added every element view, the owner is told to expand the row
        // after this one.
        if (!mEditable && mOffset == mElements.size()) {
            mOutElement.expandNext(this);
        }
    }

    /**
     * Returns the top, relative to this layout, of the first element that fails isValid, or -1
     * when all elements pass.
     */
    public int checkElement() {
        int top;
        for (IElement element : mElements) {
            if (!element.isValid()) {
                top = element.getView().getTop();
                return top;
            }
        }
        top = -1;
        return top;
    }

    public void expandChildItem() {
        if (mCurrentState == STATE_EXPAND) {
            return;
        }
        //展开前先折叠其他项
        if (mEditable) {
            mOutElement.foldAll();
        }

        // The first expansion adds the first page. Later ones only unhide views already added,
        // which leaves mOffset and the scroll-driven paging unchanged.
        if (isFirstExpand()) {
            loadMoreElement(DEFAULT_PAGE_SIZE);
        } else {
            for (int i = 1; i < getChildCount(); i++) {
                View item = getChildAt(i);
                item.setVisibility(VISIBLE);
            }
        }
        // Runs after every visibility change so the owner is told the row's height changed.
        mOutElement.markHeightChanged();

        mCurrentState = STATE_EXPAND;
        // Registering here lets onScrollChanged load further pages while the row is open.
        BaseForm parentForm = mOutElement.getParentForm();
        if (parentForm != null) {
            parentForm.addScrollChangedListener(this);
        }
    }

    public void foldChildItem() {
        if (mCurrentState == STATE_FOLD) {
            return;
        }
        // Hides every view except the header at index 0. The views stay added, so a later expand
        // only has to show them.
        for (int i = 1; i < getChildCount(); i++) {
            View item = getChildAt(i);
            item.setVisibility(GONE);
        }
        mOutElement.markHeightChanged();
        mCurrentState = STATE_FOLD;
    }

    public Collection<IElement> getElementData() {
        return mElements;
    }

    /**
     * Starts one upload task per image or attachment element, chosen by getType and cast to the
     * matching class. Other types add nothing, so the list is empty when there are no such
     * elements.
     */
    public List<Task<?>> getFileAndImagesTask() {
        List<Task<?>> fileAndImagesTask = new ArrayList<>();
        for (IElement element : mElements) {
            if (element.getType().equals("img")) {
                fileAndImagesTask.add(((ImageElement) element).uploadImages());
            } else if (element.getType().equals("attachment")) {
                fileAndImagesTask.add(((AttachmentsElement) element).startUpload());
            }
        }
        return fileAndImagesTask;
    }

    /**
     * Converts each calculable element's current value to a BigDecimal under its map key, by type:
     * expression uses the FunctionResultModel result, number parses its string, period takes the
     * auto-calculated time, and control reads the map entry under its formula key. Values of the
     * wrong class, empty numbers and missing control entries are left out. Unparsable text becomes
     * zero, so "12.5" gives 12.5 and "abc" gives 0.
     */
    public Map<String, BigDecimal> getInnerFormCalculateResult() {
        Map<String, BigDecimal> calculableMap = new HashMap<>();
        for (Map.Entry<String, IElement> entry : mCalculableElement.entrySet()) {
            IElement element = entry.getValue();
            if (element == null) {
                continue;
            }
            Object obj = element.getData();
            if ("expression".equals(element.getType())) {
                if (obj instanceof FunctionResultModel) {
                    FunctionResultModel resultModel = (FunctionResultModel) obj;
                    calculableMap.put(entry.getKey(), resultModel.getResult());
                }
            } else if ("number".equals(element.getType())) {
                if (obj instanceof String) {
                    String str = (String) obj;
                    if (!TextUtils.isEmpty(str)) {
                        BigDecimal bigDecimal;
                        try {
                            bigDecimal = new BigDecimal(str);
                        } catch (NumberFormatException e) {
                            bigDecimal = BigDecimal.ZERO;
                        }
                        calculableMap.put(entry.getKey(), bigDecimal);
                    }
                }
            } else if ("period".equals(element.getType())) {
                if (obj instanceof TimeGroupItemModel) {
                    TimeGroupItemModel model = (TimeGroupItemModel) obj;
                    double time = model.getAutoCalculateTime();
                    // BigDecimal.valueOf(double) uses the double's canonical string form, so 0.1
                    // stays 0.1.
                    BigDecimal bigDecimal = BigDecimal.valueOf(time);
                    calculableMap.put(entry.getKey(), bigDecimal);
                }
            } else if ("control".equals(element.getType())) {
                String formulaKey = element.getOptionsModel().propertiesFormulaKey();
                if (obj instanceof Map) {
                    Map<String, Object> map = (Map<String, Object>) obj;
                    Object value = map.get(formulaKey);
                    if (value != null) {
                        BigDecimal bigDecimal = null;
                        try {
                            bigDecimal = new BigDecimal(String.valueOf(value));
                        } catch (NumberFormatException e) {
                            bigDecimal = BigDecimal.ZERO;
                        }
                        calculableMap.put(entry.getKey(), bigDecimal);
                    }
                }
            }
        }
        return calculableMap;
    }

    public String getInnerFormCalculateUnit() {
        // The unit comes from the element stored as mainSumTerm; an empty string is returned when
        // setOptions matched no child to the given position.
        if (mCalculableElement != null && mCalculableElement.get("mainSumTerm") != null) {
            return mCalculableElement.get("mainSumTerm").getOptionsModel().propertiesUnit();
        }
        return "";
    }

    public String getKey() {
        // Falls back to the bare option id when no key has been set.
        if (TextUtils.isEmpty(mKey)) {
            return mOptions.getId();
        }
        return mKey;
    }

    public int getRowNumber() {
        return mRowNumber;
    }

    public boolean isAllElementLoad() {
        // All views are loaded when the child count equals the number of elements plus the header.
        return getChildCount() == mElements.size() + 1;
    }

    @Override
    public void onClick(View view) {
        mOutElement.removeChildForm(InnerForm.this);
    }

    @Override
    public void onScrollChanged(View view, int l, int t, int oldl, int oldt) {
        // The scroll listener is not removed by foldChildItem, so a folded row has to ignore
        // scrolling here.
        if (mCurrentState != STATE_EXPAND) {
            return;
        }
        View lastChild = getChildAt(getChildCount() - 1);
        int bottomElementTop = lastChild.getTop();
        int formTop = getTop();
        int containerTop = mOutElement.getContainer().getTop();
        int outerFormElementTop = mOutElement.getView().getTop();
        // Sums nested tops to place the last child's top in the scrolled content: its top in this
        // row, this row's top, the container's top and the outer element's top.
        int bottom = bottomElementTop + formTop + containerTop + outerFormElementTop;
        // Bottom edge of the visible area in content coordinates: the scroll view's height plus
        // the vertical scroll offset t.
        int scrollViewHeight = view.getHeight() + t;
        int offset = -Utils.dp2px(30.0F);
        // Loads the next page once the last child's top is at or above that edge minus dp2px(30).
        // For example, height 1000 and t 500 give 1500; if the margin converts to 90px, the
        // threshold is 1410, so a bottom of 1400 loads more.
        if (bottom <= scrollViewHeight + offset) {
            loadMoreElement(DEFAULT_PAGE_SIZE);
        }
    }

    /**
     * Updates the index and, once the header has been set up, the title text as well.
     */
    public void refreshIndex(int index) {
        mIndex = index;
        if (mTitleView != null) {
            mTitleView.setText(String.format("%s(%s)", mOptions.getName(), Num2ChinsesUtil.toChinese(mIndex + 1)));
        }
    }

    /**
     * Rebuilds the key as the option id, a dash and the given index, the same form that setOptions
     * uses.
     */
    public void refreshKey(int index) {
        mKey = mOptions.getId() + "-" + index;
    }

    public void setIndex(int index) {
        mIndex = index;
    }

    /**
     * Header handlers, the title and the getters that read mOptions depend on this call. A null
     * options returns before any field is set.
     */
    public void setOptions(ChildFormExpandableElement parent, int currentState, String position,  int index, boolean editable, boolean deletable,
            ApprovalOptionsModel options) {
        if (options == null) {
            return;
        }
        mOutElement = parent;
        mOptions = options;
        // Children are sorted before the elements are created, so mElements and the view order
        // follow the sorted order.
        DataPreprocessUtil.sortChildren(options);
        mEditable = editable;
        mDeletable = deletable;
        mIndex = index;
        mKey = mOptions.getId() + "-" + index;
        mCurrentState = currentState;
        // With no children the method returns here, before initHeaderView, so the header keeps its
        // inflated state.
        if (CollectionUtils.isEmpty(mOptions.getChildren())) {
            return;
        }
        List<IElement> iElementList = new ArrayList<>();
        List<String> mathExpression = new ArrayList<>();
        for (ApprovalOptionsModel child : mOptions.getChildren()) {
            IElement element = BaseFormFactory.createElement(getContext(), child, mEditable);
            if (element == null) {
                continue;
            }
            mElements.add(element);

            // Elements of these types, together with the keys of MathElement instances, are sent
            // in the MathEvent posted below.
            if ("number".equals(element.getType())
                    || "subform".equals(element.getType())
                    || "period".equals(element.getType())
                    || "control".equals(element.getType())) {
                iElementList.add(element);
            }

            if (element instanceof MathElement) {
                mathExpression.add(element.getKey());
            }
            if (TextUtils.equals(position, child.propertiesPosition())) {
                mCalculableElement.put("mainSumTerm", element);
            }
            if (child.propertiesInFormulaMore()) {
                mCalculableElement.put(child.propertiesFormulaMoreName(), element);
            }
        }

        // A row created expanded registers for scrolling and adds a first page of 10 views right
        // away.
        if (STATE_EXPAND == currentState) {
            BaseForm parentForm = mOutElement.getParentForm();
            if (parentForm != null) {
                parentForm.addScrollChangedListener(this);
            }
            loadMoreElement(10);
        }
        // Posted once the elements exist, whether or not any of their views have been added.
        EventBus.getDefault().post(MathEvent.buildCreate(iElementList, mathExpression));

        initHeaderView();
    }


    public void setRowNumber(int rowNumber) {
        mRowNumber = rowNumber;
    }
}
