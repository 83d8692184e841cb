/*
 * Search-result adapter for picking a single person: a click on a view-type 0 row returns that
 * contact to the hosting Activity and finishes it, and other view types do nothing. When setKey
 * has given a non-empty key, the choice is also posted on the event bus as a one-item selection
 * under that key, followed by a close event. The context must be an Activity, since the click
 * casts it to one.
 */
package com.pelvara.oa.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.pelvara.oa.approval.element.event.ApprovalCloseEvent;
import com.pelvara.oa.approval.element.event.ContactsSelectedEvent;
import com.pelvara.oa.dialog.MessageConfirmDialog;
import com.pelvara.oa.model.ContactsModel;
import com.pelvara.oa.sdk.event.EventBus;

import java.util.ArrayList;
import java.util.List;

public class GlobalSearchSingleClickAdapter extends GlobalSearchAdapter implements View.OnClickListener  {

	private String mKey;
	
	public GlobalSearchSingleClickAdapter(Context context, List<ContactsModel> list) {
		super(context, list);
	}

	public void setKey(String key) {
		this.mKey = key;
	}

	@Override
	public void onClick(View v) {
		int position = ((GlobalSearchViewHolder) v.getTag()).position;
        ContactsModel contactsModel = (ContactsModel) getItem(position);
        int viewType = getItemViewType(position);
        switch (viewType) {
            case 0:
                // A null model or status 3 opens a confirmation dialog with
                // DeletedContactSingleClickListener instead of returning anything.
                if (contactsModel != null && contactsModel.getStatus() != 3) {
                    Intent data2 = new Intent();
                    ArrayList<ContactsModel> list = new ArrayList<>();

                    // The model goes into the result Intent as a Serializable under
                    // "selectedContact", with result code 1.
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("selectedContact", contactsModel);
                    data2.putExtras(bundle);
                    ((Activity) mContext).setResult(1, data2);

                    // The result is set before the events are posted and before finish, so both
                    // routes carry the same contact.
                    if (mKey != null && !TextUtils.isEmpty(mKey)) {
                        list.add(contactsModel);
                        EventBus.getDefault().post(new ContactsSelectedEvent(mKey, list));
                        EventBus.getDefault().post(new ApprovalCloseEvent());
                    }

                    ((Activity) mContext).finish();
                } else {
                    MessageConfirmDialog cd = new MessageConfirmDialog(mContext, new DeletedContactSingleClickListener(this), "\u8be5\u8d26\u53f7\u5df2\u88ab\u5220\u9664\uff1f", "", "\u6211\u77e5\u9053\u4e86");
                    cd.show();
                }
	            break;
	        default:
	            break;
	    }    
    }

}
