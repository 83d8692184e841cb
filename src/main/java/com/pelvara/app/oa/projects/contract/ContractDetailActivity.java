/*
 * Shows one contract in detail and offers actions on it: the page loads the contract by id, then
 * fills a header card, a progress dashboard that can be dragged open and shut, a pager of
 * fragments, and a bottom action bar. The bar's buttons depend on the contract status, the current
 * user's role and permissions. onCreate reads contractId, detailType, pageType and businessType
 * from the intent or from a deep-link flag. loadContract then fetches the ContractModel,
 * recomputes pageType from its status and calls refreshData, which rebuilds the tabs, sizes the
 * header views after layout and runs updateBottomButtons. Button handlers send REST requests or
 * open other screens, and EventBus events, both posted and received here, cause reloads or close
 * the page.
 */
package com.pelvara.app.oa.projects.contract;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.graphics.drawable.NinePatchDrawable;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.google.gson.JsonObject;
import com.pelvara.app.oa.R;
import com.pelvara.app.oa.projects.contract.dialog.MoreContractPop;
import com.pelvara.app.oa.projects.contract.fragment.ContractBaseListFragment;
import com.pelvara.app.oa.projects.contract.fragment.ContractInfoFragment;
import com.pelvara.app.oa.projects.contract.fragment.ContractInvoiceListFragment;
import com.pelvara.app.oa.projects.contract.fragment.ContractRecordListFragment;
import com.pelvara.app.oa.projects.contract.fragment.ContractTermsListFragment;
import com.pelvara.app.oa.projects.contract.fragment.ViewPagerAdapter;
import com.pelvara.app.oa.projects.contract.model.ContractModel;
import com.pelvara.app.oa.projects.contract.model.approval.ApprovalModel;
import com.pelvara.app.oa.projects.contract.model.approval.ApprovalPeopleModel;
import com.pelvara.app.oa.projects.contract.net.ContractsNetController;
import com.pelvara.app.oa.projects.contract.net.IResponseData;
import com.pelvara.app.oa.projects.contract.utils.ContractUtils;
import com.pelvara.app.oa.projects.contract.utils.OnContractEvent;
import com.pelvara.app.oa.projects.contract.view.ContractProgress;
import com.pelvara.app.oa.projects.contract.view.State;
import com.pelvara.app.oa.projects.event.OnContractProcessEvent;
import com.pelvara.app.oa.projects.event.OnFinishContractCreatEvent;
import com.pelvara.design.OnSingleClickListener;
import com.pelvara.design.StatusBarCompat;
import com.pelvara.design.app.BaseActivity;
import com.pelvara.lib.account.model.Account;
import com.pelvara.lib.sdk.net.http.PelvaraRestClient;
import com.pelvara.lib.sdk.net.http.WbgResponse;
import com.pelvara.lib.sdk.net.http.WbgResponseCallback;
import com.pelvara.lib.sdk.net.request.BaseRequest;
import com.pelvara.lib.sdk.net.request.GetRequest;
import com.pelvara.lib.sdk.net.request.PostRequest;
import com.pelvara.lib.sdk.net.request.PutRequest;
import com.pelvara.lib.sdk.utils.StringUtils;
import com.lanritor.contact.ContactBookActivity;
import com.lanritor.contact.ContactBookParam;

import de.greenrobot.event.EventBus;

import java.util.List;
import java.util.Map;

public class ContractDetailActivity extends BaseActivity {
    @BindView(R.id.tv_project_text)
    TextView tvProjectText;
    @BindView(R.id.tv_project)
    TextView tvProject;
    @BindView(R.id.tv_contract_people_text)
    TextView tvContractPeopleText;
    @BindView(R.id.tv_contract_people)
    TextView tvContractPeople;
    @BindView(R.id.tv_contract_money_text)
    TextView tvContractMoneyText;
    @BindView(R.id.tv_contract_money)
    TextView tvContractMoney;
    /**
     * The percentage for this ring is computed in refreshData and applied in a runnable posted
     * after layout.
     */
    @BindView(R.id.tv_receive_progress)
    ContractProgress tvReceiveProgress;
    @BindView(R.id.tv_receive_progress_text)
    TextView tvReceiveProgressText;
    @BindView(R.id.tv_receive_money)
    TextView tvReceiveMoney;
    @BindView(R.id.tv_receive_money_text)
    TextView tvReceiveMoneyText;
    @BindView(R.id.tv_no_receive_money)
    TextView tvNoReceiveMoney;
    @BindView(R.id.tv_no_receive_money_text)
    TextView tvNoReceiveMoneyText;
    @BindView(R.id.tv_invoice_progress)
    ContractProgress tvInvoiceProgress;
    @BindView(R.id.tv_invoice_progress_text)
    TextView tvInvoiceProgressText;
    @BindView(R.id.tv_invoice_money)
    TextView tvInvoiceMoney;
    @BindView(R.id.tv_invoice_money_text)
    TextView tvInvoiceMoneyText;
    @BindView(R.id.tv_no_invoice_money)
    TextView tvNoInvoiceMoney;
    @BindView(R.id.tv_no_invoice_money_text)
    TextView tvNoInvoiceMoneyText;

    /**
     * Shown and hidden together with layoutBottom through setBottomVisibility.
     */
    @BindView(R.id.comment_layout_line)
    LinearLayout commentLayoutLine;
    @BindView(R.id.linear_progress)
    LinearLayout linearProgress;
    @BindView(R.id.fab)
    FloatingActionButton fab;
    @BindView(R.id.imgFinish)
    ImageView imgFinish;
    @BindView(R.id.tv_submit)
    TextView tvSubmit;
    @BindView(R.id.tvTitle)
    TextView tvTitle;
    @BindView(R.id.viewPager)
    ViewPager viewPager;
    @BindView(R.id.tab)
    TabLayout tab;

    /**
     * Besides holding the buttons, its visibility is read by showChangeButtonIfPermitted to decide
     * whether a late response may show the change button.
     */
    @BindView(R.id.layout_bottom)
    LinearLayout layoutBottom;
    @BindView(R.id.bottom_delete)
    TextView bottomDelete;
    @BindView(R.id.bottom_submit)
    TextView bottomSubmit;
    @BindView(R.id.bottom_edit)
    TextView bottomEdit;
    @BindView(R.id.bottom_revoke)
    TextView bottomRevoke;
    @BindView(R.id.bottom_receive_pay)
    TextView bottomReceivePay;
    @BindView(R.id.bottom_invoice)
    TextView bottomInvoice;
    @BindView(R.id.bottom_refund)
    TextView bottomRefund;
    @BindView(R.id.bottom_urge)
    TextView bottomUrge;
    @BindView(R.id.bottom_abolish)
    TextView bottomAbolish;
    @BindView(R.id.bottom_reject)
    TextView bottomReject;
    @BindView(R.id.bottom_approval)
    TextView bottomApproval;

    @BindView(R.id.layout_one)
    RelativeLayout layoutOne;
    @BindView(R.id.layout_two)
    RelativeLayout layoutTwo;
    @BindView(R.id.relative_up)
    RelativeLayout layoutUp;
    /**
     * The dashboard block. Drags scale it vertically from its top edge instead of changing its
     * layout height.
     */
    @BindView(R.id.relative_down)
    RelativeLayout relativeDown;
    /**
     * view_bg1 and view_bg2 are coloured backgrounds behind the header, and their heights are set
     * in code from the measured layout heights.
     */
    @BindView(R.id.view_bg1)
    View view_bg1;
    @BindView(R.id.view_bg2)
    View view_bg2;
    @BindView(R.id.relative_total)
    RelativeLayout relative_total;
    @BindView(R.id.contract_name)
    TextView contractName;
    @BindView(R.id.contract_number)
    TextView contractNumber;
    @BindView(R.id.contract_type)
    TextView contractType;
    @BindView(R.id.bottom_change)
    TextView bottomChange;
    @BindView(R.id.status_img)
    ImageView statusImg;
    @BindView(R.id.approvaled_txt)
    TextView approvaledTxt;
    @BindView(R.id.relative_bg1)
    RelativeLayout relative_bg1;
    @BindView(R.id.relative_bg2)
    RelativeLayout relative_bg2;
    @BindView(R.id.dashboard)
    View dashboard;
    @BindView(R.id.line11)
    ImageView line11;
    /**
     * Made visible only in some status 3 branches of updateBottomButtons, where it opens the More
     * popup.
     */
    @BindView(R.id.bottom_more)
    TextView bottomMore;

    /**
     * Kept so that addDetailTabs can reuse it and dispatchTouchEvent can ask whether it is
     * scrolled to its top. showInfoOnly replaces it with a fresh instance.
     */
    private ContractInfoFragment infoFragment;

    /**
     * Created in initView. refreshTabs and dispatchTouchEvent both use it, so initView has to run
     * before the first load result arrives.
     */
    private ViewPagerAdapter pagerAdapter;

    /**
     * Pixel heights measured once after the first dashboard layout in refreshData, then reused by
     * setPanelFraction, collapseDashboard and expandDashboard. Measurement is only attempted while
     * all four are still 0.
     */
    int heightOne = 0;
    int heightTwo = 0;
    int heightUp = 0;
    int heightDown = 0;
    /**
     * Raw screen coordinates of the ACTION_DOWN that started the current gesture. Drag distances
     * in dispatchTouchEvent are measured from them.
     */
    float touchDownX = 0;
    float touchDownY = 0;

    /**
     * Whether the dashboard is expanded. It starts OPEN, is changed only by collapseDashboard and
     * expandDashboard, and decides which drag direction dispatchTouchEvent acts on.
     */
    State state = State.OPEN;

    private String contractId;
    /**
     * Page type 1 gives the info-only layout, with no dashboard and no drag handling. The value
     * comes from the intent, then is replaced by ContractUtils.getContractType(status) after each
     * successful load.
     */
    private int pageType = 0;

    private ContractModel contractModel;

    /**
     * A value of 2 selects the receive titles, labels and colours, and any other value selects the
     * payment ones. refreshData compares this field with contractModel.type and updates the title
     * and status bar only when they differ.
     */
    private int businessType = 0;

    /**
     * Read only by shouldShowToolbarElevation. onCreate clears it when the intent's page type is
     * 1.
     */
    private boolean swipeEnabled = true;

    /**
     * Three ints handed to MoreContractPop when the More popup opens. updateBottomButtons writes
     * them through setMenuOffsets in each branch that shows the More button.
     */
    private int[] popupOffsets = new int[3];

    /**
     * Copies exactly the first three arguments. Every caller in this class passes three values.
     */
    private void setMenuOffsets(int... menu) {
        popupOffsets[0] = menu[0];
        popupOffsets[1] = menu[1];
        popupOffsets[2] = menu[2];
    }

    /**
     * Opens the More popup above the More button and dims the window. xoff is the distance from
     * the button's left edge to the screen's right edge; for example, a 1080 px screen with the
     * button at x 900 gives 180. The popup's items route to abolishContract, the refund screen and
     * the principal-change check.
     */
    private void showMorePopup() {
        int[] location = new int[2];
        bottomMore.getLocationOnScreen(location);
        int screenWidth = getResources().getDisplayMetrics().widthPixels;
        int xoff = screenWidth - location[0];
        MoreContractPop pop = new MoreContractPop(ContractDetailActivity.this, xoff, popupOffsets);
        pop.setAbolishListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                abolishContract();
            }
        });
        pop.setRefundListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ContractApplyRefundActivity.start(ContractDetailActivity.this, contractId);
            }
        });
        pop.setChangeListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //变更负责人
                checkModifyPermission();
            }
        });
        pop.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                setWindowAlpha(1f);
            }
        });
        // The dismiss listener set above is what brings the alpha back to 1.
        setWindowAlpha(0.4f);
        // Subtracting the popup's content height from the button's y places the popup's bottom
        // edge at the button's top; for example, a button at y 1700 with 300 px of content gives
        // 1400.
        int popYOffOfMore = pop.getContentHeight();
        pop.showAtLocation(bottomMore, Gravity.NO_GRAVITY, location[0], location[1] - popYOffOfMore);
    }

    /**
     * The boolean is true from the approve button and false from the reject button.
     * approvalComment is whatever getApproval last read, and stays false if that request has not
     * completed.
     */
    private void openEditPage(boolean type) {
        ContractEditActivity.startAction(ContractDetailActivity.this
                , contractModel.id
                , 1, type, contractModel.newContract,approvalComment);
    }

    /**
     * Changing the window attributes' alpha fades the whole activity, which is used here to dim it
     * behind the popup.
     */
    private void setWindowAlpha(float v) {
        WindowManager.LayoutParams attributes = getWindow().getAttributes();
        attributes.alpha = v;
        getWindow().setAttributes(attributes);
    }

    /**
     * Asks the server whether the principal may be changed and passes the returned Boolean to
     * selectPrincipal. On error, a toast appears only for code 10054; any other code produces
     * nothing here.
     */
    private void checkModifyPermission() {
        BaseRequest request = PelvaraRestClient.get("api/project/contract/permit/modify/" + contractId);
        request.tag(ContractDetailActivity.this);
        ((GetRequest) request).execute(new WbgResponseCallback<WbgResponse<Boolean>>() {
            @Override
            public void onError(String errorCode, String errorMessage) {
                if (errorCode.equals("10054")) {
                    showToast(errorMessage);
                }
            }

            @Override
            public void onSuccess(WbgResponse<Boolean> response) {
                selectPrincipal(response.data);
            }
        });
    }

    /**
     * When the flag is false, shows a toast about unfinished payment and invoice requests and
     * stops. When it is true, opens a single-user contact picker. The first chosen id becomes
     * principalId in a PUT, and on status "0" the page posts an OnContractEvent of type 14 and
     * finishes.
     */
    private void selectPrincipal(boolean aBoolean) {
        if (!aBoolean) {
            showToast("该合同下有未完成款、票申请，请完成后再操作变更");
            return;
        }
        ContactBookActivity.runActivity(this, ContactBookParam.buildSingleUserSelectParam("选择负责人", new ContactBookParam.ISelect() {
            @Override
            public boolean onSelect(List<Long> selectedIdList, int flag) {
                // Returns true for a null or empty selection without sending any request.
                if (selectedIdList == null || selectedIdList.size() <= 0) {
                    return true;
                }
                JsonObject params = new JsonObject();
                params.addProperty("id", contractId);
                params.addProperty("principalId", selectedIdList.get(0));
                BaseRequest request = PelvaraRestClient.put("api/project/contract/modify/principal");
                // Inside the anonymous ISelect, this refers to the listener object, so the request
                // is tagged with it rather than with the activity.
                request.tag(this);
                PutRequest put = (PutRequest) request;
                put.body(params.toString());
                put.execute(new WbgResponseCallback<WbgResponse<Void>>() {
                    @Override
                    public void onError(String errorCode, String errorMessage) {
                        if (errorCode.equals("10054")) {
                            showToast(errorMessage);
                        }
                    }

                    @Override
                    public void onSuccess(WbgResponse<Void> response) {
                        // Only a status of "0" counts as success here. Any other status leaves the
                        // page open with no message.
                        if (response.status.equals("0")) {
                            showToast("修改成功");
                            EventBus.getDefault().post(OnContractEvent.ofType14());
                            ContractDetailActivity.this.finish();
                        }
                    }
                });
                return true;
            }

        }));
    }

    /**
     * Shared by the close image and the back key. For status 8, the page calls finish only from
     * the rollBack POST's onSuccess. Any other status, or a model that has not loaded yet,
     * finishes the page at once.
     */
    private void exitPage() {
        if (contractModel != null && contractModel.status == 8) {
            BaseRequest request = PelvaraRestClient.post("api/project/contract/rollBack/" + contractId);
            request.tag(this);
            ((PostRequest) request).execute(new WbgResponseCallback<WbgResponse<ContractModel>>() {
                @Override
                public void onSuccess(WbgResponse<ContractModel> response) {
                    finish();
                }
            });
        } else {
            finish();
        }
    }

    /**
     * Must run before loadContract, because refreshTabs, which is reached from the load callback,
     * adds fragments to pagerAdapter.
     */
    private void initView() {
        fab.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View view) {

            }
        });
        imgFinish.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                exitPage();
            }
        });

        pagerAdapter = new ViewPagerAdapter(getSupportFragmentManager());
        viewPager.setAdapter(pagerAdapter);
        tab.setupWithViewPager(viewPager);
    }

    /**
     * Collapses the dashboard fully. relativeDown is scaled on Y by the argument (0 when called
     * from ACTION_UP) with the pivot at its top. view_bg1, relative_bg1 and relative_total all
     * take heightOne + heightUp + wh_20; for example, 200 + 150 + a 40 px dimen gives 390. Returns
     * true so dispatchTouchEvent consumes the release.
     */
    private boolean collapseDashboard(int animate) {
        state = State.CLOSE;
        relativeDown.setScaleY(animate);
        // Putting the pivot at the top makes the scaling shrink toward the upper edge rather than
        // the centre.
        relativeDown.setPivotY(0);
        dashboard.setVisibility(View.GONE);

        view_bg2.setVisibility(View.GONE);
        ViewGroup.LayoutParams params = view_bg1.getLayoutParams();
        params.height = heightOne + heightUp + getResources().getDimensionPixelOffset(R.dimen.wh_20);
        view_bg1.setLayoutParams(params);

        ViewGroup.LayoutParams totalParams = relative_total.getLayoutParams();
        totalParams.height = params.height;
        relative_total.setLayoutParams(totalParams);

        ViewGroup.LayoutParams bg1Params = relative_bg1.getLayoutParams();
        bg1Params.height = params.height;
        relative_bg1.setLayoutParams(bg1Params);
        // The collapsed card gets a plain rounded background in place of the nine-patch set by
        // refreshData and expandDashboard.
        layoutUp.setBackgroundResource(R.drawable.shape_white_radius_8);
        return true;
    }

    /**
     * Deletes through ContractsNetController behind a progress dialog, which onFinish dismisses.
     * On success it shows a toast, posts OnContractEvent.ofType3 with the id for subscribers, and
     * closes. Errors are shown as a toast.
     */
    private void deleteContract() {
        showDialog();
        ContractsNetController.deleteContract(contractModel.id, new IResponseData<Object>() {

            @Override
            public void onError(String errorCode, String errorMessage) {
                showToast(errorMessage);
            }

            @Override
            public void onFinish() {
                dismissDialog();
            }

            @Override
            public void onSuccess(Object model) {
                Toast.makeText(ContractDetailActivity.this, "删除成功", Toast.LENGTH_SHORT).show();
                EventBus.getDefault().post(OnContractEvent.ofType3(contractModel.id));
                finish();
            }
        });
    }

    /**
     * Opens ContractEditActivity's disuse screen with the literal 5, the newContract flag and
     * prompt texts. Does nothing if no contract has loaded yet.
     */
    private void abolishContract() {
        if (contractModel != null) {
            ContractEditActivity.disusedContract(ContractDetailActivity.this, contractModel.id, 5, true, contractModel.newContract, "作废合同", "请输入作废原因");
        }
    }

    /**
     * Reduces the pager to the base-info page and hides the tab strip. The check for a count of 1
     * skips the rebuild when the pager already holds one page, so repeated refreshes keep the
     * existing fragment.
     */
    private void showInfoOnly() {
        if (pagerAdapter.getCount() == 1) {
            return;
        }
        pagerAdapter.clear();
        findViewById(R.id.tab).setVisibility(View.GONE);
        createInfoFragment();
        pagerAdapter.addFragment(getString(R.string.contract_base_info), infoFragment);
    }

    /**
     * Rebuilds the bottom bar from scratch: hides every button, shows the bar, then enables
     * buttons by status, checking status 8 before detailType. Branches with nothing to show hide
     * the bar again. Some branches finish their decision asynchronously: status 2 with newContract
     * in getApproval, and statuses 3 and 4 for other users in showChangeButtonIfPermitted. For
     * example, status 3 with the current user as principal but not type admin, businessType 2 and
     * received "0" gives the edit, receive, invoice and change buttons.
     */
    private void updateBottomButtons() {
        hideAllBottomButtons();
        setBottomVisibility(View.VISIBLE);
        int status = contractModel.status;
        if (status == 8) {
            bottomSubmit.setVisibility(View.VISIBLE);
        } else if (detailType == 1) {
            bottomDelete.setVisibility(View.VISIBLE);
            bottomSubmit.setVisibility(View.VISIBLE);
        } else if (status == 1 || status == 5) {
            // At statuses 1 and 5, only the principal gets edit and delete; for anyone else the
            // bar is hidden.
            if (Account.getInstance()
                    .isCurrentUserId(
                            String.valueOf(
                                    contractModel.principalById))) {
                bottomEdit.setVisibility(View.VISIBLE);
                bottomDelete.setVisibility(View.VISIBLE);
            } else {
                setBottomVisibility(View.GONE);
            }
        } else if (status == 2) {
            setBottomVisibility(View.GONE);
            // For a newContract the approver check needs a remote call, so getApproval sets the
            // buttons when its response arrives.
            if (contractModel.newContract) {
                getApproval();
            } else {
                if (Account.getInstance()
                        .isCurrentUserId(
                                String.valueOf(
                                        contractModel.principalById)) || Account.getInstance()
                        .isCurrentUserId(
                                String.valueOf(
                                        contractModel.updatedById)) || ContractUtils
                        .isType3A(contractModel.permission)) {
                    // isType3A adds reject and approve, and isType2A adds revoke; both can apply
                    // at once.
                    if (ContractUtils.isType3A(contractModel.permission)) {
                        setBottomVisibility(View.VISIBLE);
                        bottomReject.setVisibility(View.VISIBLE);
                        bottomApproval.setVisibility(View.VISIBLE);
                    }
                    if (ContractUtils.isType2A(contractModel.permission)) {
                        setBottomVisibility(View.VISIBLE);
                        bottomRevoke.setVisibility(View.VISIBLE);
                    }
                }
            }
        } else if (status == 3) {
            // The contract type's admin is checked first, so when the admin is also the principal
            // this branch wins.
            if (contractModel.contractType != null && Account.getInstance().isCurrentUserId(contractModel.contractType.getTypeAdmin())) {
                bottomEdit.setText("申请修改");
                bottomEdit.setVisibility(View.VISIBLE);
                bottomReceivePay.setVisibility(View.VISIBLE);
                bottomInvoice.setVisibility(View.VISIBLE);
                if (businessType == 2) {
                    bottomReceivePay.setText("申请收款");
                    bottomInvoice.setText("申请开票");
                    // An empty received string shows no More button at all. Amounts above 0, and 0
                    // or below, pass different popup offsets.
                    if (!TextUtils.isEmpty(contractModel.payReceive.received)) {
                        if (Double.parseDouble(contractModel.payReceive.received) > 0) {
                            bottomMore.setVisibility(View.VISIBLE);
                            setMenuOffsets(0, 0, 0);
                        } else {
                            bottomMore.setVisibility(View.VISIBLE);
                            setMenuOffsets(0, 8, 0);
                        }
                    }
                } else {
                    bottomReceivePay.setText("申请付款");
                    bottomInvoice.setText("申请收票");
                    bottomMore.setVisibility(View.VISIBLE);
                    setMenuOffsets(0, 8, 0);
                }
            } else if (Account.getInstance().isCurrentUserId(String.valueOf(contractModel.principalById))) {
                bottomEdit.setText("申请修改");
                bottomEdit.setVisibility(View.VISIBLE);
                bottomReceivePay.setVisibility(View.VISIBLE);
                bottomInvoice.setVisibility(View.VISIBLE);
                if (businessType == 2) {
                    bottomReceivePay.setText("申请收款");
                    bottomInvoice.setText("申请开票");
                    if (!TextUtils.isEmpty(contractModel.payReceive.received)) {
                        if (Double.parseDouble(contractModel.payReceive.received) > 0) {
                            bottomMore.setVisibility(View.VISIBLE);
                            setMenuOffsets(0, 0, 8);
                        } else {
                            bottomChange.setVisibility(View.VISIBLE);
                        }
                    }
                } else {
                    bottomReceivePay.setText("申请付款");
                    bottomInvoice.setText("申请收票");
                    bottomChange.setVisibility(View.VISIBLE);
                }
            } else {
                // Other users see nothing until the request in showChangeButtonIfPermitted
                // succeeds.
                setBottomVisibility(View.GONE);
                showChangeButtonIfPermitted();
            }
        } else if (status == 4) {
            if (contractModel.contractType != null && Account.getInstance().isCurrentUserId(contractModel.contractType.getTypeAdmin())) {
                bottomEdit.setText("申请修改");
                bottomEdit.setVisibility(View.VISIBLE);
                bottomAbolish.setText("作废合同");
                bottomAbolish.setVisibility(View.VISIBLE);
                bottomChange.setVisibility(View.VISIBLE);
            } else if (Account.getInstance().isCurrentUserId(String.valueOf(contractModel.principalById))) {
                bottomEdit.setText("申请修改");
                bottomEdit.setVisibility(View.VISIBLE);
                bottomChange.setVisibility(View.VISIBLE);
            } else {
                setBottomVisibility(View.GONE);
                showChangeButtonIfPermitted();
            }
        } else {
            hideAllBottomButtons();
        }
    }

    /**
     * Builds four pages: base info, terms, records and invoices. The check for a count of 4 skips
     * the rebuild when the pages are already there. An existing infoFragment is reused rather than
     * recreated.
     */
    private void addDetailTabs() {
        if (pagerAdapter.getCount() == 4) {
            return;
        }
        pagerAdapter.clear();
        findViewById(R.id.tab).setVisibility(View.VISIBLE);
        if (infoFragment == null) {
            createInfoFragment();
        }
        pagerAdapter.addFragment(getString(R.string.contract_base_info), infoFragment);
        // One Bundle gives the list fragments the contract id, name, business type and page type.
        Bundle args = new Bundle();
        args.putString("CONTRACT_ID", contractId);
        args.putString("name", contractModel.name);
        args.putInt("type", businessType);
        args.putInt("CONTRACT_PAGE_TYPE", pageType);
        ContractTermsListFragment termsListFragment = new ContractTermsListFragment();
        termsListFragment.setArguments(args);
        pagerAdapter.addFragment(getString(R.string.contract_terms), termsListFragment);

        // This flag is added after the terms fragment's setArguments call, and the record and
        // invoice fragments receive this same Bundle object with the flag in it.
        args.putBoolean("contract_display_tab_bar", true);
        ContractRecordListFragment paymentListFragment = new ContractRecordListFragment();
        paymentListFragment.setArguments(args);
        // The record tab's title follows businessType: receive records for 2, payment records
        // otherwise.
        pagerAdapter.addFragment(getString(businessType == 2 ?
                R.string.contract_receive_record : R.string.contract_payment_record),
                paymentListFragment);
        ContractInvoiceListFragment invoiceListFragment = new ContractInvoiceListFragment();
        invoiceListFragment.setArguments(args);
        pagerAdapter.addFragment(getString(R.string.contract_invoice_record1), invoiceListFragment);
    }

    /**
     * Chooses info-only or full tabs from pageType and detailType, notifies the adapter, then
     * reapplies the colours that depend on businessType.
     */
    private void refreshTabs() {
        fab.setBackgroundTintList(ContractUtils.getStatusColorStateList(getResources(), businessType));
        if (pageType == 1
                || detailType == 1) {
            showInfoOnly();
        } else {
            addDetailTabs();
        }
        pagerAdapter.notifyDataSetChanged();
        applyThemeColors();
    }

    /**
     * A deep link carries only the id. detailType becomes 2, while pageType and businessType keep
     * their field defaults of 0 until the load. The return value tells onCreate whether to skip
     * reading the normal extras.
     */
    private boolean parseDeepLink() {
        boolean isDeepLink = getIntent().getBooleanExtra("is_deep_link_flag", false);
        if (isDeepLink) {
            contractId = getIntent().getStringExtra("id");
            detailType = 2;
        }
        return isDeepLink;
    }

    /**
     * Uses the same permission endpoint as checkModifyPermission, here only to decide whether
     * other users see the change button. An error keeps the bar hidden.
     */
    private void showChangeButtonIfPermitted() {
        BaseRequest request = PelvaraRestClient.get("api/project/contract/permit/modify/" + contractId);
        request.tag(ContractDetailActivity.this);
        ((GetRequest) request).execute(new WbgResponseCallback<WbgResponse<Boolean>>() {
            @Override
            public void onError(String errorCode, String errorMessage) {
                setBottomVisibility(View.GONE);
            }

            @Override
            public void onSuccess(WbgResponse<Boolean> response) {
                // Acts only if the bar is still hidden, so a late response does not add the change
                // button to a bar another branch has already shown.
                if (layoutBottom.getVisibility() == View.GONE) {
                    setBottomVisibility(View.VISIBLE);
                    bottomChange.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    /**
     * 1 for pages opened through submitDetail and 2 otherwise. A value of 1 forces the info-only
     * layout and the delete and submit buttons. The value is also forwarded to the info fragment
     * and to subscribers of the model event.
     */
    protected int detailType = 1;

    /**
     * Redraws the whole page from contractModel, and does nothing before the first load. A
     * business-type change updates the title and status bar first, so later steps see the new
     * type. The full page fills in the dashboard figures and defers all sizing to a posted
     * runnable, since view heights are 0 until layout. The info-only page turns the header text
     * white and sizes the background from two heights instead. Both paths end by updating the
     * bottom bar and posting an OnContractEvent carrying the model, with flag set to detailType.
     */
    private void refreshData() {
        if (contractModel == null) {
            return;
        }
        relative_total.setVisibility(View.VISIBLE);
        if (businessType != contractModel.type) {
            businessType = contractModel.type;
            tvTitle.setText(businessType == 2 ? getString(R.string.contract_receive) : getString(R.string.contract_payment));
            setStatusBarColor(businessType == 2 ? R.color.project_green : R.color.color_FF9968);
        }
        refreshTabs();
        contractName.setText(contractModel.name);
        contractNumber.setText(contractModel.number);
        String myType = businessType == 2 ? getString(R.string.contract_receive) : getString(R.string.contract_payment);
        contractType.setText(contractModel.contractType == null ? (myType + " | 默认合同") : (myType + " | " + contractModel.contractType.getName()));
        contractName.setTextColor(getResources().getColor(R.color.color_333333));
        contractNumber.setTextColor(getResources().getColor(R.color.color_999999));
        contractType.setTextColor(getResources().getColor(R.color.color_999999));
        approvaledTxt.setTextColor(getResources().getColor(R.color.color_333333));
        if (pageType != 1
                && detailType != 1) {
            tvProject.setText(contractModel.projectName);
            tvContractPeople.setText(contractModel.principalByIdInfo.fullname);
            tvContractMoney.setText(StringUtils.formatMoney(contractModel.amount));
            // Completion percentages are truncated to int; for example, received "2500" of amount
            // "10000" gives 2500 / 10000 * 100 = 25. An empty received string counts as 0.
            int receive = TextUtils.isEmpty(contractModel.payReceive.received) ? 0 : (int) (Double.parseDouble(contractModel.payReceive.received) / Double.parseDouble(contractModel.amount) * 100);
            int invoice = TextUtils.isEmpty(contractModel.invoice.received) ? 0 : (int) (Double.parseDouble(contractModel.invoice.received) / Double.parseDouble(contractModel.amount) * 100);
            tvReceiveMoney.setText(StringUtils.formatMoney(contractModel.payReceive.received));
            tvNoReceiveMoney.setText(StringUtils.formatMoney(contractModel.payReceive.receivables));
            tvInvoiceMoney.setText(StringUtils.formatMoney(contractModel.invoice.received));
            tvNoInvoiceMoney.setText(StringUtils.formatMoney(contractModel.invoice.receivables));
            if (businessType == 2) {
                tvReceiveProgressText.setText("收款完成度");
                tvInvoiceProgressText.setText("开票完成度");
                tvReceiveMoneyText.setText("已收款");
                tvNoReceiveMoneyText.setText("待收款");
                tvInvoiceMoneyText.setText("已开票");
                tvNoInvoiceMoneyText.setText("待开票");
            } else {
                tvReceiveProgressText.setText("付款完成度");
                tvInvoiceProgressText.setText("收票完成度");
                tvReceiveMoneyText.setText("已付款");
                tvNoReceiveMoneyText.setText("待付款");
                tvInvoiceMoneyText.setText("已收票");
                tvNoInvoiceMoneyText.setText("待收票");
            }

            // The NinePatchDrawable is built by hand from the decoded bitmap's chunk so the card
            // background stretches as a nine-patch. expandDashboard builds it the same way.
            Bitmap bmp = BitmapFactory.decodeResource(getResources(), R.drawable.ic_card_up);
            NinePatchDrawable patchy = new NinePatchDrawable(getResources(), bmp, bmp.getNinePatchChunk(), new Rect(), null);
            layoutUp.setBackground(patchy);
            dashboard.setVisibility(View.VISIBLE);

            relativeDown.setVisibility(View.VISIBLE);
            // heights are only known after layout, so measure them in a posted runnable
            relativeDown.post(new Runnable() {
                @Override
                public void run() {
                    // Heights are measured only while all four are still 0, so later refreshes
                    // reuse the first measurement.
                    if (heightOne == 0 && heightTwo == 0 && heightUp == 0 && heightDown == 0) {
                        heightOne = layoutOne.getHeight();
                        heightTwo = layoutTwo.getHeight();
                        heightUp = layoutUp.getHeight();
                        heightDown = relativeDown.getHeight();
                        // cache measured heights for when the layout reports 0
                        if (heightDown != 0) {
                            SharedPreferences preferences = getPreferences(0);
                            SharedPreferences.Editor editor = preferences.edit();
                            editor.putInt("heightDown", heightDown);
                            editor.putInt("heightTwo", heightTwo);
                            editor.apply();
                        }
                    }
                    // A dashboard height of 0 falls back to values saved earlier in this
                    // activity's preferences. If heightTwo is still 0, it is estimated as heightUp
                    // + heightDown + wh_10.
                    if (heightDown == 0) {
                        SharedPreferences preferences = getPreferences(0);
                        heightDown = preferences.getInt("heightDown", 0);
                        heightTwo = preferences.getInt("heightTwo", 0);
                        if (heightTwo == 0) {
                            heightTwo = heightUp + heightDown + getResources().getDimensionPixelOffset(R.dimen.wh_10);
                        }
                    }
                    ViewGroup.LayoutParams params = view_bg1.getLayoutParams();
                    // Half of heightTwo goes under view_bg1, and the other half plus wh_30 under
                    // view_bg2. For example, heightOne 200 and heightTwo 300 give 350 and 150 +
                    // wh_30, and relative_bg1 and relative_total take their sum.
                    params.height = heightOne + heightTwo / 2;
                    view_bg1.setLayoutParams(params);
                    view_bg1.setBackgroundResource(businessType == 2 ? R.drawable.contract_head_ff9968 : R.drawable.contract_head_1ab394);

                    view_bg2.setVisibility(View.VISIBLE);
                    ViewGroup.LayoutParams view_bg2Params = view_bg2.getLayoutParams();
                    view_bg2Params.height = heightTwo / 2
                            + (getResources().getDimensionPixelOffset(R.dimen.wh_30));
                    view_bg2.setLayoutParams(view_bg2Params);

                    ViewGroup.LayoutParams rBg1Params = relative_bg1.getLayoutParams();
                    rBg1Params.height = params.height + view_bg2Params.height;
                    relative_bg1.setLayoutParams(rBg1Params);

                    ViewGroup.LayoutParams rBg2Params = relative_bg2.getLayoutParams();
                    // relative_bg2 spans the whole header plus wh_20, matching the value
                    // expandDashboard sets.
                    rBg2Params.height = heightOne + heightTwo + (getResources().getDimensionPixelOffset(R.dimen.wh_20));
                    relative_bg2.setLayoutParams(rBg2Params);

                    ViewGroup.LayoutParams totalParams = relative_total.getLayoutParams();
                    totalParams.height = params.height + view_bg2Params.height;
                    relative_total.setLayoutParams(totalParams);

                    // Each ring takes the width of its caption text view for both width and
                    // height, so it is square.
                    int receiveWidth = tvReceiveProgressText.getWidth();
                    tvReceiveProgress.setLayoutWH(receiveWidth);
                    tvReceiveProgress.setProgress(receive);
                    tvReceiveProgress.setCircleOutColor(getResources().getColor(R.color.project_green));
                    ViewGroup.LayoutParams receiveParams = tvReceiveProgress.getLayoutParams();
                    receiveParams.height = receiveWidth;
                    receiveParams.width = receiveWidth;
                    tvReceiveProgress.setLayoutParams(receiveParams);
                    tvReceiveProgress.invalidate();

                    int invoiceWidth = tvInvoiceProgressText.getWidth();
                    tvInvoiceProgress.setLayoutWH(invoiceWidth);
                    tvInvoiceProgress.setProgress(invoice);
                    tvInvoiceProgress.setCircleOutColor(getResources().getColor(R.color.color_FFAE43));
                    ViewGroup.LayoutParams invoiceParams = tvInvoiceProgress.getLayoutParams();
                    invoiceParams.height = invoiceWidth;
                    invoiceParams.width = invoiceWidth;
                    tvInvoiceProgress.setLayoutParams(invoiceParams);
                    tvInvoiceProgress.postInvalidate();
                }
            });
        } else {
            layoutTwo.setBackground(null);
            layoutUp.setBackground(null);
            contractName.setTextColor(getResources().getColor(R.color.color_white));
            contractNumber.setTextColor(getResources().getColor(R.color.color_white));
            contractType.setTextColor(getResources().getColor(R.color.color_white));
            approvaledTxt.setTextColor(getResources().getColor(R.color.color_white));

            dashboard.setVisibility(View.GONE);
            relativeDown.setVisibility(View.GONE);

            // For the info-only header, the total and background heights are the sum of the two
            // layout heights, read after layout, and view_bg2 is hidden.
            layoutUp.post(new Runnable() {
                @Override
                public void run() {
                    int oneH = layoutOne.getHeight();
                    int twoH = layoutTwo.getHeight();
                    ViewGroup.LayoutParams totalParams = relative_total.getLayoutParams();
                    totalParams.height = oneH + twoH;
                    relative_total.setLayoutParams(totalParams);
                    ViewGroup.LayoutParams bg1Params = view_bg1.getLayoutParams();
                    bg1Params.height = totalParams.height;
                    view_bg1.setLayoutParams(bg1Params);
                    view_bg1.setBackgroundResource(businessType == 2 ? R.drawable.contract_head_ff9968 : R.drawable.contract_head_1ab394);
                    view_bg2.setVisibility(View.GONE);
                    ViewGroup.LayoutParams bg2Params = relative_bg1.getLayoutParams();
                    bg2Params.height = bg1Params.height;
                    relative_bg1.setLayoutParams(bg2Params);
                    layoutTwo.setBackground(null);
                }
            });
        }
        statusImg.setVisibility(View.VISIBLE);
        approvaledTxt.setVisibility(View.VISIBLE);
        findViewById(R.id.line11).setVisibility(View.VISIBLE);
        // The status icon and text come from ContractUtils and are shown in both layouts.
        statusImg.setImageResource(ContractUtils.getStatusIcon(contractModel.status));
        approvaledTxt.setText(ContractUtils.getStatusText(contractModel.status));
        updateBottomButtons();

        OnContractEvent ofModel = OnContractEvent.ofModel(contractModel);
        ofModel.flag = detailType;
        EventBus.getDefault().post(ofModel);
    }

    /**
     * Fetches the contract behind a progress dialog. Error codes 10009, 10006 and 10029 close the
     * page after the base handling in super.onError; other errors leave it open. On success
     * pageType is recomputed from the status before refreshData, so the layout follows the loaded
     * status rather than the intent.
     */
    private void loadContract() {
        showDialog();
        ContractsNetController.getContract(contractId, new IResponseData<ContractModel>() {
            @Override
            public void onError(String errorCode, String errorMessage) {
                super.onError(errorCode, errorMessage);
                if (TextUtils.equals(errorCode, "10009")
                        || TextUtils.equals(errorCode, "10006")
                        || TextUtils.equals(errorCode, "10029")) {
                    finish();
                }
            }

            @Override
            public void onFinish() {
                dismissDialog();
            }

            @Override
            public void onSuccess(ContractModel model) {
                contractModel = model;
                pageType = ContractUtils.getContractType(contractModel.status);
                refreshData();
            }
        });
    }

    /**
     * Opens the normal detail view with detail type 2. businessType picks the receive or payment
     * wording, and pageType sets the layout until the first load replaces it.
     */
    public static void startAction(Context context, String id, int businessType, int pageType) {
        Intent intent = new Intent(context, ContractDetailActivity.class);
        intent.putExtra("CONTRACT_ID", id);
        intent.putExtra("type", businessType); // 收款/付款
        intent.putExtra("CONTRACT_PAGE_TYPE", pageType);
        intent.putExtra("_intent_detail_type", 2);
        context.startActivity(intent);
    }

    /**
     * Uses the same extras as startAction but detail type 1, which gives the info-only layout with
     * delete and submit buttons.
     */
    public static void submitDetail(Context context, String id, int businessType, int pageType) {
        Intent intent = new Intent(context, ContractDetailActivity.class);
        intent.putExtra("CONTRACT_ID", id);
        intent.putExtra("type", businessType); // 收款/付款
        intent.putExtra("CONTRACT_PAGE_TYPE", pageType);
        intent.putExtra("_intent_detail_type", 1);
        context.startActivity(intent);
    }

    /**
     * Sizes the header for a partial drag. fraction is clamped to 0..1, relativeDown is scaled by
     * it, and the backgrounds move between their collapsed and expanded heights. heightDown / 2 is
     * integer division done before the float multiply. For example, heightOne 200, heightUp 150,
     * heightDown 400 and fraction 0.5 give view_bg1 = 200 + 150 + 200 * 0.5 = 450. Returns true so
     * the move is consumed.
     */
    private boolean setPanelFraction(float fraction) {
        if (fraction >= 1) {
            fraction = 1;
        } else if (fraction <= 0) {
            fraction = 0;
        }
        relativeDown.setScaleY(fraction);
        relativeDown.setPivotY(0);
        ViewGroup.LayoutParams params = view_bg1.getLayoutParams();
        params.height = (int) (heightOne + heightUp + heightDown / 2 * fraction);
        view_bg1.setLayoutParams(params);
        view_bg2.setVisibility(View.VISIBLE);
        ViewGroup.LayoutParams params2 = view_bg2.getLayoutParams();
        params2.height = (int) (heightUp / 2 + heightDown / 2 * fraction + getResources().getDimensionPixelOffset(R.dimen.wh_10) * fraction);
        view_bg2.setLayoutParams(params2);

        ViewGroup.LayoutParams rBg1Params = relative_bg1.getLayoutParams();
        rBg1Params.height = params.height + params2.height;
        relative_bg1.setLayoutParams(rBg1Params);

        ViewGroup.LayoutParams rBg2Params = relative_bg2.getLayoutParams();
        rBg2Params.height = (int) (heightOne + heightUp + heightDown * fraction + (getResources().getDimensionPixelOffset(R.dimen.wh_20)) * fraction);
        relative_bg2.setLayoutParams(rBg2Params);

        ViewGroup.LayoutParams totalParams = relative_total.getLayoutParams();
        totalParams.height = params.height + params2.height;
        relative_total.setLayoutParams(totalParams);
        return true;
    }

    /**
     * Restores the expanded layout with the same formulas as the runnable in refreshData and marks
     * the state OPEN. The argument 1, passed from ACTION_UP, sets the scale back to full size. The
     * nine-patch card background replaced by collapseDashboard is rebuilt here.
     */
    private boolean expandDashboard(int animate) {
        state = State.OPEN;
        relativeDown.setScaleY(animate);
        relativeDown.setPivotY(0);
        ViewGroup.LayoutParams params = view_bg1.getLayoutParams();
        params.height = heightOne + heightTwo / 2;
        view_bg1.setLayoutParams(params);
        dashboard.setVisibility(View.VISIBLE);
        view_bg2.setVisibility(View.VISIBLE);
        ViewGroup.LayoutParams params2 = view_bg2.getLayoutParams();
        params2.height = heightTwo / 2 + (getResources().getDimensionPixelOffset(R.dimen.wh_30));
        view_bg2.setLayoutParams(params2);

        ViewGroup.LayoutParams rBg1Params = relative_bg1.getLayoutParams();
        rBg1Params.height = params.height + params2.height;
        relative_bg1.setLayoutParams(rBg1Params);

        ViewGroup.LayoutParams rBg2Params = relative_bg2.getLayoutParams();
        rBg2Params.height = heightOne + heightTwo + (getResources().getDimensionPixelOffset(R.dimen.wh_20));
        relative_bg2.setLayoutParams(rBg2Params);

        ViewGroup.LayoutParams totalParams = relative_total.getLayoutParams();
        totalParams.height = params.height + params2.height;
        relative_total.setLayoutParams(totalParams);
        Bitmap bmp = BitmapFactory.decodeResource(getResources(), R.drawable.ic_card_up);
        NinePatchDrawable patchy = new NinePatchDrawable(getResources(), bmp, bmp.getNinePatchChunk(), new Rect(), null);
        layoutUp.setBackground(patchy);
        return true;
    }

    /**
     * Retracts the contract, passing the newContract flag and id, behind a progress dialog. On
     * success it shows a toast and posts OnContractEvent.ofType1 with the id.
     */
    private void revokeContract() {
        showDialog();
        ContractsNetController.retractContract
                (contractModel.newContract, contractModel.id, new IResponseData<ContractModel>() {

                    @Override
                    public void onFinish() {
                        dismissDialog();
                    }

                    @Override
                    public void onSuccess(ContractModel model) {
                        showToast("操作成功");
                        EventBus.getDefault().post(OnContractEvent.ofType1(contractModel.id));
                    }
                });
    }

    /**
     * The divider line and the bar always change visibility together.
     */
    private void setBottomVisibility(int visibility) {
        commentLayoutLine.setVisibility(visibility);
        layoutBottom.setVisibility(visibility);
    }

    /**
     * Resets every action button and then hides the bar. updateBottomButtons calls it first, so
     * each rebuild starts from nothing.
     */
    private void hideAllBottomButtons() {
        bottomDelete.setVisibility(View.GONE);
        bottomSubmit.setVisibility(View.GONE);
        bottomEdit.setVisibility(View.GONE);
        bottomRevoke.setVisibility(View.GONE);
        bottomUrge.setVisibility(View.GONE);
        bottomReject.setVisibility(View.GONE);
        bottomApproval.setVisibility(View.GONE);
        bottomAbolish.setVisibility(View.GONE);

        bottomReceivePay.setVisibility(View.GONE);
        bottomInvoice.setVisibility(View.GONE);
        bottomRefund.setVisibility(View.GONE);
        bottomChange.setVisibility(View.GONE);
        bottomMore.setVisibility(View.GONE);
        setBottomVisibility(View.GONE);
    }

    /**
     * Builds a new fragment on every call, carrying detailType under "_intent_detail_type".
     */
    private void createInfoFragment() {
        Bundle bundle = new Bundle();
        bundle.putInt("_intent_detail_type", detailType);
        infoFragment = new ContractInfoFragment();
        infoFragment.setArguments(bundle);
    }

    /**
     * The status bar, tab indicator and selected tab text follow businessType, while unselected
     * tab text stays a fixed grey.
     */
    private void applyThemeColors() {
        StatusBarCompat.setStatusBarColor(this, ContractUtils.getStatusColor(getResources(), businessType));
        tab.setSelectedTabIndicatorColor(ContractUtils.getStatusTextColor(getResources(), businessType));
        tab.setTabTextColors(getResources().getColor(R.color.color_666666), ContractUtils.getStatusTextColor(getResources(), businessType));
    }

    /**
     * Drives the drag that shrinks and grows the dashboard; info-only pages get plain dispatch. On
     * ACTION_DOWN the gesture goes to the pager when the current page can still scroll up.
     * Otherwise, the first move whose horizontal and vertical distances differ locks the axis.
     * Vertical moves beyond 1 px go to setPanelFraction and are consumed, and ACTION_UP snaps the
     * dashboard collapsed or expanded according to direction.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        if (pageType == 1
                || detailType == 1) {
            return super.dispatchTouchEvent(event);
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                Fragment fragment = pagerAdapter.getItem(viewPager.getCurrentItem());
                // Only the info fragment's isAtTop and ContractBaseListFragment's canScrollUp are
                // consulted. Any other fragment type leaves childTouching as the previous gesture
                // set it.
                if (fragment instanceof ContractInfoFragment) {
                    if (!infoFragment.isAtTop()) {
                        childTouching = true;
                    } else {
                        childTouching = false;
                    }
                } else if (fragment instanceof ContractBaseListFragment) {
                    if (((ContractBaseListFragment) fragment).canScrollUp()) {
                        childTouching = true;
                    } else {
                        childTouching = false;
                    }
                }
                if (childTouching) {
                    return super.dispatchTouchEvent(event);
                }
                touchDownX = event.getRawX();
                touchDownY = event.getRawY();
                verticalDrag = false;
                horizontalDrag = false;
                break;
            case MotionEvent.ACTION_MOVE:
                if (childTouching) {
                    return super.dispatchTouchEvent(event);
                }
                // Positive deltas mean the finger has moved left or up from the down point.
                float deltaX = touchDownX - event.getRawX();
                float deltaY = touchDownY - event.getRawY();
                // Equal distances lock neither axis, so a later move decides.
                if (!verticalDrag && !horizontalDrag) {
                    if (Math.abs(deltaX) > Math.abs(deltaY)) {
                        horizontalDrag = true;
                    } else if (Math.abs(deltaX) < Math.abs(deltaY)) {
                        verticalDrag = true;
                    }
                }
                // An upward drag while open lowers the fraction from 1; for example, 100 px with
                // heightDown 400 gives 0.75. A downward drag of 100 px while closed gives 0.25. If
                // heightDown is 0, the float division yields an infinity, which the clamp in
                // setPanelFraction turns into 0 or 1.
                if ((verticalDrag)
                        && deltaY > 1
                        && isOpen()
                        ) {
                    return setPanelFraction(1 - deltaY * 1 / heightDown);
                } else if ((verticalDrag)
                        && deltaY < -1
                        && isClose()
                        ) {
                    return setPanelFraction(-deltaY * 1 / heightDown);
                }
                break;
            case MotionEvent.ACTION_UP:
                if (childTouching) {
                    return super.dispatchTouchEvent(event);
                }
                // The direction of the whole gesture decides the snap. A release within 1 px of
                // the start falls through to normal dispatch.
                float deltaUpY = touchDownY - event.getRawY();
                if (verticalDrag && deltaUpY > 1) {
                    return collapseDashboard(0);
                } else if (verticalDrag && deltaUpY < -1) {
                    return expandDashboard(1);
                }
                break;
        }
        return super.dispatchTouchEvent(event);
    }

    /**
     * Per-gesture flags. childTouching is recomputed and the two axis flags are reset on each
     * ACTION_DOWN that is not handed to a child.
     */
    private boolean childTouching = false;
    private boolean horizontalDrag = false;
    private boolean verticalDrag = false;

    // 多次点击间隔
    long lastClickTime = 0;

    /**
     * Returns null until the first load succeeds.
     */
    public ContractModel getContractModel() {
        return contractModel;
    }

    public boolean isClose() {
        return state == State.CLOSE;
    }

    public boolean isOpen() {
        return state == State.OPEN;
    }

    /**
     * Back goes through exitPage, so a status 8 contract is rolled back before the page closes.
     */
    @Override
    public void onBackPressed() {
        exitPage();
    }

    /**
     * Runs in order: layout, ButterKnife binding, EventBus registration, intent parsing, then
     * initView, theme colours and the first load. Without a deep link, the defaults are detail
     * type 2, page type 1 and business type 2. A business type of 0 from the intent skips the
     * early title and status bar update.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.contract_detail_activity);
        ButterKnife.bind(this);
        EventBus.getDefault().register(this);

        if (!parseDeepLink()) {
            detailType = getIntent().getIntExtra("_intent_detail_type", 2);
            // 页面显示类型
            pageType = getIntent().getIntExtra("CONTRACT_PAGE_TYPE", 1);
            businessType = getIntent().getIntExtra("type", 2);
            contractId = getIntent().getStringExtra("CONTRACT_ID");
            if (businessType != 0) {
                tvTitle.setText(getString(businessType == 2 ? R.string.contract_receive : R.string.contract_payment));
                setStatusBarColor(businessType == 2 ? R.color.project_green : R.color.color_FF9968);
            }
        }

        // Page type 1 from the intent turns toolbar elevation off for this instance. Later page
        // type changes from the load do not change it.
        if (pageType == 1) {
            swipeEnabled = false;
        }

        initView();
        applyThemeColors();
        loadContract();
    }

    /**
     * Matches the registration in onCreate, so events stop reaching this activity once it is
     * destroyed.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Any OnFinishContractCreatEvent closes the page, including the one this activity posts itself
     * after a successful submit.
     */
    public void onEvent(OnFinishContractCreatEvent event) {
        if (event != null) {
            finish();
        }
    }

    /**
     * Runs on the main thread under EventBus's onEventMainThread naming, since a reload touches
     * views. Types 2 and 14 always reload. Types 5, 1 and 20 reload only when event.text equals
     * this contract's id. Types 10 and 17 reload whatever the text, and other types are ignored.
     */
    public void onEventMainThread(OnContractEvent event) {
        if (event == null) {
            return;
        }
        switch (event.type) {
            case 2:
            case 14:
                loadContract();
                break;
            default:
                if (contractModel != null && TextUtils.equals(event.text, contractModel.id) && event.type == 5) {
                    loadContract();
                } else if (contractModel != null && TextUtils.equals(event.text, contractModel.id) && (event.type == 1 || event.type == 20)) {
                    loadContract();
                } else if (event.type == 10 || event.type == 17) {
                    loadContract();
                }
                break;
        }
    }

    /**
     * Handles every bottom-bar button. A click less than 1000 ms after the last accepted click is
     * dropped. Submit is refused when an OnContractProcessEvent reported no process or a state
     * that cannot be submitted.
     */
    @OnClick({R.id.bottom_delete, R.id.bottom_submit
            , R.id.bottom_edit, R.id.bottom_revoke
            , R.id.bottom_receive_pay, R.id.bottom_invoice
            , R.id.bottom_refund, R.id.bottom_change
            , R.id.bottom_abolish, R.id.bottom_urge
            , R.id.bottom_reject, R.id.bottom_approval
            , R.id.bottom_more
    })
    public void onclick(final View view) {
        if (System.currentTimeMillis() - lastClickTime < 1000) {
            return;
        }
        lastClickTime = System.currentTimeMillis();
        if (view.getId() == R.id.bottom_submit) {
            if (noProcess) {
                showToast("无审批流程，请联系管理员！");
                return;
            }else if(!submitAble){
                showToast("经办人已被停用／删除，不能发起审批，请联系管理员后台配置流程");
                return;
            }
            showDialog();
            // newContract selects the high-approval submit endpoint instead of the plain one.
            String url = contractModel.newContract ?
                    "api/project/contract/highApproval/submit/" + contractId :
                    "api/project/contract/submit/" + contractId;
            BaseRequest request = PelvaraRestClient.post(url);
            request.tag(this);

            ((PostRequest) request).execute(new WbgResponseCallback<WbgResponse<ContractModel>>() {

                @Override
                public void onFinish() {
                    dismissDialog();
                }

                @Override
                public void onSuccess(WbgResponse<ContractModel> response) {
                    // On success both events are posted and the page finishes. For a status 8
                    // contract, a new detail page is opened first, with its page type taken from
                    // the returned status.
                    dismissDialog();
                    showToast("创建成功");
                    EventBus.getDefault().post(OnContractEvent.ofType2());
                    EventBus.getDefault().post(new OnFinishContractCreatEvent());
                    if (contractModel.status == 8) {
                        ContractDetailActivity.startAction(ContractDetailActivity.this
                                , contractModel.id
                                , contractModel.type
                                , ContractUtils.getContractType(response.data.status));
                    }
                    finish();
                }
            });

        } else if (view.getId() == R.id.bottom_delete) {
            // Deletion runs only from the confirm dialog's positive button.
            MaterialDialog.Builder builder = new MaterialDialog.Builder(ContractDetailActivity.this);
            builder.content("确认删除?");
            builder.positiveText(getString(R.string.delete));
            builder.negativeText(getString(R.string.cancel));
            builder.onPositive(new MaterialDialog.SingleButtonCallback() {
                @Override
                public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                    deleteContract();
                }
            });
            builder.build().show();
        } else if (view.getId() == R.id.bottom_edit) {
            ContractCreateActivity.editContractDetail(ContractDetailActivity.this
                    , businessType, contractId, contractModel.contractType);
        } else if (view.getId() == R.id.bottom_revoke) {
            revokeContract();
        } else if (view.getId() == R.id.bottom_urge) {
            // urging has no action
        } else if (view.getId() == R.id.bottom_reject) {
            // Reject and approve both open the edit page and differ only in the boolean.
            openEditPage(false);
        } else if (view.getId() == R.id.bottom_approval) {
            openEditPage(true);

        } else if (view.getId() == R.id.bottom_abolish) {
            abolishContract();
        } else if (view.getId() == R.id.bottom_receive_pay) {
            // A null model is passed on as an empty id and name.
            ContractModel cacheModel = contractModel;
            RecordCreateActivity.startAction(this, businessType, cacheModel != null ? cacheModel.id : "", cacheModel != null ? cacheModel.name : "", true);
        } else if (view.getId() == R.id.bottom_invoice) {
            InvoiceCreateActivity.startAction(this, businessType, contractModel, true);
        } else if (view.getId() == R.id.bottom_refund) {
            ContractApplyRefundActivity.start(this, contractId);
        } else if (view.getId() == R.id.bottom_change) {
            //变更负责人
            checkModifyPermission();
        } else if (view.getId() == R.id.bottom_more) {
            //更多
            showMorePopup();
        }
    }


    @Override
    protected boolean shouldShowToolbarElevation() {
        return swipeEnabled;
    }

    /**
     * approvalModel holds the last process response. approvalComment is read from its using
     * process and passed to the edit page.
     */
    private ApprovalModel approvalModel;
    private boolean approvalComment;
    /**
     * Loads the approval process for a newContract at status 2 and sets the approve, reject and
     * revoke buttons when it arrives. The loop sets isAssigneIds when the current user matches any
     * approver, and that user sees reject and approve. Revoke goes to the updater when principal
     * and updater differ, and to the principal otherwise. For example, principal 5, updater 7 and
     * current user 7 gives revoke only, unless user 7 is also an approver.
     */
    public void getApproval() {
        BaseRequest request = PelvaraRestClient.get("api/custom_process/get_process/" + contractModel.id);
        request.tag(ContractDetailActivity.this);
        ((GetRequest) request).execute(new WbgResponseCallback<WbgResponse<ApprovalModel>>() {
            @Override
            public void onSuccess(WbgResponse<ApprovalModel> response) {
                approvalModel = response.data;
                if(approvalModel!=null){
                    if(approvalModel.getUsingProcess()!=null){
                        approvalComment=approvalModel.getUsingProcess().isApprovalComment();
                    }
                }
                List<ApprovalPeopleModel> approver = approvalModel != null ? approvalModel.getApprover() : null;
                Map<String, List<String>> mrMap = approvalModel != null ? approvalModel.getMrMap() : null;
                boolean isAssigneIds = false;
                if (approver != null) {
                    for(ApprovalPeopleModel approvalPeopleModel : approver){
                        //经办人
                        if(approvalPeopleModel.getType() == 6 || approvalPeopleModel.getType() == 15){
                            // A type 6 or 15 entry sets the flag when the map lookup matches.
                            // Like other entries, it can only set it to true.
                            List<String> mrMapId = mrMap.get(approvalPeopleModel.getId());
                            if (Account.getInstance().isCurrentUserId(mrMapId)) {
                                isAssigneIds = true;
                            }
                        }else{
                            // All other approver entries are matched by their assignee's id
                            // through isApprovalUserId.
                            if(Account.getInstance()
                                    .isApprovalUserId(approvalPeopleModel.getAssigneeInfo().id)){
                                isAssigneIds = true;
                            }
                        }
                    }
                }
                if (Account.getInstance()
                        .isCurrentUserId(
                                String.valueOf(
                                        contractModel.principalById)) || Account.getInstance()
                        .isCurrentUserId(
                                String.valueOf(
                                        contractModel.updatedById)) || isAssigneIds) {
                    if (isAssigneIds) {
                        setBottomVisibility(View.VISIBLE);
                        bottomReject.setVisibility(View.VISIBLE);
                        bottomApproval.setVisibility(View.VISIBLE);
                    }
                    if(contractModel.principalById != contractModel.updatedById){
                        if(Account.getInstance().isCurrentUserId(String.valueOf(contractModel.updatedById))){
                            setBottomVisibility(View.VISIBLE);
                            bottomRevoke.setVisibility(View.VISIBLE);
                        }

                    }else  if (Account.getInstance()
                            .isCurrentUserId(String.valueOf(
                                            contractModel.principalById) )){
                        setBottomVisibility(View.VISIBLE);
                        bottomRevoke.setVisibility(View.VISIBLE);
                    }
                }
            }
        });
    }
    /**
     * Set only by OnContractProcessEvent, and checked by the submit button before it posts.
     */
    private boolean noProcess = false;

    private boolean submitAble = true;

    /**
     * color is a colour resource id, and below Lollipop nothing changes. Translucent status is
     * cleared and system bar backgrounds are enabled so that the colour is drawn.
     */
    public void setStatusBarColor(int color) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(getResources().getColor(color));
        }
    }

    /**
     * Copies both process flags from the event, and ignores a null event.
     */
    public void onEvent(OnContractProcessEvent event){
        if(event!=null){
            noProcess = event.isNoProcess();
            submitAble = event.isSubmitAble();
        }
    }
}
