/*
 * Manages the joint follow-up people and the owner of one customer, whose id arrives as the
 * "customerid" intent extra. loadJointInfo fetches the customer's principals and allowed
 * operations, parses them on a background thread and applies them on the UI thread; the page
 * closes if the JOINT_ACCESS operation is absent. bindOwnerInfo then fills the owner header and
 * hands the principal list to the grid adapter through bindFollowUpList. Adding and removing
 * people and changing the owner are REST calls that either reload or patch the adapter's list. The
 * loaded CustomerPrincipal is shared by all of these and is posted back over EventBus when the
 * user presses back.
 */
package com.pelvara.app.oa.crm.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import bolts.Continuation;
import bolts.Task;

import com.facebook.drawee.view.SimpleDraweeView;
import com.pelvara.app.oa.R;
import com.pelvara.app.oa.core.activity.RootActivity;
import com.pelvara.app.oa.crm.adapter.JointFollowUpAdapter;
import com.pelvara.app.oa.crm.dialog.ChangeCustomerOwnerDialog;
import com.pelvara.app.oa.crm.event.OnJointFollowUpPeopleChangedEvent;
import com.pelvara.app.oa.crm.event.OnOwnerChangedEvent;
import com.pelvara.app.oa.crm.model.CustomerPrincipal;
import com.pelvara.app.oa.crm.model.PrincipalModel;
import com.pelvara.design.OnSingleClickListener;
import com.pelvara.design.view.MyGridView;
import com.pelvara.lib.account.model.Account;
import com.pelvara.lib.sdk.convert.Convert;
import com.pelvara.lib.sdk.net.http.PelvaraRestClient;
import com.pelvara.lib.sdk.utils.App;
import com.pelvara.lib.sdk.utils.ImageUtil;
import com.lanritor.contact.Contact;
import com.lanritor.contact.ContactBookActivity;
import com.lanritor.contact.ContactBookParam;
import com.lanritor.contact.ContactDoc;
import com.lanritor.contact.DepartObj;
import com.lanritor.contact.UserContactDetailActivity;
import com.lanritor.contact.UserMeta;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 联合跟进人(管理/编辑联合跟进人)
 */

public class JointPeopleActivity extends RootActivity {

	/**
	 * Read from the intent; 0 if the extra is missing, and used as-is in every request path.
	 */
	private long customerId;
	/**
	 * Null until the first load succeeds; most view-binding methods return early while it is null.
	 */
	private CustomerPrincipal customerPrincipal;
	private JointFollowUpAdapter followUpAdapter;
	private SimpleDraweeView ownerAvatarView;
	private TextView ownerNameView, ownerGroupView;
	private View editButton;

	public static Intent getIntent(Context context, long customerId) {
		Intent intent = new Intent(context, JointPeopleActivity.class);
		intent.putExtra("customerid", customerId);
		return intent;
	}

	@Override
	public void onBackPressed() {
		// Sends the last loaded model, which may be null if loading never finished, so other
		// screens can refresh their follow-up lists.
		EventBus.getDefault().post(new OnJointFollowUpPeopleChangedEvent(customerPrincipal));
		super.onBackPressed();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_joint_follow_up_people);
		initToolbar();

		setTitle("联合跟进人");
		customerId = getIntent().getLongExtra("customerid", 0);
		// Called before initView, but the result is applied through the UI-thread executor, which
		// posts to the main looper, so the views exist by the time it runs.
		loadJointInfo();
		initView();
		// Returns immediately on first creation because customerPrincipal is still null; the real
		// binding happens when loading completes.
		bindOwnerInfo();
	}


	private void initView() {
		ownerAvatarView = findViewById(R.id.img_ower_avatar);
		ownerAvatarView.setOnClickListener(clickListener);
		ownerNameView = findViewById(R.id.tv_owner_name);
		ownerGroupView = findViewById(R.id.tv_owner_group);
		editButton = findViewById(R.id.btn_edit);
		editButton.setOnClickListener(clickListener);

		MyGridView usersGridView = findViewById(R.id.users_grid);
		followUpAdapter = new JointFollowUpAdapter(JointPeopleActivity.this);
		usersGridView.setAdapter(followUpAdapter);
	}

	private OnSingleClickListener clickListener = new OnSingleClickListener() {
		@Override
		public void onSingleClick(View view) {
			if (view == editButton) {
				ContactBookParam cbp = ContactBookParam.buildSingleUserSelectParam("选择负责人", new ContactBookParam.ISelect() {
					@Override
					public boolean onSelect(List<Long> selectIdList, int curSelectType) {
						// Only a single chosen contact is accepted; with any other count the
						// selection is refused.
						if (selectIdList.size() != 1) return false;

						final Contact contact = ContactDoc.getInstance().getContact(selectIdList.get(0));
						if (contact != null) {
							Dialog dialog = new ChangeCustomerOwnerDialog(JointPeopleActivity.this, contact.getFullName(), new ChangeCustomerOwnerDialog.OnConfirmCallBack() {
								@Override
								public void onConfirm(boolean addToJoint) {
									changeOwner(contact.getSId(), addToJoint);
								}
							});
							// The dialog is skipped if the page is already closing, since showing
							// it on a finishing activity's window can throw.
							if (!JointPeopleActivity.this.isFinishing()) dialog.show();
						}
						// Accepted even if the contact is not in the local directory; in that case
						// no dialog appears.
						return true;
					}
				});
				cbp.nCallerData = 3000;
				ContactBookActivity.runActivity(JointPeopleActivity.this, cbp);
			} else if (view == ownerAvatarView && customerPrincipal != null && customerPrincipal.ownerInfo != null) {
				UserContactDetailActivity.runActivity(JointPeopleActivity.this, customerPrincipal.ownerInfo.id);
			}
		}
	};

	/**
	 * 保存联合跟进人
	 */
	private void saveJointPeople(final List<Long> userIdList) {
		showLoading();
		JSONObject object = new JSONObject();
		JSONArray array = new JSONArray();
		try {
			// Collects every selected user id into "principalIds" in the request body.
			for (int i = 0, size = userIdList.size(); i < size; i++) {
				array.put(userIdList.get(i));
			}
			object.put("principalIds", array);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		PelvaraRestClient.postResult(JointPeopleActivity.this,
				String.format("customer/%s/joint", customerId), null, object.toString(), new PelvaraRestClient.IHttpResult() {
					@Override
					public void onResult(String responseString, JSONObject result, JSONArray resultArray, String error) {
						dismissLoading();
						// A non-null responseString is treated as an error message and shown; null
						// means success, after which the full list is reloaded from the server.
						if (responseString != null) {
							App.showToast(responseString);
						} else {
							loadJointInfo();
						}
					}
				});
	}


	/**
	 * 删除人员
	 */
	private void removeJointPeople(final PrincipalModel deletePrincipal) {
		showLoading();
		PelvaraRestClient.deleteResult(JointPeopleActivity.this,
				String.format("customer/%s/joint?principalId=%s", customerId, deletePrincipal.principalId), null, "{}", new PelvaraRestClient.IHttpResult() {
					@Override
					public void onResult(String responseString, JSONObject result, JSONArray resultArray, String error) {
						// Uses the same convention as the save call: a non-null responseString is
						// an error to show.
						if (responseString != null) {
							App.showToast(responseString);
						} else {
							List<PrincipalModel> userList = followUpAdapter.getUserList();
							// The removal is applied to the adapter's list in place instead of
							// reloading, so the title below is recounted from the shortened list.
							userList.remove(deletePrincipal);

							// Flips the adapter's edit mode once the last person is removed.
							if (userList.isEmpty()) {
								followUpAdapter.editStatus = !followUpAdapter.editStatus;
							}

							followUpAdapter.notifyDataSetChanged();
							updateTitle();
						}
						dismissLoading();
					}
				});
	}

	/**
	 * 加载联合跟进人
	 */
	private void loadJointInfo() {
		showLoading();
		PelvaraRestClient.getResult(JointPeopleActivity.this, String.format("customer/%s/joint/view", customerId), null, new PelvaraRestClient.IHttpResult() {
			@Override
			public void onResult(String responseString, final JSONObject json, JSONArray jsonArray, String error) {
				// Parsing runs off the UI thread. If json is null or the conversion fails, the
				// task ends with a null result, and the continuation treats that as no access.
				Task.callInBackground(new Callable<CustomerPrincipal>() {
					@Override
					public CustomerPrincipal call() throws Exception {
						ArrayList<String> operatinos = new ArrayList<>();
						JSONArray opArray = json.optJSONArray("operations");
						if (opArray != null && opArray.length() > 0) {
							for (int i = 0, size = opArray.length(); i < size; i++) {
								operatinos.add(opArray.optString(i));
							}
						}
						JSONObject customerPrincipalObj = json.optJSONObject("item");
						CustomerPrincipal customerPrincipalModel = null;
						// The model is built only when the server grants JOINT_ACCESS, and the
						// full operations list is attached to it for the later permission checks.
						if (operatinos.contains("JOINT_ACCESS") && customerPrincipalObj != null) {
							try {
								customerPrincipalModel = Convert.fromJson(customerPrincipalObj.toString(), CustomerPrincipal.class);
								customerPrincipalModel.opreations = operatinos;
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
						return customerPrincipalModel;
					}
				}).continueWith(new Continuation<CustomerPrincipal, Boolean>() {
					@Override
					public Boolean then(Task<CustomerPrincipal> task) throws Exception {
						customerPrincipal = task.getResult();

						// Runs on the UI thread; with no model or no access it shows a toast and
						// closes the page, otherwise it rebinds the header and the list.
						if (customerPrincipal == null || !customerPrincipal.opreations.contains("JOINT_ACCESS")) {
							Toast.makeText(JointPeopleActivity.this, R.string.crm_no_permission_view_followup_people, Toast.LENGTH_SHORT).show();
							finish();
						} else {
							bindOwnerInfo();
						}

						dismissLoading();
						return true;
					}
				}, Task.UI_THREAD_EXECUTOR);
			}
		});
	}

	/**
	 * 改变负责人
	 *
	 * @param uid      员工ID
	 * @param isJoint  是否同时设置为联合跟进人
	 */
	private void changeOwner(final String uid, boolean isJoint) {
		showLoading();
		Map<String, String> params = new HashMap<>();
		params.put("principalId", uid);
		// The server expects the flag as the string "1" or "0".
		params.put("addToJoint", isJoint ? "1" : "0");
		PelvaraRestClient.putResult(JointPeopleActivity.this, String.format("customer/%s/owner", customerId), params, null,
				new PelvaraRestClient.IHttpResult() {
					@Override
					public void onResult(String responseString, final JSONObject result, final JSONArray resultArray, final String error) {
						dismissLoading();
						if (responseString != null) {
							App.showToast(responseString);
						} else {
							App.showToast("负责人变更成功");

							// The owner-changed event goes out through App.post, and this page
							// closes at once because the new owner may change what the user is
							// allowed to see here.
							App.post(new Runnable() {
								@Override
								public void run() {
									EventBus.getDefault().post(new OnOwnerChangedEvent());
								}
							});
							finish();
						}
					}
				});
	}

	/**
	 * 绑定用户跟进人列表
	 */
	private void bindFollowUpList() {
		followUpAdapter.setUserList(customerPrincipal.principals);
		followUpAdapter.setOwner(customerPrincipal.ownerInfo);
		// Whether people can be added or removed depends on the JOINT_CHANGE operation returned by
		// the last load.
		followUpAdapter.canModify = customerPrincipal.opreations.contains("JOINT_CHANGE");
		followUpAdapter.setListener(new JointFollowUpAdapter.OnFollowUpChanged() {
			@Override
			public void onSelected(List<Long> userIdList) {
				saveJointPeople(userIdList);
			}

			@Override
			public void onRemoved(ArrayList<PrincipalModel> list, PrincipalModel target) {
				removeJointPeople(target);
			}
		});

		followUpAdapter.setOnPrincipalClickListener(new JointFollowUpAdapter.OnPrincipalClickListener() {
			@Override
			public void onPrincipalClick(PrincipalModel principalModel) {
				// If the current user owns the customer, tapping a principal opens permission
				// settings for that person; anyone else gets the contact page. Nothing happens
				// when the principal has no user info.
				if (customerPrincipal.ownerInfo != null && Account.getInstance().isCurrentUserId(customerPrincipal.ownerInfo.id) && principalModel.principalIdInfo != null) {
					Intent intent = new Intent(JointPeopleActivity.this, PermissionSetActivity.class);
					intent.putExtra("customerId", customerId);
					// The principal reaches PermissionSetActivity through App.putData
					// keyed by that class, not through the intent.
					App.putData(PermissionSetActivity.class, principalModel);
					startActivity(intent);
				} else if (principalModel.principalIdInfo != null) {
					UserContactDetailActivity.runActivity(JointPeopleActivity.this, principalModel.principalIdInfo.id);
				}
			}
		});
		followUpAdapter.notifyDataSetChanged();
		updateTitle();
	}

	private void updateTitle() {
		if (customerPrincipal == null) return;

		// The count is the adapter's list size plus one when an owner is present: three joint
		// people and an owner give "联合跟进人(4人)".
		int followupPeopleCountExcludeOwner = (followUpAdapter == null || followUpAdapter.getUserList() == null) ? 0 : followUpAdapter.getUserList().size();
		if (customerPrincipal.ownerInfo != null) {
			followupPeopleCountExcludeOwner += 1;
		}

		setTitle("联合跟进人(" + followupPeopleCountExcludeOwner + "人)");
	}

	private void bindOwnerInfo() {
		if (customerPrincipal == null) return;

		UserMeta owner = customerPrincipal.ownerInfo;
		if (owner == null) {
			ownerNameView.setText("");
			// Clears the avatar as well as the name so nothing from an earlier binding is left
			// when no owner is returned.
			ownerAvatarView.setImageURI("");
		} else {
			ownerNameView.setText(owner.fullname);
			ownerAvatarView.setImageURI(ImageUtil.getImageUrl(customerPrincipal.ownerInfo.avatar, ImageUtil.ImageType.IAMGAE_SMALL));
		}

		{
			// The department lookup uses the customer's owner field, not ownerInfo, so the group
			// line is filled even when ownerInfo is null.
			ArrayList<DepartObj> departObjList = ContactDoc.getInstance().getDepartsContaining(customerPrincipal.owner);
			String groupName = Contact.buildContactsString(departObjList);
			ownerGroupView.setText(groupName);

			// 检测编辑按钮是否可见
			editButton.setVisibility(customerPrincipal.opreations.contains("OWNER_CHANGE") ? View.VISIBLE : View.GONE);

		}
		// Every successful load passes through here, so the adapter, its listeners and the title
		// are all rebound after each reload.
		bindFollowUpList();
	}

}
