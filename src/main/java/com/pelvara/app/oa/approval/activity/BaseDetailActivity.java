/*
 * An Android screen that shows one approval form and lets the user act on it, in one of three
 * modes held in detailMode. In submit mode it loads the flow switch and reviews for a model it
 * already has, then shows the draft for flow selection. The other modes first fetch the detail by
 * type and id, then show a footer of actions whose clicks come back to onClick. Most actions are
 * handed to the shared BaseApprovalProcess, while EventBus events update the chosen flow, close
 * the page or reload it. detailModel, approvalFlowList, selectedFlow, flowEnabled and emptyMrIds
 * are shared by the network callbacks, the event handlers and the drawing methods.
 */
package com.pelvara.app.oa.approval.activity;

import android.annotation.TargetApi;
import android.app.Dialog;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.pelvara.app.oa.R;
import com.pelvara.app.oa.approval.base.ApprovalDetailFooterView;
import com.pelvara.app.oa.approval.base.ApprovalDetailHeaderView;
import com.pelvara.app.oa.approval.base.BaseApprovalProcess;
import com.pelvara.app.oa.approval.core.IForm;
import com.pelvara.app.oa.approval.dialog.RelateControlDialog;
import com.pelvara.app.oa.approval.event.ApprovalFlowEvent;
import com.pelvara.app.oa.approval.event.ElementChangedEvent;
import com.pelvara.app.oa.approval.event.StatusEvent;
import com.pelvara.app.oa.approval.model.ApprovalDetailModel;
import com.pelvara.app.oa.approval.model.ApprovalFlow;
import com.pelvara.app.oa.approval.model.ApprovalOptionsModel;
import com.pelvara.app.oa.approval.model.ApprovalReviews;
import com.pelvara.app.oa.approval.model.TimeValuePair;
import com.pelvara.app.oa.approval.util.DataPreprocessUtil;
import com.pelvara.app.oa.approval.view.MorePopWindow;
import com.pelvara.app.oa.associate.model.AssociateData;
import com.pelvara.app.oa.associate.model.RelateControlModel;
import com.pelvara.app.oa.associate.model.RelateModel;
import com.pelvara.app.oa.comment.CommentAndLikeActionEvent;
import com.pelvara.app.oa.upgrade.UpgradeAlertActivity;
import com.pelvara.design.app.BaseActivity;
import com.pelvara.design.view.EmptyView;
import com.pelvara.lib.account.utils.SafeWaterMarkUtils;
import com.pelvara.lib.sdk.net.http.PelvaraRestClient;
import com.pelvara.lib.sdk.net.http.WbgResponse;
import com.pelvara.lib.sdk.net.http.WbgResponseCallback;
import com.pelvara.lib.sdk.net.request.BaseRequest;
import com.pelvara.lib.sdk.net.request.GetRequest;
import com.pelvara.lib.sdk.utils.App;
import com.pelvara.lib.sdk.utils.Callback;
import com.pelvara.lib.sdk.utils.CollectionUtils;
import com.pelvara.lib.sdk.utils.DateUtils;
import com.pelvara.lib.sdk.utils.JSONUtils;
import com.pelvara.lib.statistic.PelvaraAgent;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * Acts as the click listener for the footer's buttons, because showWithDetail and showRetract are
 * handed this activity.
 */
public class BaseDetailActivity extends BaseActivity implements View.OnClickListener{
    public static final String INTENT_APPROVAL_TYPE = "type";
    public static final String INTENT_APPROVAL_ID = "id";
    public static final String INTENT_DETAIL_TYPE = "_intent_detail_type";
    /**
     * SUBMIT shows a draft with flow selection and hides the footer, PREVIEW shows the footer's
     * full action set, and DIALOG shows only the footer's retract view.
     */
    public static final int DETAIL_TYPE_SUBMIT = 1;
    public static final int DETAIL_TYPE_PREVIEW = 2;
    public static final int DETAIL_TYPE_DIALOG = 3;
    /**
     * Filled from the reviews response in refreshWithDetail and replaced whenever an
     * ApprovalFlowEvent arrives.
     */
    protected List<ApprovalFlow> approvalFlowList;
    protected List<String> emptyMrIds;
    protected ApprovalDetailModel detailModel;
    /**
     * Handed unchanged to approve, handleApproval, delegateApproval and deputeApproval.
     */
    protected Map<String, Object> formData;
    protected View loadingView;
    protected EmptyView emptyView;
    protected ApprovalDetailHeaderView headerView;
    protected ApprovalDetailFooterView footerView;
    protected View bottomBarShadow;
    protected LinearLayout formContainer;
    /**
     * Changed only when the enabled response carries a non-empty "enabledAndroid" value, so it
     * keeps its last value, false at first, when that value is missing.
     */
    protected boolean flowEnabled;
    /**
     * Preset to the first flow when it is a normal system flow, replaced by ApprovalFlowEvent, and
     * null means no flow is chosen yet.
     */
    protected ApprovalFlow selectedFlow;
    /**
     * refreshWithTypeAndId turns any mode other than PREVIEW or DIALOG into PREVIEW, and
     * refreshWithDetail always forces SUBMIT.
     */
    protected int detailMode = DETAIL_TYPE_SUBMIT;
    protected BaseApprovalProcess approvalProcess = new BaseApprovalProcess(this);
    /**
     * onDestroy checks it for null, but submit's callback calls it directly, so it has to be set
     * before that callback runs.
     */
    protected IForm form;
    protected String approvalType;
    protected String approvalId;
    /**
     * Holds the most recent dialog built by showTip; each call replaces the reference with a new
     * dialog.
     */
    protected Dialog tipDialog;
    protected boolean hasWckField = false;// 表单中是否存在wck类型字段

    /**
     * Created while the activity is being built, so its delayed tasks run on the main thread.
     */
    private Handler handler = new Handler();

    @Override
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.approve_detail_layout);
        if(!EventBus.getDefault().isRegistered(this)){
            EventBus.getDefault().register(this);
        }

        // initExtras has to run before initViews, because initViews reads detailMode to choose the
        // title, and both run before the first refresh, which touches the views.
        initToolbar();
        initExtras();
        initViews();

        // In submit mode with a model already present, the detail request is skipped and only the
        // flow switch and reviews are loaded; in every other case the detail is fetched by type
        // and id.
        if(detailMode == DETAIL_TYPE_SUBMIT && detailModel != null){
            refreshWithDetail(detailModel, new Callback<Void>() {
                @Override
                public void call(Void v) {
                    DataPreprocessUtil.preprocessReimburseDetail(detailModel);
                    showDetail();
                }
            });
        }else{
            refreshWithTypeAndId(approvalType, approvalId);
        }
    }

    /**
     * Does nothing here; an override is the place to read the intent and set detailMode,
     * detailModel, approvalType and approvalId before the views are set up.
     */
    protected void initExtras() {}

    @Override
    protected boolean shouldShowToolbarElevation() {
        return false;
    }

    protected void initViews() {
        loadingView = findViewById(R.id.loading_view);
        emptyView = findViewById(R.id.empty_view);
        headerView = findViewById(R.id.header_view);
        footerView = findViewById(R.id.footer_view);
        bottomBarShadow = findViewById(R.id.bottom_bar_shadow);
        formContainer = findViewById(R.id.form_container);
        // Posted so it runs after the first layout pass, when the toolbar and footer heights are
        // known; the footer adds its height only if it is visible at that moment.
        footerView.post(new Runnable() {
            @Override
            public void run() {
                SafeWaterMarkUtils.addActivityWaterMark(BaseDetailActivity.this, BaseDetailActivity.this.toolbar.getHeight()
                        , (footerView.getVisibility() == View.VISIBLE) ? footerView.getMeasuredHeight() : 0);
            }
        });
        // Submit mode gets a fixed title meaning "confirm approval request", while the other modes
        // stay blank until showDetail sets the model's title.
        setTitle(detailMode == DETAIL_TYPE_SUBMIT ? "确认审批申请" : "");
    }


    public IForm getForm() {
        return form;
    }

    /**
     * Sets hasWckField when any child option of the first category has type "wck", and never
     * clears it. With no categories it does nothing, and an option without a type is not counted.
     */
    public void isWckForm(){

        if (CollectionUtils.isEmpty(detailModel.categories) || detailModel.categories.get(0) == null){
            return;
        }
        List<ApprovalOptionsModel>options = detailModel.categories.get(0).getChildren();
        for (int i = 0;i < options.size() ; i++){
            if ("wck".equals(options.get(i).getType())){
                hasWckField = true;
            }
        }
    }

    /**
     * Last step of the owner's positive-button chain after the options request and the relate
     * check; it only calls submit.
     */
    public void nextCheck(){
        submit();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.approval_detail_menu, menu);
        return true;
    }

    @Override
    protected void onDestroy() {
        if(form != null){
            form.onDestroy();
        }
        if(EventBus.getDefault().isRegistered(this)){
            EventBus.getDefault().unregister(this);
        }
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        if (DETAIL_TYPE_SUBMIT == detailMode) {
            approvalProcess.editApproval(detailModel);
        }
    }

    /**
     * When the model has an asset control and the current user is the last approver, a list offers
     * "approve" or "approve and issue from stock", and the second choice passes true. Closing the
     * list without a choice makes no call, and in every other case a plain approve with false is
     * sent.
     */
    private void approve() {
        if (detailModel.containAssetControl() && detailModel.isLastApprover()) {
            final MaterialDialog.Builder builder = new MaterialDialog.Builder(BaseDetailActivity.this);
            builder.items("批准", "批准并出库");
            builder.itemsCallback(new MaterialDialog.ListCallback() {
                @Override
                public void onSelection(MaterialDialog dialog, View itemView, int position, CharSequence text) {
                    switch (position) {
                        case 0:
                            approvalProcess.approve(detailModel, formData, false);
                            break;
                        case 1:
                            approvalProcess.approve(detailModel, formData, true);
                            break;
                    }
                }
            });
            builder.build().show();
        } else {
            approvalProcess.approve(detailModel, formData,false);
        }
    }

    /**
     * Shared by all buttons: a click within 1000 ms of the last accepted click is ignored and does
     * not move this time. For example, clicks at 5000, 5600 and 6100 ms give accepted, ignored
     * (600 < 1000) and accepted (1100).
     */
    long lastClickTime = 0L;
    @Override
    public void onClick(View v) {
        long currentTime = System.currentTimeMillis();
        if(currentTime - lastClickTime < 1000){
            return;
        }
        lastClickTime = currentTime;

        // When currentUserIsOwner is true and currentUserIsOperater is false, the positive button
        // runs the options and relate checks that end in submit; for anyone else it approves.
        if(v.getId() == R.id.positive_btn){
            if (detailModel.currentUserIsOwner() && !detailModel.currentUserIsOperater()){
                requestCategoryOptions(detailModel);
            }else {
                approve();
            }
        }else if(v.getId() == R.id.negative_btn){
            // Under the same owner test the negative button asks to delete, and otherwise it hands
            // the approval to handleApproval.
            if (detailModel.currentUserIsOwner() && !detailModel.currentUserIsOperater()){
                approvalProcess.confirmDelete(detailModel);
            }else {
                approvalProcess.handleApproval(detailModel, formData);
            }
        }else if(v.getId() == R.id.retract_btn){
            approvalProcess.retractApproval(this, detailModel);
        }else if(v.getId() == R.id.delete_btn){
            approvalProcess.confirmDelete(detailModel);
        }else if(v.getId() == R.id.more_btn){
            showMoreMenu();
        }else if(v.getId() == R.id.comment_btn){
            ApprovalCommentActivity.toApprovalComment(this, detailModel.type, detailModel.id);
        }else if(v.getId() == R.id.copy_btn){
            approvalProcess.copyApproval(detailModel);
        }else if (v.getId() == R.id.depute_btn){
            showDeputeDialog();
        }
    }

    /**
     * 请求第一个分类的选项，成功后检查关联控制
     */
    private void requestCategoryOptions(ApprovalDetailModel detailModel){
        if (detailModel == null || detailModel.categories == null || detailModel.categories.isEmpty() || detailModel.categories.get(0) == null){
            return;
        }
        showDialog();
        // The path is "options/" plus the first category's id, and the response body is typed
        // Void, so only success or failure matters.
        BaseRequest<WbgResponse<Void>> request = PelvaraRestClient.get(String.format("options/%s"
                , detailModel.categories.get(0).getId()));
        request.tag(this);
        ((GetRequest<WbgResponse<Void>>)request).execute(new WbgResponseCallback<WbgResponse<Void>>() {
            @Override
            public void onError(String errCode, String errMsg) {
                dismissDialog();
                // Only these four codes show the server's message, with a button that closes the
                // page; any other error just dismisses the progress dialog and stays on the page.
                if("30513".equals(errCode) || "30512".equals(errCode) || "30511".equals(errCode)
                        || "30510".equals(errCode)){
                    final MaterialDialog.Builder builder = new MaterialDialog.Builder(BaseDetailActivity.this);
                    builder.content(errMsg);
                    builder.positiveText("知道了");
                    builder.onPositive(new MaterialDialog.SingleButtonCallback() {
                        @Override
                        public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                            dialog.dismiss();
                            finish();
                        }
                    });
                    builder.build().show();
                }
            }

            @Override
            public void onSuccess(WbgResponse<Void> response) {
                dismissDialog();
                checkRelateControl();
            }
        });
    }

    public void refreshWithTypeAndId(String type, String approvalId) {
        // Leaves DIALOG mode as it is and turns anything else, including SUBMIT, into PREVIEW
        // before the detail is fetched from "<type>/<id>".
        if(detailMode != DETAIL_TYPE_PREVIEW && detailMode != DETAIL_TYPE_DIALOG){
            detailMode = DETAIL_TYPE_PREVIEW;
        }
        showLoadingView();
        BaseRequest<WbgResponse<ApprovalDetailModel>> request =
                PelvaraRestClient.get(String.format("%s/%s", type, approvalId));
        request.tag(this);
        ((GetRequest<WbgResponse<ApprovalDetailModel>>) request).execute(new WbgResponseCallback<WbgResponse<ApprovalDetailModel>>() {
            @Override
            public void onError(String errCode, String errMsg) {
                super.onError(errCode, errMsg);
                App.showToast(errMsg);
                // For these two codes finish is requested, but the method carries on, so the empty
                // view is still set up for the page being closed.
                if("30620".equals(errCode) || "30621".equals(errCode)){
                    finish();
                }
                showEmptyView();
                loadingView.setVisibility(View.GONE);
            }

            @Override
            public void onSuccess(WbgResponse<ApprovalDetailModel> response) {
                super.onSuccess(response);
                // A null response or null data keeps the previous detailModel, yet the content
                // views are still made visible below.
                if(response != null && response.data != null){
                    DataPreprocessUtil.preprocessReimburseDetail(response.data);
                    detailModel = response.data;
                    // 审批单已被撤回且当前用户不是发起人时，关闭页面
                    if (detailModel.isRetract() && !detailModel.currentUserIsOwner()){
                        App.showToast("审批单已被撤回");
                        // finish does not end this method, so showDetail still runs for the
                        // closing page.
                        finish();
                    }
                    showDetail();
                }
                showContentView();
            }
        });
    }

    /**
     * The footer's visibility was already set while the detail was shown, and the shadow follows
     * it. The empty view is left as it is here.
     */
    private void showContentView() {
        loadingView.setVisibility(View.GONE);
        headerView.setVisibility(View.VISIBLE);
        formContainer.setVisibility(View.VISIBLE);
        if (footerView.getVisibility() == View.VISIBLE){
            bottomBarShadow.setVisibility(View.VISIBLE);
        }else {
            bottomBarShadow.setVisibility(View.GONE);
        }
    }

    /**
     * Hides every content part, the footer included, and leaves the empty view as it is.
     */
    private void showLoadingView() {
        headerView.setVisibility(View.GONE);
        formContainer.setVisibility(View.GONE);
        footerView.setVisibility(View.GONE);
        bottomBarShadow.setVisibility(View.GONE);
        loadingView.setVisibility(View.VISIBLE);
    }

    /**
     * Redraws only the status view and the footer with the new model, without redrawing the header
     * or the form, then rebuilds the options menu.
     */
    public void refreshWithNewDetail(ApprovalDetailModel detailModel) {
        if(detailModel == null){
            showEmptyView();
        }
        this.detailModel = detailModel;
        headerView.getApprovalDetailStatusView().initWithDetailAndApprovalReviews(detailModel);
        footerView.showWithDetail(detailModel, this);
        invalidateOptionsMenu();
    }

    /**
     * 展示审批详情
     */
    private void showDetail(){
        if(detailModel == null){
            showEmptyView();
        }
        isWckForm();
        setTitle(detailModel.getTitle());
        headerView.showWithDetail(detailModel);
        // In submit mode the header shows the flow choice, the footer and its shadow are hidden, a
        // missing flow is reported, and holiday or rest-time tips follow. These tips can stack as
        // two separate dialogs.
        if(detailMode == DETAIL_TYPE_SUBMIT){
            headerView.getApprovalDetailStatusView().showSelectedFlow(emptyMrIds, flowEnabled,
                    approvalFlowList, selectedFlow, detailModel.type);
            footerView.setVisibility(View.GONE);
            bottomBarShadow.setVisibility(View.GONE);
            checkFlowSelected(approvalFlowList, selectedFlow);
            this.showHolidayTips(detailModel);
        }else{
            this.headerView.getApprovalDetailStatusView().initWithDetailAndApprovalReviews(detailModel);
            // PREVIEW gets the full footer actions, while DIALOG mode gets only the footer's
            // retract view.
            if(detailMode == DETAIL_TYPE_PREVIEW){
                footerView.showWithDetail(detailModel, this);
            }else{
				footerView.showRetract(detailModel,this);
            }
        }
        // Called after the header and footer are filled and before the menu is rebuilt.
        onDetailShown();
        invalidateOptionsMenu();
    }

    /**
     * Stores the flow list and chosen flow from the event, reports a missing flow, then redraws
     * the header's flow view. It reads detailModel.type, so a detail has to be loaded first.
     */
    public void onEvent(ApprovalFlowEvent approvalFlowEvent){
        if(approvalFlowEvent == null){
            return;
        }
        approvalFlowList = approvalFlowEvent.approvalFlowList;
        selectedFlow = approvalFlowEvent.approvalFlow;
        checkFlowSelected(approvalFlowList, selectedFlow);
        headerView.getApprovalDetailStatusView().showSelectedFlow(emptyMrIds, flowEnabled, approvalFlowEvent.approvalFlowList, approvalFlowEvent.approvalFlow, detailModel.type);
    }

    /**
     * An empty list with flows disabled gives the "no flow" tip; otherwise a null selection gives
     * the "select a flow" tip. For example, flowEnabled true, an empty list and no selection gives
     * the second tip, and a non-null selection gives no tip at all.
     */
    private void checkFlowSelected(List<ApprovalFlow> approvalFlows, ApprovalFlow selectedFlow) {
        if(CollectionUtils.isEmpty(approvalFlows) && !flowEnabled){
            showTip(getString(R.string.approval_none_flow));
        } else if(selectedFlow == null){
            showTip(getString(R.string.approval_select_flow));
        }
    }

    private void showTip(String tip) {
        // A new dialog is built on each call, so every call shows its own text. It is never shown
        // while the activity is finishing.
        MaterialDialog.Builder builder = new MaterialDialog.Builder(this);
        builder.title("提示");
        builder.content(tip);
        builder.positiveText("确定");
        tipDialog = builder.build();
        if(!isFinishing()){
            tipDialog.show();
        }
    }

    /**
     * 显示空页面，点击后重新请求数据
     */
    private void showEmptyView(){
        emptyView.setVisibility(View.VISIBLE);
        headerView.setVisibility(View.GONE);
        emptyView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                headerView.setVisibility(View.VISIBLE);
                refreshWithTypeAndId(approvalType, approvalId);
                emptyView.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Does nothing here; runs after every showDetail, once the header and footer are filled.
     */
    protected void onDetailShown() {}

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Returns false without a detail, so the item is left unhandled; with a detail, any item,
        // known or not, returns true.
        if(detailModel == null){
            return false;
        }
        switch (item.getItemId()){
            case R.id.edit: // 编辑
                approvalProcess.resubmitApproval(detailModel);
                break;
            case R.id.re_edit:// 重新编辑
                approvalProcess.reeditApproval(detailModel);
                break;
            case R.id.hasten: // 催一催
                approvalProcess.rejectApproval(detailModel);
                break;
            case R.id.submit: // 提交
                approvalProcess.showSubmitOptions(detailModel, selectedFlow, flowEnabled);
                break;
            default:
                break;
        }
        return true;
    }

    /**
     * 提交审批方法
     */
    protected void submit() {
        refreshWithDetail(detailModel, new Callback<Void>() {
            @Override
            public void call(Void v) {
                headerView.getApprovalDetailStatusView().showSelectedFlow(emptyMrIds, flowEnabled,
                        approvalFlowList, selectedFlow, detailModel.type);
                // Both heights are read before the footer is hidden below. For example, a 1200 px
                // container and a 150 px footer give 1350.
                form.setCalculateMinHeight(formContainer.getMeasuredHeight()
                        + footerView.getMeasuredHeight());
                // Posted after the new minimum height is set, so receivers of the height-changed
                // event see the updated form.
                EventBus.getDefault().post(ElementChangedEvent.buildHeightChangedEvent());
                footerView.setVisibility(View.GONE);
                bottomBarShadow.setVisibility(View.GONE);
                invalidateOptionsMenu();
                checkFlowSelected(approvalFlowList, selectedFlow);
            }
        });
    }

    /**
     * 获取审批流程开关和可选审批流程
     */
    public void refreshWithDetail(final ApprovalDetailModel detailModel, final Callback<Void> callback){
        // Forces SUBMIT mode, then chains two requests: "<type>/enabled" and, only after it
        // succeeds, "<type>/reviews/<id>". The callback runs only from the reviews success
        // handler.
        if(detailMode != DETAIL_TYPE_SUBMIT){
            detailMode = DETAIL_TYPE_SUBMIT;
        }
        PelvaraRestClient.getWithSuccess(this, String.format("%s/enabled", detailModel.type), null, new PelvaraRestClient.SuccessCallBack() {
            @Override
            public void onSuccessObject(String result, JSONObject jResult) {
                String enabled = JSONUtils.getString(jResult, "enabledAndroid");
                if(!TextUtils.isEmpty(enabled)){
                    // "1" enables flows and any other non-empty value disables them.
                    flowEnabled = "1".equals(enabled);
                }

                BaseRequest<WbgResponse<ApprovalReviews>> request =
                        PelvaraRestClient.get(String.format("%s/reviews/%s", detailModel.type, detailModel.getId()));
                request.tag(BaseDetailActivity.this);
                ((GetRequest<WbgResponse<ApprovalReviews>>) request).execute(new WbgResponseCallback<WbgResponse<ApprovalReviews>>() {
                    @Override
                    public void onSuccess(WbgResponse<ApprovalReviews> response) {
                        super.onSuccess(response);
                        approvalFlowList = response.data.items;
                        emptyMrIds = response.data.emptyMRIds;
                        if(!CollectionUtils.isEmpty(approvalFlowList)){
                            ApprovalFlow firstFlow = approvalFlowList.get(0);
                            // Preselects the first flow only when it is both a system flow and
                            // normal. Otherwise selectedFlow keeps whatever it held before, and
                            // checkFlowSelected reports it when that is null.
                            if(firstFlow.isSystemFlow() && firstFlow.isNormal){
                                selectedFlow = firstFlow;
                            }
                        }
                        if(callback != null){
                            callback.call(null);
                        }
                    }
                });
            }
        });
    }

    /**
     * Dims or restores the whole activity window; 0.4 is used while the more-menu popup is open.
     */
    private void setWindowAlpha(float alpha) {
        WindowManager.LayoutParams windowParams = getWindow().getAttributes();
        windowParams.alpha = alpha;
        getWindow().setAttributes(windowParams);
    }

    /**
     * Each item click restores full window brightness, and so does dismissing the popup, so the
     * window is not left dimmed whichever way the popup closes.
     */
    private void showMoreMenu(){
        MorePopWindow morePopWindow = new MorePopWindow(this);
        morePopWindow.setOnCopyClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                approvalProcess.copyApproval(detailModel);
                setWindowAlpha(1f);
            }
        });

        morePopWindow.setOnCommentClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setWindowAlpha(1f);
                ApprovalCommentActivity.toApprovalComment(BaseDetailActivity.this, detailModel.type, detailModel.id);
            }
        });

        morePopWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                setWindowAlpha(1f);
            }
        });
        setWindowAlpha(0.4f);
        morePopWindow.showAtLocation(getWindow().getDecorView(), Gravity.BOTTOM, 0 , 0);
    }

    /**
     * Closes the page only for an event flagged as a close-detail event; any other status is
     * ignored.
     */
    public void onEvent(StatusEvent statusEvent){
        if(statusEvent != null && statusEvent.isCloseDetailPageEvent()){
            finish();
        }
    }

    /**
     * Any comment or like action reloads the detail on the main thread, and through
     * refreshWithTypeAndId this moves SUBMIT mode to PREVIEW.
     */
    public void onEventMainThread(CommentAndLikeActionEvent event){
        if(event != null){
            refreshWithTypeAndId(approvalType, approvalId);
        }
    }

    /**
     * 检查一遍关联控制
     */
    private void checkRelateControl(){
        // Relies on a first category, which requestCategoryOptions checked before this call.
        RelateControlModel controlModel = detailModel.categories.get(0).getRelateControl();
        if(controlModel == null){
            nextCheck();
        }else{
            // The required types are copied into new lists, so removing satisfied ones does not
            // change the control model.
            final List<RelateControlModel.Type> oneList = new ArrayList<>();
            oneList.addAll(controlModel.getOne());
            final List<RelateControlModel.Type> twoList = new ArrayList<>();
            twoList.addAll(controlModel.getTwo());

            if(oneList.isEmpty() && twoList.isEmpty()){
                nextCheck();
                return;
            }
            RelateModel relateModel = detailModel.relate;
            if(relateModel == null || relateModel.isEmpty()){
                showRelateDialog(oneList, twoList);
            }else{
                // A type counts as satisfied when the relate model has a non-empty data list for
                // it. For example, one=[A,B] with data only for A leaves one=[B], and the dialog
                // is shown for B and the whole second list.
                Iterator<RelateControlModel.Type> iterator = oneList.iterator();
                while(iterator.hasNext()){
                    List<AssociateData> datas = relateModel.getData(iterator.next().type);
                    if(datas != null && !datas.isEmpty()){
                        iterator.remove();
                    }
                }
                iterator = twoList.iterator();
                while(iterator.hasNext()){
                    List<AssociateData> datas = relateModel.getData(iterator.next().type);
                    if(datas != null && !datas.isEmpty()){
                        iterator.remove();
                    }
                }
                if(oneList.isEmpty() && twoList.isEmpty()){
                    nextCheck();
                }else{
                    showRelateDialog(oneList, twoList);
                }
            }
        }
    }

    /**
     * 如果包含节假日或0点、中午12点的时间区间，提示一遍
     */
    private void showHolidayTips(ApprovalDetailModel detailModel){
        StringBuilder sb = new StringBuilder();
        ArrayList<TimeValuePair> festivals = detailModel.containFestivalPeriods;
        // A list holding only null pairs still adds the header line, so the tip then shows the
        // header alone.
        if(festivals != null && festivals.size() > 0){
            sb.append("请注意，以下时间区间包含了节假日:\n");
            for(TimeValuePair pair: detailModel.containFestivalPeriods){
                if(pair != null){
                    sb.append(DateUtils.formatDateTime(pair.getStart()));
                    sb.append("~");
                    sb.append(DateUtils.formatDateTime(pair.getEnd()));
                    sb.append("\n");
                }
            }
        }else{
            ArrayList<TimeValuePair> restPairs = detailModel.containRestPeriods;
            if(restPairs != null && restPairs.size() > 0){
                sb.append("请注意，以下时间区间包含了0点或中午12点:\n");
                for(TimeValuePair pair: detailModel.containRestPeriods){
                    if(pair != null){
                        sb.append(DateUtils.formatDateTime(pair.getStart()));
                        sb.append("~");
                        sb.append(DateUtils.formatDateTime(pair.getEnd()));
                        sb.append("\n");
                    }
                }
            }
        }
        if(!TextUtils.isEmpty(sb.toString())){
            showTip(sb.toString());
        }
    }

    /**
     * 关联检测的dialog
     */
    private void showRelateDialog(List<RelateControlModel.Type> oneList, List<RelateControlModel.Type> twoList) {
        RelateControlDialog.showRelateDialog(this, oneList, twoList, new RelateControlDialog.RelateListener() {
            @Override
            public void onRelate() {
                approvalProcess.resubmitApproval(detailModel);
            }

            @Override
            public void onNoRelate() {
                nextCheck();
            }
        });
    }

    /**
     * 委托下一步 dialog
     */
    private void showDeputeDialog(){
        // With a non-empty approverList the delegate path starts at once. Otherwise a list offers
        // to delegate to another person or to hand to the next step. Each path records a
        // statistics event under its own code.
        if (!CollectionUtils.isEmpty(detailModel.approverList)){
            PelvaraAgent.onEvent("M10066");
            approvalProcess.delegateApproval(detailModel,formData);

        }else {
            MaterialDialog.Builder builder = new MaterialDialog.Builder(this);
            builder.items(getString(R.string.depute_other), getString(R.string.depute_next));
            builder.itemsCallback(new MaterialDialog.ListCallback() {
                @Override
                public void onSelection(MaterialDialog dialog, View itemView, int position, CharSequence text) {
                    switch (position) {
                        case 0:
                            PelvaraAgent.onEvent("M10066");
                            approvalProcess.delegateApproval(detailModel,formData);
                            break;
                        case 1:
                            PelvaraAgent.onEvent("M10070");
                            approvalProcess.deputeApproval(detailModel,formData);
                            break;
                    }
                }
            });
            builder.build().show();
        }

    }

    /**
     * Closes this page 50 ms after any upgrade alert event, through the main-thread handler.
     */
    public void onEvent(UpgradeAlertActivity.UpgradeAlertEvent event){
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                finish();
            }
        }, 50);
    }
}
