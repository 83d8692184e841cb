/*
 * Shows one reimbursement or general approval item, offers the actions that fit the current user
 * and the item's status, and handles the approval flow chosen for it. onCreate binds the views and
 * registers with EventBus. The subclass loads the item and calls bindReimburse, which stores the
 * first item and then calls updateButtons and updateStatusView. Button clicks go to the static
 * onActionClick, which opens the approve or reject screen, an edit screen, or a delete or revoke
 * confirmation. Results return through onActivityResult (request 16 for the flow picker, result
 * 10000 for an approval outcome) and through EventBus events. These update approvalFlows and the
 * held item's process id and set dataChanged, which makes finish post a ReimburseFinishedEvent.
 */
package com.pelvara.oa;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.pelvara.oa.approval.element.ApprovalElementHolder;
import com.pelvara.oa.dao.User;
import com.pelvara.oa.dialog.MessageConfirmDialog;
import com.pelvara.oa.model.ApprovalFlow;
import com.pelvara.oa.model.History;
import com.pelvara.oa.model.Reimburse;
import com.pelvara.oa.model.ReimburseCategory;
import com.pelvara.oa.model.UserModel;
import com.pelvara.oa.model.YXUser;
import com.pelvara.oa.net.ApprovalEnabledApi;
import com.pelvara.oa.net.ApprovalFlowApi;
import com.pelvara.oa.net.ResetApprovalFlowApi;
import com.pelvara.oa.sdk.event.EventBus;
import com.pelvara.oa.sdk.image.display.BitmapDisplayerImpl;
import com.pelvara.oa.sdk.image.display.DisplayAnim;
import com.pelvara.oa.sdk.image.display.DisplayShape;
import com.pelvara.oa.sdk.image.loader.DisplayImageOptions;
import com.pelvara.oa.sdk.image.loader.ImageLoader;
import com.pelvara.oa.sdk.net.http.PelvaraHttpResponseHandler;
import com.pelvara.oa.sdk.net.http.PelvaraRestClient;
import com.pelvara.oa.sdk.utils.DensityUtils;
import com.pelvara.oa.util.ScreenTextUtils;
import com.pelvara.oa.views.ApprovalCatogoryView;
import com.pelvara.oa.views.AutoLineTextView;
import com.pelvara.oa.views.ReimburseCatogoryView;
import com.pelvara.uicomp.DialogClickListener;
import com.pelvara.uicomp.widget.dialog.LoadingDialog;

import java.io.Serializable;
import java.util.ArrayList;

public abstract class BaseDetailActivity extends BaseActivity {

	private LoadingDialog loadingDialog;
	protected TextView footerText;
	protected RelativeLayout footerBar;
	protected View withdrawBar, approvalBar;
	protected LinearLayout categoryContainer, processContainer;
	protected TextView processText, actionText, hintText, numberLabel,
			numberValue, reviewLabel;

	protected Button withdrawButton;
	protected TextView rejectButton, approveButton;

	protected AutoLineTextView titleView;

	protected ScrollView scrollView;

	protected DisplayImageOptions imageOptions;

	protected Reimburse reimburse;
	protected ArrayList<ApprovalFlow> approvalFlows = new ArrayList<ApprovalFlow>();
	/**
	 * Set by updateButtons from the item's approver. onActionClick reads it to decide between
	 * approve/reject and owner actions.
	 */
	protected boolean isApprover = false;
	boolean isNewItem;
	/**
	 * Taken from the "submit" intent extra, default true. When it is false, the screen shows a
	 * retry action and fetches its status through ApprovalEnabledApi instead of showing local
	 * status text.
	 */
	protected boolean canSubmit;

	private ImageView ownerAvatar;
	private TextView ownerName, startTime;

	protected String titleText = "";
	protected String ownerText = "";
	protected String commentText = "";
	protected String category;

	/**
	 * 标识当前报销或审批数据是否变更.
	 */
	protected boolean dataChanged;
	/**
	 * Built lazily by showApprovalPopup and reused on every later call.
	 */
	protected ApprovalPopupWindow approvalPopup;
	/**
	 * Set when the process row asked for the flows: the flow picker opens once they are loaded.
	 */
	boolean openFlowsWhenLoaded;

	/**
	 * A submit needs a chosen flow: with no process id the user only gets a toast. Otherwise a
	 * dialog offers to submit or to save as a draft.
	 */
	static void confirmSubmit(BaseDetailActivity activity) {
		if (TextUtils.isEmpty(activity.reimburse.getProcessId())) {
			Toast.makeText(activity, 2131231988, Toast.LENGTH_SHORT).show();
		} else {
			new MessageConfirmDialog(activity, new SubmitConfirmCallback(activity), new SaveDraftCallback(activity),
					"是否提交" + activity.getCategoryName() + "？", "提交", "保存").show();
		}
	}

	/**
	 * The reject and approve buttons serve two roles. updateButtons relabels them redraft and
	 * resubmit for an owner who is not the approver, so the isApprover check decides what each
	 * click does.
	 */
	static void onActionClick(BaseDetailActivity activity, View view) {
		switch (view.getId()) {
			case R.id.yx_reimburse_reject:
				// An approver is sent to the result screen with request code 10000 and an approve
				// flag of false. The result comes back in onActivityResult.
				if (activity.isApprover) {
					Intent intent = new Intent(activity, RejectApprovalActivity.class);
					intent.putExtra("reimburseId", activity.reimburse.getId());
					intent.putExtra("mCategory", activity.reimburse.getType());
					intent.putExtra("_intent_title", activity.reimburse.getTitle());
					intent.putExtra("_intent_is_approve", false);
					activity.startActivityForResult(intent, 10000);
					break;
				}
				// An owner who is not the approver gets a delete confirmation here, for the button
				// that updateButtons labelled redraft.
				new MessageConfirmDialog(activity, new DeleteConfirmCallback(activity),
						"确认删除此" + activity.getCategoryName() + "？", "删除", "否").show();
				break;
			case R.id.yx_reimburse_approve:
				// Same as the reject case, but with the approve flag set to true.
				if (activity.isApprover) {
					Intent intent = new Intent(activity, RejectApprovalActivity.class);
					intent.putExtra("reimburseId", activity.reimburse.getId());
					intent.putExtra("mCategory", activity.reimburse.getType());
					intent.putExtra("_intent_title", activity.reimburse.getTitle());
					intent.putExtra("_intent_is_approve", true);
					activity.startActivityForResult(intent, 10000);
					break;
				}
				// A non-approver resubmitting a reimbursement gets the edit screen in display mode
				// 3, and this screen closes.
				if ("reimburse".equals(activity.category)) {
					Intent intent = new Intent(activity, ReimburseEditActivity.class);
					intent.putExtra("reimburse", activity.reimburse);
					intent.putExtra("_intent_display", 3);
					activity.startActivity(intent);
					activity.finish();
					break;
				}
				// Other item types reopen the general approval form from their first category.
				// With no categories the click does nothing.
				if (activity.reimburse.getCategories() != null && activity.reimburse.getCategories().size() > 0) {
					Intent intent = new Intent(activity, GeneralApprovalActivity.class);
					intent.putExtra("_form_id", activity.reimburse.getId());
					intent.putExtra("_id", activity.reimburse.getCategories().get(0).getId());
					intent.putExtra("_name", activity.reimburse.getTitle());
					intent.putExtra("_type", activity.reimburse.getType());
					intent.putExtra("_reload", (Serializable) activity.reimburse.getCategories().get(0));
					intent.putExtra("_notify_data", activity.reimburse.getScopeList());
					activity.startActivity(intent);
					activity.finish();
				}
				break;
			case R.id.yx_reimburse_withdraw:
				// Despite its name, showDefaultLoading shows the revoke confirmation dialog
				// defined below.
				activity.showDefaultLoading();
				break;
			default:
				break;
		}
	}

	/**
	 * The flow list is requested by the passed item's type but by the held item's id. The response
	 * handler is created for the api before the request runs, and its callback receives the
	 * result.
	 */
	static void requestApprovalFlows(BaseDetailActivity activity, Reimburse reimburse) {
		activity.hintText.setText(2131230969);
		ApprovalFlowApi api = new ApprovalFlowApi(reimburse.getType(), activity.reimburse.getId());
		new PelvaraHttpResponseHandler(activity, api, new ApprovalFlowResponseCallback(activity));
		PelvaraRestClient.execute(api);
	}

	/**
	 * Sends the held item's current process id together with the newly chosen one, so the server
	 * can switch the item between the two flows.
	 */
	static void resetApprovalFlow(BaseDetailActivity activity, String processId) {
		ResetApprovalFlowApi api = new ResetApprovalFlowApi(activity.category, activity.reimburse.getId(),
				activity.reimburse.getProcessId(), processId);
		new PelvaraHttpResponseHandler(activity, api, new ResetApprovalFlowResponseCallback(activity, processId));
		PelvaraRestClient.execute(api);
	}

	static void showApprovalPopup(BaseDetailActivity activity) {
		// The popup is inflated and wired only once. Later calls just show it again unless it is
		// already on screen.
		if (activity.approvalPopup == null) {
			View view = LayoutInflater.from(activity).inflate(2130903103, null);
			view.findViewById(2131427783).setOnClickListener(new ApprovalPopupFirstOptionListener(activity, activity));
			view.findViewById(2131427784).setOnClickListener(new ApprovalPopupSecondOptionListener(activity, activity));
			activity.approvalPopup = new ApprovalPopupWindow(activity, activity, view);
		}
		if (!activity.approvalPopup.isShowing()) {
			activity.approvalPopup.show();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.yx_approval_detail);
		// Defaults to true, so a missing extra behaves as a submittable item.
		canSubmit = getIntent().getBooleanExtra("submit", true);
		category = getIntent().getStringExtra("mCategory");

		BitmapDisplayerImpl imageDisplayer = new BitmapDisplayerImpl(
				DisplayShape.CIRCLE, DisplayAnim.NONE, 400);
		imageOptions = new DisplayImageOptions.Builder()
				.displayer(imageDisplayer)
				.showStubImage(R.drawable.yx_avatar_for_empty_uri)
				.showImageForEmptyUri(R.drawable.yx_avatar_for_empty_uri)
				.cacheInMemory().cacheOnDisc().bitmapConfig(Bitmap.Config.RGB_565)
				.build();

		titleView = findViewById(R.id.yx_reimburse_title);
		findViewById(R.id.yx_approval_close).setOnClickListener(new ApprovalCloseClickListener(this));
		actionText = findViewById(R.id.yx_reimburse_action);

		// Only non-submittable items get the retry action in the header.
		if (!canSubmit) {
			actionText.setVisibility(View.VISIBLE);
			actionText.setText(getResources().getString(R.string.reimburse_retry));
			actionText.setOnClickListener(new ReimburseRetryClickListener(this));
		}

		loadingDialog = new LoadingDialog(this);
		scrollView = findViewById(R.id.yx_contact_details_scrollview);
		categoryContainer = findViewById(R.id.yx_reimburse_category_container);
		processContainer = findViewById(R.id.yx_reimburse_process_container);

		processContainer
				.setOnClickListener(new ProcessClickListener(this));

		hintText = findViewById(R.id.yx_reimburse_hint);
		processText = findViewById(R.id.yx_reimburse_process);

		reviewLabel = findViewById(R.id.yx_reimburse_review_txt);
		numberLabel = findViewById(R.id.yx_reimburse_number_txt);
		numberValue = findViewById(R.id.yx_reimburse_number);

		approvalBar = findViewById(R.id.yx_reimburse_action_bar);
		withdrawBar = findViewById(R.id.yx_reimburse_action_withdraw_bar);
		rejectButton = findViewById(R.id.yx_reimburse_reject);
		approveButton = findViewById(R.id.yx_reimburse_approve);
		withdrawButton = findViewById(R.id.yx_reimburse_withdraw);

		ownerName = findViewById(R.id.yx_reimburse_owner);
		ownerAvatar = findViewById(R.id.yx_reimburse_owner_image);
		startTime = findViewById(R.id.yx_reimburse_start_time);

		footerBar = findViewById(R.id.yx_reimburse_footer);
		footerText = findViewById(R.id.yx_reimburse_footer_text);

		// Registration lets the onEvent methods below receive flow, review and close events.
		// onDestroy unregisters it.
		EventBus.getDefault().register(this);
	}

	@Override
	protected void onDestroy() {
		EventBus.getDefault().unregister(this);
		super.onDestroy();
	}

	/**
	 * 接收审批流程变更事件
	 */
	public void onEvent(ApprovalElementHolder.ApprovalFlowEvent event) {
		// A picked flow is appended to the list and selected. A null flow clears the selection,
		// and refreshProcessView then falls back to the first flow, if there is one.
		if (event.flow != null) {
			approvalFlows.add(event.flow);
			reimburse.setProcessId(event.flow.getId());
		} else {
			reimburse.setProcessId("");
		}
		refreshProcessView();
	}

	/**
	 * 接收审批意见回调
	 *
	 * @param event
	 */
	public void onEvent(ApprovalElementHolder.ApprovalReviewEvent event) {
		// Only the review-related fields are copied into the held item, so its other data stays as
		// loaded. The buttons and status are then rebuilt from the merged values.
		if (event.reimburse != null && reimburse != null) {
			reimburse.setReviews(event.reimburse.getReviews());
			reimburse.setStatus(event.reimburse.getStatus());

			reimburse.setProcess(event.reimburse.getProcess());
			reimburse.setApprover(event.reimburse.getApprover());
			updateButtons(reimburse);
			updateStatusView(event.reimburse);
			dataChanged = true;
		}
	}

	public void onEvent(com.pelvara.oa.approval.element.event.ApprovalCloseEvent event) {
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The flow picker returns the full flow list and the chosen id. Only ApprovalFlow entries
		// are kept.
		if (requestCode == 16 && resultCode == RESULT_OK &&
				data != null) {
			String processId = data.getStringExtra("processId");
			Serializable flows = data.getSerializableExtra("process_flows");
			if (flows instanceof ArrayList) {
				approvalFlows.clear();
				boolean findSelected = false;
				for (Object obj : (ArrayList<?>) flows) {
					if (obj instanceof ApprovalFlow) {
						approvalFlows.add((ApprovalFlow) obj);
						if (((ApprovalFlow) obj).getId().equals(processId)) {
							findSelected = true;
						}
					}
				}
				// The returned id is kept only if it is in the returned list. Otherwise the first
				// flow is chosen, or the selection is cleared when the list is empty. For example,
				// flows [A, B] with id "C" selects A.
				if (findSelected) {
					reimburse.setProcessId(processId);
				} else {
					if (approvalFlows.isEmpty()) {
						reimburse.setProcessId("");
					} else {
						reimburse.setProcessId(approvalFlows.get(0).getId());
					}
				}
			}
			refreshProcessView();
		} else if (requestCode == 16 && resultCode == RESULT_CANCELED &&
				data != null) {
			Bundle bundle = data.getExtras();
			if (bundle != null) {
				// A cancelled pick still refreshes the list but leaves the process id as it was.
				// refreshProcessView then selects the first flow if that id is no longer in the
				// list.
				Serializable flows = bundle.getSerializable("process_flows");
				if (flows instanceof ArrayList) {
					@SuppressWarnings("unchecked")
					ArrayList<ApprovalFlow> flowList =
							(ArrayList<ApprovalFlow>) flows;
					approvalFlows.clear();
					approvalFlows.addAll(flowList);
					refreshProcessView();
				}
			}
		} else if (resultCode == 10000) {
			// Result 10000 carries the updated item. Its reviews and status are merged into the
			// held item, and the returned item is then used for display.
			Reimburse reimburse2 = (Reimburse) data.getSerializableExtra("resultReimburse");

			reimburse.setReviews(reimburse2.getReviews());
			reimburse.setStatus(reimburse2.getStatus());
			dataChanged = true;

			// bindReimburse keeps the existing held item, because it is non-null at this point,
			// but fills the views from reimburse2.
			bindReimburse(reimburse2);
		}
	}

	abstract void initData();

	/**
	 * Shows the dialog only when it is not already visible, so repeated calls do not stack it.
	 */
	protected final void showLoading() {
		if (loadingDialog != null && !loadingDialog.isShowing()) {
			loadingDialog.show();
		}
	}

	protected final void hideLoading() {
		if (loadingDialog != null && loadingDialog.isShowing()) {
			loadingDialog.dismiss();
		}
	}

	/**
	 * Confirming this dialog hands the revoke to RevokeConfirmCallback.
	 */
	@Override
	public final void showDefaultLoading() {
		new MessageConfirmDialog(this,
				new RevokeConfirmCallback(this),
				"确认并撤回该" + getCategoryName() + "？", "撤回", "取消").show();
	}

	// 更新审批状态栏
	private void updateStatusView(Reimburse reimburse) {
		// For a submitted (non-draft) item, the process row stays hidden unless the current user
		// already has a review in the item's history. The row is also hidden when no user is
		// logged in or the history is null.
		if (canSubmit && !"0".equals(this.reimburse.getStatus())) {
			boolean reviewed = false;
			YXUser user = YXUser.currentUser(this);
			if (this.reimburse != null && this.reimburse.getReviews() != null &&
					user != null) {
				for (History history : this.reimburse.getReviews()) {
					if (user.getId().equals(history.getOwner())) {
						reviewed = true;
						break;
					}
				}
			}
			if (!reviewed) {
				processContainer.setVisibility(View.GONE);
				return;
			}
		}

		processContainer.setVisibility(View.VISIBLE);

		// Non-submittable items ask the server whether approval is enabled for this type and leave
		// the status text to that callback.
		if (!canSubmit) {
			ApprovalEnabledApi api = new ApprovalEnabledApi(reimburse.getType());
			new PelvaraHttpResponseHandler(this,
					api, new ApprovalEnabledResponseCallback(this, reimburse));
			PelvaraRestClient.execute(api);
		} else {
			String statusString = "";
			// The status must be a numeric string: parseInt throws on anything else. Codes 3 and 5
			// both show the unapproved text. Unknown codes leave the text empty.
			switch (Integer.parseInt(reimburse.getStatus())) {
				case 0: // 0：草稿
					statusString = getResources().getString(R.string.reimburse_status_draft);
					break;
				case 1: //1：已提交
					statusString = getResources().getString(R.string.reimburse_status_submitted);
					processText.setTextColor(getResources().getColor(R.color.green2));
					break;
				case 2: //2：审批中
					String userName = "";
					// For example, status 2 with a known approver shows the in-audit label
					// followed by "-" and the approver's full name. An unknown approver shows the
					// label alone.
					if (!TextUtils.isEmpty(reimburse.getApprover())) {
						User user = UserModel.getInstance(getApplicationContext()).queryUserByUserId(reimburse.getApprover());
						if (user != null) {
							userName = "-" + user.getFullname();
						}
					}
					statusString = getResources().getString(R.string.reimburse_status_audit) + userName;
					processText.setTextColor(getResources().getColor(R.color.green2));
					break;
				case 3: //3，未通过
				case 5:
					statusString = getResources().getString(R.string.reimburse_status_unapproved);
					processText.setTextColor(getResources().getColor(R.color.red));
					break;
				case 4: //4：通过
					statusString = getResources().getString(R.string.reimburse_status_approved);
					processText.setTextColor(getResources().getColor(R.color.green2));
					break;
				case 6: //6：撤回
					statusString = getResources().getString(R.string.reimburse_status_revoke);
					processText.setTextColor(getResources().getColor(R.color.red));
					break;
				case 7: //7：已付款
					statusString = getResources().getString(R.string.reimburse_status_payed);
					processText.setTextColor(getResources().getColor(R.color.green2));
					break;
				default:
					break;
			}

			processText.setText(statusString);
		}

	}

	// 绑定审批详情数据
	protected void bindReimburse(Reimburse reimburse) {
		// The first bind keeps the loaded item; later binds (after an approval result) keep the
		// item already held, whose reviews and status were updated.
		if (this.reimburse == null) {
			this.reimburse = reimburse;
		}
		updateButtons(reimburse);

		// Clearing the container first keeps a rebind from adding the category views a second
		// time.
		categoryContainer.removeAllViews();
		updateStatusView(reimburse);

		titleView.setTitleText(titleText);

		numberLabel.setText("No.");
		numberValue.setText(reimburse.getNumber());

		// The small avatar is loaded by appending "/small" to the user's avatar URL. An owner
		// missing from the local user store gets a null URL, which shows the empty-URI placeholder
		// from imageOptions.
		User user = UserModel.getInstance(this).queryUserByUserId(reimburse.getOwner());
		if (user != null) {
			ImageLoader.getInstance().displayImage(user.getAvatar() + "/small",
					ownerAvatar, imageOptions);
			ownerName.setText(user.getFullname());
			ownerAvatar.setOnClickListener(new OwnerAvatarClickListener(this, user));
		} else {
			ImageLoader.getInstance().displayImage(null,
					ownerAvatar, imageOptions);
			ownerAvatar.setOnClickListener(new EmptyOwnerClickListener(this));
		}

		startTime.setText(ScreenTextUtils.formatTime(reimburse.getStartTime()));

		// One vertical view per category. The held item's type picks the reimbursement or the
		// general view class for every entry.
		for (int i = 0; i < reimburse.getCategories().size(); i++) {
			ReimburseCategory category = reimburse.getCategories().get(i);
			LinearLayout layout;
			if ("reimburse".equals(this.reimburse.getType())) {
				layout = new ReimburseCatogoryView(this);
				((ReimburseCatogoryView) layout).setCatogory(category);
			} else {
				layout = new ApprovalCatogoryView(this);
				((ApprovalCatogoryView) layout).setCatogory(category);
			}

			layout.setOrientation(LinearLayout.VERTICAL);
			categoryContainer.addView(layout, LayoutParams.MATCH_PARENT,
					LayoutParams.WRAP_CONTENT);
		}
	}

	// 审批底部操作栏按钮
	// 比较条件 当前登录用户与审批人 拥有者 审批状态
	private void updateButtons(Reimburse reimburse) {
		// The buttons are set to match the user's role and the status. Both bars are hidden first,
		// so only the branch that applies shows one.
		isApprover = YXUser.isCurrentUserId(this, reimburse.getApprover());
		boolean isOwner = YXUser.isCurrentUserId(this, reimburse.getOwner());
		int status = Integer.parseInt(reimburse.getStatus());

		withdrawBar.setVisibility(View.GONE);
		approvalBar.setVisibility(View.GONE);

		if (status == 2) {
			// Status 2 is "in approval" (see updateStatusView). The approver gets approve, reject
			// and a remind action. The owner gets the withdraw bar. Anyone else gets no actions.
			if (isApprover) {
				approvalBar.setVisibility(View.VISIBLE);
				approveButton.setText(R.string.message_detail_btn_ok);
				approveButton.setOnClickListener(actionListener);
				rejectButton.setText(R.string.message_detail_btn_reject);
				rejectButton.setOnClickListener(actionListener);
				actionText.setVisibility(View.VISIBLE);
				actionText.setText(getResources().getString(R.string.reimburse_remind));
				actionText.setOnClickListener(new RemindClickListener(this));

			} else if (isOwner) {
				actionText.setVisibility(View.INVISIBLE);

				withdrawBar.setVisibility(View.VISIBLE);
				withdrawButton.setOnClickListener(actionListener);
			} else {
				actionText.setVisibility(View.INVISIBLE);
			}
		} else if (isOwner && canSubmit && status != 4) {
			// The owner of a withdrawn item (status 6) gets no bar. Any other non-approved status
			// offers redraft and resubmit, which onActionClick maps to delete and edit for a
			// non-approver.
			if (status == 6) {
				withdrawBar.setVisibility(View.GONE);
				approvalBar.setVisibility(View.GONE);
			} else {
				actionText.setVisibility(View.INVISIBLE);

				approvalBar.setVisibility(View.VISIBLE);
				rejectButton.setText(R.string.yx_approval_redraft);
				rejectButton.setOnClickListener(actionListener);
				approveButton.setText(R.string.reimburse_resubmit);
				approveButton.setOnClickListener(actionListener);
			}
		} else if (4 == status) {
			// An approved item (status 4) shows no actions for anyone.
			withdrawBar.setVisibility(View.GONE);
			approvalBar.setVisibility(View.GONE);
			actionText.setVisibility(View.INVISIBLE);
		}

	}

	/**
	 * One listener shared by the approve, reject and withdraw buttons, created when the activity
	 * is constructed.
	 */
	private DialogClickListener actionListener = new ReimburseActionListener(
			this);

	// 更新审批流程显示
	final void refreshProcessView() {
		// The flow whose id matches the item's process id is selected. If none matches, the first
		// flow is used, and its id is written back so the item always points at a listed flow.
		if (!approvalFlows.isEmpty()) {
			ApprovalFlow selected = null;
			for (ApprovalFlow flow : approvalFlows) {
				if (TextUtils.equals(reimburse.getProcessId(), flow.getId())) {
					selected = flow;
					break;
				}
			}
			if (selected == null) {
				selected = approvalFlows.get(0);
			}
			reimburse.setProcessId(selected.getId());
			processText.setText(selected.getTitle());
			Drawable processIcon;
			// Flows of type "0" get the reversed arrow icon. All other types get the plain arrow.
			// setBounds is needed because setCompoundDrawables does not size the drawable itself.
			if ("0".equals(selected.getType())) {
				processIcon = getResources().getDrawable(R.drawable.yx_list_reverse_arrow1);
			} else {
				processIcon = getResources().getDrawable(R.drawable.yx_list_arrow);
			}
			processIcon.setBounds(0, 0, processIcon.getIntrinsicWidth(), processIcon.getIntrinsicHeight());
			processText.setCompoundDrawables(processIcon, null, null, null);
			processText.setCompoundDrawablePadding(DensityUtils.dip2px(this, 5.0F));
		} else {
			// With no flows, the process id is cleared, so confirmSubmit refuses to submit.
			reimburse.setProcessId("");
			processText.setText(R.string.no_approval_process);
			processText.setCompoundDrawables(null, null, null, null);
		}
	}

	final String getCategoryName() {
		// Only the "reimburse" category gets the reimbursement label. Any other category,
		// including null, gets the generic approval label. Used in the confirmation texts.
		return "reimburse".equals(category) ? getResources().getString(R.string.approval_catagory_reimburse) : getResources().getString(R.string.approval_catagory);
	}

	abstract void onDiscard();

	@Override
	public void onBackPressed() {
		// A new, unsaved item is handed to the subclass's onDiscard instead of closing directly.
		boolean isNew = getIntent().getBooleanExtra("isnew", false);
		if (isNew) {
			onDiscard();
		} else {
			super.onBackPressed();
		}
	}

	@Override
	public void finish() {
		// Posts ReimburseFinishedEvent only when an approval result or review event changed the
		// item while this screen was open.
		if (dataChanged) {
			EventBus.getDefault().post(new ReimburseFinishedEvent());
		}
		super.finish();
	}

}
