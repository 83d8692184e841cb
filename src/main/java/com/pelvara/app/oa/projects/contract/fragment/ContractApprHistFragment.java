/*
 * Lists approval history entries that were placed in the App data store under
 * CONTRACT_APPROVAL_RECORD_DATA, rather than requesting them. It turns off the base class's
 * automatic loadPage and EventBus registration and copies the stored list into the adapter through
 * loadInitialData and setData during view creation. Each row shows an icon, result, owner, start
 * time, optional remark and badge, and a button that opens ContractHistoryDetailActivity when the
 * entry has a diff.
 */
package com.pelvara.app.oa.projects.contract.fragment;

import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelvara.app.oa.R;
import com.pelvara.app.oa.projects.contract.ContractHistoryDetailActivity;
import com.pelvara.app.oa.projects.contract.model.ContractApprovalHistory;
import com.pelvara.design.OnSingleClickListener;
import com.pelvara.lib.sdk.utils.App;
import com.pelvara.lib.sdk.utils.DateUtils;

import java.util.ArrayList;
import java.util.List;

public class ContractApprHistFragment extends ContractBaseListFragment<ContractApprovalHistory, ContractApprHistFragment.ViewHolder>{
	public static class ViewHolder extends RecyclerView.ViewHolder {
        ImageView icon;
        TextView statusHint;
        TextView statusText;
        TextView  principal;
        TextView date;
        TextView note;
        TextView diffButton;
        
        public ViewHolder(View view) {
            super(view);
            icon = view.findViewById(R.id.img);
            statusHint = view.findViewById(R.id.statusTxtHint);
            statusText = view.findViewById(R.id.statusTxt);
            principal = view.findViewById(R.id.principalTxt);
            date = view.findViewById(R.id.dateTxt);
            note = view.findViewById(R.id.noteTxt);
            diffButton = view.findViewById(R.id.tvDiff);
        }
    }
	
	/**
	 * Holds a copy of the stored list, and setData copies it again into items, so the adapter
	 * never holds the stored list itself.
	 */
	private List<ContractApprovalHistory> historyList = new ArrayList<>();
	
	/**
	 * Returning false stops onActivityCreated from showing the loading dialog and calling
	 * loadPage, which stays the base no-op here.
	 */
	@Override
    protected boolean shouldAutoLoad() {
		// 数据在loadInitialData中读取
        return false;
    }
	
	@Override
    protected boolean shouldRegisterEventBus() {
        return false;
    }
	
    @Override
    protected void loadInitialData() {
    	// This is an unchecked cast: the stored object is taken to be a list of
    	// ContractApprovalHistory.
    	List<ContractApprovalHistory> datas = (List<ContractApprovalHistory>) App.getData("CONTRACT_APPROVAL_RECORD_DATA");
		// If nothing is stored, the list stays empty and the empty view, hidden by initEmptyView,
		// stays hidden.
		if(datas != null){
			historyList.clear();
			historyList.addAll(datas);
			setData(historyList);
		}
    }

    @Override
    protected ViewHolder createViewHolder(ViewGroup parent) {
        View view = LayoutInflater.from(activity).inflate(R.layout.contract_approval_history_item, parent, false);
        return new ViewHolder(view);
    }

    @Override
    protected void bindItem(ViewHolder holder, final ContractApprovalHistory item) {
        if (item == null)
            return;
        
        // Only results 2 and 7 set the badge. For any other result this method hides statusHint.
        if(item.result == 2){
        	holder.statusHint.setVisibility(View.VISIBLE);
        	holder.statusHint.setText("新增");
        	holder.statusHint.setTextColor(getResources().getColor(R.color.color_288FBF));
        	holder.statusHint.setBackgroundResource(R.drawable.shape_288fbf_stroke);
        }else if(item.result == 7){
        	holder.statusHint.setVisibility(View.VISIBLE);
        	holder.statusHint.setText("修改");
        	holder.statusHint.setTextColor(getResources().getColor(R.color.project_green));
        	holder.statusHint.setBackgroundResource(R.drawable.shape_1ab394_stroke);
        }else{
        	holder.statusHint.setVisibility(View.GONE);
        }

        holder.icon.setImageResource(item.getResId());
        holder.statusText.setText(item.getResult());
        // Appends the owner's full name to getOwner(), or appends nothing when ownerInfo is null.
        holder.principal.setText(item.getOwner() + (item.ownerInfo!=null?item.ownerInfo.fullname : ""));
        holder.date.setText(DateUtils.formatDateTime(item.startTime));
        if (!TextUtils.isEmpty(item.getRemark())) {
            holder.note.setText(item.getRemark());
            holder.note.setVisibility(View.VISIBLE);
        } else {
            holder.note.setVisibility(View.GONE);
        }
        
        // The listener is set only when a diff exists. Otherwise the button is GONE, so a listener
        // left from an earlier binding cannot fire.
        if(item.diff == null){
        	holder.diffButton.setVisibility(View.GONE);
        }else{
        	holder.diffButton.setVisibility(View.VISIBLE);
            holder.diffButton.setOnClickListener(new OnSingleClickListener() {

                @Override
                public void onSingleClick(View v) {
                    ContractHistoryDetailActivity.start(getActivity(), item.diff, item.ownerInfo);
                }
            });
        }
    }

}
