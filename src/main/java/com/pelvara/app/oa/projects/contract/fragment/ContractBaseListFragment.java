/*
 * Generic base for the contract lists: it owns the row list, the adapter that reads it, the swipe
 * layout and the empty view, and leaves row creation, binding and loading to subclasses. onCreate
 * registers with EventBus when shouldRegisterEventBus allows. onCreateView binds views, builds the
 * adapter, then calls initEmptyView and loadInitialData. onActivityCreated shows the loading
 * dialog and calls loadPage(0) when shouldAutoLoad allows, and onDestroy unregisters. Subclasses
 * change items and notify the adapter, or pass a whole list to setData.
 */
package com.pelvara.app.oa.projects.contract.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.pelvara.app.oa.R;
import com.pelvara.app.oa.projects.contract.ContractListActivity;
import com.pelvara.app.oa.projects.contract.ContractListCustomActivity;
import com.pelvara.app.oa.projects.contract.model.ContractRequestFilterModel;
import com.pelvara.app.oa.projects.contract.view.ContractTabOptionView;
import com.pelvara.design.view.EmptyView;
import com.pelvara.design.widget.refreshRecyclerView.CustomSwipeRefreshView;
import com.pelvara.design.widget.refreshRecyclerView.HeaderAndFooterRecyclerViewAdapter;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public abstract class ContractBaseListFragment<T, VH extends RecyclerView.ViewHolder> 
		extends ContractBaseFragment
		implements SwipeRefreshLayout.OnRefreshListener, CustomSwipeRefreshView.OnLoadListener{
	/**
	 * These ButterKnife fields stay null until onCreateView binds them, so methods using
	 * swipeLayout, emptyView or recyclerView work only after that.
	 */
	@BindView(R.id.comment_layout_line)
    LinearLayout commentLayoutLine;
	
	@BindView(R.id.re_amount)
    TextView reAmount;
	
	@BindView(R.id.py_amount)
    TextView pyAmount;
	
	@BindView(R.id.refund)
    TextView refundView;
	
	@BindView(R.id.tab_bar)
    public ContractTabOptionView mContractTabOptionView;
	
	@BindView(R.id.bottom_bar)
    LinearLayout bottomBar;
	
	@BindView(R.id.recycler_view)
    RecyclerView recyclerView;
	
	@BindView(R.id.swipe_layout)
	CustomSwipeRefreshView swipeLayout;
	
	@BindView(R.id.emptyView)
    EmptyView emptyView;

    /**
     * Built in setupRecyclerView, so it is null before onCreateView, and setData checks for that.
     */
    protected ContractBaseListFragment<T, VH>.ContractListAdapter adapter;
    
    protected ContractRequestFilterModel filterModel;
    
    /**
	 * 是否需要自动加载列表项
	 * @return false 不需；其他，需要重写加载数据的方法
	 */
	protected boolean shouldAutoLoad() {
		return true;
	}
	
	/**
	 * 是否需要注册eventBus
	 * @return false 不需；default:true，需要
	 */
	protected boolean shouldRegisterEventBus(){
		return true;
	}

	/**
	 * As an inner class it reads the fragment's items and delegates to the fragment's
	 * createViewHolder and bindItem. viewType is ignored, so every row uses one holder type.
	 */
	class ContractListAdapter extends RecyclerView.Adapter<VH> {

        @Override
        public int getItemCount() {
            return items.size();
        }

        @Override
        public void onBindViewHolder(VH holder, int position) {
            T data = items.get(position);
            bindItem(holder, data);
        }

        @Override
        public VH onCreateViewHolder(ViewGroup parent, int viewType) {
            return ContractBaseListFragment.this.createViewHolder(parent);
        }
    }

    /**
     * Backing list of the adapter, and whoever changes it must notify the adapter afterwards.
     */
    protected List<T> items = new ArrayList<>();

    protected Map<String, String>  filterParams = new HashMap<>();

    protected abstract VH createViewHolder(ViewGroup parent);

    protected abstract void bindItem(VH holder, T item);

    /**
     * Called last in onCreateView, where subclasses enable the swipe layout or fill items.
     */
    protected void loadInitialData() {
    }

    /**
     * Does nothing by default, and onActivityCreated makes the first call with 0.
     */
    protected void loadPage(int page) {
    }

    private void setupRecyclerView() {
        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(activity);
        recyclerView.setLayoutManager(layoutManager);
        adapter = new ContractListAdapter();
        recyclerView.setAdapter(new HeaderAndFooterRecyclerViewAdapter(adapter));
        swipeLayout.setOnRefreshListener(this);
        swipeLayout.setOnLoadListener(this);
        // Pull-to-refresh and load-more stay off until a subclass calls setEnabled(true).
        swipeLayout.setEnabled(false);
    }

    /**
     * Only the two known list hosts have a search background, and other hosts are left alone.
     */
    protected void hideSearchBackground() {
        if (activity instanceof ContractListActivity){
            ((ContractListActivity) activity).setSearchBgGone();
        }else if (activity instanceof ContractListCustomActivity){
            ((ContractListCustomActivity) activity).setSearchBgGone();
        }
     }
    /**
     * Row factory for rows using contract_terms_list_item, separate from the abstract
     * createViewHolder.
     */
    protected ContractListViewHolder createListViewHolder(ViewGroup parent) {
        View view = getLayoutInflater().inflate(R.layout.contract_terms_list_item, parent, false);
        return new ContractListViewHolder(view);
    }

    public static class ContractListViewHolder extends RecyclerView.ViewHolder {
        TextView number;
        TextView type;
        TextView title;
        TextView count;
        TextView statusText;
        TextView line1Label, line1Value;
        TextView line2Label, line2Value;
        TextView line3Label, line3Value;
        ImageView obsoletedIcon;
        TextView  completedText;
        TextView  completeDegree;
        CheckBox checkBox;
        /**
         * The list fragments name the same views by their role in the row.
         */
        TextView titleText, nameView, typeTag, statusTag, countView, progressText, delayText, titleValue;
        TextView firstLabel, firstValue, secondLabel, secondValue, thirdLabel, thirdValue;
        TextView firstLabelView, firstValueView, secondLabelView, secondValueView;
        View detailView, closedTag, approvingTag;

        public ContractListViewHolder(View itemView) {
            super(itemView);
            number = itemView.findViewById(R.id.number);
            type = itemView.findViewById(R.id.type);
            title = itemView.findViewById(R.id.title);
            count = itemView.findViewById(R.id.count);
            statusText = itemView.findViewById(R.id.status_txt);
            line1Label = itemView.findViewById(R.id.line1_txt);
            line1Value = itemView.findViewById(R.id.line1_value);
            line2Label = itemView.findViewById(R.id.line2_txt);
            line2Value = itemView.findViewById(R.id.line2_value);
            line3Label = itemView.findViewById(R.id.line3_txt);
            line3Value = itemView.findViewById(R.id.line3_value);
            // The arrow is reachable only through detailView.
            ImageView arrow = itemView.findViewById(R.id.arrow);
            obsoletedIcon = itemView.findViewById(R.id.contract_obsoleted);
            completedText = itemView.findViewById(R.id.contract_completed);
            completeDegree  = itemView.findViewById(R.id.complete_degress);
            checkBox = itemView.findViewById(R.id.checkbox);
            // Chained assignments make each alias point at the same TextView as its original
            // field, so text set through titleText or nameView lands in the title view.
            titleText = nameView = title;
            typeTag = type;
            statusTag = statusText;
            countView = count;
            progressText = completeDegree;
            firstLabel = firstLabelView = line1Label;
            firstValue = firstValueView = line1Value;
            secondLabel = secondLabelView = line2Label;
            secondValue = secondValueView = line2Value;
            thirdLabel = line3Label;
            thirdValue = line3Value;
            detailView = arrow;
            closedTag = obsoletedIcon;
            approvingTag = itemView.findViewById(R.id.approving_tag);
            delayText = itemView.findViewById(R.id.delay_text);
            titleValue = itemView.findViewById(R.id.title_value);
        }

        
    }
    
    protected void initEmptyView() {
        emptyView.setTitle(getString(R.string.contract_empty_content));
        emptyView.setMessage(getString(R.string.contract_empty_hide));
        emptyView.setImage(R.drawable.empty_project);
        emptyView.setVisibility(View.GONE);
    }

    /**
     * True while the list can still scroll toward its top, meaning it is not at the top.
     */
    public boolean canScrollUp(){
        return recyclerView.canScrollVertically(-1);
    }
    
    /**
     * A null or empty value removes the key instead of storing it, so setFilter("status", "")
     * drops "status".
     */
    protected void setFilter(String key, String value){
    	if(!TextUtils.isEmpty(value))
    		filterParams.put(key, value);
    	else
    		filterParams.remove(key);
    }
    
    /**
     * Only starts the spinner. The parameter shadows the filterModel field, which stays unchanged.
     */
    public void onFilterApplied(int filterType, ContractRequestFilterModel filterModel){
    	swipeLayout.setRefreshing(true);
    }
    
    /**
     * Clears every stored filter and ignores the map passed in.
     */
    public void onFiltersReset(int filterType, Map<String, String>  filters) {
    	swipeLayout.setRefreshing(true);
    	filterParams.clear();
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // This runs after onCreateView, so the views and adapter exist when loadPage starts.
        if (shouldAutoLoad()){
        	showLoading();
        	loadPage(0);
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // onDestroy repeats this check, so unregistration pairs with registration.
        if(shouldRegisterEventBus())
        	EventBus.getDefault().register(this);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater,
                             @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Views are bound before setupRecyclerView and initEmptyView use them, and loadInitialData
        // runs last so the adapter exists when a subclass calls setData.
        View layout = inflater.inflate(R.layout.contract_list_fragment,
                container, false);
        ButterKnife.bind(this, layout);
        setupRecyclerView();
        initEmptyView();
        loadInitialData();
        return layout;
    }

    @Override
    public void onDestroy() {
    	if(shouldRegisterEventBus())
    		EventBus.getDefault().unregister(this);
        super.onDestroy();
    }
    
    @Override
    public void onRefresh() {
    }

    @Override
    public void onLoad() {
        // The default load-more only sets swipe state 1 and requests nothing.
        swipeLayout.setState(1);
    }

	/**
	 * A null list just empties items. Before onCreateView the adapter is null, so only items
	 * change, and the adapter built later reads them.
	 */
	public void setData(List<T> list) {
		items.clear();
		if(list!=null)
			items.addAll(list);
		if(adapter!=null)
			adapter.notifyDataSetChanged();
	}

}
