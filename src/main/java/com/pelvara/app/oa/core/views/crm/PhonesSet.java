/*
 * Manages a vertical list of phone-number rows, each inflated from the same item layout, and keeps
 * one blank trailing row for new input while the limit allows. setCreatedPhones drops empty
 * strings, removes all rows and rebuilds them through initView, which fills one row per number and
 * then appends the blank row. Typing into the last row adds another blank row through a
 * TextWatcher. Clearing a non-last row, or tapping its delete icon, slides it out; titles are then
 * renumbered and the listener is told. getCreatedPhones joins the trimmed, non-blank entries with
 * commas, and verify checks their length and count.
 */
package com.pelvara.app.oa.core.views.crm;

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
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.pelvara.app.oa.R;
import com.pelvara.app.oa.crm.view.CanVerifyView;
import com.pelvara.app.oa.crm.view.EditableView;
import com.pelvara.design.OnSingleClickListener;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class PhonesSet extends LinearLayout implements CanVerifyView, EditableView {
    /**
     * Source list for initView; only setCreatedPhones fills it, and it strips empty entries.
     */
    private List<String> createdPhones = new ArrayList<>();
    /**
     * Row views in display order, kept in step with the layout's children as rows are added and
     * removed; used for numbering and for applying input type and digits.
     */
    private List<View> childViews = new ArrayList<>();

    private PhoneEventListener mListener;
    private Drawable drawableAdd;
    private Drawable drawableDelete;
    private boolean isEditable;
    private boolean isRequire;

    /**
     * initView and the TextWatcher treat -1 as no limit, while correctPhones and isInLimit treat
     * any negative value as no limit.
     */
    private int mPhonesLimit = Integer.MAX_VALUE;
    /**
     * -1 leaves each row's input type as inflated.
     */
    private int mInputType = -1;
    private String mDigits;

    /**
     * Without attributes, isRequire stays false and the limit stays Integer.MAX_VALUE.
     */
    public PhonesSet(Context context) {
        super(context);
        drawableAdd = context.getResources().getDrawable(R.drawable.icon_add_phone);
        drawableDelete = context.getResources().getDrawable(R.drawable.icon_delete_phone);
        init();
    }

    public PhonesSet(Context context, AttributeSet attrs) {
        super(context, attrs);
        // attribute indices: 0 required flag, 1 phone limit
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.CrmPhonesSet);
        isRequire = typedArray.getBoolean(0, false);
        // With attributes, the limit defaults to -1, i.e. unlimited.
        mPhonesLimit = typedArray.getInt(1, -1);
        drawableAdd = context.getResources().getDrawable(R.drawable.icon_add_phone);
        drawableDelete = context.getResources().getDrawable(R.drawable.icon_delete_phone);
        typedArray.recycle();

        init();
    }

    private void init() {
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER_VERTICAL);
        initView();
    }

    /**
     * Each inflated row is fetched by index i, which matches only because the layout holds no
     * other children at this point, as at construction or after removeAllViews.
     */
    private void initView() {
        int size = createdPhones.size();
        for (int i = 0; i < size; i++) {
            inflate(getContext(), R.layout.contact_phone_item2, this);
            View root = getChildAt(i);
            childViews.add(root);
            inputPhone(root, createdPhones.get(i));
        }

        refreshTitle();

        // The blank trailing row is added only below the limit, e.g. limit 2 with two stored
        // numbers shows just those two rows.
        if (mPhonesLimit > childViews.size() || mPhonesLimit == -1) {
            inflate(getContext(), R.layout.contact_phone_item2, this);

            View root = getChildAt(getChildCount() - 1);
            ImageView requiredImg = root.findViewById(R.id.iv_required);
            TextView tvTitle = root.findViewById(R.id.edit_title);
            requiredImg.setVisibility(isRequire ? VISIBLE : GONE);
            // The blank row is numbered one past the filled rows.
            tvTitle.setText("电话" + (1 + childViews.size()));
            childViews.add(root);
        }
        // Reapplies the current edit mode so the new rows get click handlers and, when editable,
        // text watchers.
        setEditable(isEditable);
    }

    /**
     * Writes the number into both the EditText and the TextView, so it shows in either edit mode.
     */
    public void inputPhone(View root, String phoneNumber) {
        ImageView requiredImg = root.findViewById(R.id.iv_required);
        EditText editPhone = root.findViewById(R.id.edit_phone);
        requiredImg.setVisibility(isRequire ? VISIBLE : GONE);
        TextView tvPhone = root.findViewById(R.id.tv_phone);
        editPhone.setText(phoneNumber);
        tvPhone.setText(phoneNumber);
    }

    /**
     * Cuts the stored numbers to the first mPhonesLimit and rebuilds, e.g. limit 2 with [a, b, c]
     * keeps [a, b]. A negative limit, or a list already within it, leaves the rows untouched.
     */
    public void correctPhones() {
        if (mPhonesLimit >= 0 && createdPhones.size() > mPhonesLimit) {
            List<String> phones = new ArrayList<>(mPhonesLimit);
            for (int i = 0; i < mPhonesLimit; i++) {
                phones.add(createdPhones.get(i));
            }
            setCreatedPhones(phones);
        }
    }

    @Override
    public void setEditable(boolean editable) {
        isEditable = editable;
        int count = getChildCount();
        View root;
        for (int i = 0; i < count; i++) {
            root = getChildAt(i);
            setChildEditable(editable, root, i);
        }
    }

    private void setChildEditable(boolean editable, final View root, int position) {
        final EditText editText = root.findViewById(R.id.edit_phone);
        // Only rows that already hold text get the delete icon wired to deletePhoneItem here;
        // empty rows keep their current icon.
        if (!TextUtils.isEmpty(editText.getText())) {
            ImageView imageView = root.findViewById(R.id.deleteImg);
            imageView.setImageDrawable(drawableDelete);
            imageView.setOnClickListener(new OnSingleClickListener() {
                @Override
                public void onSingleClick(View view) {
                    deletePhoneItem(root);
                }
            });
        }
        // In read-only mode the EditText is hidden, leaving tv_phone as the visible number.
        editText.setVisibility(editable ? VISIBLE : GONE);
        // Click and long-click both report the EditText's current text, even while it is hidden.
        root.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View view) {
                if (mListener != null) {
                    mListener.onPhoneClicked(view, editText.getText().toString());
                }
            }
        });
        root.setOnLongClickListener(new OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                return mListener != null && mListener.onPhoneLongClicked(v, editText.getText().toString());
            }
        });

        // Watchers are attached only while editable; the watcher finds its row through
        // childViews.indexOf rather than this position.
        if (editable) {
            setListenerEvent(root, position);
        }
    }

    /**
     * Only stores the value; existing rows are not added or removed until the next rebuild or text
     * change.
     */
    public void setPhoneLimit(int phoneLimit) {
        this.mPhonesLimit = phoneLimit;
    }

    private void deletePhoneItem(View root) {
        // With a single row left, that row is cleared and given the add icon instead of being
        // removed.
        if (getChildCount() == 1) {
            ((EditText) root.findViewById(R.id.edit_phone)).setText("");
            ((ImageView) root.findViewById(R.id.deleteImg)).setImageDrawable(drawableAdd);
            if (mListener != null) {
                mListener.onPhonesChanged();
            }
        } else {
            removeViewWithAnimation(root);
        }
    }

    private void refreshTitle() {
        int count = childViews.size();
        View root;
        for (int i = 0; i < count; i++) {
            root = childViews.get(i);
            ((TextView) root.findViewById(R.id.edit_title)).setText("电话" + (i + 1));
        }
    }

    private void removeViewWithAnimation(final View child) {
        // Slides the row left by its own width over 300 ms. The view is detached only when the
        // animation ends, so until then it remains in both the layout and childViews.
        ObjectAnimator animator = ObjectAnimator.ofFloat(child, "translationX", 0f, -child.getWidth()).setDuration(300);
        animator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                removeView(child);
                // childViews is updated together with the layout so that later index comparisons
                // still match.
                childViews.remove(child);
                refreshTitle();
                if (mListener != null) {
                    mListener.onPhonesChanged();
                }
                // Runs after renumbering, once the row is gone from both lists.
                checkAfterDelete();
            }

            @Override
            public void onAnimationCancel(Animator animation) {
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }
        });
        animator.start();
    }

    /**
     * After a removal, the list may be one below the limit with text in the last row and no blank
     * row, so one is added. For example, with limit 3 and three filled rows, deleting one leaves
     * two rows and adds a blank third.
     */
    private void checkAfterDelete() {
        EditText lastEditText = (EditText) childViews.get(childViews.size() - 1).findViewById(R.id.edit_phone);
        if (childViews.size() == mPhonesLimit - 1 && !TextUtils.isEmpty(lastEditText.getText().toString())) {
            addPhoneElement();
        }

    }

    /**
     * The watcher is stored as a tag under R.id.edit_phone so that a later setEditable call
     * replaces it instead of stacking a second watcher on the same field.
     */
    private void setListenerEvent(final View root, final int position) {
        EditText editText = root.findViewById(R.id.edit_phone);
        Object previous = editText.getTag(R.id.edit_phone);
        if (previous instanceof TextWatcher) {
            editText.removeTextChangedListener((TextWatcher) previous);
        }
        TextWatcher watcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Only the last row grows the list: text there adds a new blank row if the limit
                // allows. This compares childViews.indexOf(root) with getChildCount() - 1, which
                // relies on childViews matching the children one for one.
                if (!TextUtils.isEmpty(s) && childViews.indexOf(root) == getChildCount() - 1 && (mPhonesLimit > childViews.size() || mPhonesLimit == -1)) {
                    addPhoneElement();
                }

                ImageView imgDelete = root.findViewById(R.id.deleteImg);
                if (!TextUtils.isEmpty(s)) {
                    TextView tvPhone = root.findViewById(R.id.tv_phone);
                    // Once text is entered, tv_phone is hidden so that only the EditText shows the
                    // number.
                    tvPhone.setVisibility(GONE);
                    imgDelete.setImageDrawable(drawableDelete);
                    imgDelete.setOnClickListener(new OnSingleClickListener() {
                        @Override
                        public void onSingleClick(View view) {
                            deletePhoneItem(root);
                        }
                    });
                } else {
                    // Emptying a row that is not last deletes it; emptying the last row only
                    // restores the add icon.
                    if (childViews.indexOf(root) != childViews.size() - 1) {
                        deletePhoneItem(root);
                    } else {
                        imgDelete.setImageDrawable(drawableAdd);
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        };
        editText.setTag(R.id.edit_phone, watcher);
        editText.addTextChangedListener(watcher);
    }

    /**
     * Appends a row and applies the stored input type and digit filter so it matches earlier rows,
     * then wires it with the current edit mode.
     */
    private void addPhoneElement() {
        inflate(getContext(), R.layout.contact_phone_item2, this);
        final View root = getChildAt(getChildCount() - 1);
        final TextView tvTitle = root.findViewById(R.id.edit_title);
        final ImageView requiredImg = root.findViewById(R.id.iv_required);
        EditText editPhone = root.findViewById(R.id.edit_phone);
        if (mInputType != -1) {
            editPhone.setInputType(mInputType);
        }
        if (!TextUtils.isEmpty(mDigits)) {
            editPhone.setKeyListener(DigitsKeyListener.getInstance(mDigits));
        }
        requiredImg.setVisibility(isRequire ? VISIBLE : GONE);
        tvTitle.setText("电话" + (1 + childViews.size()));
        childViews.add(root);
        setChildEditable(isEditable, root, getChildCount() - 1);
    }

    @Override
    public boolean verify() {
        boolean valid;
        if (!isPhonesValidate()) {
            Toast.makeText(getContext(), "电话字数不能超过30个字符", Toast.LENGTH_SHORT).show();
            valid = false;
        } else if (!isInLimit()) {
            Toast.makeText(getContext(), String.format("最多只能有%s个电话", mPhonesLimit), Toast.LENGTH_SHORT).show();
            valid = false;
        } else {
            valid = true;
        }
        return valid;
    }

    /**
     * Reads every row's EditText rather than createdPhones, so typed edits are included, e.g. rows
     * " 123 ", "" and "456" give "123,456".
     */
    public String getCreatedPhones() {
        StringBuilder phones = new StringBuilder();
        int count = getChildCount();
        String temp;
        for (int i = 0; i < count; i++) {
            temp = ((EditText) getChildAt(i).findViewById(R.id.edit_phone)).getText().toString().trim();
            if (!TextUtils.isEmpty(temp)) {
                phones.append(temp);
                phones.append(',');
            }
        }
        // Drops the trailing comma; with no phones the result stays an empty string.
        if (!TextUtils.isEmpty(phones.toString()) && phones.charAt(phones.length() - 1) == ',') {
            int position = phones.length() - 1;
            phones.deleteCharAt(position);
        }
        return phones.toString();
    }

    public void setCreatedPhones(List<String> phones) {
        createdPhones.clear();
        // Copies the caller's elements, so later changes to that list do not reach the rows.
        createdPhones.addAll(phones);

        for (Iterator<String> iterator = createdPhones.listIterator(); iterator.hasNext(); ) {
            String value = iterator.next();
            // TextUtils.isEmpty is true for null as well as "", so both are dropped before
            // rebuilding.
            if (TextUtils.isEmpty(value)) {
                iterator.remove();
            }
        }

        // Both the layout children and childViews are cleared, so initView's index-based lookup
        // starts from zero.
        removeAllViews();
        childViews.clear();
        initView();
        // initView builds fresh rows without a key listener or input type, so the stored input
        // type and digits are applied again after the rebuild.
        setInputType(mInputType);
        setDigits(mDigits);
    }

    public boolean isInLimit() {
        // Counts comma-separated entries, e.g. limit 2 with "1,2,3" gives 3 > 2 and fails. An
        // empty string still splits into one element.
        return getCreatedPhones().split(",").length <= mPhonesLimit || mPhonesLimit < 0;
    }

    public boolean isPhonesValidate() {
        int count = getChildCount();
        View root;
        for (int i = 0; i < count; i++) {
            root = getChildAt(i);
            EditText editText = root.findViewById(R.id.edit_phone);
            // Leading and trailing whitespace does not count toward the 30-character rule.
            if (TextUtils.getTrimmedLength(editText.getText()) > 30) {
                return false;
            }
        }
        return true;
    }

    public void setInputType(int inputType) {
        // Applies to every existing row; rows added later get the type in addPhoneElement.
        mInputType = inputType;
        // Passing -1 stores it but leaves the existing rows unchanged.
        if (mInputType != -1) {
            for (View root : childViews) {
                EditText editText = root.findViewById(R.id.edit_phone);
                editText.setInputType(mInputType);
            }
        }
    }

    public void setDigits(String digits) {
        // Null or empty input is ignored and the previous filter is kept, so this method cannot
        // clear a filter.
        if (!TextUtils.isEmpty(digits)) {
            this.mDigits = digits;
            for (View root : childViews) {
                EditText editPhone = root.findViewById(R.id.edit_phone);
                editPhone.setKeyListener(DigitsKeyListener.getInstance(mDigits));
            }
        }
    }

    /**
     * Disabling hides every delete icon and clears tv_phone hints. Enabling shows them, with the
     * add icon only on a last row whose tv_phone is empty.
     */
    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        int count = getChildCount();

        for (int i = 0; i < count; i++) {
            View root = getChildAt(i);
            ImageView imgDelete = root.findViewById(R.id.deleteImg);
            TextView tvPhone = root.findViewById(R.id.tv_phone);
            if (enabled) {
                imgDelete.setVisibility(VISIBLE);
                if (i == count - 1) {
                    if (TextUtils.isEmpty(tvPhone.getText())) {
                        imgDelete.setImageDrawable(drawableAdd);
                    } else {
                        imgDelete.setImageDrawable(drawableDelete);
                    }
                } else {
                    imgDelete.setImageDrawable(drawableDelete);
                }

            } else {
                imgDelete.setVisibility(GONE);
                tvPhone.setHint("");
            }
        }

        // A trailing row with an empty EditText is hidden while disabled, so no blank entry
        // appears in the read-only display.
        View lastChild = getChildAt(count - 1);
        TextView editPhone = lastChild.findViewById(R.id.edit_phone);
        if (TextUtils.isEmpty(editPhone.getText())) {
            lastChild.setVisibility(enabled ? VISIBLE : GONE);
        }
    }

    public void setListener(PhoneEventListener listener) {
        this.mListener = listener;
    }

    /**
     * onPhonesChanged fires after a row is removed or the only row is cleared.
     * onPhoneLongClicked's return value becomes the long-click consumed flag.
     */
    public interface PhoneEventListener {
        void onPhonesChanged();

        void onPhoneClicked(View v, String phoneNumber);
        boolean onPhoneLongClicked(View v, String phoneNumber);
    }

}
