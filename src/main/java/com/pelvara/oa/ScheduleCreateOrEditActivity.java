/*
 * Opens the schedule create or edit fragment with the schedule being edited, the selected day and
 * the invitees. The invitees arrive as three lists of ids for users, chat groups and departments.
 * Each id is looked up locally and turned into a ContactsModel, and all of them go to the fragment
 * in one list. Results from started activities are passed to the fragment's presenter when it has
 * one.
 */
package com.pelvara.oa;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.Window;

import com.pelvara.oa.chat.ChatDataManager;
import com.pelvara.oa.dao.Organization;
import com.pelvara.oa.dao.User;
import com.pelvara.oa.fragment.ScheduleCreateOrEditFragment;
import com.pelvara.oa.model.ChatData;
import com.pelvara.oa.model.ChatModel;
import com.pelvara.oa.model.ContactsModel;
import com.pelvara.oa.model.OrganizationModel;
import com.pelvara.oa.model.ScheduleData;
import com.pelvara.oa.model.ScheduleDetailMode.InvitedItem;
import com.pelvara.oa.model.UserModel;
import com.pelvara.oa.model.YXUser;
import com.pelvara.uicomp.widget.calendar.CalendarInfo;

import java.util.ArrayList;

public class ScheduleCreateOrEditActivity extends BaseActivity {
	
	private ScheduleCreateOrEditFragment editFragment;
	
	@SuppressWarnings("unchecked")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.fragment_content);
		
		FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
		ScheduleData editData = (ScheduleData)getIntent().getSerializableExtra("intent_data");
		// Any of these extras may be absent; a null list is skipped below and the other values are
		// passed on as they are.
		CalendarInfo currentday=getIntent().getParcelableExtra("currentday");
		ArrayList<InvitedItem> useritems=(ArrayList<InvitedItem>) getIntent().getSerializableExtra("intent_user");
		ArrayList<InvitedItem> groupitems=(ArrayList<InvitedItem>) getIntent().getSerializableExtra("intent_group");
		ArrayList<InvitedItem> orgitems=(ArrayList<InvitedItem>) getIntent().getSerializableExtra("intent_department");
		// Gathered in order: users, then groups, then departments; ids with no local match are
		// dropped.
		ArrayList<ContactsModel> userModels=new ArrayList<ContactsModel>();
		if(useritems!=null){
			for (InvitedItem user : useritems) {
				User db_user=UserModel.getInstance(this).queryUserByUserId(user.id);
				if(db_user!=null){
					userModels.add(UserModel.getInstance(this).converToContact(db_user));
				}
			}
		}
		if(groupitems!=null){
			for (InvitedItem item : groupitems) {
				ChatData data= ChatDataManager.getInstance().getChatDataById(String.valueOf(item.id));
				if(data!=null){
					userModels.add(ChatModel.getInstance(this).convertChatDataToCantact(data));
				}
			}
		}
		if(orgitems!=null){
			for (InvitedItem org : orgitems) {
				Organization db_org=OrganizationModel.getInstance(this).queryOrganization(org.id);
				// A department is kept if found locally or if its id is the current user's
				// organization id; that id becomes a hand-built contact named 全公司 (whole company)
				// with type 4, even when no Organization row exists for it.
				if(db_org!=null||org.id.equals(YXUser.currentUser(this).getOrganizationId())){
					ContactsModel model;
					if(org.id.equals(YXUser.currentUser(this).getOrganizationId())){
						model=new ContactsModel();
						model.setContactId(org.id);
						model.setFullname("全公司");
						model.setType(4);
					}else{
						model=OrganizationModel.getInstance(this).convertOrgToCantact(db_org);
					}
					userModels.add(model);
				}
			}
		}
		// Unlike the schedule list screen, a new fragment is always added here, without checking
		// for one kept by the fragment manager.
		editFragment=new ScheduleCreateOrEditFragment();
		Bundle bundle=new Bundle();
		bundle.putSerializable("editdata", editData);
		bundle.putSerializable("_contactsmodel", userModels);
		bundle.putParcelable("_calendar_info", currentday);
		editFragment.setArguments(bundle);
		fragmentTransaction.add(R.id.rl_content, editFragment);
		fragmentTransaction.commit();
		// Committed and run at once so the fragment exists before onCreate returns.
		getSupportFragmentManager().executePendingTransactions();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return super.onKeyDown(keyCode, event);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
	}
	
	@Override
	protected void onDestroy() {
		getSupportFragmentManager().beginTransaction().remove(editFragment).commitAllowingStateLoss();
		getSupportFragmentManager().executePendingTransactions();
		super.onDestroy();
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Results are forwarded only when the fragment already has a presenter; otherwise they
		// stop after the base handling.
		if(editFragment.getPresenter()!=null){
			editFragment.getPresenter().handleActivityResult(requestCode, resultCode, data);
		}
	}
		
}
