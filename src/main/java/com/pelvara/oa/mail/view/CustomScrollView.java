/*
 * Lays out e-mail recipients as rows of tappable chips with a free-text input that always trails
 * the last chip, inside a vertically scrolling view. A vertical main layout holds horizontal rows;
 * addItem measures each new chip and wraps to a new row when the remaining width runs out, while
 * every removal tears down all rows and rebuilds them from the chip list. Typed text becomes a
 * recipient when the IME done action fires or when a space, comma or semicolon follows more than
 * five characters, and selections from an address dropdown arrive through onItemClick. Recipients
 * are passed out to the registered callback, which is also told about removals by index, so the
 * chip list and the contact list must stay index-aligned.
 */
package com.pelvara.oa.mail.view;

import android.content.Context;
import android.graphics.Color;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.pelvara.oa.PelvaraOAApplication;
import com.pelvara.oa.R;
import com.pelvara.oa.mail.AddressAdapter;
import com.pelvara.oa.mail.contacts.ContactInfo;
import com.pelvara.oa.mail.global.GlobalField;
import com.pelvara.oa.mail.helper.StringUtils;
import com.pelvara.oa.mail.utils.LableCloudUtlis;
import com.pelvara.oa.mail.utils.ThemeModeManage.ThemeMode;
import com.pelvara.oa.mail.utils.ViewUtils;
import com.pelvara.oa.sdk.log.AppLogger;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Also serves as the item click listener for an address dropdown whose rows come from the adapter
 * field.
 */
public class CustomScrollView extends ScrollView implements AdapterView.OnItemClickListener {
    private static final int MIN_EMAIL_ADDRESS_LENGTH = 5;
    private AddressAdapter adapter;
    private Context mContext;
    private LayoutInflater mInflater;
    private LinearLayout mainLayout;
    private int itemLayoutResourceId;
    /**
     * Every row created, in creation order; the rebuild after a removal appends new rows.
     */
    private List<LinearLayout> subLayoutList = new ArrayList<LinearLayout>();
    /**
     * Recipient chips in display order, each a ContactTextView; its indexes are the ones passed to
     * onContactRemoved and used against contactInfos.
     */
    List<View> itemList = new ArrayList<View>();
    /**
     * Available row width in pixels, taken from the measured width; addItem falls back to a
     * screen-based value while it is still 0.
     */
    private int lineWidth;
    /**
     * Minimum width in pixels the input must keep on a row; with less room left, the input moves
     * to a row of its own.
     */
    private int autoCompleteTvWidth = 150;
    /**
     * Counts rows created by newSubLinearLayout; starting at -1 makes the first row 0.
     */
    private int lineLayoutIndex = -1;
    /**
     * Width already used on the current last row: each chip adds its width plus 10.
     */
    private int currLineWidth = 0;
    /**
     * Whether the last chip added started a new row; only then is the input left on that row
     * without a further room check.
     */
    private boolean haveNewLine = true;
    EditText autoCompleteTv;
    /**
     * The row that currently holds the input field; new chips go there or into a row created after
     * it.
     */
    private LinearLayout lastLinearLayout;
    /**
     * Recipients kept in step with itemList by index; removals look entries up by position and
     * delete by e-mail.
     */
    private List<ContactInfo> contactInfos = new ArrayList<ContactInfo>();
    IFAutoCompleteContactItemSelectCallback callback;
    /**
     * Must be set before addItem, clearStatus or toggleItemBackground run, as each switches on it
     * and a switch on null throws NullPointerException.
     */
    private ComposeRecipientType composeRecipientType;
    int currLayoutIndex = 0;

    public CustomScrollView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    public CustomScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // The measured width becomes the width every row may fill, so wrapping follows the view's
        // real size once it has been measured.
        lineWidth = MeasureSpec.getSize(widthMeasureSpec);
    }

    public CustomScrollView(Context context) {
        super(context);
        init(context);
    }

    /**
     * Builds the fixed structure: a vertical main layout as the only scroll child, with one first
     * row holding just the input field, and wires the input's action, key and text listeners.
     */
    private void init(Context mContext) {
        this.mContext = mContext;
        mInflater = LayoutInflater.from(mContext);
        mainLayout = new LinearLayout(this.mContext);
        mainLayout.setOrientation(LinearLayout.VERTICAL);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        mainLayout.setLayoutParams(params);
        addView(mainLayout);
        // 控制小屏缩小和显示的点击
        mainLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                showSingleEditText();
            }
        });
        // The first row is created before the input so the input can be added to it and it becomes
        // lastLinearLayout.
        LinearLayout subLinearLayout = newSubLinearLayout();
        subLayoutList.add(subLinearLayout);
        lastLinearLayout = subLinearLayout;
        lastLinearLayout.setBackgroundColor(getResources().getColor(android.R.color.transparent));
        // 初始化自动补齐文本框
        autoCompleteTv = (EditText) View.inflate(PelvaraOAApplication.getAppContext(), R.layout.mail_custom_autocomplete, null);

        // The text color resource is picked through the current theme mode, so the input follows
        // night or day styling.
        int textColor = GlobalField.themeMode.getId(R.color.md_gray_100);
        autoCompleteTv.setTextColor(getResources().getColor(textColor));
        autoCompleteTv.setBackgroundColor(Color.TRANSPARENT);
        autoCompleteTv.setImeActionLabel("Custom text", EditorInfo.IME_ACTION_DONE);
        // Pressing the IME done key hands the typed text to the callback as a contact whose name
        // and address are both that text; empty text is ignored.
        autoCompleteTv.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    String address = autoCompleteTv.getText().toString();
                    if (!StringUtils.isNullOrEmpty(address)) {
                        if (callback != null) {
                            ContactInfo info = new ContactInfo(address, address);
                            callback.onContactSelected(info);
                        }
                    }
                    // The done action is consumed even when nothing was typed, so the keyboard
                    // does not take its default done handling.
                    return true;
                }
                return false;
            }
        });
        // Delete on an empty input removes the last chip; delete while a chip is selected removes
        // that chip, whatever the input holds.
        autoCompleteTv.setOnKeyListener(new View.OnKeyListener() {

            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (event.getAction() == KeyEvent.ACTION_DOWN) {
                    if (keyCode == KeyEvent.KEYCODE_DEL) {
                        // With no chip selected, a chip is removed only when chips exist and the
                        // input is empty, so a normal backspace still edits typed text.
                        if (noItemChoosed() && (itemList.size() > 0 && autoCompleteTv.length() == 0)) {
                            removeItem();
                        } else if (!noItemChoosed()) {
                            removeItem(getChoosedItem());
                        }
                    }
                }
                // Returning false lets the EditText still process the key, so a non-empty input
                // also loses a character.
                return false;
            }
        });
        autoCompleteTv.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if (s.toString().contains(" ")) {
                    String address = s.toString().replaceAll(" ", "");
                    if (StringUtils.isNullOrEmpty(address) || address.length() <= MIN_EMAIL_ADDRESS_LENGTH){
                        // Setting the text re-runs this watcher; the nested pass finds no space,
                        // so it only reports the text and clears chip selection.
                        autoCompleteTv.setText(address);
                        autoCompleteTv.setSelection(address.length());
                    } else if (callback != null) {
                        ContactInfo info = new ContactInfo(address, address);
                        callback.onContactSelected(info);
                    }
                } else if (s.toString().contains(",") || s.toString().contains("，")) {
                    String address = s.toString().replaceAll(",", "").replaceAll("，",
                            "");
                    if ( StringUtils.isNullOrEmpty(address) || address.length() <= MIN_EMAIL_ADDRESS_LENGTH) {
                        autoCompleteTv.setText(address);
                        autoCompleteTv.setSelection(address.length());
                    } else if (callback != null) {
                        ContactInfo info = new ContactInfo(address, address);
                        callback.onContactSelected(info);
                    }
                } else if (s.toString().contains(";") || s.toString().contains("；")) {
                    String address = s.toString().replaceAll(";", "").replaceAll("；",
                            "");
                    if (StringUtils.isNullOrEmpty(address) || address.length() <= MIN_EMAIL_ADDRESS_LENGTH) {
                        autoCompleteTv.setText(address);
                        autoCompleteTv.setSelection(address.length());
                    } else if (callback != null) {
                        ContactInfo info = new ContactInfo(address, address);
                        callback.onContactSelected(info);
                    }
                }
                // The callback sees the current input after every change, including right after a
                // recipient was reported from a separator.
                if (callback != null) {
                    callback.afterTextChanged((autoCompleteTv).getText().toString());
                }
                // Any edit to the input deselects every chip and restores their normal
                // backgrounds.
                clearStatus();
            }
        });

        this.mContext.getSystemService(Context.WINDOW_SERVICE);
        LinearLayout.LayoutParams params2 = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        subLinearLayout.addView(autoCompleteTv, params2);

        currLineWidth = 0;
        mainLayout.addView(subLinearLayout);

    }

    /**
     * Returns the index of the first selected chip, or the last index when none is selected (-1
     * for an empty list).
     */
    protected int getChoosedItem() {
        for (View tv : itemList) {
            if (((ContactTextView) tv).isChoosed()) {
                AppLogger.log("leiming[Trace]", "choose index is: " + itemList.indexOf(tv));
                return itemList.indexOf(tv);
            }
        }
        return itemList.size() - 1;
    }

    /**
     * True when no chip is selected, including when there are no chips.
     */
    final boolean noItemChoosed() {
        boolean result = true;
        for (View tv : itemList) {
            if (((ContactTextView) tv).isChoosed()) {
                result = false;
                break;
            }
        }
        return result;
    }

    public EditText getEditTextView() {
        return autoCompleteTv;
    }

    public String getEditTextContent() {
        return autoCompleteTv.getText().toString();
    }

    public void requestAutoCompleteViewFocus() {
        autoCompleteTv.requestFocus();
    }

    /**
     * Creates a horizontal, vertically centered row with a 10 px top margin; callers must add it
     * to mainLayout and subLayoutList themselves.
     */
    private LinearLayout newSubLinearLayout() {
        LinearLayout linearLayout = new LinearLayout(mContext);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        linearLayout.setOrientation(LinearLayout.HORIZONTAL);
        params.setMargins(0, 10, 0, 0);
        linearLayout.setLayoutParams(params);
        linearLayout.setGravity(Gravity.CENTER_VERTICAL);
        lineLayoutIndex++;
        return linearLayout;
    }

    public void setHeight(int h) {
    }

    public void setItemLayout(int resId) {
        itemLayoutResourceId = resId;
    }

    /**
     * Lays the remaining chips out again into fresh rows after a removal, with the same wrap rule
     * as addItem, and ends by putting the input after the last chip.
     */
    private void reAddAllItem(List<View> tvs) {
        LinearLayout sub = newSubLinearLayout();
        subLayoutList.add(sub);
        lastLinearLayout = sub;
        mainLayout.addView(lastLinearLayout);
        currLineWidth = 0;
        for (View tv : tvs) {
            int index = lastLinearLayout.getChildCount();
            // Uses each chip's width from its earlier layout pass instead of recomputing it from
            // the text.
            int tvWidth = tv.getWidth();

            if (index == 0) {
                lastLinearLayout.addView(tv, 0);
                tv.setTag(lastLinearLayout);
                currLineWidth += (tvWidth + 10);
            } else {
                // Wraps when the space left is smaller than the chip plus its 10 px allowance,
                // e.g. 600 - 520 = 80 < 110 for a 100 px chip.
                if (lineWidth - currLineWidth < tvWidth + 10) {
                    lastLinearLayout = newSubLinearLayout();
                    lastLinearLayout.addView(tv);
                    tv.setTag(lastLinearLayout);
                    mainLayout.addView(lastLinearLayout);
                    subLayoutList.add(lastLinearLayout);
                    currLineWidth = tvWidth + 10;
                    haveNewLine = true;
                } else {
                    lastLinearLayout.addView(tv, index);
                    tv.setTag(lastLinearLayout);
                    currLineWidth += (tvWidth + 10);
                    haveNewLine = false;
                }
            }
        }
        autoCompleteTv.requestFocus();
        // The input is appended after all chips, so it always ends the last row.
        lastLinearLayout.addView(autoCompleteTv);
    }

    /**
     * Only records the recipient; it adds no chip, so callers pair it with addItem to keep
     * contactInfos and itemList aligned.
     */
    public void addContactInfo(ContactInfo contactInfo) {
        contactInfos.add(contactInfo);
    }

    /**
     * Clears the input, builds a chip for the given text styled by recipient type, places it
     * before the input on the last row or on a new row, and finally keeps the input on a row with
     * enough room.
     */
    public void addItem(String address) {
        autoCompleteTv.setText("");
        lastLinearLayout.setVisibility(VISIBLE);
        // Before the first measure pass, the width is estimated as screen width minus twice the
        // action bar button margin.
        if (lineWidth == 0)
            lineWidth = GlobalField.screenWidth - (int) getResources().getDimension(R.dimen.actionbar_button_width_within_margin) * 2;
        final ContactTextView view = new ContactTextView(PelvaraOAApplication.getAppContext());
        view.setGravity(Gravity.CENTER);
        view.setTextSize(15.0f);
        // Tapping a chip shows the input row and keyboard, then selects only this chip and
        // switches it to its focused background.
        view.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                showSingleEditText();
                ViewUtils.showIME(PelvaraOAApplication.getAppContext(), autoCompleteTv);
                clearStatus();
                view.setChoosed(true);
                toggleItemBackground(view);
            }
        });

        switch (composeRecipientType) {
            case TO:
                view.setBackgroundResource(GlobalField.themeMode.getId(R.drawable.button_item_blue));
                view.setTextColor(getResources().getColor(GlobalField.themeMode.getId(R.color.dark_greyx)));
                view.getBackground().setAlpha(153);
                break;
            case CC:
                view.setBackgroundResource(GlobalField.themeMode.getId(R.drawable.button_item_green));
                view.setTextColor(getResources().getColor(GlobalField.themeMode.getId(R.color.text_blue)));
                break;
            case BCC:
                view.setBackgroundResource(GlobalField.themeMode.getId(R.drawable.button_item_orange));
                view.setTextColor(getResources().getColor(GlobalField.themeMode.getId(R.color.text_orange)));
                break;
            default:
                view.setBackgroundResource(GlobalField.themeMode.getId(R.drawable.button_item_blue));
                view.setTextColor(getResources().getColor(GlobalField.themeMode.getId(R.color.dark_greyx)));
                break;
        }

        StringBuilder sb = new StringBuilder();
        // Three spaces on each side give the chip text visual padding, and they count in the
        // measured width.
        sb.append(' ').append(' ').append(' ').append(address).append(' ').append(' ').append(' ');
        address = sb.toString();
        // Applies to every recipient type after the switch: 155 in night mode, 255 otherwise.
        view.getBackground().setAlpha(GlobalField.themeMode == ThemeMode.NIGHT ? 155 : 255);
        int fontWidth = LableCloudUtlis.getFontWidth(view.getPaint(), address);
        // Chip width is the pixel width of the padded text plus 20.
        int tvWidth = fontWidth + 20;
        LinearLayout.LayoutParams a = new LinearLayout.LayoutParams(tvWidth,
                LayoutParams.WRAP_CONTENT);
        a.setMargins(15, 0, 0, 0);
        view.setLayoutParams(a);
        view.setText(address);
        final int childCount = lastLinearLayout.getChildCount();
        // A single child means the row holds only the input, so the chip goes in front of it with
        // no room check.
        if (childCount == 1) {
            lastLinearLayout.addView(view, 0);
            currLineWidth += (tvWidth + 10);
        } else {
            // When the chip does not fit, the input moves with it to a new row: with lineWidth
            // 600, currLineWidth 480 and a 120 px chip, 120 < 130, so the new row starts at 130.
            if (lineWidth - currLineWidth < tvWidth + 10) {
                lastLinearLayout.removeView(autoCompleteTv);
                lastLinearLayout = newSubLinearLayout();
                lastLinearLayout.addView(view);
                lastLinearLayout.addView(autoCompleteTv);
                mainLayout.addView(lastLinearLayout);
                subLayoutList.add(lastLinearLayout);
                currLineWidth = tvWidth + 10;
                haveNewLine = true;
            } else {
                // Inserting at childCount - 1 keeps the input as the row's last child.
                lastLinearLayout.addView(view, childCount - 1);
                currLineWidth += (tvWidth + 10);
                haveNewLine = false;
            }
        }
        // Each row is tagged with its row counter and each chip with its row, linking a chip to
        // the layout that holds it.
        lastLinearLayout.setTag(Integer.valueOf(lineLayoutIndex));
        view.setTag(lastLinearLayout);
        itemList.add(view);
        // Only when the chip stayed on an existing row is the leftover checked: with lineWidth 600
        // and currLineWidth 500, 100 < 150, so the input gets an empty row and currLineWidth
        // resets to 0.
        if (!haveNewLine) {
            // Not enough room left for the input field: move it to a new line
            if (lineWidth - currLineWidth < autoCompleteTvWidth) {
                lastLinearLayout.removeView(autoCompleteTv);
                lastLinearLayout = newSubLinearLayout();
                lastLinearLayout.addView(autoCompleteTv);
                mainLayout.addView(lastLinearLayout);
                autoCompleteTv.requestFocus();
                subLayoutList.add(lastLinearLayout);
                currLineWidth = 0;
            }
        }
        autoCompleteTv.requestFocus();
    }

    /**
     * Shows the focused or normal background for the chip's selection state, in the color set of
     * the recipient type.
     */
    protected void toggleItemBackground(ContactTextView view) {
        switch (composeRecipientType) {
            case TO:
                view.setBackgroundResource(GlobalField.themeMode.getId(view.isChoosed() ? R.drawable.button_item_blue_focused : R.drawable.button_item_blue));
                break;
            case CC:
                view.setBackgroundResource(GlobalField.themeMode.getId(view.isChoosed() ? R.drawable.button_item_green_focused : R.drawable.button_item_green));
                break;
            case BCC:
                view.setBackgroundResource(GlobalField.themeMode.getId(view.isChoosed() ? R.drawable.button_item_orange_focused : R.drawable.button_item_orange));
                break;
            default:
                view.setBackgroundResource(GlobalField.themeMode.getId(view.isChoosed() ? R.drawable.button_item_blue_focused : R.drawable.button_item_blue));
                break;
        }
    }

    /**
     * Deselects every chip and resets each to the normal background for the recipient type.
     */
    public void clearStatus() {
        for (View tv : itemList) {
            ((ContactTextView) tv).setChoosed(false);
            switch (composeRecipientType) {
                case TO:
                    ((ContactTextView) tv).setBackgroundResource(GlobalField.themeMode.getId(R.drawable.button_item_blue));
                    break;
                case CC:
                    ((ContactTextView) tv).setBackgroundResource(GlobalField.themeMode.getId(R.drawable.button_item_green));
                    break;
                case BCC:
                    ((ContactTextView) tv).setBackgroundResource(GlobalField.themeMode.getId(R.drawable.button_item_orange));
                    break;
                default:
                    ((ContactTextView) tv).setBackgroundResource(GlobalField.themeMode.getId(R.drawable.button_item_blue));
                    break;
            }
        }
    }

    /**
     * Removes the last chip and the last recipient, then rebuilds all rows from the remaining
     * chips.
     */
    public void removeItem() {
        int lineCount = mainLayout.getChildCount();
        // The input is detached from its row before the rows are emptied and dropped, so
        // reAddAllItem can attach it to a new row.
        lastLinearLayout.removeView(autoCompleteTv);
        for (int i = 0; i < lineCount; ++i) {
            LinearLayout subLayout = (LinearLayout) mainLayout.getChildAt(i);
            subLayout.removeAllViews();
        }
        mainLayout.removeAllViews();
        // The callback gets the index while the chip is still in the list.
        if (callback != null)
            callback.onContactRemoved(itemList.size() - 1);
        itemList.remove(itemList.size() - 1);
        {
            // Deletes every recipient sharing the last one's e-mail; nothing is deleted when the
            // list is empty.
            int index = contactInfos.size() - 1;
            if (index >= 0)
                removeContactInfo(contactInfos.get(index));
        }
        reAddAllItem(itemList);
    }

    /**
     * The index must be valid for both itemList and contactInfos, as the same position is removed
     * from each before the rows are rebuilt.
     */
    public void removeItem(int index) {
        int lineCount = mainLayout.getChildCount();
        lastLinearLayout.removeView(autoCompleteTv);
        for (int i = 0; i < lineCount; ++i) {
            LinearLayout subLayout = (LinearLayout) mainLayout.getChildAt(i);
            subLayout.removeAllViews();
        }
        mainLayout.removeAllViews();
        if (callback != null)
            callback.onContactRemoved(index);
        itemList.remove(index);
        removeContactInfo(contactInfos.get(index));
        reAddAllItem(itemList);
    }

    /**
     * The recipient must be in contactInfos, since its position there is used as the chip index.
     */
    public void removeItem(ContactInfo contactInfo) {
        removeItem(contactInfos.indexOf(contactInfo));
    }

    /**
     * Matches by e-mail rather than by object, so duplicate addresses are all removed together.
     */
    private void removeContactInfo(ContactInfo contactInfo) {
        for (Iterator<ContactInfo> iterator = contactInfos.iterator(); iterator
                .hasNext(); ) {
            if (iterator.next().getEmail().equals(contactInfo.getEmail())) {
                iterator.remove();
            }
        }
    }

    /**
     * A recipient already in contactInfos, as judged by contains, only clears the typed text;
     * otherwise a chip with its display name is added and the callback is told.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        ContactInfo info = adapter.getAddressByPosition(position);
        if (contactInfos.contains(info)) {
            autoCompleteTv.setText("");
        } else {
            addItem(info.getDisplayName());
            if (callback != null)
                callback.onContactSelected(info);
        }

    }

    public IFAutoCompleteContactItemSelectCallback getCallback() {
        return callback;
    }

    public void setCallback(IFAutoCompleteContactItemSelectCallback callback) {
        this.callback = callback;
    }

    public static interface IFAutocompleteClickListener {
        public void onClick();
    }

    public static enum ComposeRecipientType {
        TO, CC, BCC
    }

    public ComposeRecipientType getComposeRecipientType() {
        return composeRecipientType;
    }

    public void setComposeRecipientType(ComposeRecipientType composeRecipientType) {
        this.composeRecipientType = composeRecipientType;
    }

    /**
     * True when the last row holds just the input, i.e. no chip shares its row.
     */
    public boolean isEditTextSingleLine() {
        return lastLinearLayout.getChildCount() == 1;
    }

    /**
     * Hides the input-only row, but only when other rows exist, so an empty field never disappears
     * entirely.
     */
    public void hideSingleEditText() {
        int lineCount = mainLayout.getChildCount();
        if (lineCount > 1) {
            if (lastLinearLayout.getChildCount() == 1) {
                lastLinearLayout.setVisibility(GONE);
            }
        }
    }

    /**
     * Undoes hideSingleEditText, focuses the input and opens the keyboard; it runs on taps on the
     * main layout and on chips.
     */
    public void showSingleEditText() {
        lastLinearLayout.setVisibility(VISIBLE);
        autoCompleteTv.requestFocus();
        ViewUtils.showIME(PelvaraOAApplication.getAppContext(), autoCompleteTv);
    }

    /**
     * Like showSingleEditText but leaves the keyboard as it is.
     */
    public void autoCompleteRequestFocus() {
        lastLinearLayout.setVisibility(VISIBLE);
        autoCompleteTv.requestFocus();
    }

}
