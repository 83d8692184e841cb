/*
 * Text field that, after each edit, either hands a finished address straight to a listener or
 * looks up matching contacts and lists them in a drop-down below an anchor view. Every text change
 * goes through doAfterTextChanged. It empties the shared mContacts list, then closes the popup,
 * reports the address through hasEmail, or refills mContacts from MailContactDoc and shows the
 * popup. ContactAdapter reads mContacts by position, so each change to the list is followed by an
 * adapter notification. Tapping a row calls performItemClick, which reports the contact and clears
 * the text; clearing re-enters doAfterTextChanged with an empty string, which closes the popup.
 */
package com.pelvara.app.oa.mail.view;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.support.v7.widget.AppCompatEditText;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.pelvara.app.oa.R;
import com.pelvara.app.oa.mail.model.PersonalContact;
import com.pelvara.app.oa.mail.util.MailContactDoc;
import com.pelvara.lib.sdk.log.PelvaraLog;
import com.pelvara.lib.sdk.utils.StringUtils;
import com.pelvara.lib.sdk.utils.Utils;

import java.util.ArrayList;
import java.util.List;

public class AutoCompleteContactView extends AppCompatEditText {

    private Context mContext;

    private PopupWindow mPopup;
    /**
     * Backing list for ContactAdapter; it is changed only inside doAfterTextChanged, and each
     * change is followed by notifyDataSetChanged.
     */
    private ArrayList<PersonalContact> mContacts;
    private ContactAdapter mAdapter;
    /**
     * View the popup drops down from; it starts as this field and setPopAnchor can replace it for
     * later showings.
     */
    private View mAnchor;

    /**
     * Mirrors setEnabled; while false, dispatchTouchEvent returns false without passing touches
     * on.
     */
    private boolean isEnable = true;

    private DropDownClickListener mItemClickLis;

    public AutoCompleteContactView(Context context) {
        super(context);
        init(context);
    }

    public AutoCompleteContactView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public AutoCompleteContactView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    /**
     * Builds the popup once per view: a vertical RecyclerView with 16dp left padding inside a
     * PopupWindow that matches parent width and height, has a gray background and closes on
     * outside touches. The input method and soft input modes let the popup open while the keyboard
     * is up.
     */
    private void init(Context context) {
        mContext = context;
        mAnchor = this;
        mContacts = new ArrayList<>();
        mAdapter = new ContactAdapter();
        RecyclerView recyclerView = new RecyclerView(context);
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        recyclerView.setPadding(Utils.dp2px(16f), 0, 0, 0);
        recyclerView.setAdapter(mAdapter);
        mPopup = new PopupWindow(recyclerView, ViewGroup.LayoutParams.MATCH_PARENT
                , ViewGroup.LayoutParams.MATCH_PARENT);
        mPopup.setBackgroundDrawable(new ColorDrawable(mContext.getResources().getColor(R.color.mail_list_gray_back)));
        mPopup.setOutsideTouchable(true);
        mPopup.setInputMethodMode(PopupWindow.INPUT_METHOD_NEEDED);
        mPopup.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                doAfterTextChanged(s.toString());
            }
        });
    }

    /**
     * Old results are cleared before any early return, so a hidden field, empty text or an
     * accepted address never leaves stale rows in the list. Example: typing "ann" searches and
     * shows any matches, while deleting back to "" closes the popup.
     */
    private void doAfterTextChanged(String s) {
        PelvaraLog.debug("--->>", "|| " + s);
        mContacts.clear();
        mAdapter.notifyDataSetChanged();
        // getWindowVisibility reports GONE while the window is not shown, so no popup is opened
        // for a field that is off screen.
        if (getWindowVisibility() == View.GONE) {
            return;
        }
        
        if (TextUtils.isEmpty(s)) {
            dismissPopup();
            return;
        }
        
        if (hasEmail(s)) {
            return;
        }
        
        // The result is used without a null check, so searchContacts must return a list, possibly
        // empty.
        List<PersonalContact> contacts = MailContactDoc.getInstance().searchContacts(s);
        if (contacts.isEmpty()) {
            dismissPopup();
        } else {
            mContacts.addAll(contacts);
            mAdapter.notifyDataSetChanged();
            showPopup();
        }
    }

    public void dismissPopup() {
        if (mPopup.isShowing()) {
            mPopup.dismiss();
        }
    }

    private void notifyDataSetChanged() {
        mAdapter.notifyDataSetChanged();
        showPopup();
    }

    public boolean isPopupShowing() {
        return mPopup != null && mPopup.isShowing();
    }

    /**
     * The listener gets the contact before the text is cleared. Clearing re-enters
     * doAfterTextChanged with empty text, which already dismisses the popup, so the popup is
     * usually closed by the time the dismiss call below runs.
     */
    private void performItemClick(PersonalContact contact) {
        if (mItemClickLis != null) {
            mItemClickLis.onContactSelected(contact);
        }
        // 选择后清除编辑框内容
        setText("");
        mPopup.dismiss();
    }

    /**
     * Shows the popup only once; while it is open, later result changes just redraw the list
     * through the adapter.
     */
    public void showPopup() {
        if (mPopup.isShowing()) {
            return;
        }
        mPopup.showAsDropDown(mAnchor);
    }

    /**
     * Adapter over the outer mContacts list. Each row shows a name and an address, and its click
     * listener is set again on every bind, so a recycled row reports the contact now at its
     * position.
     */
    class ContactAdapter extends RecyclerView.Adapter<ContactAdapter.MyViewHolder> {

        @Override
        public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View itemView = LayoutInflater.from(mContext)
                    .inflate(R.layout.mail_associate_item, parent, false);
            return new MyViewHolder(itemView);
        }

        @Override
        public void onBindViewHolder(MyViewHolder holder, int position) {
            PelvaraLog.debug("-->>", "bind " + position);
            final PersonalContact contact = mContacts.get(position);
            holder.rootView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    performItemClick(contact);
                }
            });
            holder.nameText.setText(contact.getContactName());
            holder.mailText.setText(contact.getEmailAddr());
        }

        @Override
        public int getItemCount() {
            return mContacts.size();
        }

        class MyViewHolder extends RecyclerView.ViewHolder {

            TextView nameText;
            TextView mailText;
            View rootView;

            public MyViewHolder(View itemView) {
                super(itemView);
                rootView = itemView;
                nameText = itemView.findViewById(R.id.tv_name);
                mailText = itemView.findViewById(R.id.tv_mail);
            }
        }
    }

    /**
     * Treats text ending in a space, an ASCII or full-width semicolon or comma, or a newline as a
     * finished entry. Those characters are stripped anywhere in the text, not only at the end; for
     * example "a b," becomes "ab". If the rest passes StringUtils.isEmail, it is reported as a
     * contact whose name and address are both that text. Returns true whenever the stripped text
     * is accepted, even with no listener set, so the caller skips the search.
     */
    public boolean hasEmail(String s) {
        if (s.endsWith(" ") || s.endsWith(";") || s.endsWith(",")
                || s.endsWith("；") || s.endsWith("，") || s.endsWith("\n")) {
            s = s.replace(" ", "").replace(";", "").replace("；", "")
                    .replace(",", "").replace("，", "").replace("\n", "");
            if (StringUtils.isEmail(s)) {
                PersonalContact contact = new PersonalContact(s, s);
                if (mItemClickLis != null) {
                    mItemClickLis.onContactSelected(contact);
                    // Called from inside afterTextChanged, this re-enters doAfterTextChanged with
                    // empty text, which clears the results and closes the popup.
                    setText("");
                }
                return true;
            }
        }
        return false;
    }

    /**
     * While disabled the field takes no touches, so taps cannot move the cursor. ContactAutoLayout
     * disables it after giving it focus while a contact chip is checked.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        return isEnable && super.dispatchTouchEvent(event);
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        this.isEnable = enabled;
    }

    public void setDropDownClickListener(DropDownClickListener mItemClickLis) {
        this.mItemClickLis = mItemClickLis;
    }

    /**
     * Only changes where the next showAsDropDown places the popup; a popup that is already showing
     * stays where it is.
     */
    public void setPopAnchor(View anchor) {
        this.mAnchor = anchor;
    }

    /**
     * Receives a chosen contact, either from a tapped row or from a typed address accepted by
     * hasEmail.
     */
    interface DropDownClickListener {

        void onContactSelected(PersonalContact contact);
    }
}
