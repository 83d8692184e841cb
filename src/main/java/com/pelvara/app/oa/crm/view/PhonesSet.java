/*
 * Edits a variable-length list of phone numbers as a vertical stack of rows inflated from one item
 * layout and mirrored in childViews. setCreatedPhones rebuilds the rows from stored numbers and,
 * while mPhonesLimit allows, appends one blank trailing row whose icon is a plus. Typing into that
 * last row appends another blank row, and clearing any other row removes it with a slide-out. Each
 * removal renumbers the titles and may restore the trailing row. getCreatedPhones reads the typed
 * text back as one comma-joined string, and the verify methods check length, required state and
 * count, showing a toast on failure.
 */
package com.pelvara.app.oa.crm.view;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.DigitsKeyListener;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.pelvara.app.oa.R;
import com.pelvara.design.OnSingleClickListener;
import com.pelvara.design.widget.selectitem.EditableView;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class PhonesSet extends LinearLayout implements EditableView {
    /**
     * Numbers the rows are built from; emptied and refilled by setCreatedPhones, with blank
     * entries dropped. Typed text is not written back here.
     */
    private List<String> createdPhones = new ArrayList<>();
    /**
     * Rows in display order, kept in step with the layout's children; indexes drive the titles and
     * the last-row checks.
     */
    private List<View> childViews = new ArrayList<>();

    //电话个数限制上限,默认Integer.MAX_VALUE,设置为-1表示添加无限制
    private int mPhonesLimit = Integer.MAX_VALUE;
    private OnPhoneItemEventListener mListener;
    private boolean isEditable;// 是否可编辑
    private boolean isRequire; //是否为必填项
    private Drawable drawableAdd;// 添加+号及背景图片
    private Drawable drawableDelete;// 删除-号及背景图片
    private String mDigits;
    /**
     * -1 means no input type has been set; any other value is applied to rows created by
     * addPhoneElement.
     */
    private int mInputType = -1;

    public PhonesSet(Context context) {
        super(context);
        drawableAdd = context.getResources().getDrawable(R.drawable.icon_add_phone);// +背景图
        drawableDelete = context.getResources().getDrawable(R.drawable.icon_delete_phone);// -背景图
        init();
    }

    public PhonesSet(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray typeArray = context.obtainStyledAttributes(attrs,R.styleable.CrmPhonesSet);
        isRequire = typeArray.getBoolean(1,false);//是否为必填项,默认非必填
        // The XML path defaults the limit to -1 (no limit) while the plain constructor keeps
        // Integer.MAX_VALUE; both leave adding effectively unlimited.
        mPhonesLimit = typeArray.getInt(0,-1); //电话最多的个数,默认无限制
        drawableAdd = context.getResources().getDrawable(R.drawable.icon_add_phone);// +背景图
        drawableDelete = context.getResources().getDrawable(R.drawable.icon_delete_phone);// -背景图
        typeArray.recycle();
        init();
    }

    private void init() {
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER_VERTICAL);
        initView();
    }

    /**
     * Builds one filled row per stored number, then adds a blank row titled with the next number
     * only if the limit leaves room. With a limit of 3, two stored numbers give a blank 电话3 and
     * three give none. setEditable is reapplied last so every new row gets its click handlers and
     * edit state.
     */
    private void initView() {
        final LayoutInflater inflater = LayoutInflater.from(getContext());
        if (createdPhones != null && createdPhones.size() != 0) { //创建过的电话
            for (int i = 0; i < createdPhones.size(); i++) {
                View convertView = inflater.inflate(R.layout.contact_phone_item2, this);
                // Inflating with this layout as root attaches the row and returns the layout
                // itself, so the new row is fetched by child index instead.
                convertView = getChildAt(i);
                childViews.add(convertView);
                inputPhone(convertView, createdPhones.get(i));
            }
        }
        refreshTitle(); //重置所有的电话标题
        if (mPhonesLimit > childViews.size() || mPhonesLimit == -1) {// 个数没有超过限制
            View convertView = inflater.inflate(R.layout.contact_phone_item2, this);
            convertView = getChildAt(getChildCount() - 1);
            TextView editTitle = convertView.findViewById(R.id.edit_title);
            editTitle.setText("电话" + (childViews.size() + 1));
            childViews.add(convertView);
        }
        setEditable(isEditable);
    }

    /**
     * Trims the stored numbers, not the typed rows, to the first mPhonesLimit and rebuilds; five
     * stored numbers with a limit of 3 keep the first three. A negative limit means no trimming.
     */
    public void correctPhones() {
        //个数超过了限制
        if(mPhonesLimit >= 0 && createdPhones.size() > mPhonesLimit) {
            List<String> temp = new ArrayList<>(mPhonesLimit);
            for(int i = 0; i < mPhonesLimit; i++) {
             temp.add(createdPhones.get(i));
            }
            setCreatedPhones(temp);
        }
    }

    /**
     * * 验证电话位数
     *
     * @return null为合法
     */
    public View verifyPhoneLength() {
        // Returns the first row whose trimmed text exceeds 30 characters, after a toast. Every
        // row, including the blank trailing one, is checked.
        final int phonesNumber = getChildCount();
        for (int i = 0; i < phonesNumber; i++) {
            EditText phone = getChildAt(i).findViewById(R.id.edit_phone);
            if (TextUtils.getTrimmedLength(phone.getText()) > 30) {
                Toast.makeText(getContext(), "电话字数不能超过30个字符", Toast.LENGTH_SHORT).show();
                return getChildAt(i);
            }
        }
        return null;
    }
    /**
     * 验证必填性
     *
     * @return null,合法的
     */
    public View verifyRequired() {
        if (!isRequire) {
            return null;
        }
        View errorView = null;
        final int phonesNumber = getChildCount();
        boolean hasNumber = false;
        // Any non-empty text passes, untrimmed, so a row holding only spaces counts as filled.
        // When all rows are empty, the first row is returned as the error target.
        for (int i = 0; i < phonesNumber; i++) {
           EditText phone = getChildAt(i).findViewById(R.id.edit_phone);
            if (!TextUtils.isEmpty(phone.getText())) {
                hasNumber = true;
                break;
            }
        }
        if (!hasNumber && phonesNumber > 0) {
            errorView = getChildAt(0);
            Toast.makeText(getContext(), "电话必填,不能为空", Toast.LENGTH_SHORT).show();
            return errorView;
        }
        return null;
    }

    /**
     * 验证是否超过最大个数了
     */
    public boolean verifyPhoneNum() {
        // Counts the joined numbers by splitting on commas, so empty rows are not counted. With a
        // limit of 3, "1,2,3" gives false and a toast shows. A negative limit always passes.
        int length = TextUtils.isEmpty(getCreatedPhones()) ? 0 : getCreatedPhones().split(",").length;
        if (length >= mPhonesLimit && mPhonesLimit >= 0) {
            Toast.makeText(getContext(), String.format("最多只能有%s个电话", mPhonesLimit), Toast.LENGTH_SHORT).show();
            return false;
        }
        return true;
    }
    public String getCreatedPhones() {
        // Trimmed, non-empty rows are joined with commas and the trailing comma dropped, so rows
        // "123", "" and " 456 " give "123,456". If no row has text, the result is an empty string.
        final StringBuilder createdPhones = new StringBuilder();
        final int childCount = getChildCount();
        for (int i = 0; i < childCount; i++) {
            final View childAt = getChildAt(i);
            EditText phone = childAt.findViewById(R.id.edit_phone);
            final String trim = phone.getText().toString().trim();
            if (!TextUtils.isEmpty(trim)) {
                createdPhones.append(trim);
                createdPhones.append(',');
            }
        }
        if (!TextUtils.isEmpty(createdPhones.toString())
                && createdPhones.charAt(createdPhones.length() - 1) == ',') {
            createdPhones.deleteCharAt(createdPhones.length() - 1);
        }
        return createdPhones.toString();
    }

    /**
     * Writes the same text to the editable field and to the tv_phone label of a row.
     */
    public void inputPhone(View clearView, String text) {
        EditText phone = clearView.findViewById(R.id.edit_phone);
        phone.setText(text);
        TextView phone2 = clearView.findViewById(R.id.tv_phone);
        phone2.setText(text);
    }

    /**
     * The incoming list is copied, null and empty entries are removed, and all rows are rebuilt
     * from scratch. The digits filter is reapplied because the new rows are fresh inflations.
     */
    public void setCreatedPhones(List<String> createdPhones) {
        this.createdPhones.clear();
        this.createdPhones.addAll(createdPhones);
        Iterator<String> it = this.createdPhones.listIterator();
        while (it.hasNext()) {
            String phone = it.next();
            if (TextUtils.isEmpty(phone)) {
                it.remove();
            }
        }
        removeAllViews();
        childViews.clear();
        initView();
        //重设数字键盘
        setDigits(mDigits);
    }

    /**
     * Titles are 1-based from position in childViews. Only the first row's required star is
     * toggled, so after row 1 is removed the star moves to the new first row.
     */
    private void refreshTitle() {
        final int childCount = childViews.size();
        for (int i = 0; i < childCount; i++) {
            View v = childViews.get(i);
            TextView title = v.findViewById(R.id.edit_title);
            title.setText("电话" + (i + 1));
            //第一个补上*号
            if (i == 0) {
                View star = v.findViewById(R.id.iv_required);
                star.setVisibility(isRequire ? View.VISIBLE : View.GONE);
            }
        }
    }

    /**
     * 设置数字键盘
     *
     * @param number 数字及特殊符号字符串
     */
    public void setDigits(String number) {
       // A null or empty argument is ignored and the previous digits stay; the stored value is
       // also applied to rows added later.
       if (!TextUtils.isEmpty(number)) {
           mDigits = number;
           for (View childView : childViews) {
               EditText phone = childView.findViewById(R.id.edit_phone);
               phone.setKeyListener(DigitsKeyListener.getInstance(mDigits));
           }
       }
    }
    /**
     * Restores the trailing blank row after a removal from a full list. With a limit of 3 and
     * three filled rows there is no blank row, so deleting one leaves 2 == 3 - 1 filled rows and a
     * blank row is added. Called only after a removal that leaves at least one row.
     */
    private void checkAfterDelete() {
        List<View> childViews = this.childViews;
        View last = childViews.get(childViews.size() - 1);
        EditText phone = last.findViewById(R.id.edit_phone);
        if (childViews.size() == mPhonesLimit - 1) {// 个数没有超过限制
            if (!TextUtils.isEmpty(phone.getText().toString())) {
                //最后一个不为空时,添加一个新的视图
                addPhoneElement();
            }
        }
    }
    /**
     * New rows copy the stored input type, the digits and the current editable state, and are
     * titled from the count before they are added.
     */
    private void addPhoneElement() {
        LinearLayout.inflate(getContext(), R.layout.contact_phone_item2, this);
        View convertView = getChildAt(getChildCount() - 1);
        TextView editTitle = convertView.findViewById(R.id.edit_title);
        EditText phone = convertView.findViewById(R.id.edit_phone);
        if (mInputType != -1) {
            phone.setInputType(mInputType);
        }
        if (!TextUtils.isEmpty(mDigits)) {
            phone.setKeyListener(DigitsKeyListener.getInstance(mDigits));
        }
        editTitle.setText("电话" + (childViews.size() + 1));
        childViews.add(convertView);
        setChildEditable(isEditable, convertView);
    }


    @Override
    public void setEnabled(boolean enabled) {
        // When enabled, every row shows a minus icon except an empty last row, which shows the
        // plus. When disabled, all icons are hidden and the label hint is cleared, and an empty
        // last row is hidden. The last row is read directly, so at least one row must exist.
        super.setEnabled(enabled);
        final int childCount = getChildCount();
        for (int i = 0; i < childCount; i++) {
            View childAt = getChildAt(i);
            ImageView delete = childAt.findViewById(R.id.deleteImg);
            TextView tvPhone = childAt.findViewById(R.id.tv_phone);
            if (enabled) {
                delete.setVisibility(View.VISIBLE);
                //处理添加加号显示
                if (i == childCount - 1) {
                    //最后一个视图内容为空时为+号,否则为减号
                    if(TextUtils.isEmpty(((EditText) childAt.findViewById(R.id.edit_phone)).getText())) {
                        delete.setImageDrawable(drawableAdd);
                    } else {
                        delete.setImageDrawable(drawableDelete);
                    }
                } else {
                    delete.setImageDrawable(drawableDelete);
                }

            } else {
                delete.setVisibility(View.GONE);
                tvPhone.setHint("");// 去掉无用提示
            }
        }
        View last = getChildAt(childCount -1);
        EditText lastPhone = last.findViewById(R.id.edit_phone);
        if (TextUtils.isEmpty(lastPhone.getText())) {
            last.setVisibility(enabled?View.VISIBLE:View.GONE);
        }

    }

    //设置输入类型
    public void setInputType(int type) {
        // findViewById returns the first matching descendant, so only the first existing row
        // changes now; later rows pick up the stored type in addPhoneElement.
        EditText phone = findViewById(R.id.edit_phone);
        mInputType = type;
        if (type != -1) {
            phone.setInputType(type);
        }
    }

    @Override
    public void setEditable(boolean isEditable) {
        this.isEditable = isEditable;
        for (int i = 0, length = getChildCount(); i < length; i++) {
            setChildEditable(isEditable, getChildAt(i));
        }
    }

    /**
     * Row click and long click report the row's current text to mListener, and a long click is
     * consumed only if the listener returns true. The text watcher is attached at most once per
     * field, using a tag on the field as the marker, and only while editable.
     */
    private void setChildEditable(boolean isEditable, final View convertView) {
        final EditText phone = convertView.findViewById(R.id.edit_phone);
        if (!TextUtils.isEmpty(phone.getText())) { // 有内容时显示删除图标
            ImageView deleteImg = convertView.findViewById(R.id.deleteImg);
            deleteImg.setImageDrawable(drawableDelete);
            deleteImg.setOnClickListener(new OnSingleClickListener() {
                @Override
                public void onSingleClick(View view) {
                    deletePhoneItem(convertView);
                }
            });
        }
        phone.setVisibility(isEditable ? View.VISIBLE : View.GONE);
        convertView.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View view) {
                if (mListener != null) {
                    mListener.onItemClickListener(convertView,
                            phone.getText().toString());
                }
            }
        });
        convertView.setOnLongClickListener(new OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                return mListener != null
                        && mListener.onItemLongClickListener(convertView,
                        phone.getText().toString());
            }
        });
        if (isEditable && phone.getTag(R.id.edit_phone) == null) {
            setListenerEvent(convertView);
        }
    }

    /**
     * The only row is never removed; instead its text is cleared and its icon and star are reset,
     * so it becomes the blank trailing row. Otherwise the row slides out and is removed.
     */
    private void deletePhoneItem(View convertView) {
        if (getChildCount() == 1) {
            EditText  phoneEdit = convertView.findViewById(R.id.edit_phone);
            ImageView deleteImg = convertView.findViewById(R.id.deleteImg);
            //重置view,将当前删除变同最后一个的加
            phoneEdit.setText("");
            deleteImg.setImageDrawable(drawableAdd);
            View star = convertView.findViewById(R.id.iv_required);
            star.setVisibility(isRequire ? View.VISIBLE : View.GONE);
            if (mListener != null) {
                mListener.onItemDeleteListener();
            }
        } else {
            removeViewWithAnimation(convertView);
        }
    }

    private void setListenerEvent(final View convertView) {
        final EditText phone = convertView.findViewById(R.id.edit_phone);
        phone.setTag(R.id.edit_phone, Boolean.TRUE);
        phone.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
                // Text in the last row appends a new blank row while the limit allows. With a
                // limit of 3, typing into row 2 of 2 adds row 3, but typing into row 3 adds
                // nothing because the size is no longer below 3.
                if (!TextUtils.isEmpty(s)
                        && childViews.indexOf(convertView) == getChildCount() - 1 && //最后一个有输入时,再添加一个+号
                        (mPhonesLimit > childViews.size() || mPhonesLimit == -1)) {// 个数没有超过限制
                    addPhoneElement();
                }
                ImageView deleteImg = convertView.findViewById(R.id.deleteImg);
                // A filled row hides its label and gets the minus icon. Emptying any row but the
                // last removes it, while an emptied last row reverts to the plus.
                if (!TextUtils.isEmpty(s)) {
                    TextView tvPhone = convertView.findViewById(R.id.tv_phone);
                    tvPhone.setVisibility(View.GONE);
                    deleteImg.setImageDrawable(drawableDelete);
                    deleteImg.setOnClickListener(new OnSingleClickListener() {
                        @Override
                        public void onSingleClick(View view) {
                            deletePhoneItem(convertView);
                        }
                    });
                } else {
                    //最后一个不能删除
                    if (childViews.indexOf(convertView) != childViews.size() - 1) {
                     deletePhoneItem(convertView);
                    } else {
                        deleteImg.setImageDrawable(drawableAdd);
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }

    /**
     * Slides the row left by its own width over 300 ms. Only at the end is it removed from the
     * layout and from childViews, so the renumbering and checkAfterDelete see the new size.
     */
    private void removeViewWithAnimation(final View convertView) {
        ObjectAnimator animator = ObjectAnimator
                .ofFloat(convertView, "translationX", 0, -convertView.getWidth())
                .setDuration(300);
        animator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                removeView(convertView);
                childViews.remove(convertView);
                refreshTitle();
                if (mListener != null) {
                    mListener.onItemDeleteListener();
                }
                checkAfterDelete();
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }
        });
        animator.start();

    }

    public void setListener(OnPhoneItemEventListener listener) {
        this.mListener = listener;
    }

    /**
     * Only stores the value; rows are not added or trimmed until the next rebuild, typing or
     * removal.
     */
    public void setPhoneLimit(int phonesLimit) {
        mPhonesLimit = phonesLimit;
    }

    /**
     * 设置是电话否为必填,显示小红色的*号
     *
     * @param required
     */
    public void setRequired(boolean required) {
        // Only the current first row's star is updated; refreshTitle later applies the same flag.
        this.isRequire = required;
        if (childViews.size() > 0) {
            View child = childViews.get(0);
            child.findViewById(R.id.iv_required).setVisibility(required ? View.VISIBLE : View.GONE);
        }

    }

    public interface OnPhoneItemEventListener {
        void onItemClickListener(View child, String phoneNo);

        /**
         * The return value decides whether the long click is consumed.
         */
        boolean onItemLongClickListener(View child, String phoneNo);

        void onItemDeleteListener();
    }

}
