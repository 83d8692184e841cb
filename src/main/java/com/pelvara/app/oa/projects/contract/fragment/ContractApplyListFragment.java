/*
 * Shows the approval requests returned by ContractsNetController.listGrants as rows with owner,
 * time, action, two summary lines and a colored status. Tapping a row opens a detail screen chosen
 * from its modelType and type. The base class drives the lifecycle, and onAttach reads pageType
 * before onActivityCreated triggers loadPage(0). Pull-to-refresh, load-more through onLoad and
 * EventBus events all go through loadPage, which replaces items for page 0 and appends otherwise.
 * pageType and statusFilter are the shared request state, and statusFilter also picks the
 * empty-view title.
 */
package com.pelvara.app.oa.projects.contract.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.pelvara.app.oa.R;
import com.pelvara.app.oa.core.views.AvatarView;
import com.pelvara.app.oa.projects.contract.ContractRefundDetailActivity;
import com.pelvara.app.oa.projects.contract.model.ContractApprovalModel;
import com.pelvara.app.oa.projects.contract.model.ContractTypeModel;
import com.pelvara.app.oa.projects.contract.net.ContractsNetController;
import com.pelvara.app.oa.projects.contract.net.IResponseData;
import com.pelvara.app.oa.projects.contract.utils.ContractNavUtils;
import com.pelvara.app.oa.projects.contract.utils.OnContractEvent;
import com.pelvara.design.OnSingleClickListener;
import com.pelvara.lib.sdk.utils.DateUtils;
import com.pelvara.lib.sdk.utils.ImageUtil;
import com.lanritor.contact.UserContactDetailActivity;

import java.util.List;

public class ContractApplyListFragment extends ContractBaseListFragment<ContractApprovalModel, ContractApplyListFragment.ViewHolder>{
	public static class ViewHolder extends RecyclerView.ViewHolder {
        AvatarView avatar;
        TextView ownerName;
        TextView createTime;
        TextView title;
        TextView line1Value, line2Value;
        TextView statusText;

        public ViewHolder(final View itemView) {
            super(itemView);
            avatar = itemView.findViewById(R.id.photoView);
            ownerName = itemView.findViewById(R.id.username);
            title = itemView.findViewById(R.id.helpTitle);
            createTime = itemView.findViewById(R.id.creatTime);
            line1Value = itemView.findViewById(R.id.line1_value);
            line2Value = itemView.findViewById(R.id.line2_value);
            statusText = itemView.findViewById(R.id.status_txt);
        }
    }

    /**
     * Sent unchanged as the first listGrants argument. It stays 0 unless the arguments carry
     * CONTRACT_PAGE_TYPE.
     */
    private int pageType;
    /**
     * Second listGrants argument, replaced by the int carried by event type 13. The value 2
     * selects the contract_empty_apply title in initEmptyView, and any other value selects
     * contract_empty_apply1.
     */
    private int statusFilter = 2;
    
    /**
     * Picks the first detail line from modelType and type: modelType 1 shows the title, and
     * modelTypes 2 and 3 show the amount, each with its own prefix. For example, modelType 2 with
     * type 3 and amount 100 gives "退款金额:100". Any pair not listed, such as modelType 3 with type
     * 3, returns an empty string, which blanks the line.
     */
    private String buildSummaryLine(ContractApprovalModel model) {
    	String summary = "";
    	if(model.modelType == 1){
    		if(model.type == 1){
    			summary = "付款合同:" + model.title;
    		}else if(model.type == 2){
    			summary = "收款合同:" + model.title;
    		}
    	}else if(model.modelType == 2){
    		if(model.type == 1){
    			summary = "付款金额:" + model.amount;
    		}else if(model.type == 2){
    			summary = "收款金额:" + model.amount;
    		}else if(model.type == 3){
    			summary = "退款金额:" + model.amount;
    		}
    	}else if(model.modelType == 3){
    		if(model.type == 1){
    			summary = "收票金额:" + model.amount;
    		}else if(model.type == 2){
    			summary = "开票金额:" + model.amount;
    		}
    	}
    	
    	return summary;
    }
    
    /**
     * Only modelType 1 looks at the contract type: a null type or an empty name falls back to a
     * generic phrase, and otherwise the name is wrapped in 【】. modelTypes 2 and 3 pick a fixed
     * phrase from type, and unmatched pairs return an empty string.
     */
    private String buildActionText(ContractApprovalModel model, ContractTypeModel mContractType) {
    	String action = "";
    	String typeName = "";
    	if(mContractType != null){
    		typeName = mContractType.getName();
    	}
    	if(model.modelType == 1){
    		if(TextUtils.isEmpty(typeName)){
    			action = "提交了合同审批";
    		}else{
    			action = "提交了【" + typeName + "】申请";
    		}
    	}else if(model.modelType == 2){
    		if(model.type == 1){
    			action = "提交了付款审批";
    		}else if(model.type == 2){
    			action = "提交了收款审批";
    		}else if(model.type == 3){
    			action = "提交了退款审批";
    		}
    	}else if(model.modelType == 3){
    		if(model.type == 1){
    			action = "提交了收票审批";
    		}else if(model.type == 2){
    			action = "提交了开票审批";
    		}
    	}

    	return action;
	}
    
    /**
     * For modelType 1 this line shows the amount whatever the type, while buildSummaryLine shows
     * the title there. For modelTypes 2 and 3 it shows the title under a type-specific prefix, and
     * unmatched pairs yield an empty string.
     */
    private String buildRecordLabel(ContractApprovalModel model) {
    	String recordLabel = "";
    	if(model.modelType == 1){
    		recordLabel = "合同金额:" + model.amount;
    	}else if(model.modelType == 2){
    		if(model.type == 1){
    			recordLabel = "付款记录:" + model.title;
    		}else if(model.type == 2){
    			recordLabel = "收款记录:" + model.title;
    		}else if(model.type == 3){
    			recordLabel = "退款记录:" + model.title;
    		}
    	}else if(model.modelType == 3){
    		if(model.type == 1){
    			recordLabel = "付款收票:" + model.title;
    		}else if(model.type == 2){
    			recordLabel = "收款开票:" + model.title;
    		}
    	}
    	return recordLabel;
	}

	@Override
    protected void initEmptyView() {
        emptyView.setTitle(getString(statusFilter == 2 ?
                R.string.contract_empty_apply : R.string.contract_empty_apply1));
        emptyView.setImage(R.drawable.project_empty_approval);
        emptyView.setVisibility(View.GONE);
    }

    @Override
    protected void loadInitialData() {
        // setupRecyclerView disables the swipe layout, and this turns it back on so pulls and
        // load-more reach onRefresh and onLoad. No data is read here because onActivityCreated
        // already calls loadPage(0).
        swipeLayout.setEnabled(true);
    }

    @Override
    protected void loadPage(final int page) {
        // The page argument acts as an offset: onLoad passes items.size(), and 0 means reload from
        // the start.
        ContractsNetController.listGrants(pageType, statusFilter, page,
                new IResponseData<List<ContractApprovalModel>>() {
            @Override
            public void onSuccess(List<ContractApprovalModel> approvalModels) {
                if (approvalModels != null) {
                    // Page 0 replaces the list, while a later page appends. An empty later page
                    // sets swipe state 2 instead of 1, which is the same state onLoad sets when it
                    // skips loading.
                    if (page == 0) {
                        items.clear();
                        swipeLayout.setState(1);
                    }else{
                        swipeLayout.setState(approvalModels.size() == 0? 2: 1);
                    }
                    items.addAll(approvalModels);
                    adapter.notifyDataSetChanged();
                }
                // Runs even when the response is null, so the empty view then reflects whatever
                // items already held.
                emptyView.setVisibility(items.size() == 0 ? View.VISIBLE: View.GONE);
            }

            @Override
            public void onFinish() {
                // Clears the loading dialog shown by onActivityCreated and the spinner started by
                // a pull or by event 13.
                hideLoading();
                swipeLayout.setRefreshing(false);
            }
        });
    }

    @Override
    protected ViewHolder createViewHolder(ViewGroup parent) {
        View view = getLayoutInflater().inflate(R.layout.contract_apply_list_item,
                parent, false);
        return new ViewHolder(view);
    }

    @Override
    protected void bindItem(ViewHolder holder, final ContractApprovalModel item) {
        if (item == null)
            return;

        if (item.createdAt != 0L) {
            holder.createTime.setText(DateUtils.formatTime(String.valueOf(item.createdAt)));
        }
        // With no owner info, the name, avatar and click listener are all cleared, so a reused row
        // keeps nothing from its previous owner.
        if (item.ownerIdInfo != null) {
            holder.ownerName.setText(item.ownerIdInfo.fullname);
            if (!TextUtils.isEmpty(item.ownerIdInfo.avatar)) {
                holder.avatar.setImageURI(ImageUtil.getImageUrl(item.ownerIdInfo.avatar,
                        ImageUtil.ImageType.IAMGAE_SMALL));
            } else {
                holder.avatar.setImageURI("");
            }
            holder.avatar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    UserContactDetailActivity.runActivity(activity, String.valueOf(item.ownerId));
                }
            });
        } else {
            holder.ownerName.setText("");
            holder.avatar.setImageURI("");
            holder.avatar.setOnClickListener(null);
        }

        holder.title.setText(buildActionText(item, item.contractType));
        holder.line1Value.setText(buildSummaryLine(item));
        holder.line2Value.setText(buildRecordLabel(item));
       
        
        
        holder.statusText.setText(statusLabel(item.status));
        // Statuses 5 and 6 get color_FF5757. Every other status gets project_green, including
        // codes that statusLabel maps to its fallback text.
        if (item.status == 5 ||
                item.status == 6) {
        	
            holder.statusText.setTextColor(activity.getResources().getColor(R.color.color_FF5757));
        } else {
            holder.statusText.setTextColor(activity.getResources().getColor(R.color.project_green));
        }
        holder.itemView.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View view) {
            	// modelType 1 opens the contract detail with id, type and status. modelType 2
            	// opens the refund screen for type 3 and the record detail otherwise, and
            	// modelType 3 opens the invoice detail. Any other modelType does nothing on tap.
            	if(item.modelType == 1){
            		ContractNavUtils.openContractDetail(activity, item.id, item.type, item.status);
            	}else if(item.modelType == 2){
            		if(item.type == 3){
            			ContractRefundDetailActivity.start(activity, item.id, null);
            		}else{
            			ContractNavUtils.openRecordDetail(activity, item.id);
            		}
            	}else if(item.modelType == 3){
            		ContractNavUtils.openInvoiceDetail(activity, item.id);
            	}
            	
                
            }
        });
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        Bundle args = getArguments();
        // Without arguments pageType keeps 0. Reading it here, before onActivityCreated, lets the
        // first loadPage send the right value.
        if (args != null) {
            pageType = args.getInt("CONTRACT_PAGE_TYPE", 0);
        }
    }

    /**
     * EventBus, registered by the base class in onCreate, finds this method by its name and calls
     * it on the main thread.
     */
    @SuppressWarnings("unused")
    public void onEventMainThread(OnContractEvent event) {
        if (event == null)
            return;
        // Types 10 and 14 only reload from page 0. Type 13 also changes the status filter, so the
        // empty-view title is rebuilt before reloading.
        if (event.type == 10) {
            loadPage(0);
        } else if (event.type == 13) {
            statusFilter = event.intValue;
            initEmptyView();
            // The reload runs whether or not the spinner is shown, and onFinish stops the spinner.
            if (isVisible()) {
                swipeLayout.setRefreshing(true);
            }
            loadPage(0);
        } else if(event.type == 14){
        	loadPage(0);
        }
    }

    @Override
    public void onLoad() {
        // Below 50 rows no request is made. Otherwise the next request starts at the current
        // count, so with 60 rows loadPage(60) runs.
        if (items.size() < 50) {
            swipeLayout.setState(2);
        } else {
            loadPage(items.size());
        }
    }

    @Override
    public void onRefresh() {
        loadPage(0);
    }

    /**
     * Because default shares the case 5 branch, any code other than 1, 2, 3 and 6, for example 4,
     * gets the same label as 5.
     */
    public static String statusLabel(int status) {
        String value;
        switch (status) {
            case 2:
                value = "审批中";
                break;
            case 3:
                value = "审批通过";
                break;
            case 6:
                value = "已作废";
                break;
            case 1:
                value = "已撤回";
                break;
            default:
            case 5:
                value = "审批驳回";
                break;
        }
        return value;
    }
}
