/*
 * Shows CRM contacts loaded page by page from the mail server and lets the user pick them as mail
 * recipients. Each load requests the next page with an offset equal to the number of contacts
 * already held. Each page is marked against the current selection and appended to the list. Picks
 * are tracked in selectedContacts as PersonalContact entries matched by email address. Single
 * taps, per-customer select-all taps and the selection bar all keep that list in step with the
 * rows' isCheck flags. Confirming hands the selection to the parameter's mailSelectBack callback.
 */
package com.pelvara.app.oa.mail.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.pelvara.app.oa.R;
import com.pelvara.app.oa.mail.adapter.MailCrmContactAdapter;
import com.pelvara.app.oa.mail.model.MailCrmContact;
import com.pelvara.app.oa.mail.model.MailHttpResponse;
import com.pelvara.app.oa.mail.model.PersonalContact;
import com.pelvara.app.oa.mail.net.MailNet;
import com.pelvara.app.oa.mail.util.MailContactBookParam;
import com.pelvara.design.app.BaseActivity;
import com.pelvara.design.widget.refreshRecyclerView.CustomSwipeRefreshView;
import com.pelvara.design.widget.refreshRecyclerView.HeaderAndFooterRecyclerViewAdapter;
import com.pelvara.lib.sdk.net.http.PelvaraRestClient;
import com.pelvara.lib.sdk.net.http.WbgListModel;
import com.pelvara.lib.sdk.net.http.WbgResponse;
import com.pelvara.lib.sdk.net.http.WbgResponseCallback;
import com.pelvara.lib.sdk.utils.App;

import java.util.ArrayList;
import java.util.List;

public class MailCrmContactActivity extends BaseActivity implements CustomSwipeRefreshView.OnLoadListener, MailCrmContactAdapter.OnItemClickListener {

    @BindView(R.id.toolbar)
    Toolbar toolbar;
    @BindView(R.id.toolbar_line)
    View toolbarLine;
    @BindView(R.id.custom_title)
    TextView customTitle;
    /**
     * Filled in initData and never null after it, since submitOk reads it without a check.
     */
    private MailContactBookParam param;
    /**
     * Set once a page comes back smaller than pageSize; after that, onLoad only closes the loading
     * indicators.
     */
    private boolean noMoreData;
    /**
     * Also serves as the paging cursor: its size is sent as the offset of the next request.
     */
    private List<MailCrmContact> crmContacts = new ArrayList<>();
    protected ArrayList<PersonalContact> selectedContacts = new ArrayList<>();// 已经选择的联系人列表
    @BindView(R.id.swipe_layout)
    CustomSwipeRefreshView swipeLayout;
    @BindView(R.id.rv_permission_list)
    RecyclerView rvPermissionList;
    @BindView(R.id.empty_image)
    ImageView emptyImage;
    @BindView(R.id.tv_empty_title)
    TextView tvEmptyTitle;
    @BindView(R.id.tv_empty_hint)
    TextView tvEmptyHint;
    @BindView(R.id.empty_view)
    RelativeLayout emptyView;
    @BindView(R.id.selectOk_txt)
    TextView selectOk_txt;
    @BindView(R.id.selectParent)
    View selectParent;
    @BindView(R.id.mSelectOk)
    View mSelectOk;
    private MailCrmContactAdapter adapter = null;
    /**
     * The page is treated as the last one when fewer than this many rows return.
     */
    private int pageSize = 300;
    /**
     * Carries the customer name of the previous contact across pages, so a customer that continues
     * onto the next page does not get a second header.
     */
    private String lastCustomerName = "";

    /**
     * Keeps selectedContacts in line with one row's isCheck by doing a linear search by email. A
     * checked contact that is absent is added, and an unchecked one that is present is removed.
     * Every other case leaves the list alone, so repeated calls never add duplicates.
     */
    private void updateSelection(MailCrmContact crmContact) {
        int found = -1;
        // 查找该联系人是否已被选择
        for (int i = 0; i < selectedContacts.size(); i++) {
            if (selectedContacts.get(i).getEmailAddr().equals(crmContact.email)) {
                found = i;
                break;
            }
        }
        if (found < 0) {
            // 没有已经存在，需要添加一个新的
            if (crmContact.isCheck) {
                PersonalContact puc = new PersonalContact(crmContact.name, crmContact.email);
                selectedContacts.add(puc);
            }
        } else {
            // 为去除项目，将项目去除，否则不做处理。
            if (!crmContact.isCheck) {
                selectedContacts.remove(found);
            }
        }
    }

    private void initData() {
        // Without handed-over data, an empty multi-select parameter with no preselection and no
        // callback is used, so confirming does nothing.
        param = (MailContactBookParam) App.getData(MailCrmContactActivity.class);
        if (param == null) {
            param = MailContactBookParam.mailBuildMultiSelectParam("", null, null);
        }
        // 添加已经选择的联系人
        if (param.selectedObj != null) {
            selectedContacts.addAll(param.selectedObj);
        }

        adapter = new MailCrmContactAdapter(crmContacts, this);
        rvPermissionList.setAdapter(new HeaderAndFooterRecyclerViewAdapter(adapter));
        // The first page is requested only after the adapter is set, because a successful load
        // appends to crmContacts and notifies this adapter.
        onLoad();
    }

    private void initView() {
        setTitle(R.string.mail_crm_contact);
        swipeLayout.setOnLoadListener(this);
        swipeLayout.setIsRefresh(false);
        rvPermissionList.setLayoutManager(new LinearLayoutManager(this));
    }

    /**
     * Stores the parameter under this class's key before starting the activity, and initData reads
     * it back with that same key.
     */
    public static void invoke(Context context, List<PersonalContact> list, MailContactBookParam.IMailSelect selectback) {
        App.putData(MailCrmContactActivity.class, MailContactBookParam.mailBuildMultiSelectParam("", list, selectback));
        context.startActivity(new Intent(context, MailCrmContactActivity.class));
    }

    /**
     * For example, two picks show the bar with "已选择2人"; with no picks the bar is hidden.
     */
    protected void updateSelectedCountText() {

        if (selectedContacts.size() > 0) {
            selectParent.setVisibility(View.VISIBLE);
            selectOk_txt.setText("已选择" + selectedContacts.size() + "人");
        } else {
            selectParent.setVisibility(View.GONE);
        }
    }

    /**
     * 根据当前已选人员初始化选择状态
     */
    public void initCheckStatus(List<MailCrmContact> data) {
        // Missing customer fields are set to empty strings, so the comparisons here and in
        // onSelectAllClick do not meet nulls. As a result, all contacts without a customer share
        // the id "" and are grouped together by select-all.
        for (MailCrmContact crmContact : data) {
            if (crmContact.customerName == null) {
                crmContact.customerName = "";
            }
            if (crmContact.customerId == null) {
                crmContact.customerId = "";
            }

            // Marks the first row of each new customer as a group top. Because lastCustomerName
            // starts as "", rows with an empty customer name at the start get no mark, and the
            // first row with a named customer does.
            if (lastCustomerName != null && !lastCustomerName.equals(crmContact.customerName)) {
                crmContact.companyTop = true;
                lastCustomerName = crmContact.customerName;
            }

            // This only sets rows to checked; a row not found in the selection keeps whatever
            // isCheck it arrived with.
            for (PersonalContact puc : selectedContacts) {
                if (puc.getEmailAddr().equals(crmContact.email)) {
                    crmContact.isCheck = true;
                }
            }
        }

    }

    public void initDataStatus(List<MailCrmContact> data) {

        initCheckStatus(data);
        // Status is set before the rows are appended and the adapter notified, so rows first
        // appear already marked.
        crmContacts.addAll(data);
        //更新已选人数
        updateSelectedCountText();
        adapter.notifyDataSetChanged();

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mail_crm_contact);
        // Views must be injected before initView and initData touch them, and the layout manager
        // is set in initView before initData attaches the adapter and starts loading.
        ButterKnife.bind(this);
        initToolbar();
        initView();
        initData();
    }


    @Override
    public void onItemClick(View v, int pos) {
        // Positions past the loaded contacts, such as rows added by the header/footer wrapper, are
        // ignored.
        if (pos > crmContacts.size() - 1) {
            return;
        }

        MailCrmContact crmContact = crmContacts.get(pos);
        crmContact.isCheck = !crmContact.isCheck;
        adapter.notifyItemChanged(pos);
        updateSelection(crmContact);
        updateSelectedCountText();
    }

    @Override
    public void onLoad() {

        // Once the last page has been seen, no further request is sent; the loading indicators are
        // reset the same way onFinish resets them.
        if (noMoreData) {
            swipeLayout.dissmissLoading();
            swipeLayout.setRefreshing(false);
            swipeLayout.setState(2);
            return;
        }
        // Pages are fetched by offset and limit: after 300 rows the next request uses offset 300,
        // limit 300.
        PelvaraRestClient.get(MailNet.buildUrl("action/contact/getCrmEmails.do"))
                .tag(this)
                .params(MailNet.getAuthParams())
                .param("offset", String.valueOf(crmContacts.size()))
                .param("limit", String.valueOf(pageSize))
                .execute(new WbgResponseCallback<WbgResponse<MailHttpResponse<WbgListModel<MailCrmContact>>>>() {
                    @Override
                    public void onFinish() {
                        // Runs after both success and failure, so the loading state never stays
                        // stuck.
                        swipeLayout.dissmissLoading();
                        swipeLayout.setRefreshing(false);
                        swipeLayout.setState(2);
                    }

                    @Override
                    public void onSuccess(WbgResponse<MailHttpResponse<WbgListModel<MailCrmContact>>> response) {
                        WbgListModel<MailCrmContact> pageModel = response.data.email;
                        if (pageModel != null) {
                            // For example, a page of 120 rows is below pageSize 300, so paging
                            // stops and a toast is shown, but those 120 rows are still appended. A
                            // null page model adds nothing and leaves paging open.
                            if (pageModel.items.isEmpty() || pageModel.items.size() < pageSize) {
                                noMoreData = true;
                                showToast(R.string.no_more_data);
                            }
                            initDataStatus(pageModel.items);

                        }


                    }
                });
    }

    @Override
    public void onSelectAllClick(View v, int pos) {
        // Toggles the tapped row's topAllCheck and copies it to every loaded contact with the same
        // customerId. Rows of that customer on pages not yet loaded are not affected.
        MailCrmContact contact = crmContacts.get(pos);
        String customerId = contact.customerId;
        contact.topAllCheck = !contact.topAllCheck;

        //保存本批次选择的crmContact
        List<MailCrmContact> list = new ArrayList<>();
        for (MailCrmContact crmContact : crmContacts) {
            // A null customerId on the tapped row skips every contact, so nothing changes except
            // its topAllCheck.
            if (customerId == null || !customerId.equals(crmContact.customerId)) {
                continue;
            }
            crmContact.isCheck = contact.topAllCheck;
            list.add(crmContact);

        }
        //更改ui
        adapter.notifyDataSetChanged();
        //同步数据
        for(MailCrmContact crmContact:list){
            // Selection sync runs after the loop, once all affected rows hold their new isCheck.
            updateSelection(crmContact);
        }

        updateSelectedCountText();
    }

    @OnClick(R.id.mSelectOk)
    public void submitOk() {
        // With no callback, tapping confirm does nothing; otherwise the screen closes only if
        // onSelect returns true.
        if (param.mailSelectBack != null) {
            if (param.mailSelectBack.onSelect(selectedContacts, param.nCallerData)) {
                finish();// 确定完成时，将界面关闭
            }
        }
    }
}
