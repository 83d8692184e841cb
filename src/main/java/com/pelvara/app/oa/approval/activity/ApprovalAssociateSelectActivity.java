/*
 * Lets the user pick, review or prune approval forms to associate, shown in a paged RecyclerView
 * with a search box. initData reads the intent extras and, in select or filter mode, loads the
 * first page in the background with Bolts. Each loaded item is wrapped with a checked flag taken
 * from selectedItems. onLoad pages further from either the plain list or the current search,
 * depending on inSearch. Tapping the summary bar enters delete mode over selectedItems, and the OK
 * action or back rebuilds the list; the final selection is posted on EventBus just before finish.
 */
package com.pelvara.app.oa.approval.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.view.MenuItemCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import bolts.Continuation;
import bolts.Task;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.facebook.drawee.view.SimpleDraweeView;
import com.pelvara.app.oa.R;
import com.pelvara.app.oa.approval.model.ApprovalListItem;
import com.pelvara.app.oa.approval.model.Meta;
import com.pelvara.app.oa.approval.nc.event.NcAssociateEvent;
import com.pelvara.app.oa.approval.util.ApprovalListStatusUtil;
import com.pelvara.app.oa.associate.event.AssociateEvent;
import com.pelvara.app.oa.associate.model.ApprovalAssociateType;
import com.pelvara.app.oa.associate.model.AssociateType;
import com.pelvara.app.oa.core.views.recyclerview.animator.SlideInOutLeftItemAnimator;
import com.pelvara.design.OnSingleClickListener;
import com.pelvara.design.app.BaseActivity;
import com.pelvara.design.widget.recyclerview.BaseRecyclerAdapter;
import com.pelvara.design.widget.refreshRecyclerView.CustomSwipeRefreshView;
import com.pelvara.design.widget.refreshRecyclerView.HeaderAndFooterRecyclerViewAdapter;
import com.pelvara.lib.account.model.Account;
import com.pelvara.lib.sdk.convert.Convert;
import com.pelvara.lib.sdk.log.PelvaraLog;
import com.pelvara.lib.sdk.net.http.PelvaraRestClient;
import com.pelvara.lib.sdk.net.http.ResponseParaseUtils;
import com.pelvara.lib.sdk.utils.App;
import com.pelvara.lib.sdk.utils.JsonHelp;
import com.lanritor.contact.UserMeta;

import de.greenrobot.event.EventBus;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.Callable;

import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 关联对象添加页面
 */
public class ApprovalAssociateSelectActivity extends BaseActivity implements SwipeRefreshLayout.OnRefreshListener,
		CustomSwipeRefreshView.OnLoadListener {
	/**
	 * Intent extra keys; runActivity writes them and initData reads them. Only the filter-mode
	 * launcher sets the single-check and element-id extras, so the other launcher leaves
	 * singleCheck false and elementId null.
	 */
	public static final String INTENT_ACTIVITY_TYPE = "_intent_activity_type";
	public static final String INTENT_SELECTED_DATA_LIST = "_intent_selected_data_list";
	public static final String INTENT_FILTER_TYPE = "_intent_filter_type";
	public static final String INTENT_SINGLE_CHECK = "_intent_single_check";
	public static final String INTENT_ID_FROM_ELEMENT = "_intent_id_from_element";
	/**
	 * The modes are compared only by equality, never combined as bit flags; 1 << 1 is 2, so the
	 * four values are 1 to 4. Delete mode is entered at runtime from the summary bar, not from the
	 * launchers.
	 */
	public static final int ACTIVITY_TYPE_SELECT = 1;
	public static final int ACTIVITY_TYPE_DELETE = 1 << 1;
	public static final int ACTIVITY_TYPE_DETAIL = 3;
	public static final int ACTIVITY_TYPE_FILTER = 4;

	/**
	 * These views are bound by ButterKnife.bind in onCreate and are null before that call.
	 */
	@BindView(R.id.swipe_layout)
	protected CustomSwipeRefreshView swipeRefreshView;
	@BindView(R.id.empty_image)
	protected ImageView emptyImage;
	@BindView(R.id.tv_empty_title)
	protected TextView emptyTitle;
	@BindView(R.id.tv_empty_hint)
	protected TextView emptyHint;
	@BindView(R.id.empty_view)
	protected RelativeLayout emptyView;
	@BindView(R.id.pull_refresh_list)
	protected RecyclerView mListView;
	@BindView(R.id.sum_layout)
	protected RelativeLayout sumLayout;
	@BindView(R.id.sum_select)
	protected TextView sumSelect;

	/**
	 * Taken from INTENT_ID_FROM_ELEMENT and sent as the title of the NcAssociateEvent posted in
	 * single-check mode.
	 */
	protected String elementId;
	/**
	 * Set to this in onCreate; the adapter and both animations use it.
	 */
	protected Context context;
	protected LayoutInflater inflater;
	protected SearchView searchView;

	/**
	 * Offset of the next unfiltered page; it follows the number of rows loaded, e.g. 25 after the
	 * first page and 50 after one more full page.
	 */
	private int listOffset = 0;
	/**
	 * Offset of the next search page, kept apart from listOffset so searching does not disturb
	 * plain-list paging.
	 */
	private int searchOffset = 0;
	private String searchQuery; // 搜索的query
	/**
	 * Decides which loader onLoad calls; showSearchResults sets it, and refreshDisplay and
	 * switchActivityType clear it.
	 */
	private boolean inSearch = false;
	/**
	 * Rows the adapter shows; every mode change, search and refresh rebuilds it from one of the
	 * lists below.
	 */
	private List<AssociateItemWrapper> displayItems = new ArrayList<>();
	/**
	 * Plain-list items loaded so far (search results are never added); refreshDisplay rebuilds the
	 * rows from it.
	 */
	private List<ApprovalListItem> allItems = new ArrayList<>();
	/**
	 * Current selection, seeded from the intent. Rows find their checked state with contains, so
	 * matching depends on ApprovalListItem.equals.
	 */
	private List<ApprovalListItem> selectedItems = new ArrayList<>();
	/**
	 * Items removed in delete mode; they are subtracted from selectedItems only when OK is pressed
	 * and discarded on back.
	 */
	private List<ApprovalListItem> removedItems = new ArrayList<>();
	/**
	 * Form ids sent as relatedIds in filter mode.
	 */
	protected List<String> filterTypes = new ArrayList<>();
	protected int activityType = ACTIVITY_TYPE_SELECT;
	protected boolean singleCheck = false;

	/**
	 * Runs a search when the query is submitted; the first page of 25 is fetched in the background
	 * and shown on the UI thread.
	 */
	protected SearchView.OnQueryTextListener queryListener = new SearchView.OnQueryTextListener(){

		@Override
		public boolean onQueryTextSubmit(String query) {
			searchQuery = query;
			if(TextUtils.isEmpty(searchQuery)){
				// An empty query is ignored but still returns true, so the submit is treated as
				// handled.
				return true;
			}
			// a new query starts from the first page
			searchOffset = 0;
			Task.callInBackground(new Callable<List<ApprovalListItem>>() {
				@Override
				public List<ApprovalListItem> call() {
					return searchApprovals(searchQuery, searchOffset, 25);
				}
			}).continueWith(new Continuation<List<ApprovalListItem>, Void>() {
				@Override
				public Void then(Task<List<ApprovalListItem>> task) {
					List<ApprovalListItem> items = task.getResult();
					if(items != null){
						// The next search page starts after this one, e.g. 25 results give
						// searchOffset 25.
						searchOffset = items.size();
						if(items.isEmpty()){
							App.showToast("暂无搜索结果");
						}else{
							showSearchResults(items);
						}
					}else{
						App.showToast("暂无搜索结果");
					}
					return null;
				}
			}, Task.UI_THREAD_EXECUTOR);


			return true;
		}

		// Returning false leaves text changes to the SearchView; results change only on submit.
		@Override
		public boolean onQueryTextChange(String newText) {

			return false;
		}
	};

	/**
	 * Base holder whose constructor resolves the row root and checkbox through abstract methods.
	 * They run inside the super constructor before subclass fields are assigned, so
	 * implementations may use only itemView.
	 */
	public static abstract class AssociateListAdapterViewHolder extends RecyclerView.ViewHolder {
		public View rootView;
		public CheckBox checkBox;

		public AssociateListAdapterViewHolder(View itemView) {
			super(itemView);
			rootView = findRootView();
			checkBox = findCheckBox();
		}

		protected abstract View findRootView();

		protected abstract CheckBox findCheckBox();
	}

	/**
	 * Holder for associate_approval_item_layout rows; it looks up every view once by id so binding
	 * needs no further lookups.
	 */
	static class ApprovalAssociateViewHolder extends AssociateListAdapterViewHolder {
		public TextView titleView;
		public SimpleDraweeView avatarView;
		public TextView ownerView;
		public TextView updateDateView;
		public TextView createDateView;
		public TextView statusView;
		public TextView departmentView;
		public TextView briefView;
		public ImageView statusBgView;

		public ApprovalAssociateViewHolder(View itemView) {
			super(itemView);
			titleView = itemView.findViewById(R.id.title);
			avatarView = itemView.findViewById(R.id.avatar);
			ownerView = itemView.findViewById(R.id.ownerName);
			updateDateView = itemView.findViewById(R.id.date_update);
			createDateView = itemView.findViewById(R.id.date_create);
			statusView = itemView.findViewById(R.id.status_text);
			departmentView = itemView.findViewById(R.id.user_department);
			briefView = itemView.findViewById(R.id.approval_brief);
			statusBgView = itemView.findViewById(R.id.status_bg);
		}

		@Override
		protected View findRootView() {
			return itemView.findViewById(R.id.root);
		}

		@Override
		protected CheckBox findCheckBox() {
			return (CheckBox) itemView.findViewById(R.id.check);
		}
	}

	/**
	 * Binds rows straight from the outer displayItems. refreshDisplay and switchActivityType
	 * create a new instance, wrapped in HeaderAndFooterRecyclerViewAdapter.
	 */
	protected class AssociateListAdapter extends BaseRecyclerAdapter<ApprovalAssociateViewHolder> {

		@Override
		public ApprovalAssociateViewHolder onCreateViewHolder(final ViewGroup parent, int viewType) {
			View convertView = inflater.inflate(R.layout.associate_approval_item_layout, parent, false);
			// When the layout has a list_item_main view, its background is removed; otherwise
			// nothing changes.
			View tmpView = convertView.findViewById(R.id.list_item_main);
			if (tmpView != null){
				tmpView.setBackgroundDrawable(null);
			}
			return new ApprovalAssociateViewHolder(convertView);
		}

		@Override
		public void onBindViewHolder(final ApprovalAssociateViewHolder holder, int position) {
			final AssociateItemWrapper wrapper = displayItems.get(position);
			// Rows with a null wrapper or item are left unbound.
			if (wrapper == null){
				return;
			}
			final ApprovalListItem listItem = wrapper.item;
			if (listItem == null) {
				return;
			}
			holder.titleView.setText(listItem.title);
			UserMeta ownerInfo = listItem.approverInfo;
			// Falls back to an empty id so isCurrentUserId is never passed null when there is no
			// approver info.
			String ownerId = (ownerInfo == null) ? "" : ownerInfo.id;
			final String approvalId = listItem.id;
			final boolean isMine = Account.getInstance().isCurrentUserId(ownerId);
			// 共同的内容
			ApprovalListStatusUtil.bindListItem(listItem,holder.itemView,holder.createDateView,
					holder.updateDateView,holder.titleView,holder.avatarView,holder.ownerView,
					holder.departmentView,holder.briefView);
			// The last argument is true only in detail mode.
			ApprovalListStatusUtil.bindStatus(context, listItem, holder.statusView, holder.statusBgView,
					approvalId, listItem.status, 0, isMine,
					listItem.approverInfo, listItem.approvalListInfo, activityType == ACTIVITY_TYPE_DETAIL);
			// 单独设置相关的checkbox事件
			if (ACTIVITY_TYPE_DELETE == activityType){
				// Delete mode: clicking the icon removes the row from displayItems and records the
				// item in removedItems, while selectedItems stays unchanged until OK.
				holder.checkBox.setButtonDrawable(R.drawable.time_item_del_icon);
				holder.checkBox.setOnClickListener(new OnSingleClickListener() {
					@Override
					public void onSingleClick(View v) {
						displayItems.remove(wrapper);
						removedItems.add(listItem);
						if(displayItems.isEmpty()){
							emptyView.setVisibility(View.VISIBLE);
						}
						if (mListView.getAdapter() != null) {
							int removedPosition = holder.getAdapterPosition();
							// The position comes from the holder, which belongs to the
							// header-and-footer wrapper that receives the notifications.
							mListView.getAdapter().notifyItemRemoved(removedPosition);
							// Rebinds every row from the removed position on, e.g. removing
							// position 1 of 5 leaves 4 rows and notifies the range (1, 4).
							mListView.getAdapter().notifyItemRangeChanged(removedPosition, getItemCount());
						}
					}
				});
			}else if (ACTIVITY_TYPE_SELECT == activityType || ACTIVITY_TYPE_FILTER == activityType){
				if (holder.checkBox != null) {
					// Holders are recycled, so the checked state is set again from
					// wrapper.selected on every bind.
					holder.checkBox.setButtonDrawable(R.drawable.checkbox_selector);
					holder.checkBox.setChecked(wrapper.selected);
					holder.checkBox.setOnClickListener(new OnSingleClickListener() {
						@Override
						public void onSingleClick(View v) {
							if (v instanceof CheckBox) {
								boolean checked = ((CheckBox) v).isChecked();
								// Single-check: every click clears all flags, keeps at most the
								// clicked item in selectedItems, posts NcAssociateEvent and closes
								// the page, even when the click unchecks.
								if (singleCheck) {
									for(AssociateItemWrapper checkedWrapper : displayItems){
										checkedWrapper.selected = false;
									}
									wrapper.selected = checked;
									if (checked) {
										selectedItems.clear();
										selectedItems.add(listItem);
									} else {
										selectedItems.remove(listItem);
									}
									// The refresh runs only while the wrapper is still in
									// displayItems and an adapter is attached.
									int adapterPosition = displayItems.indexOf(wrapper);
									HeaderAndFooterRecyclerViewAdapter adapter = (HeaderAndFooterRecyclerViewAdapter) mListView.getAdapter();
									if (adapterPosition != -1 && adapter != null) {
										adapter.notifyDataSetChanged();
									}
									NcAssociateEvent event = new NcAssociateEvent();
									event.setTitle(elementId);
									event.setItems(selectedItems);
									EventBus.getDefault().post(event);
									finish();
								} else {
									// Multi-check: toggles the flag and the membership in
									// selectedItems, then refreshes the count in the summary bar.
									wrapper.selected = checked;
									if (checked) {
										selectedItems.add(listItem);
									} else {
										selectedItems.remove(listItem);
									}
									updateSelectionSummary();
								}
							}
						}
					});
				}
			} else if (ACTIVITY_TYPE_DETAIL == activityType){
				// Detail mode only lists the items, so the checkbox is hidden.
				holder.checkBox.setVisibility(View.GONE);
			}
			if (holder.rootView != null) {
				// In every mode, a row tap opens the detail page: type "reimburse" goes to
				// ReimburseDetailActivity and all other types go to ApprovalDetailActivity.
				holder.rootView.setOnClickListener(new OnSingleClickListener() {
					@Override
					public void onSingleClick(View v) {
						if ("reimburse".equals(listItem.type)) {
							ReimburseDetailActivity.navReimburseDetailActivity(context, listItem.id, listItem.type);
						} else {
							ApprovalDetailActivity.navApprovalDetailActivity(context, listItem.id, listItem.type);
						}
					}
				});
			}
		}

		@Override
		public int getItemCount() {
			return displayItems.size();
		}
	}

	/**
	 * Pairs an item with its checkbox state for one row; the state starts from
	 * selectedItems.contains when the row is built and then follows clicks.
	 */
	protected class AssociateItemWrapper {
		public ApprovalListItem item;
		public boolean selected;

		public AssociateItemWrapper(ApprovalListItem item, boolean checked) {
			this.item = item;
			this.selected = checked;
		}

	}

	/**
	 * Loads a page of approvals without a search query.
	 */
	protected List<ApprovalListItem> fetchApprovals(int offset, int size) {
		// In filter mode the query is not sent, so fetching and searching hit the same related
		// list there.
		return searchApprovals("", offset, size);
	}

	/**
	 * Makes a blocking network call, so callers run it through Task.callInBackground. Filter mode
	 * POSTs the form ids to approval/access/relatedList, and other modes GET search/type with the
	 * query. Status "0" means success and items are read from "items" or "elements" by mode. On
	 * any other status a toast shows the message and an empty list is returned; this method never
	 * returns null.
	 */
	protected List<ApprovalListItem> searchApprovals(String query, int offset, int size) {
		ResponseParaseUtils.JsonResult jsonResult;
		HashMap<String, String> headers = new HashMap<>();
		if (activityType == ACTIVITY_TYPE_FILTER) {
			headers.put("offset", String.valueOf(offset));
			headers.put("limit", String.valueOf(size));
			JSONObject params = new JSONObject();
			JSONArray formIds = new JSONArray();
			for (String formId : filterTypes) {
				formIds.put(formId);
			}
			JsonHelp.put(params, "relatedIds", formIds);
			Response response = PelvaraRestClient.postSync(this, "approval/access/relatedList", headers, params.toString());
			jsonResult = ResponseParaseUtils.parse(response);
		} else {

			headers.put("query", query);
			// Fixed type and approvalStatus values go with every search; only query, offset and
			// limit change between calls.
			headers.put("type", String.valueOf(7));
			headers.put("approvalStatus", "4,8,9");
			headers.put("offset", String.valueOf(offset));
			headers.put("limit", String.valueOf(size));
			Response response = PelvaraRestClient.getSync(this, "search/type", headers);
			jsonResult = ResponseParaseUtils.parse(response);
		}
		List<ApprovalListItem> approvals = new ArrayList<>();
		if ("0".equals(jsonResult.status)) {
			String itemsKey = ACTIVITY_TYPE_FILTER == activityType ? "items" : "elements";
			JSONArray jsonArray = JsonHelp.getJSONArray(jsonResult.data, itemsKey);
			// An element that fails to parse is logged and skipped, so a page can hold fewer than
			// size items.
			for (int i = 0; i < jsonArray.length(); i++) {
				try {
					JSONObject jsonObject = jsonArray.getJSONObject(i);
					ApprovalListItem item = parseListItem(jsonObject);
					approvals.add(item);
				} catch (JSONException e) {
					PelvaraLog.error(ApprovalAssociateSelectActivity.class, e.getMessage());
				}
			}
		} else {
			App.showToast(jsonResult.message);
		}
		return approvals;
	}

	/**
	 * Builds a list item from one of two JSON shapes chosen by activityType. Filter mode reads id,
	 * status, number, lastUpdateTime, ownerInfo and meta. Search mode reads approvalDbId,
	 * approvalStatus, createAt and createByInfo, and builds a Meta holding only the brief. Nested
	 * objects are turned back into JSON strings for Convert.fromJson.
	 */
	private ApprovalListItem parseListItem(JSONObject jsonObject) {
		ApprovalListItem item = new ApprovalListItem();
		item.setTitle(JsonHelp.getString(jsonObject, "title"));
		item.setType(JsonHelp.getString(jsonObject, "type"));
		item.setListType(5);
		Meta meta;
		if (ACTIVITY_TYPE_FILTER == activityType) {
			item.setId(JsonHelp.getString(jsonObject, "id"));
			item.setStatus(JsonHelp.getInt(jsonObject, "status"));
			item.setNumber(JsonHelp.getString(jsonObject, "number"));
			item.setLastUpdateTime(JsonHelp.getLong(jsonObject, "lastUpdateTime"));
			item.setOwnerInfo(Convert.fromJson(JsonHelp.getJSONObject(jsonObject, "ownerInfo").toString(), UserMeta.class));
			String extension = JsonHelp.getJSONObject(jsonObject, "meta").toString();
			meta = Convert.fromJson(extension, Meta.class);
			item.meta = meta;
		} else {
			item.setId(JsonHelp.getString(jsonObject, "approvalDbId"));
			item.setStatus(JsonHelp.getInt(jsonObject, "approvalStatus"));
			item.setLastUpdateTime(JsonHelp.getLong(jsonObject, "createAt"));
			item.setOwnerInfo(Convert.fromJson(JsonHelp.getJSONObject(jsonObject, "createByInfo").toString(), UserMeta.class));
			String briefStr = JsonHelp.getString(jsonObject, "brief");
			meta = new Meta();
			meta.setBrief(briefStr);
			item.meta = meta;
		}
		return item;
	}

	/**
	 * Fetches the next plain page at listOffset in the background, marking rows already in
	 * selectedItems as checked. On the UI thread an empty page shows a toast and sets state 2.
	 * Otherwise it sets state 1 and appends the items to both allItems and displayItems.
	 */
	private void loadMoreItems() {
		Task.callInBackground(new Callable<List<AssociateItemWrapper>>() {
			@Override
			public List<AssociateItemWrapper> call() {
				List<AssociateItemWrapper> moreItems = new ArrayList<>();
				List<ApprovalListItem> items = fetchApprovals(listOffset, 25);
				if(items != null){
					for (ApprovalListItem item : items) {
						final boolean checked = selectedItems.contains(item);
						moreItems.add(new AssociateItemWrapper(item, checked));
					}
				}
				return moreItems;
			}
		}).continueWith(new Continuation<List<AssociateItemWrapper>, Void>() {
			@Override
			public Void then(Task<List<AssociateItemWrapper>> task) {
				List<AssociateItemWrapper> items = task.getResult();
				if (items.isEmpty()) {
					App.showToast("暂无更多~");
					swipeRefreshView.setState(2);
				} else {
					swipeRefreshView.setState(1);
					for (AssociateItemWrapper loaded : items) {
						allItems.add(loaded.item);
					}
					displayItems.addAll(items);
					mListView.getAdapter().notifyDataSetChanged();
					// Taken from the row count, e.g. 25 rows plus a full page of 25 gives 50.
					listOffset = displayItems.size();
				}
				return null;
			}
		}, Task.UI_THREAD_EXECUTOR);
	}

	/**
	 * Pages the current search from searchOffset; results go only into displayItems, so collapsing
	 * the search drops them.
	 */
	private void loadMoreSearchResults() {
		Task.callInBackground(new Callable<List<ApprovalListItem>>() {
			@Override
			public List<ApprovalListItem> call() {
				return searchApprovals(searchQuery, searchOffset, 25);
			}
		}).continueWith(new Continuation<List<ApprovalListItem>, Void>() {
			@Override
			public Void then(Task<List<ApprovalListItem>> task) {
				List<ApprovalListItem> items = task.getResult();
				if(items != null){
					if (items.isEmpty()) {
						App.showToast("暂无更多~");
						swipeRefreshView.setState(2);
					} else {
						// Advances by the page just read, e.g. 25 then a page of 10 gives 35.
						searchOffset += items.size();
						swipeRefreshView.setState(1);
						for (ApprovalListItem item : items) {
							final boolean checked = selectedItems.contains(item);
							displayItems.add(new AssociateItemWrapper(item, checked));
						}
						if (mListView.getAdapter() != null) {
							mListView.getAdapter().notifyDataSetChanged();
						}
					}
				}else{
					App.showToast("暂无更多~");
				}
				return null;
			}
		}, Task.UI_THREAD_EXECUTOR);
	}

	/**
	 * Shows the summary bar if it is hidden and single-check is off, but never hides it; with 3
	 * selected the text reads 已经选择3个审批表单.
	 */
	private void updateSelectionSummary() {
		if (sumLayout.getVisibility() == View.GONE && !singleCheck) {
			sumLayout.setVisibility(View.VISIBLE);
		}
		sumSelect.setText(String.format(Locale.getDefault(), "已经选择%d个审批表单", selectedItems.size()));
	}

	/**
	 * Reads the selection and the filter ids before the mode, so the first fetch already sees
	 * filterTypes; extras that are not lists are ignored, as are list entries of the wrong type.
	 * Select and filter modes load the first page, and detail mode shows only the preselected
	 * items. The UI continuation is queued on the main thread and cannot run before this method
	 * returns, so singleCheck is already set when updateSelectionSummary runs there.
	 */
	private void initData() {
		if (getIntent().hasExtra(INTENT_SELECTED_DATA_LIST)) {
			Serializable items = getIntent().getSerializableExtra(INTENT_SELECTED_DATA_LIST);
			if (items instanceof List) {
				List<ApprovalListItem> selected = new ArrayList<>();
				for (Object o : (List) items) {
					if (o instanceof ApprovalListItem) {
						selected.add((ApprovalListItem) o);
					}
				}
				selectedItems.addAll(selected);
			}
		}
		if (getIntent().hasExtra(INTENT_FILTER_TYPE)) {
			Serializable items = getIntent().getSerializableExtra(INTENT_FILTER_TYPE);
			if (items instanceof List) {
				List<String> selected = new ArrayList<>();
				for (Object o : (List) items) {
					if (o instanceof String) {
						selected.add((String) o);
					}
				}
				filterTypes.addAll(selected);
			}
		}
		activityType = getIntent().getIntExtra(INTENT_ACTIVITY_TYPE, ACTIVITY_TYPE_SELECT);
		if (ACTIVITY_TYPE_SELECT == activityType || ACTIVITY_TYPE_FILTER == activityType) {
			swipeRefreshView.showLoading();
			Task.callInBackground(new Callable<List<AssociateItemWrapper>>() {
				@Override
				public List<AssociateItemWrapper> call() {
					// The plain list is replaced on the background thread, and the null branch
					// keeps it non-null for the loop and for listOffset.
					allItems = fetchApprovals(listOffset, 25);
					if(allItems == null){
						allItems = new ArrayList<>();
					}
					final List<AssociateItemWrapper> items = new ArrayList<>();
					for (ApprovalListItem item : allItems) {
						final boolean checked = selectedItems.contains(item);
						items.add(new AssociateItemWrapper(item, checked));
					}
					return items;
				}
			}).continueWith(new Continuation<List<AssociateItemWrapper>, Void>() {
				@Override
				public Void then(Task<List<AssociateItemWrapper>> task) {
					swipeRefreshView.dissmissLoading();
					if (!displayItems.isEmpty()) {
						displayItems.clear();
					}
					// With nothing to show, the swipe view is hidden so only the empty view
					// remains.
					if (task.getResult() == null || task.getResult().isEmpty()) {
						swipeRefreshView.setVisibility(View.GONE);
						emptyView.setVisibility(View.VISIBLE);
					} else {
						displayItems.addAll(task.getResult());
						if (mListView.getAdapter() != null) {
							mListView.getAdapter().notifyDataSetChanged();
						}
					}
					// The next page starts after the first, e.g. 25 items give listOffset 25.
					listOffset = allItems.size();
					updateSelectionSummary();
					return null;
				}
			}, Task.UI_THREAD_EXECUTOR);
		} else if (ACTIVITY_TYPE_DETAIL == activityType) {
			switchActivityType(ACTIVITY_TYPE_DETAIL);
		}
		if (getIntent().hasExtra(INTENT_SINGLE_CHECK)) {
			singleCheck = getIntent().getBooleanExtra(INTENT_SINGLE_CHECK, false);
		}
		if (getIntent().hasExtra(INTENT_ID_FROM_ELEMENT)) {
			elementId = getIntent().getStringExtra(INTENT_ID_FROM_ELEMENT);
		}
		if (singleCheck) {
			// Single-check closes the page on the first click, so the summary bar is not used.
			sumLayout.setVisibility(View.GONE);
		}
	}

	/**
	 * Sets up the list, the listeners and the empty view. Pull-to-refresh is disabled while the
	 * load-more listener stays active. Tapping the summary bar switches to delete mode over the
	 * current selection.
	 */
	private void initView() {
		setTitle("关联审批表单");

		mListView.setLayoutManager(new LinearLayoutManager(this));
		swipeRefreshView.setOnRefreshListener(this);
		swipeRefreshView.setOnLoadListener(this);
		swipeRefreshView.setEnabled(false);
		final AssociateListAdapter adapter = new AssociateListAdapter();
		HeaderAndFooterRecyclerViewAdapter mAdapter = new HeaderAndFooterRecyclerViewAdapter(adapter);
		mListView.setAdapter(mAdapter);

		sumLayout.setOnClickListener(new OnSingleClickListener() {
			@Override
			public void onSingleClick(View v) {
				emptyView.setVisibility(View.GONE);
				switchActivityType(ACTIVITY_TYPE_DELETE);
			}
		});
		mListView.addItemDecoration(new DividerItemDecoration(this, DividerItemDecoration.VERTICAL));

		emptyImage.setImageResource(R.drawable.empty_approval);
		emptyTitle.setText("暂无审批");
		emptyHint.setVisibility(View.INVISIBLE);
	}

	@Override
	public void onRefresh() {
		// Pull-to-refresh only stops the spinner; nothing is reloaded.
		swipeRefreshView.setRefreshing(false);
	}

	/**
	 * Opens select mode when select is true and detail mode otherwise, preloading the selection
	 * from selected.data. In select mode the result returns as an AssociateEvent when OK is
	 * pressed.
	 */
	public static void runActivity(Context context, ApprovalAssociateType selected, boolean select) {
		Intent intent = new Intent(context, ApprovalAssociateSelectActivity.class);

		List<ApprovalListItem> selectedItems = ApprovalListItem.convertAssociate2(selected.data);
		intent.putExtra(ApprovalAssociateSelectActivity.INTENT_SELECTED_DATA_LIST, (Serializable) selectedItems);

		int activityType = select ? ApprovalAssociateSelectActivity.ACTIVITY_TYPE_SELECT : ApprovalAssociateSelectActivity.ACTIVITY_TYPE_DETAIL;
		intent.putExtra(ApprovalAssociateSelectActivity.INTENT_ACTIVITY_TYPE, activityType);

		context.startActivity(intent);
	}

	/**
	 * Opens filter mode limited to the given form ids, with an optional preselection. The lists
	 * are cast to Serializable, so a list type that is not serializable throws ClassCastException
	 * here.
	 */
	public static void runActivity(Context context, boolean singleCheck, String elementId, List<String> filterList, List<ApprovalListItem> selected) {
		Intent intent = new Intent(context, ApprovalAssociateSelectActivity.class);
		intent.putExtra(ApprovalAssociateSelectActivity.INTENT_ACTIVITY_TYPE, ApprovalAssociateSelectActivity.ACTIVITY_TYPE_FILTER);
		intent.putExtra(ApprovalAssociateSelectActivity.INTENT_SINGLE_CHECK, singleCheck);
		intent.putExtra(ApprovalAssociateSelectActivity.INTENT_ID_FROM_ELEMENT, elementId);
		intent.putExtra(ApprovalAssociateSelectActivity.INTENT_FILTER_TYPE, (Serializable) filterList);
		if (selected != null) {
			intent.putExtra(ApprovalAssociateSelectActivity.INTENT_SELECTED_DATA_LIST, (Serializable) selected);
		}
		context.startActivity(intent);
	}

	/**
	 * Returns to the full list: rows are rebuilt from allItems with the current selection, search
	 * mode is left and a fresh adapter is attached. With refreshList the slide animation plays and
	 * the change is notified when it starts; otherwise the change is notified at once.
	 */
	protected void refreshDisplay(boolean refreshList) {
		displayItems.clear();
		emptyView.setVisibility(View.GONE);
		inSearch = false;
		for (ApprovalListItem item : allItems) {
			final boolean checked = selectedItems.contains(item);
			displayItems.add(new AssociateItemWrapper(item, checked));
		}

		if (displayItems.isEmpty()) {
			emptyView.setVisibility(View.VISIBLE);
		}
		mListView.setAdapter(new HeaderAndFooterRecyclerViewAdapter(new AssociateListAdapter()));
		if (refreshList) {
			Animation slide = AnimationUtils.loadAnimation(context, R.anim.associate_select);
			slide.setAnimationListener(new Animation.AnimationListener() {
				@Override
				public void onAnimationStart(Animation animation) {
					mListView.getAdapter().notifyDataSetChanged();
				}

				@Override
				public void onAnimationEnd(Animation animation) {

				}

				@Override
				public void onAnimationRepeat(Animation animation) {

				}
			});
			mListView.startAnimation(slide);
		} else {
			mListView.getAdapter().notifyDataSetChanged();
		}
		updateSelectionSummary();
	}

	/**
	 * Shows only selectedItems, all checked, under the new mode, with a slide animation and a
	 * slide-out item animator. removedItems is cleared, so each delete session starts empty, and
	 * the summary bar is hidden.
	 */
	protected void switchActivityType(int type) {
		activityType = type;
		invalidateOptionsMenu();
		mListView.setItemAnimator(new SlideInOutLeftItemAnimator(mListView));
		sumLayout.setVisibility(View.GONE);
		displayItems.clear();
		removedItems.clear();
		inSearch = false;
		for (ApprovalListItem item : selectedItems) {
			displayItems.add(new AssociateItemWrapper(item, true));
		}
		if (displayItems.isEmpty()) {
			emptyView.setVisibility(View.VISIBLE);
		}
		mListView.setAdapter(new HeaderAndFooterRecyclerViewAdapter(new AssociateListAdapter()));
		Animation slide = AnimationUtils.loadAnimation(context,R.anim.associate_delete);
		slide.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
				mListView.getAdapter().notifyDataSetChanged();
			}

			@Override
			public void onAnimationEnd(Animation animation) {

			}

			@Override
			public void onAnimationRepeat(Animation animation) {

			}
		});
		mListView.startAnimation(slide);
	}

	/**
	 * Replaces the rows with the results and sets inSearch so that onLoad pages the search;
	 * allItems stays untouched for refreshDisplay.
	 */
	protected void showSearchResults(List<ApprovalListItem> foundItems) {
		displayItems.clear();
		inSearch = true;
		for (ApprovalListItem item : foundItems) {
			final boolean checked = selectedItems.contains(item);
			displayItems.add(new AssociateItemWrapper(item, checked));
		}
		if (mListView.getAdapter() != null) {
			mListView.getAdapter().notifyDataSetChanged();
		}
	}

	@Override
	public void onBackPressed() {
		// In delete mode, back returns to the mode the page was opened in and discards the rows
		// removed since delete mode was entered.
		if(ACTIVITY_TYPE_SELECT == activityType || ACTIVITY_TYPE_DETAIL == activityType || ACTIVITY_TYPE_FILTER == activityType){
			finish();
		}else if (ACTIVITY_TYPE_DELETE == activityType) {
			// The mode comes back from the intent, and refreshDisplay runs without subtracting
			// removedItems.
			activityType = getIntent().getIntExtra(INTENT_ACTIVITY_TYPE, ACTIVITY_TYPE_SELECT);
			refreshDisplay(true);
			invalidateOptionsMenu();
		} else {
			// Reached only for a mode value outside the four constants.
			super.onBackPressed();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = this;
		setContentView(R.layout.activity_associate_select_layout);
		initToolbar();
		inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		ButterKnife.bind(this);

		initView();
		initData();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.approval_associate_list_menu, menu);

		MenuItem menuItem = menu.findItem(R.id.action_search);
		MenuItemCompat.setOnActionExpandListener(menuItem, new MenuItemCompat.OnActionExpandListener() {
			@Override
			public boolean onMenuItemActionExpand(MenuItem item) {
				return true;
			}

			@Override
			public boolean onMenuItemActionCollapse(MenuItem item) {
				refreshDisplay(false);
				return true;
			}
		});

		searchView = (SearchView) MenuItemCompat.getActionView(menuItem);
		SearchView.SearchAutoComplete searchAutoComplete = (SearchView.SearchAutoComplete)
				searchView.findViewById(R.id.search_src_text);
		searchAutoComplete.setTextColor(Color.WHITE);
		searchAutoComplete.setHint("搜索审批表单");

		searchView.setOnQueryTextListener(queryListener);

		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public void onLoad() {
		if (ACTIVITY_TYPE_FILTER == activityType || ACTIVITY_TYPE_SELECT == activityType) {
			if (inSearch) {
				loadMoreSearchResults();
			} else {
				loadMoreItems();
			}
		}

		if (activityType == ACTIVITY_TYPE_DETAIL) {
			App.showToast("暂无更多~");
			swipeRefreshView.setState(2);
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int itemId = item.getItemId();
		if (itemId == R.id.ok) {
			if (ACTIVITY_TYPE_DELETE == activityType) {
				activityType = getIntent().getIntExtra(INTENT_ACTIVITY_TYPE, ACTIVITY_TYPE_SELECT);
				selectedItems.removeAll(removedItems);
				refreshDisplay(true);
				invalidateOptionsMenu();
			} else if (ACTIVITY_TYPE_SELECT == activityType) {
				AssociateType associateType = new ApprovalAssociateType();
				associateType.setDataList(ApprovalListItem.convertAssociate(selectedItems));
				AssociateEvent event = new AssociateEvent(associateType);
				EventBus.getDefault().post(event);
				PelvaraLog.info(getClass(), String.format(Locale.getDefault(), "select %d data", selectedItems.size()));
				finish();
			}
		}

		return super.onOptionsItemSelected(item);
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		if (ACTIVITY_TYPE_SELECT == activityType) {
			menu.findItem(R.id.action_search).setVisible(true);
			if (!singleCheck) {
				// single check 不显示
				menu.findItem(R.id.ok).setVisible(true);
			}
		} else if (ACTIVITY_TYPE_DELETE == activityType) {
			menu.findItem(R.id.ok).setVisible(true);
		}
		return super.onPrepareOptionsMenu(menu);
	}
}
