/*
 * A contact picker used for approvals. `runActivity` stores the param and launches this class.
 * Checkboxes are shown only for selectable contacts and are disabled for gray-selected ones. In
 * single-select mode a tap replaces the selection, reports it through `selectDone` or a result
 * intent, and usually closes the screen. Department rows show their member count. Opening a
 * department launches another instance of this class with a cloned param that shares the same
 * selected-id list.
 */
package com.pelvara.app.oa.approval.activity;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import com.pelvara.lib.sdk.utils.App;
import com.pelvara.lib.sdk.utils.CollectionUtils;
import com.lanritor.contact.Contact;
import com.lanritor.contact.ContactBookActivity;
import com.lanritor.contact.ContactBookParam;
import com.lanritor.contact.ContactDoc;
import com.lanritor.contact.DepartObj;

public class ApprovalContactBook extends ContactBookActivity{
    public static void runActivity(Context context,  ContactBookParam param){
        // The param is pushed under `ContactBookActivity.class`, not under this subclass, before
        // this subclass is started.
        App.pushParam(ContactBookActivity.class, param);
        context.startActivity(new Intent(context, ApprovalContactBook.class));
    }

    @Override
    protected void bindCheckBox(final CheckBox checkBox, final Contact contact) {
        if (isSelectable(contact)) {
            checkBox.setFocusable(false);
            checkBox.setFocusableInTouchMode(false);
            checkBox.setVisibility(View.VISIBLE);
            //先把事件处理去掉，不然直接调用setChecked的话会自动触发事件处理
            checkBox.setOnCheckedChangeListener(null);

            // Gray-selected contacts appear disabled and unchecked, and no listener is attached,
            // so they cannot be toggled here.
            if (param.isGraySelected(contact.getId())) {
                checkBox.setEnabled(false);
                checkBox.setChecked(false);
            } else {
                checkBox.setEnabled(true);
                // The checked state is restored before the listener is set, so only later user
                // taps reach `toggleSelect`.
                checkBox.setChecked(isSelected(contact));
                checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        toggleSelect(contact);
                    }
                });
            }
        } else {
            // 如果不能选择的隐藏checkbox
            checkBox.setVisibility(View.GONE);
        }
    }

    @Override
    protected void toggleSelect(Contact contact) {
        // Multi-select keeps the base behaviour; the rest of this method handles single selection.
        if(param.isMultiSelect()){
            super.toggleSelect(contact);
        }else{
            if(param.isGraySelected(contact.getId())){
                return;
            }
            long id = contact.getId();
            // Tapping the selected id clears the selection; any other id replaces it, e.g. {3}
            // then tapping 5 gives {5}. `Long.valueOf` makes `remove` match by value rather than
            // by index.
            if(selectedIds.contains(id)){
                selectedIds.remove(Long.valueOf(id));
            }else{
                selectedIds.clear();
                selectedIds.add(id);
            }
            if(items.indexOf(contact)!=-1){
                if(contactAdapter!=null){
                    contactAdapter.notifyDataSetChanged();
                }
            }

            // With a callback, its return value decides whether to close. Without one, the ids go
            // back as a long array under "contactbookresult" with RESULT_OK. A deselect reports an
            // empty selection the same way.
            if(param.selectDone != null){
                boolean bClose = param.selectDone.onSelect(selectedIds,param.nCallerData);
                if(bClose){
                    finish();
                }
            }else{
                Intent ret = new Intent();
                ret.putExtra("contactbookresult", CollectionUtils.toLongArray(selectedIds));
                setResult(RESULT_OK, ret);
                finish();
            }

        }
    }

    @Override
    protected View getDepartView(int index, View contentView, ViewGroup parent) {
        // Reuses the base row, then replaces its count with the department's member-id count.
        View returnView = super.getDepartView(index, contentView, parent);

        DepartHolder holder = (DepartHolder) returnView.getTag();
        if (holder != null) {
            Object object = items.get(index);
            if (object instanceof DepartObj) {
                DepartObj dept = (DepartObj) object;
                // With zero members, both the arrow and the number are hidden.
                int count = ContactDoc.getInstance().getMemberIds(dept.getId()).size();
                holder.numberView.setText(String.valueOf(count));
                holder.rightArrow.setVisibility(count > 0 ? View.VISIBLE : View.GONE);
                holder.numberView.setVisibility(count > 0 ? View.VISIBLE : View.GONE);
            }
        }
        return returnView;
    }

    @Override
    protected void onContactClick(Contact contact) {
        // In select mode, only non-company departments that have sub-departments or members open. Every other click
        // does nothing here.
        if (param.bSelectMode) {
            if (contact instanceof DepartObj && !Contact.isCompanyObj(contact)) {
                if (!ContactDoc.getInstance().getChildDeparts(contact.getId()).isEmpty()
                        || ContactDoc.getInstance().getMemberIds(contact.getId()).size() > 0) {
                    openContact(contact);
                }
            }
        }
    }

    @Override
    protected void openContact(Contact contact) {
        // Company entries are never opened.
        if(Contact.isCompanyObj(contact)){
            return;
        }
        // The clone gets the child's title and parent id without changing this screen's param,
        // while `selectedIds` is the same list object, so selections persist across levels.
        ContactBookParam clone = (ContactBookParam)param.clone();
        clone.title = contact.getFullName();
        clone.parentId = contact.getId();
        clone.sourceItems = null;
        clone.sourceSections = null;
        clone.selectedIds = selectedIds;
        clone.selectedGrayIds = param.selectedGrayIds;

        bindCallbacks(clone);

        // Opens another instance of this class through the static launcher above.
        runActivity(this, clone);
    }
}
