/*
 * Builds a titled form row from the base_element_view layout and leaves the content view, change
 * listener, type and legality check to subclasses. Construction runs initView, which calls the
 * subclass hooks and installs a DefaultConditionner. setData stores a value, passes it to the
 * change listener and checks its legality, while a click hands the current data and Conditionner
 * to the same listener. Two static helpers turn contact ids into display names or ContactsModel
 * objects by trying users, organizations and groups in turn, then the current user's organization
 * as the whole company.
 */
package com.pelvara.oa.approval.element;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.pelvara.oa.R;
import com.pelvara.oa.dao.Groups;
import com.pelvara.oa.dao.Organization;
import com.pelvara.oa.dao.User;
import com.pelvara.oa.model.ContactsModel;
import com.pelvara.oa.model.GroupModel;
import com.pelvara.oa.model.OrganizationModel;
import com.pelvara.oa.model.UserModel;
import com.pelvara.oa.model.YXUser;

import java.util.ArrayList;
import java.util.List;

/**
 * 功能描述：文本框
 */
public abstract class BaseElement<T> extends AbsElementImpl<T> {
    public static final int TEXT_SIZE = 16;
    public static final int BASE_ERROR_TEXT = R.string.error_required_message;
    private static final String TAG="BaseElementImpl";
    protected String mTitle = "";
    protected String mHint = "";
    protected String mUnit = "";
    protected boolean isElementLegal = true;
    /**
     * Read by checkElement and, at the moment of the call, by setHint.
     */
    protected boolean isRequired = false;//默认

    protected T mData;
    protected Context mContext;
    protected LayoutInflater mInflater;
    protected FrameLayout mContainer;
    protected View mTextView;
    protected TextView mTitleView;
    protected TextView mUnitView;
    protected View mArrowView;
    protected View mView;
    protected OnDataChangeListener<T> mOnchangeDataListener;
    protected Conditionner mConditionner;//条件控制器

    protected float mDensity;//屏幕密度

    protected String mKey;

    /**
     * mDensity and mKey are set before initView so the overridden hooks it calls can use them;
     * subclass fields are still uninitialized at that point.
     */
    public BaseElement(Context context, String key) {
        super(context);
        mDensity = context.getResources().getDisplayMetrics().density;
        mKey = key;
        initView(context);
    }

    public void initView(Context context) {
        // Set first because getContentView implementations build their views with mContext.
        mContext = context;
        mInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mView = mInflater.inflate(R.layout.base_element_view, this, false);
        mContainer = mView.findViewById(R.id.container);
        mTitleView = mView.findViewById(R.id.element_title);
        mUnitView = mView.findViewById(R.id.element_unit);
        mArrowView = mView.findViewById(R.id.element_arrow);

        // isArrowVisible is a hook called during construction, so overrides must not rely on their
        // own fields.
        if (isArrowVisible()) {
            mArrowView.setVisibility(View.VISIBLE);
        } else {
            mArrowView.setVisibility(View.INVISIBLE);
        }

        mTextView = getContentView();
        LayoutParams params = getLayoutParam();
        // A subclass that returns null here gets no content view, change listener,
        // DefaultConditionner or click handling, and nothing is added to the element.
        if (params == null) {
            return;
        }
        mView.setLayoutParams(params);
        if (mTextView != null) {
            mTextView.setLayoutParams(getTextViewLayoutParam());
            mContainer.addView(mTextView);//在信息布局中添加可见布局
        }
        OnDataChangeListener<T> listener = getOnchangeDataListener();

        // Created after getContentView, so the content view cannot see the Conditionner during
        // construction; setConditionner may replace it later.
        mConditionner = new DefaultConditionner(this);

        if (listener != null) {
            setOnchangeDataListener(listener);
        }
        //子类通过Override覆写
        setOnClickListener(this);
        // The click handler set just above routes taps anywhere on the element to onClick, which
        // subclasses may override.
        addView(mView);
    }

    /**
     * 设置条件
     *
     * @param conditionner
     */
    @Override
    public void setConditionner(Conditionner conditionner) {
        mConditionner = conditionner;
    }

    /**
     * 获取条件
     *
     * @return
     */
    public Conditionner getConditionner() {
        return mConditionner;
    }

    protected LayoutParams getLayoutParam() {
        return new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
    }

    protected LayoutParams getTextViewLayoutParam() {
        // Margins come from the approval_element_padding dimens, converted to whole pixels.
        LayoutParams params = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        int left = getResources().getDimensionPixelOffset(R.dimen.approval_element_padding_left);
        int right = getResources().getDimensionPixelOffset(R.dimen.approval_element_padding_right);
        int top = getResources().getDimensionPixelOffset(R.dimen.approval_element_padding_top);
        int bottom = getResources().getDimensionPixelOffset(R.dimen.approval_element_padding_bottom);

        params.setMargins(left, top, right, bottom);
        return params;
    }

    protected View getContentView() {
        TextView view = new TextView(mContext);
        view.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
        view.setTextSize(TypedValue.COMPLEX_UNIT_SP, TEXT_SIZE);
        view.setSingleLine();
        view.setEllipsize(TextUtils.TruncateAt.END);
        return view;
    }

    @Override
    public String checkElement() {
        // Only null counts as empty; an empty string or list goes on to checkLegal. An optional
        // element with no data passes with the string CODE_OK refers to.
        if (isRequired) {
            if (mData == null) {
                return getRequiredText();
            } else {
                return checkLegal();
            }
        } else {
            if (mData == null) {
                return mContext.getString(R.string.error_7);
            } else {
                return checkLegal();
            }
        }
    }

    protected String getRequiredText() {
        return "\"" + mTitle + "\"" + mContext.getString(R.string.error_9);
    }

    /**
     * By default every value passes with the CODE_OK string; subclasses override this.
     */
    protected String checkLegal() {
        return mContext.getString(R.string.error_7);
    }

    /**
     * 设置左侧填写内容的标题
     *
     * @param title
     */
    @Override
    public void setTitle(String title) {
        mTitle = title;
        mTitleView.setText(mTitle);
    }

    /**
     * 获取左侧标题
     *
     * @return
     */
    public String getTitle() {
        return mTitle;
    }

    protected boolean isArrowVisible() {
        return false;
    }

    //设置必填
    @Override
    public void setRequired(boolean isRequired) {
        this.isRequired = isRequired;
    }

    public String getHint() {
        return mHint;
    }

    public void setHint(String hint) {
        mHint = hint;
        // The hint is only applied when the content view is a TextView, EditText included.
        // isRequired is read now, so setRequired must be called first. An optional element with
        // the hint Reason shows Reason（选填）, and with a null hint shows just the suffix; a required
        // element with a null hint keeps its previous hint.
        final String NOT_REQ = "（选填）";
        if (mTextView instanceof TextView) {
            ((TextView) mTextView).setHintTextColor(Color.parseColor("#CCCCCC"));

            if (isRequired) {
                if (mHint != null)
                    ((TextView) mTextView).setHint(mHint);
            } else {
                if (mHint != null)
                    ((TextView) mTextView).setHint(mHint + NOT_REQ);
                else
                    ((TextView) mTextView).setHint(NOT_REQ);
            }
        }
    }

    public String getUnit() {
        return mUnit;
    }

    public void setUnit(String unit) {
        mUnit = unit;
        // A null or empty unit leaves the unit view as it was, including any earlier text.
        if (unit != null && !TextUtils.isEmpty(unit)) {
            mUnitView.setVisibility(View.VISIBLE);
            mUnitView.setText("（" + mUnit + "）");
        }
    }

    @Override
    public T getData() {
        return mData;
    }

    @Override
    public String getKey() {
        return mKey;
    }

    @Override
    public void setData(T data) {
        mData = data;
        // The listener is only told when a content view exists, and this also needs
        // getOnchangeDataListener to have returned non-null.
        if (mTextView != null) {
            mOnchangeDataListener.onDataChanged(data);
        }

        // The legal flag is set true only while a Conditionner exists; an illegal value clears it
        // and shows the error toast.
        if (isElementLegal(data)) {
            if (mConditionner != null) {
                isElementLegal = true;
            }
        } else {
            isElementLegal = false;
            showErrorToast();
        }
    }

    @Override
    public void setDefaultData(T data) {
        // Unlike setData, this neither notifies the listener nor checks legality; it only stores
        // the value and draws it.
        mData = data;
        setViewData(data);
    }

    @Override
    public abstract String getType();

    @Override
    public abstract boolean isElementLegal(T data);

    protected abstract OnDataChangeListener<T> getOnchangeDataListener();

    protected void setOnchangeDataListener(OnDataChangeListener<T> listener) {
        mOnchangeDataListener = listener;
    }

    @Override
    public void onClick(View v) {
        if (mOnchangeDataListener != null) {
            // The listener gets the current value and the Conditionner and decides what a click
            // does.
            mOnchangeDataListener.onElementClick(getData(), mConditionner);
        }
    }

    protected void showErrorToast() {
        Toast.makeText(mContext, BASE_ERROR_TEXT, Toast.LENGTH_SHORT).show();
    }

    public static  String parseContactsResult(List<String> data, Context context) {
        StringBuilder defaultText = new StringBuilder();
        String all = "全公司";
        String splitText = "、";
        // Each id is tried as a user, then an organization, then a group, then the current user's
        // organization id; an id matching none adds nothing. Names are joined with 、.
        if (data != null) {
            for (String text : data) {
                User user = UserModel.getInstance(context).queryUserByUserId(text);
                if(user!=null){
                 defaultText.append(user.getFullname());
                 defaultText.append(splitText);
                    continue;
                }
                Organization org = OrganizationModel.getInstance(context).queryOrganization(text);
                if(org!=null){
                    defaultText.append(org.getFullname());
                    defaultText.append(splitText);
                    continue;
                }
                Groups groups =GroupModel.getInstance(context).queryById(text);
                if(groups!=null){
                    defaultText.append(groups.getFullname());
                    defaultText.append(splitText);
                    continue;
                }
                YXUser currentUser = YXUser.currentUser(context);
                if (currentUser != null && currentUser.getOrganizationId().equals(text)) {
                    defaultText.append(all);
                    defaultText.append(splitText);
                }
            }


        }
        String content = defaultText.toString();
        // Drops the trailing separator; when nothing was appended, including for null data, the
        // result is an empty string. For example, ids for user A and an unknown id give A、 and
        // then A.
        if(content.endsWith(splitText)&&content.length()>1){
            content = content.substring(0, content.length() - 1);
        }else{
            return "";
        }
        return content;

    }
    public static List<ContactsModel> converContactsList(List<String> data, Context context) {
        OrganizationModel orgModel = OrganizationModel.getInstance(context);
        GroupModel groupModel = GroupModel.getInstance(context);
        UserModel userModel = UserModel.getInstance(context);
        List<ContactsModel> datas = new ArrayList<>();
        ContactsModel cModel = null;
        // data must not be null, and an id that is not a user, organization or group needs a
        // current user to compare with. Unresolved ids are skipped, so the result can be shorter
        // than the input.
        for (String text : data) {
            cModel=null;
            User user = userModel.queryUserByUserId(text);
            if (user != null) {
                cModel = userModel.converToContact(user);
            } else {
                Organization orga = orgModel.queryOrganization(text);
                if (orga != null) {
                    cModel = orgModel.convertOrgToCantact(orga);
                } else {
                    Groups group = groupModel.queryById(text);
                    if (group != null) {
                        cModel = groupModel.convertGroupsToCantact(group);
                    } else if (YXUser.currentUser(context).getOrganizationId().equals(text)) {
                        //添加全公司
                        cModel = new ContactsModel();
                        // The whole-company entry is built by hand with the name 全公司, key
                        // quangongsi and type 2.
                        cModel.setContactId(text);
                        cModel.setFullname("全公司");
                        cModel.setKey("quangongsi");
                        cModel.setType(2);
                    }
                }
            }
            if (cModel != null) {
                datas.add(cModel);
            }
        }

        return datas;
    }
}
