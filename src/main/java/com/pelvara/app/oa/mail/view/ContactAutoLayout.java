/*
 * Flowing layout of contact chips for a mail address field, optionally followed by an
 * AutoCompleteContactView for typing more. contactDatas holds the accepted contacts and
 * contactViews holds their chip views, each chip carrying its contact as its tag. In editable mode
 * the edit field is the last child, so chips are inserted at getChildCount() - 1 and bulk removals
 * keep that last child. A chip is checked by tapping it or by pressing backspace in the empty
 * field. A further delete removes the checked chips, and ContactSelectCallback is told of
 * additions, check changes and removals.
 */
package com.pelvara.app.oa.mail.view;

import android.content.Context;
import android.graphics.Color;
import android.text.Html;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.pelvara.app.oa.R;
import com.pelvara.app.oa.mail.model.PersonalContact;
import com.pelvara.design.view.AutoLinearLayout;
import com.pelvara.lib.sdk.log.PelvaraLog;
import com.pelvara.lib.sdk.utils.StringUtils;
import com.pelvara.lib.sdk.utils.Utils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class ContactAutoLayout extends AutoLinearLayout {

    /**
     * Read when each chip is built, so chips created before setEditable keep the tap behavior of
     * the mode they were built in; it also decides where new chips are inserted.
     */
    private boolean isEditable = false;
    /**
     * Shared fixed height for chips and the edit field so they line up in one row.
     */
    private int contactItemHeight = Utils.dp2px(22f);
    private AutoCompleteContactView autoCompleteEt;

    /**
     * Chip views in insertion order, kept in step with contactDatas by addContactView and
     * removeCheckedItem; views added by addNormalContact are not tracked here.
     */
    private List<ContactTextView> contactViews = new ArrayList<>();
    private List<PersonalContact> contactDatas = new ArrayList<>();

    public ContactAutoLayout(Context context) {
        super(context);
    }

    public ContactAutoLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ContactAutoLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Adds each contact through the single-contact method, so invalid or duplicate entries are
     * skipped one at a time; a null list is ignored.
     */
    public void addContactData(List<PersonalContact> contactDatas) {
        if (contactDatas == null) {
            return;
        }
        for (PersonalContact contact : contactDatas) {
            addContactData(contact);
        }
    }

    /**
     * Adds read-only "Name <address>" lines that are not chips: they go into neither contactViews
     * nor contactDatas. The name is HTML-escaped, and the address is shown in gray inside escaped
     * angle brackets.
     */
    public void addNormalContact(List<PersonalContact> contacts) {
        if (contacts == null) {
            return;
        }
        for (PersonalContact contact : contacts) {
            TextView textView = new TextView(getContext());
            textView.setTextSize(TypedValue.COMPLEX_UNIT_PX
                    , getContext().getResources().getDimension(R.dimen.mail_text_size_view_detail));
            textView.setPadding(0,0,0,0);
            textView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
            textView.setGravity(Gravity.LEFT);
            textView.setTextColor(getResources().getColor(R.color.mail_text));
            textView.setText(Html.fromHtml(TextUtils.htmlEncode(contact.getContactName())
                    + "<font color='#999999'>&lt;" + contact.getEmailAddr() + "&gt;</font>"));
            addView(textView);
        }
    }

    /**
     * Rejects an address that fails StringUtils.isEmail with a toast. It then skips any contact
     * for which contactDatas.contains is true, which depends on PersonalContact.equals.
     */
    public void addContactData(final PersonalContact contact) {
        //邮箱格式不正确
        if (!StringUtils.isEmail(contact.getEmailAddr())) {
            Toast.makeText(getContext(),R.string.mail_invalid_address,Toast.LENGTH_SHORT).show();
            return;
        }
        if (!contactDatas.contains(contact)) {
            contactDatas.add(contact);
            addContactView(contact);
        }
    }

    private EditFocusListener mEditFocusLis;
    private View.OnClickListener mClickLis;
    private ContactSelectCallback mSelectCallback;

    /**
     * In editable mode the edit field is the last child, so inserting at getChildCount() - 1 keeps
     * it at the end.
     */
    private void addContactView(final PersonalContact contact) {
        ContactTextView contactView = buildContactView(contact);
        contactViews.add(contactView);
        if (isEditable) {
            addView(contactView, getChildCount() - 1);
        } else {
            addView(contactView);
        }
    }

    /**
     * Only stores the listener. In editable mode the layout's own handler installed by setEditable
     * focuses the field first and then calls it.
     */
    @Override
    public void setOnClickListener(OnClickListener l) {
        this.mClickLis = l;
    }

    /**
     * The iterator allows removal during the loop. Each checked chip is dropped from the layout,
     * contactViews and contactDatas, then reported as removed and as unchecked. clearChecked at
     * the end resets the remaining chips to their unchecked look.
     */
    public void removeCheckedItem() {
        if (contactViews == null) {
            return;
        }
        Iterator<ContactTextView> iterator = contactViews.iterator();
        while (iterator.hasNext()) {
            ContactTextView contactView = iterator.next();
            if (contactView.isChecked()) {
                removeView(contactView);
                iterator.remove();
                PersonalContact contact = (PersonalContact) contactView.getTag();
                contactDatas.remove(contact);
                if (mSelectCallback != null) {
                    PersonalContact personalContact = (PersonalContact) contactView.getTag();
                    mSelectCallback.onContactRemoved(this, personalContact);
                    mSelectCallback.onContactCheckedChanged(this, personalContact, false);
                }
            }
        }
        clearChecked();
    }

    /**
     * Chips start as "Name;" with the shared height, centered text and 5px side padding.
     */
    private ContactTextView buildContactView(final PersonalContact contact) {
        ContactTextView contactView = new ContactTextView(getContext());
        contactView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                contactItemHeight));
        contactView.setTextSize(TypedValue.COMPLEX_UNIT_PX
                , getContext().getResources().getDimension(R.dimen.mail_text_size_view_detail));
        contactView.setGravity(Gravity.CENTER);
        contactView.setPadding(5,0,5,0);
        contactView.setSingleLine();
        contactView.setText(contact.getContactName() + ";");
        contactView.setTag(contact);
        if (isEditable) {
            contactView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    PelvaraLog.debug("--contact click-->",view.toString());
                    ContactTextView v = (ContactTextView) view;
                    // 只有在该联系人未被选中时，才允许触发选中事件
                    if (!v.isChecked() && autoCompleteEt != null) {
                        setViewChecked(v);
                        autoCompleteEt.requestFocus();
                        // Disabling makes the field ignore touches while the chip is checked;
                        // requestEditFocus enables it again.
                        autoCompleteEt.setEnabled(false);
                        com.pelvara.app.oa.mail.util.Utils.showKeyboard(getContext(), autoCompleteEt);
                    }
                }
            });
        } else {
            contactView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    ContactTextView contactView = (ContactTextView) view;
                    PersonalContact contact = (PersonalContact) view.getTag();
                    if (!contact.getEmailAddr().equals(contactView.getText().toString())) {
                        contactView.setText(contact.getEmailAddr());
                    } else {
                        contactView.setText(contact.getContactName());
                    }
                }
            });
        }
        return contactView;
    }

    /**
     * Creates the single edit field and wires it up. Backspace in the empty field checks and then
     * removes chips, back closes the suggestions, chosen suggestions become chips, and losing
     * focus turns leftover text into a contact.
     */
    private AutoCompleteContactView buildEditView() {
        autoCompleteEt = new AutoCompleteContactView(getContext());
        autoCompleteEt.setSingleLine();
        autoCompleteEt.setBackgroundColor(Color.TRANSPARENT);
        autoCompleteEt.setPadding(0, 0, 0, 0);
        autoCompleteEt.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                contactItemHeight));
        autoCompleteEt.setMinWidth(Utils.dp2px(30f));
        autoCompleteEt.setImeActionLabel("custom action", KeyEvent.KEYCODE_ENTER);
        autoCompleteEt.setOnKeyListener(new OnKeyListener() {
            @Override
            public boolean onKey(View view, int i, KeyEvent keyEvent) {
                // Backspace in the empty field works in two steps: a press with nothing checked
                // checks the last chip, and the next press removes whatever is checked. Example
                // with chips A and B: the first DEL checks B, the second removes B, and the third
                // checks A.
                if (keyEvent.getAction() == KeyEvent.ACTION_DOWN
                        && i == KeyEvent.KEYCODE_DEL
                        && autoCompleteEt.length() == 0
                        && contactViews.size() > 0) {
                    if (!hasItemChecked()) {
                        setViewChecked(contactViews.get(contactViews.size() - 1));
                    } else {
                        removeCheckedItem();
                    }
                    return true;
                } else if (i == KeyEvent.KEYCODE_BACK && keyEvent.getAction() == KeyEvent.ACTION_UP
                        && autoCompleteEt.isPopupShowing()) {
                    autoCompleteEt.dismissPopup();
                    return true;
                }
                return false;
            }
        });
        autoCompleteEt.setDropDownClickListener(new AutoCompleteContactView.DropDownClickListener() {
            @Override
            public void onContactSelected(PersonalContact contact) {
                // Sizes are compared because addContactData skips duplicates and invalid addresses
                // without saying so; onContactAdded fires only when a chip was really added.
                int oldSize = contactDatas.size();
                addContactData(contact);
                if (mSelectCallback != null && contactDatas.size() > oldSize) {
                    mSelectCallback.onContactAdded(autoCompleteEt, contact);
                }
            }
        });
        // Anchors the suggestions to this layout's parent as it is when buildEditView runs, so the
        // drop-down opens below the whole row.
        autoCompleteEt.setPopAnchor((View) getParent());
        autoCompleteEt.setOnFocusChangeListener(new OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean b) {
                PelvaraLog.debug("--edit focus-->",""+b);
                if (!b) {
                    // 失去焦点时,会添加一个联系人,该联系人为当前编辑框内的文本内容
                    String emailAddr = autoCompleteEt.getText().toString().trim();
                    if (!TextUtils.isEmpty(emailAddr)) {
                        // Leftover text becomes a contact named after its own text. addContactData
                        // toasts and drops it if it is not a valid address, and the field is
                        // cleared either way.
                        addContactData(new PersonalContact(emailAddr, emailAddr));
                        autoCompleteEt.setText("");
                    }

                    // 焦点消失时,清除所有已选中的成员
                    if (hasItemChecked()) {
                        clearChecked();
                    }
                }
                // The focus listener is told of both gaining and losing focus, after the cleanup
                // above.
                if (mEditFocusLis != null) {
                    mEditFocusLis.onEditFocusChanged(b);
                }
            }
        });
        return autoCompleteEt;
    }

    /**
     * Removes chip views but keeps contactDatas; in editable mode the last child, the edit field,
     * stays. setContactDatas pairs this with clearDatas to keep the two lists in step.
     */
    public void clearViews() {
        contactViews.clear();
        if (isEditable) {
            removeViews(0, getChildCount() - 1);
        } else {
            removeAllViews();
        }
    }

    /**
     * Handles delete only when no child consumed it, for example when the key reaches the layout
     * rather than the field. It then removes the checked chips and moves focus back to the field,
     * enabling it again.
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        boolean handle = super.dispatchKeyEvent(event);
        if (!handle) {
            if (event.getKeyCode() == KeyEvent.KEYCODE_DEL
                    && event.getAction() == KeyEvent.ACTION_DOWN
                    && hasItemChecked()) {
                removeCheckedItem();
                requestEditFocus();
                return true;
            }
        }
        return handle;
    }


    /**
     * Clears only the data list; chip views stay until clearViews.
     */
    public void clearDatas() {
        contactDatas.clear();
    }

    /**
     * Returns a copy, so callers can change it without affecting the layout's own list.
     */
    public List<PersonalContact> getContactDatas() {
        return new ArrayList<>(contactDatas);
    }

    /**
     * Turning editing on appends the edit field and installs the layout's own click handler. That
     * handler focuses the field, unchecks chips, shows the keyboard and then calls the listener
     * stored by setOnClickListener. Turning it off removes the field and the handler. Passing the
     * current value again changes nothing.
     */
    public void setEditable(boolean editable) {
        if (editable && !isEditable) {
            addView(buildEditView());
            super.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    requestEditFocus();
                    clearChecked();
                    com.pelvara.app.oa.mail.util.Utils.showKeyboard(getContext(), autoCompleteEt);
                    if (mClickLis != null) {
                        mClickLis.onClick(view);
                    }
                }
            });
        } else if (!editable && isEditable) {
            // the edit mode to not edit mode
            super.setOnClickListener(null);
            removeView(autoCompleteEt);
            autoCompleteEt = null;
        }
        this.isEditable = editable;
    }

    public void setContactSelectLis(ContactSelectCallback lis) {
        mSelectCallback = lis;
    }

    /**
     * Replaces all contacts: data and chip views are cleared, then each contact is validated and
     * added again. No ContactSelectCallback events are sent.
     */
    public void setContactDatas(List<PersonalContact> contactDatas) {
        clearDatas();
        clearViews();
        addContactData(contactDatas);
    }

    /**
     * Every chip is reset to unchecked with the light background and its bare name (no trailing
     * ";"), then the chosen chip gets the dark background. Chips that were checked before are
     * reset without an unchecked callback; only the newly checked chip is reported.
     */
    public void setViewChecked(ContactTextView checkedView) {
        for (ContactTextView contactView : contactViews) {
            PersonalContact contact = (PersonalContact) contactView.getTag();
            contactView.setChecked(false);
            contactView.setText(contact.getContactName());
            contactView.setBackgroundResource(R.drawable.mail_contact_light_blue_back);
            contactView.setPadding(5,0,5,0);
        }
        checkedView.setChecked(true);
        checkedView.setBackgroundResource(R.drawable.mail_contact_dark_blue_back);
        checkedView.setPadding(5,0,5,0);
        //刷新布局
        reAddView();
        if (mSelectCallback != null) {
            PersonalContact personalContact = (PersonalContact) checkedView.getTag();
            mSelectCallback.onContactCheckedChanged(this, personalContact, true);
        }
    }

    /**
     * Resets every chip to "Name;" on a transparent background.
     */
    public void clearChecked() {
        if (contactViews != null) {
            for (ContactTextView contactView : contactViews) {
                PersonalContact contact = (PersonalContact) contactView.getTag();
                //原来被选中,才回调
                if (contactView.isChecked() && mSelectCallback != null) {
                    mSelectCallback.onContactCheckedChanged(this, contact, false);
                }
                contactView.setChecked(false);
                contactView.setText(contact.getContactName() + ";");
                contactView.setBackgroundColor(Color.TRANSPARENT);
            }
        }
    }

    /**
     * Rebuilds the children from contactViews, so chips are re-added in list order. In editable
     * mode the last child is kept so the edit field stays at the end; any other child not in
     * contactViews, such as an addNormalContact line, is removed.
     */
    public void reAddView() {
        if (isEditable) {
            removeViews(0, getChildCount() - 1);
            for (View childView : contactViews) {
                addView(childView, getChildCount() - 1);
            }
        } else {
            removeAllViews();
            for (View childView : contactViews) {
                addView(childView);
            }
        }
    }

    public boolean hasItemChecked() {
        if (contactViews == null) {
            return false;
        }
        boolean hasCheck = false;
        for (ContactTextView item : contactViews) {
            if (item.isChecked()) {
                hasCheck = true;
                break;
            }
        }
        return hasCheck;
    }

    /**
     * Enables the field before focusing it, undoing the disable applied when a chip was tapped.
     */
    public void requestEditFocus() {
        if (autoCompleteEt != null) {
            autoCompleteEt.setEnabled(true);
            autoCompleteEt.requestFocus();
        }
    }

    /**
     * Returns the untrimmed text, or an empty string while there is no edit field.
     */
    public String getEditText() {

        if (autoCompleteEt != null) {
            return autoCompleteEt.getText().toString();
        }

        return "";
    }

    /**
     * Removes matching contacts from a copy using PersonalContact.equals, then rebuilds through
     * setContactDatas, so checked state is lost and no removal callbacks fire.
     */
    public void removeContactData(List<PersonalContact> contacts) {
        List<PersonalContact> contactDatas = getContactDatas();
        contactDatas.removeAll(contacts);
        setContactDatas(contactDatas);
    }

    public void setEditFocusListener(EditFocusListener lis) {
        this.mEditFocusLis = lis;
    }

    public interface EditFocusListener {

        void onEditFocusChanged(boolean hasFocus);
    }

    /**
     * v is the edit field for onContactAdded and this layout for check changes and removals.
     */
    public interface ContactSelectCallback {

        void onContactAdded(View v, PersonalContact contact);

        void onContactCheckedChanged(View v, PersonalContact selectedContact, boolean checked);

        void onContactRemoved(View v, PersonalContact contact);
    }
}
