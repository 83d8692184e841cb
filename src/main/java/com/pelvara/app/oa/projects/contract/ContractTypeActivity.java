/*
 * Lets the user pick a contract type before creating a contract, and in "only" mode also offers
 * shortcuts that create receive or payment records and invoices. onCreate reads the extras, starts
 * a project-title fetch if a project id is given, adjusts the layout for "only" mode, wires the
 * adapter and then loads the visible types. splitByType sorts the loaded types into receive and
 * payment lists and shows the receive list; the two tabs swap lists and set the adapter type.
 * Picking a type opens ContractCreateActivity with either project or customer context and closes
 * this screen.
 */
package com.pelvara.app.oa.projects.contract;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.pelvara.app.oa.R;
import com.pelvara.app.oa.projects.adapter.ContractTypeAdapter;
import com.pelvara.app.oa.projects.contract.model.ContractTypeModel;
import com.pelvara.app.oa.projects.model.ProjectModel;
import com.pelvara.design.app.BaseActivity;
import com.pelvara.lib.sdk.net.http.PelvaraRestClient;
import com.pelvara.lib.sdk.net.http.WbgResponse;
import com.pelvara.lib.sdk.net.http.WbgResponseCallback;
import com.pelvara.lib.sdk.net.request.GetRequest;
import com.pelvara.lib.sdk.utils.App;

import java.util.ArrayList;
import java.util.List;

public class ContractTypeActivity extends BaseActivity {
    /**
     * When non-empty, the project path is used on item click; otherwise the customer fields are
     * used.
     */
    private String projectId;
    /**
     * Stays null until loadProject's response arrives and is passed as-is to
     * ContractCreateActivity.
     */
    private String projectTitle;
    @BindView(R.id.contract_receive) TextView contractReceive;
    @BindView(R.id.contract_payment) TextView contractPayment;
    @BindView(R.id.tvTitle) TextView tvTitle;
    @BindView(R.id.record_receive) TextView recordReceive;
    @BindView(R.id.record_payment) TextView recordPayment;
    @BindView(R.id.invoice_receive) TextView invoiceReceive;
    @BindView(R.id.invoice_payment) TextView invoicePayment;
    @BindView(R.id.recycler) RecyclerView recycler;
    @BindView(R.id.layout_main) LinearLayout layoutMain;
    @BindView(R.id.layout_title) RelativeLayout layoutTitle;
    @BindView(R.id.linear) LinearLayout linear;

    ContractTypeAdapter adapter;
    /**
     * allTypes comes straight from the server; receiveTypes and paymentTypes stay null until
     * splitByType has run.
     */
    List<ContractTypeModel> allTypes;
    List<ContractTypeModel> receiveTypes;
    List<ContractTypeModel> paymentTypes;

    /**
     * 根据数据中的类型属性，在第一次获取到数据时，进行拆分
     */
    private void splitByType() {
        // Fresh lists are built on each call, and each type is routed by its types list: for
        // example [1, 2] goes to both, [2] to receive, [1] to payment, and an empty list or more
        // than two entries to neither.
        receiveTypes = new ArrayList<ContractTypeModel>();
        paymentTypes = new ArrayList<ContractTypeModel>();
        for (int i = 0; i < allTypes.size(); i++) {
            ContractTypeModel contractTypeModel = allTypes.get(i);
            List<Integer> types = contractTypeModel.getTypes();
            if (types.size() == 2) {
                receiveTypes.add(contractTypeModel);
                paymentTypes.add(contractTypeModel);
            } else if (types.size() != 0 && types.size() == 1) {
                if (types.get(0) == 2) {
                    receiveTypes.add(contractTypeModel);
                } else {
                    paymentTypes.add(contractTypeModel);
                }
            }
        }
        // The receive list is what the adapter shows once the data arrives.
        adapter.setTypes(receiveTypes);
    }

    private void loadContractTypes() {
        GetRequest request = PelvaraRestClient.get("/api/project/contract/type/query/visible/list");
        // Tags the request with this activity; only success is handled, and the response data is
        // used as it is.
        request.tag(this);
        request.execute(new WbgResponseCallback<WbgResponse<List<ContractTypeModel>>>() {
            @Override
            public void onSuccess(WbgResponse<List<ContractTypeModel>> response) {
                allTypes = response.data;
                splitByType();

            }
        });
    }

    /**
     * 获取项目对象
     */
    private void loadProject(String projectId) {
        // Fetches only to fill projectTitle; on error the server message is shown as a toast.
        String url = String.format("project/projects/%s", projectId);
        PelvaraRestClient.get(url).execute(new WbgResponseCallback<WbgResponse<ProjectModel>>() {
            @Override
            public void onSuccess(WbgResponse<ProjectModel> response) {
                projectTitle = response.data.title;
            }

            @Override
            public void onError(String code, String msg) {
                App.showToast(msg);
            }
        });
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.contract_type_activity);
        ButterKnife.bind(this);

        // "only" defaults to true when the extra is absent.
        boolean only = getIntent().getBooleanExtra("only", true);
        customId = getIntent().getStringExtra("custom_id");
        customName = getIntent().getStringExtra("custom_name");
        projectId = getIntent().getStringExtra("projectId");
         if (!TextUtils.isEmpty(projectId)) loadProject(projectId);
        if (only) {
            linear.setVisibility(View.VISIBLE);
            // Posted so it runs after layout and getHeight returns the measured height. For
            // example, a height of 200 gives a top margin of -100 and a title bar 100 tall, so the
            // block straddles the title bar's lower edge.
            linear.post(new Runnable() {
                @Override
                public void run() {
                    int height = linear.getHeight();
                    ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) linear.getLayoutParams();
                    params.topMargin = -height / 2;
                    linear.setLayoutParams(params);

                    ViewGroup.LayoutParams params1 = layoutTitle.getLayoutParams();
                    params1.height = height / 2;
                    layoutTitle.setLayoutParams(params1);
                    layoutMain.setBackgroundResource(R.drawable.contract_home_apply_bg);
                }

            });
        }
        adapter = new ContractTypeAdapter(this);
        adapter.setOnItemClickListener(new ContractTypeAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(ContractTypeModel typeModel, int type) {
                if (!TextUtils.isEmpty(projectId)) {
                    // A project id takes precedence over customer data; any type other than 2 is
                    // passed as 1.
                    ContractCreateActivity.startNewActionFromProject(ContractTypeActivity.this, type == 2 ? 2 : 1, typeModel, projectId, projectTitle);
                } else {
                    ContractCreateActivity.startNewActionFromCustomer(ContractTypeActivity.this, type == 2 ? 2 : 1, typeModel, customId, customName);
                }
                // Finishes so that going back from the create screen skips this picker.
                finish();
            }
        });
        recycler.setLayoutManager(new LinearLayoutManager(this));
        recycler.setAdapter(adapter);
        loadContractTypes();
    }

    /**
     * Carries no project or customer extras, so both contexts stay null.
     */
    public static void toContractType(Context context, boolean only) {
        Intent intent = new Intent(context, ContractTypeActivity.class);
        intent.putExtra("only", only);
        context.startActivity(intent);
    }

    /**
     * Filled from extras in onCreate and used only when projectId is empty.
     */
    private String customId;
    private String customName;

    /**
     * Sets "only" to false, so the shortcut block is not adjusted.
     */
    public static void toContractTypeFromCustomer(Context context, String custom_id, String custom_name) {
        Intent intent = new Intent(context, ContractTypeActivity.class);
        intent.putExtra("only", false);
        intent.putExtra("custom_id", custom_id);
        intent.putExtra("custom_name", custom_name);
        context.startActivity(intent);
    }

    /**
     * Sets "only" to true, so the shortcut block is shown along with the project context.
     */
    public static void toContractTypeFromProject(Context context, String projectId) {
        Intent intent = new Intent(context, ContractTypeActivity.class);
        intent.putExtra("only", true);
        intent.putExtra("projectId", projectId);
        context.startActivity(intent);
    }


    /**
     * Each record or invoice shortcut passes 2 for receive or 1 for payment, together with
     * projectId. The first id matches no branch, so clicking it only finishes the activity.
     */
    @OnClick({2131297672, R.id.record_receive, R.id.record_payment, R.id.invoice_receive, R.id.invoice_payment})
    public void onClick(View view) {
        if (view.getId() == R.id.record_receive) {
            //收款记录
            RecordCreateActivity.startActionWithProject(this, 2, projectId);
        } else if (view.getId() == R.id.record_payment) {
            RecordCreateActivity.startActionWithProject(this, 1, projectId);
        } else if (view.getId() == R.id.invoice_receive) {
            //开票记录
            InvoiceCreateActivity.startActionWithProject(this, 2, projectId);
        } else if (view.getId() == R.id.invoice_payment) {
            InvoiceCreateActivity.startActionWithProject(this, 1, projectId);
        }
        finish();
    }

    @OnClick({R.id.contract_receive, R.id.contract_payment})
    public void payReceiveOnClick(View view) {
        if (view.getId() == R.id.contract_receive) {
            adapter.setType(2);
            adapter.setTypes(receiveTypes);
            contractReceive.setTextColor(getResources().getColor(android.R.color.white));
            contractPayment.setTextColor(getResources().getColor(R.color.color_999999));
            contractReceive.setBackgroundResource(R.drawable.shape_1ab394_solid_left_radius_4);
            contractPayment.setBackgroundResource(R.drawable.shape_1ab394_stroke_right_radius_4);
        } else if (view.getId() == R.id.contract_payment) {
            adapter.setType(1);
            adapter.setTypes(paymentTypes);
            contractReceive.setTextColor(getResources().getColor(R.color.color_999999));
            contractPayment.setTextColor(getResources().getColor(android.R.color.white));
            contractReceive.setBackgroundResource(R.drawable.shape_1ab394_stroke_left_radius_4);
            contractPayment.setBackgroundResource(R.drawable.shape_1ab394_solid_right_radius_4);
        }
    }


}
