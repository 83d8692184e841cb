/*
 * Search-result adapter that hands the clicked row to a transmit action. Each view type maps to a
 * fixed type string for AppContext.transmitContact: view type 0 sends "2", 2 sends "11" and 3
 * sends "1". View type 1 instead turns the model into an Organization and opens
 * DepartmentNavigationFragmentActivity with it. The Activity is kept in its own field because
 * transmitContact takes an Activity.
 */
package com.pelvara.oa.adapter;

import android.app.Activity;
import android.view.View;

import com.pelvara.oa.DepartmentNavigationFragmentActivity;
import com.pelvara.oa.app.AppContext;
import com.pelvara.oa.dao.Organization;
import com.pelvara.oa.dialog.MessageConfirmDialog;
import com.pelvara.oa.model.ContactsModel;
import com.pelvara.oa.model.OrganizationModel;

import java.util.List;

public class GlobalSearchTransmitAdapter extends GlobalSearchAdapter implements View.OnClickListener {
    private Activity context;
    private String mKey;

    public GlobalSearchTransmitAdapter(Activity context, List<ContactsModel> list) {
        super(context, list);
        this.context = context;
    }

    public void setKey(String key) {
        this.mKey = key;
    }

    @Override
    public void onClick(View v) {
        int position = ((GlobalSearchViewHolder) v.getTag()).position;
        ContactsModel contactsModel = (ContactsModel) getItem(position);
        
        switch (getItemViewType(position)) {
            case 0:
                // A null model or status 3 gets a confirmation dialog instead of being sent. View
                // types outside 0 to 3 leave the switch with no action.
                if (contactsModel != null && contactsModel.getStatus() != 3) {
					AppContext.getInstance().transmitContact(context, contactsModel.getFullname(), contactsModel.getContactId(), "2");
                } else {
                    MessageConfirmDialog cd = new MessageConfirmDialog(mContext, new DeletedContactTransmitListener(this), "\u8be5\u8d26\u53f7\u5df2\u88ab\u5220\u9664\uff1f", "", "\u6211\u77e5\u9053\u4e86");
                    cd.show();
                }
	            break;

            case 1:
                Organization organizationBean = OrganizationModel.getInstance(mContext).revertContacts(contactsModel);
				DepartmentNavigationFragmentActivity.startForTransmit(mContext, organizationBean);
	            break;

            case 2:
				AppContext.getInstance().transmitContact(context, contactsModel.getFullname(), contactsModel.getContactId(), "11");
	            break;
	            
            case 3:
				AppContext.getInstance().transmitContact(context, contactsModel.getFullname(), contactsModel.getContactId(), "1");
	            break;
	    }    
    }

}
