/*
 * Runs a search screen for one category at a time. The numeric search type from the intent picks
 * the endpoint, the request parameters, the row layout, which filter rows show and where a tapped
 * result opens. Edits in the search box are debounced through a handler into performSearch. That
 * method either searches local contacts or sends one REST request, whose callback refills the
 * shared results list and notifies the adapter. Pull-up paging appends to the same list and uses
 * its size as the next offset. Filter choices live in fields set by clicks, activity results and
 * EventBus events, and buildSearchParams or buildProjectParams read them on every request.
 */
package com.pelvara.app.oa.search.activity;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.Html;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.facebook.drawee.view.SimpleDraweeView;
import com.pelvara.app.oa.R;
import com.pelvara.app.oa.announce.activity.AnnouncementTypeActivity;
import com.pelvara.app.oa.announce.model.AnnouncementTypeModel;
import com.pelvara.app.oa.approval.activity.ApprovalDetailActivity;
import com.pelvara.app.oa.approval.activity.ReimburseDetailActivity;
import com.pelvara.app.oa.approval.model.ApprovalOptionsModel;
import com.pelvara.app.oa.chat.ChatMessageActivity;
import com.pelvara.app.oa.chat.ChatMessageSearchResultActivity;
import com.pelvara.app.oa.chat.SearchMsgActivity;
import com.pelvara.app.oa.chat.db.ChatMessageManager;
import com.pelvara.app.oa.chat.model.ChatMessage;
import com.pelvara.app.oa.core.elements.EUtil;
import com.pelvara.app.oa.core.elements.LabelView;
import com.pelvara.app.oa.core.elements.models.LabelListResponse;
import com.pelvara.app.oa.core.elements.models.LabelModel;
import com.pelvara.app.oa.crm.utils.ArrayUtils;
import com.pelvara.app.oa.file.utils.OpenFiles;
import com.pelvara.app.oa.networkdisk.utils.FileTools;
import com.pelvara.app.oa.projects.adapter.ProjectDiskFolderAdapter;
import com.pelvara.app.oa.projects.data.TaskListAdapterHelper;
import com.pelvara.app.oa.projects.model.ProjectDiskFolder;
import com.pelvara.app.oa.projects.model.ProjectModel;
import com.pelvara.app.oa.projects.presenter.IAdapterClickCallback;
import com.pelvara.app.oa.projects.utils.ProjectInvokeHelper;
import com.pelvara.app.oa.projects.view.ProjectProgressView;
import com.pelvara.app.oa.report.activity.ReportTemplateList;
import com.pelvara.app.oa.report.templates.ReportDetailActivity;
import com.pelvara.app.oa.search.SelectDocTypeResultEvent;
import com.pelvara.app.oa.search.model.GroupElementsModel;
import com.pelvara.app.oa.search.model.SearchResultGroupModel;
import com.pelvara.app.oa.share.activity.ShareDetailActivity;
import com.pelvara.app.oa.shishan.activity.CarrierDetailActivity;
import com.pelvara.app.oa.shishan.model.CarrierModel;
import com.pelvara.design.OnSingleClickListener;
import com.pelvara.design.app.BaseActivity;
import com.pelvara.design.dialog.TimePickerDialog;
import com.pelvara.design.view.ITCILayout;
import com.pelvara.design.view.EmptyView;
import com.pelvara.design.widget.refreshable.PullToRefreshBase;
import com.pelvara.lib.sdk.net.http.PelvaraRestClient;
import com.pelvara.lib.sdk.net.http.WbgListModel;
import com.pelvara.lib.sdk.net.http.WbgResponse;
import com.pelvara.lib.sdk.net.http.WbgResponseCallback;
import com.pelvara.lib.sdk.utils.App;
import com.pelvara.lib.sdk.utils.CollectionUtils;
import com.pelvara.lib.sdk.utils.DateUtils;
import com.pelvara.lib.sdk.utils.ImageUtil;
import com.pelvara.lib.sdk.utils.StringUtils;
import com.pelvara.lib.statistic.PelvaraAgent;
import com.calrovel.wbg.ContextUtil;
import com.lanritor.contact.Contact;
import com.lanritor.contact.ContactBookActivity;
import com.lanritor.contact.ContactBookParam;
import com.lanritor.contact.ContactDoc;
import com.lanritor.contact.DepartObj;
import com.lanritor.contact.GroupObj;
import com.lanritor.contact.UserMeta;
import com.lanritor.file.model.CommonFileModel;
import com.lanritor.file.model.PreviewParam;
import com.lanritor.module.Router;

import de.greenrobot.event.EventBus;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Serves as the click listener for the filter rows, the pull-to-refresh listener, the folder
 * adapter's item callback and a contact-book selector. The selector role is used only in the
 * folder creator transfer started from clickPositionItem. The contact filter row passes its own
 * anonymous selector instead.
 */
public class SearchByTypeActivity extends BaseActivity implements View.OnClickListener,
        PullToRefreshBase.OnRefreshListener2<ListView>, IAdapterClickCallback, ContactBookParam.ISelect {

    /**
     * Request code for the report template picker. onActivityResult reads the chosen id and name
     * back under this code.
     */
    public static final int REQUEST_CODE_TEMPLATE = 1001;
    /**
     * Intent extra keys. They are written by the static launchers below and read back in
     * readIntentExtras when the intent is not a deep link.
     */
    public static final String SEARCH_TYPE = "searchType";
    public static final String SEARCH_KEY = "searchKey";
    public static final String SEARCH_ID = "searchId";
    public static final String MEMBERIDS = "memberIds";
    /**
     * The folder whose row was tapped in the type 11 list. It is set before the contact picker
     * opens, so onSelect can name the folder in the confirm dialog and send its id in the transfer
     * request.
     */
    private ProjectDiskFolder selectedFolder;
    /**
     * Member ids passed by the launcher. clickPositionItem uses them as the candidate list when
     * choosing a new folder creator.
     */
    private long[] memberIds;
    @BindView(R.id.search_view)
    protected EditText mDeletableEditTextSearchView;
    @BindView(R.id.search_type)
    protected TextView mTextViewSearchType;
    @BindView(R.id.filter_layout)
    protected View mViewFilterLayout;
    @BindView(R.id.filter_header)
    protected View mViewFilterHeader;
    @BindView(R.id.filter_switch)
    protected TextView mTextViewFilterSwitchBtn;
    @BindView(R.id.filter_clear_btn)
    protected TextView mButtonClear;
    @BindView(R.id.filter_btn)
    protected TextView mButtonFilter;
    @BindView(R.id.label_view)
    protected LabelView mLabelView;
    @BindView(R.id.factor_contact)
    protected ITCILayout mFactorContact;
    @BindView(R.id.factor_start_time)
    protected ITCILayout mFactorStartTime;
    @BindView(R.id.factor_end_time)
    protected ITCILayout mFactorEndTime;
    @BindView(R.id.factor_template)
    protected ITCILayout mFactorTemplate;
    @BindView(R.id.factor_category)
    protected ITCILayout mFactorCategory;
    @BindView(R.id.factor_status)
    protected ITCILayout mFactorStatus;
    @BindView(R.id.factor_doc_type)
    protected ITCILayout mFactorDocType;
    @BindView(R.id.factor_announce_type)
    protected ITCILayout mFactorAnnounceType;
    @BindView(R.id.empty_view)
    protected EmptyView mEmptyView;
    @BindView(R.id.pull_refresh_list)
    protected PullToRefreshBase<ListView> mPullToRefreshWidget;
    @BindView(R.id.remind_top_imageView)
    protected ImageView returnTopImageView;
    @BindView(R.id.rv_permission_list)
    RecyclerView rvPermissionList;

    /**
     * The ListView inside the pull-to-refresh widget. initViews assigns it before any adapter or
     * listener is attached.
     */
    protected ListView listView;
    protected SearchByTypeAdapter adapter;
    /**
     * Chosen once in readIntentExtras and never changed afterwards. It is -1 when a normal launch
     * carries no SEARCH_TYPE extra, and in that case initViews leaves the type title unset.
     */
    protected int searchType;
    /**
     * Overwritten from the search box whenever a request is built. The adapter's highlight and
     * click handlers therefore use the text of the last request, not the intent's original
     * keyword.
     */
    protected String searchKeyword;
    /**
     * The same list instance is handed to SearchByTypeAdapter. Callbacks must therefore clear and
     * refill it in place; assigning a new list here would leave the adapter drawing the old one.
     */
    protected List<SearchResultGroupModel.Elements> results;
    /**
     * Start of the chosen day in milliseconds; 0 means no start bound. buildSearchParams sends it
     * only when it is greater than 0.
     */
    protected long startTime;
    /**
     * Start of the chosen end day in milliseconds; 0 means no end bound. buildSearchParams
     * stretches it to the last millisecond of that day before sending.
     */
    protected long endTime;
    /**
     * For type 11 it is sent as the parent folder id. For type 5 it is split on "_" into a prefix
     * and an id that pick a group or single chat.
     */
    protected String searchId;
    /**
     * Report template filter for type 1. It is set from the template picker's result and cleared
     * by resetFilters.
     */
    protected String templateId;
    /**
     * Set only by a deep link. A non-empty annTypeId is sent as the announcement type and hides
     * the type picker row. annTypeName replaces the default type 4 title.
     */
    protected String annTypeId;
    protected String annTypeName;
    /**
     * Announcement types returned by the type picker. When this list is non-null, it replaces
     * annTypeId in the request.
     */
    protected List<AnnouncementTypeModel> announceTypes;
    /**
     * Full label catalogue loaded from the "tag" endpoint. applyLabelsToResults maps each result's
     * tags against it.
     */
    protected List<LabelModel> labels;
    /**
     * User filter. A deep link's members fill it, and the contact picker replaces its contents.
     * buildSearchParams sends it as fromId, fromIds or userId depending on the type.
     */
    protected ArrayList<Long> selectedUserIds = new ArrayList<>();
    /**
     * Document type filter for type 5. Only the first entry is ever sent. SelectDocTypeResultEvent
     * replaces the whole list.
     */
    protected ArrayList<String> docTypes = new ArrayList<>();
    /**
     * Backing list of diskFolderAdapter for type 11. It is cleared and refilled in place, so the
     * adapter keeps the same reference.
     */
    private List<ProjectDiskFolder> diskFolders = new ArrayList<>();
    private ProjectDiskFolderAdapter diskFolderAdapter = null;

    /**
     * Years last confirmed in the start and end pickers. They feed the picker's year range and go
     * back to the current year whenever that bound is cleared.
     */
    int startYear = Calendar.getInstance().get(Calendar.YEAR);
    int endYear = Calendar.getInstance().get(Calendar.YEAR);
    /**
     * Stays true while onCreate runs. This stops the text that initViews puts into the search box
     * from scheduling a debounced search, since onCreate decides on the first search itself. It is
     * cleared at the end of onCreate.
     */
    private boolean initialLoad = true;
    private int approvalStatus = -2; // -2代表未选
    /**
     * Category chosen through the CategoryEvent; null means no category filter. When set, its type
     * is sent as approvalType.
     */
    private ApprovalOptionsModel approvalCategory = null;

    /**
     * Starts a search with only the type, so the screen opens with an empty box and the keyboard
     * raised.
     */
    public static void actionByType(Context context, int searchType) {
        Intent intent = new Intent(context, SearchByTypeActivity.class);
        intent.putExtra(SEARCH_TYPE, searchType);
        context.startActivity(intent);
    }

    /**
     * Starts a search scoped by searchId. For type 11 the id becomes the parent folder; for type 5
     * it is parsed as a chat.
     */
    public static void actionByTypeAndId(Context context, int searchType, String searchId) {
        Intent intent = new Intent(context, SearchByTypeActivity.class);
        intent.putExtra(SEARCH_TYPE, searchType);
        intent.putExtra(SEARCH_ID, searchId);
        context.startActivity(intent);
    }

    /**
     * Also passes the member ids that clickPositionItem offers as candidates when a type 11 folder
     * creator is transferred.
     */
    public static void actionByTypeAndId(Context context, int searchType, String searchId, long[] memberIds) {
        Intent intent = new Intent(context, SearchByTypeActivity.class);
        intent.putExtra(SEARCH_TYPE, searchType);
        intent.putExtra(SEARCH_ID, searchId);
        intent.putExtra(MEMBERIDS, memberIds);
        context.startActivity(intent);
    }

    /**
     * Builds the intent without starting it, so the caller can start it for a result.
     * onBackPressed always reports RESULT_OK back to that caller.
     */
    public static Intent actionByTypeAndKeyForResult(Context context, int searchType, String searchKey) {
        Intent intent = new Intent(context, SearchByTypeActivity.class);
        intent.putExtra(SEARCH_TYPE, searchType);
        intent.putExtra(SEARCH_KEY, searchKey);
        return intent;
    }

    /**
     * Used only to delay raising the soft keyboard until the view is ready.
     */
    private Handler keyboardHandler = new Handler();
    /**
     * Every message runs performSearch. The search box posts message 0 after a 500 ms delay, and
     * cancelSearch removes a pending one, which together make a debounce.
     */
    private Handler searchHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            performSearch();
        }
    };

    /**
     * Drops any pending debounced search, hides the spinner and asks the REST client to cancel
     * requests for this activity. A stale response then cannot overwrite results from the next
     * search.
     */
    private void cancelSearch() {
        searchHandler.removeMessages(0);
        findViewById(R.id.search_waiting_bar).setVisibility(View.GONE);
        PelvaraRestClient.cancelRequests(this);
    }

    /**
     * Sends a PUT to onlinedisk/replaceCreator with the folder id, a source of 1 and the new
     * creator id. On success it closes the wait dialog and reruns performSearch so the folder list
     * shows the new creator, then shows a toast. On failure it closes the dialog and shows the
     * server's message.
     */
    private void transferFolderCreator(String folderId, final long newCreator) {
        try {
            showDialog(getResources().getString(R.string.please_wait));
            HashMap<String, String> param = new HashMap<>();
            param.put("folderId", folderId);
            param.put("source", String.valueOf(1));
            param.put("newCreator", String.valueOf(newCreator));
            PelvaraRestClient.putWithCallbacks(this, "onlinedisk/replaceCreator", param, "", new PelvaraRestClient.SuccessCallBack() {
                @Override
                public void dispatchResult(String url, Object result) {
                    dismissDialog();
                    performSearch();
                    Toast.makeText(SearchByTypeActivity.this, "转移成功", Toast.LENGTH_SHORT).show();
                }
            }, new PelvaraRestClient.FailCallBack() {
                @Override
                public void onFail(Context context, int errorCode, String url, String errorMessage) {
                    dismissDialog();
                    Toast.makeText(SearchByTypeActivity.this, errorMessage, Toast.LENGTH_SHORT).show();
                }
            });
        } catch (Exception e) {
        }
    }

    /**
     * Clears every filter field together with the text of its row. Changing a row's text fires the
     * shared TextWatcher, which updates the filter button style. No new search runs until the
     * filter button is pressed.
     */
    private void resetFilters() {
        docTypes.clear();
        mFactorDocType.setContent((String) null);
        selectedUserIds.clear();

        mFactorContact.setContent((String) null);
        startTime = 0;
        mFactorStartTime.setContent((String) null);
        endTime = 0;
        mFactorEndTime.setContent((String) null);

        approvalCategory = null;
        mFactorCategory.setContent("");
        approvalStatus = -2;
        mFactorStatus.setContent((String) null);

        // Clearing the label view empties the selected labels that applyLabelsToResults sorts by
        // and that the tags parameter is built from.
        mLabelView.setDataList(null);

        templateId = null;
        mFactorTemplate.setContent((String) null);

        announceTypes = null;
        mFactorAnnounceType.setContent((String) null);

        // Sets both picker year anchors back to the current year, matching their initial values.
        startYear = Calendar.getInstance().get(Calendar.YEAR);
        endYear = Calendar.getInstance().get(Calendar.YEAR);
    }

    /**
     * Fetches the label catalogue once from "tag". On success it stores the labels, applies them
     * to whatever results have already arrived and redraws the rows. Either side, labels or search
     * results, can arrive first, because applyLabelsToResults is also called from the search
     * callbacks. The adapter check covers type 11, which never creates the list adapter.
     */
    private void loadLabels() {
        PelvaraRestClient.get("tag").execute(new WbgResponseCallback<WbgResponse<LabelListResponse>>() {

            @Override
            public void onFinish() {
                dismissDialog();
            }

            @Override
            public void onSuccess(WbgResponse<LabelListResponse> response) {
                super.onSuccess(response);
                LabelListResponse resultModel = response.data;
                if (resultModel != null) {
                    labels = resultModel.items;
                    applyLabelsToResults();
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                }
            }
        });
    }

    /**
     * Maps the search type to an endpoint path. For example, type 5 with a searchId uses
     * search/chat/document/list, while type 5 without one falls through to search/type like every
     * type not listed here.
     */
    private String getSearchUrl() {
        if (searchType == 101) {
            return "searchmsg/global";
        }
        if (searchType == 105) {
            return "searchmsg/doc";
        }
        if (searchType == 5 && !TextUtils.isEmpty(searchId)) {
            return "search/chat/document/list";
        }
        if (searchType == 11) {
            return "onlinedisk/querySharedByRange/v2";
        }
        if (searchType == 12) {
            return "project/main/premier/query";
        }
        if (searchType == 13) {
            return "api/work/carrier/list";
        }
        return "search/type";
    }

    /**
     * Loads one page of 20 for type 13, sending only the keyword, the limit and the offset; the
     * filter fields are not part of this request. An offset of 0 clears the list first, so
     * performSearch starts fresh and pull-up appends.
     */
    private void loadCarrierList(final int offset) {
        if (offset == 0) results.clear();
        searchKeyword = mDeletableEditTextSearchView.getText().toString().trim();
        PelvaraRestClient.get(getSearchUrl())
                .param("searchContent", searchKeyword)
                .param("limit", "20")
                .param("offset", String.valueOf(offset))
                .tag(this)
                .execute(new WbgResponseCallback<WbgResponse<WbgListModel<CarrierModel>>>() {


                    // This override does not call super, so it hides the paging footer itself and
                    // shows a generic network message.
                    @Override
                    public void onError(String errorCode, String errorMsg) {
                        mPullToRefreshWidget.onRefreshComplete();
                        Toast.makeText(SearchByTypeActivity.this, getString(R.string.list_empty_no_network_text), Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onFinish() {
                        super.onFinish();
                        mPullToRefreshWidget.onRefreshComplete();
                        findViewById(R.id.search_waiting_bar).setVisibility(View.GONE);
                    }

                    @Override
                    public void onSuccess(WbgResponse<WbgListModel<CarrierModel>> response) {
                        // Guards against a null body so that an empty response reaches the "no
                        // more data" toast.
                        List<CarrierModel> items = response.data == null ? null : response.data.items;
                        if (!CollectionUtils.isEmpty(items)) {
                            for (CarrierModel item : items) {
                                String generalTax = item.getGeneralTax();
                                String allTax = item.getAllTax();
                                String taxTime = item.getTaxTime();
                                String floors = item.getFloors();
                                String availableSpace = item.getAvailableSpace();
                                String coveredSpace = item.getCoveredSpace();
                                String companyNum = item.getCompanyNum();
                                String leasedSpace = item.getLeasedSpace();

                                SearchResultGroupModel.Elements model = new SearchResultGroupModel.Elements();
                                model.carrierModel = item;
                                // Builds the display strings ahead of time, because the row binder
                                // only copies carrierName, carrierPrice and carrierDetail into
                                // text views. The name joins the number and the name with "-", and
                                // the price appends a per-month, per-square-metre unit to the
                                // rent.
                                model.carrierName = item.getNumber() + "-" + item.getName();
                                model.carrierPrice = item.getRent() + "元/月/㎡";
                                model.carrierDetail = "一般公共预算收入（万元）：" + generalTax + " | 全部税收贡献（万元）：" + allTax + " | 税收截止时间：" + taxTime + " | 楼宇层数：" + floors + " | 空置面积：" + availableSpace + "㎡ | 占地面积：" + coveredSpace + "㎡ | 入驻企业：" + companyNum + " | 已出租面积：" + leasedSpace + "㎡";
                                results.add(model);
                            }
                        } else {
                            showToast(getString(R.string.no_more_data));
                        }
                        // The empty view is shown only when the whole list is empty. A later empty
                        // page just shows the toast and keeps the rows already loaded.
                        if (results.isEmpty()) {
                            mEmptyView.setVisibility(View.VISIBLE);
                        }
                        adapter.notifyDataSetChanged();
                    }
                });

    }

    /**
     * Builds the JSON body for the type 12 project query. It holds the keyword as projectName, a
     * page of 20 at the given offset, fixed type, queryType and sort values, and an empty
     * fieldItemList nested under projectFieldValue. JSON errors are only logged, so a partly built
     * object can still be returned.
     */
    private JSONObject buildProjectParams(int offset) {
        searchKeyword = mDeletableEditTextSearchView.getText().toString().trim();
        JSONObject param = new JSONObject();
        try {
            JSONObject projectFieldValue = new JSONObject();
            param.put("projectFieldValue", projectFieldValue);
            JSONArray fieldItemList = new JSONArray();
            projectFieldValue.put("fieldItemList", fieldItemList);

            param.put("projectName", searchKeyword);
            param.put("offset", offset);
            param.put("limit", 20);
            param.put("type", String.valueOf(-1));
            param.put("queryType", 0);
            param.put("sort", 0);

            // Chosen principals are sent as leaders joined by commas. For ids [7, 9] the builder
            // holds "7,9,", and dropping the last character gives "7,9".
            if (selectedUserIds.size() > 0) {
                StringBuilder sb = new StringBuilder();
                for (Long id : selectedUserIds) {
                    sb.append(id).append(",");
                }
                param.put("leaders", sb.toString().substring(0, sb.length() - 1));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return param;
    }

    /**
     * Always requests the first page. Each branch returns once it has started its own request, and
     * paging lives in onPullUpToRefresh. Which branch runs depends only on searchType.
     */
    private void performSearch() {
        // Types 102 and 103 search the local contact book synchronously, so the list is redrawn at
        // once and no spinner is shown.
        if (searchType == 102 ||
                searchType == 103) {
            searchKeyword = mDeletableEditTextSearchView.getText().toString().trim();
            searchContacts(searchKeyword);
            adapter.notifyDataSetChanged();
            return;
        }

        // Type 101 reads a group list and keeps only the elements of the first group, replacing
        // the previous results.
        if (searchType == 101) {
            mEmptyView.setVisibility(View.GONE);
            findViewById(R.id.search_waiting_bar).setVisibility(View.VISIBLE);
            PelvaraRestClient.getWithAbsCallback(this, "searchmsg/global", buildSearchParams("0"), new WbgResponseCallback<WbgResponse<GroupElementsModel>>() {

                @Override
                public void onError(String errorCode, String errorMsg) {
                    super.onError(errorCode, errorMsg);
                    App.showToast(errorMsg);
                }

                @Override
                public void onFinish() {
                    super.onFinish();
                    findViewById(R.id.search_waiting_bar).setVisibility(View.GONE);
                }

                @Override
                public void onSuccess(WbgResponse<GroupElementsModel> response) {
                    results.clear();
                    List<SearchResultGroupModel> groupElements = response.data == null ? null : response.data.groupElements;
                    if (groupElements != null && groupElements.size() > 0) {
                        SearchResultGroupModel resultGroupModel = groupElements.get(0);
                        results.addAll(resultGroupModel.elements);
                        showView(listView.getEmptyView());
                    }
                    adapter.notifyDataSetChanged();
                }
            });
            return;
        }

        // Type 105 receives a single group rather than a list of groups.
        if (searchType == 105) {
            mEmptyView.setVisibility(View.GONE);
            findViewById(R.id.search_waiting_bar).setVisibility(View.VISIBLE);
            PelvaraRestClient.getWithAbsCallback(this, "searchmsg/doc", buildSearchParams("0"),
                    new WbgResponseCallback<WbgResponse<SearchResultGroupModel>>() {

                        @Override
                        public void onError(String errorCode, String errorMsg) {
                            super.onError(errorCode, errorMsg);
                            App.showToast(errorMsg);
                        }

                        @Override
                        public void onFinish() {
                            super.onFinish();
                            findViewById(R.id.search_waiting_bar).setVisibility(View.GONE);
                        }

                        @Override
                        public void onSuccess(WbgResponse<SearchResultGroupModel> response) {
                            results.clear();
                            if (response.data.elements != null && response.data.elements.size() > 0) {
                                SearchResultGroupModel resultGroupModel = response.data;
                                results.addAll(resultGroupModel.elements);
                                showView(listView.getEmptyView());
                            }
                            adapter.notifyDataSetChanged();
                        }
                    });
            return;
        }
        // Stays 0 here. Pull-up paging passes results.size() instead.
        int currentOffset = 0;
        // Type 11 fills diskFolders for the RecyclerView instead of results. A non-empty page
        // replaces the folder list; an empty one shows the empty view.
        if (searchType == 11) {
            mEmptyView.setVisibility(View.GONE);
            findViewById(R.id.search_waiting_bar).setVisibility(View.VISIBLE);
            PelvaraRestClient.getWithAbsCallback(this, getSearchUrl(), buildSearchParams("" + currentOffset), new WbgResponseCallback<WbgResponse<WbgListModel<ProjectDiskFolder>>>() {

                @Override
                public void onError(String errorCode, String errorMsg) {
                    super.onError(errorCode, errorMsg);
                    App.showToast(errorMsg);
                }

                @Override
                public void onFinish() {
                    super.onFinish();
                    findViewById(R.id.search_waiting_bar).setVisibility(View.GONE);
                }

                @Override
                public void onSuccess(WbgResponse<WbgListModel<ProjectDiskFolder>> response) {
                    if (response.data != null && response.data.items != null && response.data.items.size() > 0) {
                        mEmptyView.setVisibility(View.GONE);
                        diskFolders.clear();
                        diskFolders.addAll(response.data.items);
                        diskFolderAdapter.notifyDataSetChanged();
                    } else {
                        mEmptyView.setVisibility(View.VISIBLE);
                    }

                }
            });
            return;
        }

        // Type 12 posts the JSON body from buildProjectParams and wraps each project in a result
        // element so the shared adapter can draw it.
        if (searchType == 12) {
            mEmptyView.setVisibility(View.GONE);
            findViewById(R.id.search_waiting_bar).setVisibility(View.VISIBLE);
            JSONObject param = buildProjectParams(currentOffset);
            PelvaraRestClient.post(getSearchUrl()).body(String.valueOf(param)).tag(this).execute(new WbgResponseCallback<WbgResponse<WbgListModel<ProjectModel>>>() {


                @Override
                public void onError(String errorCode, String errorMsg) {
                    mPullToRefreshWidget.onRefreshComplete();
                    Toast.makeText(SearchByTypeActivity.this, getString(R.string.list_empty_no_network_text), Toast.LENGTH_SHORT).show();
                }

                @Override
                public void onFinish() {
                    super.onFinish();
                    findViewById(R.id.search_waiting_bar).setVisibility(View.GONE);
                }

                @Override
                public void onSuccess(WbgResponse<WbgListModel<ProjectModel>> response) {
                    results.clear();
                    List<ProjectModel> items = response.data == null ? null : response.data.items;
                    if (!CollectionUtils.isEmpty(items)) {
                        for (ProjectModel item : items) {
                            SearchResultGroupModel.Elements model = new SearchResultGroupModel.Elements();
                            // createdAt is stored as a string because the element's createAt field
                            // is a String.
                            model.createAt = String.valueOf(item.createdAt);
                            model.title = item.title;
                            model.projectModel = item;
                            results.add(model);
                        }
                    } else {
                        mEmptyView.setVisibility(View.VISIBLE);
                    }
                    adapter.notifyDataSetChanged();
                }
            });
            return;
        }

        // Type 13 delegates to loadCarrierList with offset 0, which also clears the list.
        if (searchType == 13) {
            mEmptyView.setVisibility(View.GONE);
            findViewById(R.id.search_waiting_bar).setVisibility(View.VISIBLE);
            loadCarrierList(0);
            return;
        }

        // All other types use a GET with the map from buildSearchParams. The endpoint is
        // search/type, or the chat document list for type 5 with a searchId.
        mEmptyView.setVisibility(View.GONE);
        findViewById(R.id.search_waiting_bar).setVisibility(View.VISIBLE);
        PelvaraRestClient.getWithAbsCallback(this, getSearchUrl(), buildSearchParams("" + 0), new WbgResponseCallback<WbgResponse<SearchResultGroupModel>>() {

            @Override
            public void onError(String errorCode, String errorMsg) {
                super.onError(errorCode, errorMsg);
                App.showToast(errorMsg);
            }

            @Override
            public void onFinish() {
                super.onFinish();
                findViewById(R.id.search_waiting_bar).setVisibility(View.GONE);
            }

            @Override
            public void onSuccess(WbgResponse<SearchResultGroupModel> response) {
                results.clear();
                SearchResultGroupModel resultModel = response.data;
                if (resultModel != null) {
                    results.addAll(resultModel.elements);
                    // Tags are mapped right away when labels have already loaded. Otherwise
                    // loadLabels maps them when it finishes.
                    applyLabelsToResults();
                }
                // Unlike the 101 and 105 branches, this branch shows the empty view when nothing
                // came back.
                if (CollectionUtils.isEmpty(results)) {
                    showView(listView.getEmptyView());
                }
                adapter.notifyDataSetChanged();
            }
        });
    }

    /**
     * Clears the results and fills them from the local contact search. Type 102 turns the matches
     * into user rows and type 103 into group rows, both built from the same list returned by
     * searchContacts. Integer.MAX_VALUE is passed as the count argument to both converters.
     */
    private void searchContacts(String keyword) {
        results.clear();
        ArrayList<Contact> users = ContactDoc.getInstance().searchContacts(keyword, 0);
        if (searchType == 102) {
            SearchResultGroupModel resultModel = new SearchResultGroupModel();
            resultModel.initFromUsers(users, Integer.MAX_VALUE);
            if (resultModel.elements.size() > 0) {
                results.addAll(resultModel.elements);
            }
        } else if (searchType == 103) {
            SearchResultGroupModel resultModel = new SearchResultGroupModel();
            resultModel.initFromGroups(users, Integer.MAX_VALUE);
            if (resultModel.elements.size() > 0) {
                results.addAll(resultModel.elements);
            }
        }
    }

    /**
     * Does nothing until both the label catalogue and the results are non-empty. For each result
     * it builds its tag list from the catalogue, then orders it by the labels currently chosen in
     * the label view.
     */
    private void applyLabelsToResults() {
        if (labels != null && !labels.isEmpty() && results != null && !results.isEmpty()) {
            for (SearchResultGroupModel.Elements element : results) {
                element.initTagList(labels);
                element.sortTagList(mLabelView.getDataList());
            }
        }
    }

    /**
     * Makes the keyboard's search action skip the 500 ms debounce and search at once. Returning
     * false lets the editor's default action handling still run.
     */
    @Override
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    protected void onSetupToolbar(Toolbar toolbar) {
        super.onSetupToolbar(toolbar);
        mDeletableEditTextSearchView.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    hideKeyboard(v);
                    performSearch();
                }
                return false;
            }
        });
    }

    /**
     * Handles a tap on a type 11 folder. It remembers the folder and opens a single-user picker
     * limited to memberIds, with caller data 3000. The picker reports back to onSelect on this
     * activity, which asks to confirm the transfer.
     */
    @Override
    public void clickPositionItem(int position) {
        selectedFolder = diskFolders.get(position);
        //选择创建者
        ContactBookParam param = ContactBookParam.buildSingleUserSelectParam("选择接收人", this);
        param.nCallerData = 3000;
        param.sourceItems = ContactDoc.getInstance().getContactsFromArray(memberIds);
        param.parentId = 0;
        param.bGlobalSearch = false;
        param.bSelectMode = true;
        param.bMultiSelect = false;
        param.bDepartSelectable = false;
        param.selectDone = this;
        ContactBookActivity.runActivity(this, param);
    }

    /**
     * Plays the zoom-out exit animation only when the base activity's default transition is
     * enabled.
     */
    @Override
    public void finish() {
        super.finish();
        if (defaultTransitionEnabled) {
            super.overridePendingTransition(0, ContextUtil.getAnimId("zoomout"));
        }
    }

    /**
     * Plays the same zoom-out animation without checking defaultTransitionEnabled.
     */
    @Override
    public void finishActivity(int requestCode) {
        super.finishActivity(requestCode);
        super.overridePendingTransition(0, ContextUtil.getAnimId("zoomout"));
    }

    /**
     * Draws rows from the shared results list. searchType is fixed for the life of the screen, so
     * every recycled row was inflated with the same layout and carries the same holder type. That
     * is why the reuse branch can cast the tag without checking it.
     */
    public class SearchByTypeAdapter extends BaseAdapter {

        protected Context mContext;
        protected List<SearchResultGroupModel.Elements> mListData;

        public SearchByTypeAdapter(Context context, List<SearchResultGroupModel.Elements> listData) {
            mContext = context;
            mListData = listData;
        }

        @Override
        public int getCount() {
            return mListData.size();
        }

        @Override
        public Object getItem(int position) {
            return mListData.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * Works in three steps: inflate or reuse a row for the current type, bind the item's
         * fields into the holder, then attach a click listener that records the tap and opens a
         * detail screen for the type.
         */
        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            final SearchResultGroupModel.Elements item = mListData.get(position);
            View rowView = null;
            ViewHolder viewHolder = null;
            ContactHolder contactHolder = null;
            if (convertView == null) {
                viewHolder = new ViewHolder();
                // Each case fills only the holder fields its own binding step reads. For example,
                // the document layout has no name or avatar, and the type 5 and 105 binder never
                // touches them.
                switch (searchType) {
                    case 101: {
                        rowView = LayoutInflater.from(mContext).inflate(R.layout.search_item_msg, null);
                        viewHolder.avatar = rowView.findViewById(R.id.avatar);
                        viewHolder.title = rowView.findViewById(R.id.title);
                        viewHolder.content = (TextView) rowView.findViewById(R.id.content);
                        viewHolder.rightArrow = rowView.findViewById(R.id.mRightArrow);
                        viewHolder.createdTime = rowView.findViewById(R.id.time);
                        rowView.setTag(viewHolder);
                        break;
                    }
                    case 102:
                    case 103: {
                        rowView = LayoutInflater.from(mContext).inflate(R.layout.search_item_contact, null);
                        contactHolder = new ContactHolder();
                        contactHolder.avatar = rowView.findViewById(R.id.avatar);
                        contactHolder.name = (TextView) rowView.findViewById(R.id.title);
                        contactHolder.path = rowView.findViewById(R.id.tvPath);
                        rowView.setTag(contactHolder);
                        break;
                    }
                    case 5:
                    case 105: {
                        rowView = LayoutInflater.from(mContext).inflate(R.layout.search_item_document, null);
                        viewHolder.documentName = rowView.findViewById(R.id.document_name);
                        viewHolder.createdTime = rowView.findViewById(R.id.createdTime);
                        viewHolder.documentSize = rowView.findViewById(R.id.document_size);
                        viewHolder.documentIcon = rowView.findViewById(R.id.document_icon);
                        viewHolder.source = rowView.findViewById(R.id.source);
                        rowView.setTag(viewHolder);
                        break;
                    }
                    case 1:
                    case 2:
                    case 3:
                    case 4:
                    case 6:
                    case 7:
                    case 9:
                    case 10: {
                        rowView = LayoutInflater.from(mContext).inflate(R.layout.search_item_report, null);
                        viewHolder.name = (TextView) rowView.findViewById(R.id.name);
                        viewHolder.createdTime = rowView.findViewById(R.id.createdTime);
                        viewHolder.title = rowView.findViewById(R.id.title);
                        viewHolder.content = (TextView) rowView.findViewById(R.id.content);
                        viewHolder.brief = rowView.findViewById(R.id.approval_brief);
                        viewHolder.avatar = rowView.findViewById(R.id.avatar);
                        viewHolder.labelView = rowView.findViewById(R.id.label_view);
                        rowView.setTag(viewHolder);
                        break;
                    }
                    case 12: {
                        rowView = LayoutInflater.from(mContext).inflate(R.layout.search_item_project_recort, null);
                        viewHolder.projectName = rowView.findViewById(R.id.tv_name);
                        viewHolder.date = rowView.findViewById(R.id.date);
                        viewHolder.teamName = rowView.findViewById(R.id.teamName);
                        viewHolder.starIcon = rowView.findViewById(R.id.project_star);
                        viewHolder.progress = rowView.findViewById(R.id.progress);
                        viewHolder.progressText = rowView.findViewById(R.id.progress_text);
                        viewHolder.archiveView = rowView.findViewById(R.id.archive);
                        rowView.setTag(viewHolder);
                        break;
                    }
                    case 13:
                        rowView = LayoutInflater.from(mContext).inflate(R.layout.adapter_carriersearch, null);
                        viewHolder.carrierName = rowView.findViewById(R.id.tvName);
                        viewHolder.carrierPrice = rowView.findViewById(R.id.tvPrice);
                        viewHolder.carrierDetail = rowView.findViewById(R.id.tvDetail);
                        rowView.setTag(viewHolder);
                        break;
                    default:
                        break;
                }
            } else if (searchType == 102 ||
                    searchType == 103) {
                contactHolder = (ContactHolder) convertView.getTag();
                rowView = convertView;
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
                rowView = convertView;
            }

            // Types 1 to 4, 6 and 9 share the common binder, which also shows tags. Types 7 and 10
            // use the approval binder, which restyles the content.
            switch (searchType) {
                case 1:
                case 2:
                case 3:
                case 4:
                case 6:
                case 9:
                    setCommonViewValue(viewHolder, item, item.userInfo);
                    break;
                case 7:
                case 10:
                    setApprovalViewValue(viewHolder, item, item.userInfo);
                    break;
                case 12:
                    setProjectViewValue(viewHolder, item.projectModel);
                    break;
                case 13:
                    viewHolder.carrierName.setText(item.carrierName);
                    viewHolder.carrierPrice.setText(item.carrierPrice);
                    viewHolder.carrierDetail.setText(item.carrierDetail);
                    break;
                case 5:
                case 105:
                    final CommonFileModel fileMeta = item.fileMeta;
                    // A result without file metadata keeps whatever the recycled row showed,
                    // because every setter is inside this check.
                    if (fileMeta != null) {
                        viewHolder.documentName.setText(Html.fromHtml(toHighlightHtml(fileMeta.name)));
                        if (!TextUtils.isEmpty(item.fileMeta.length)) {
                            viewHolder.documentSize.setText(FileTools.formatFileSize(StringUtils.toLong(item.fileMeta.length)));
                        }
                        viewHolder.documentIcon.setImageResource(FileTools.getFileIcon(item.fileMeta.name));
                        viewHolder.createdTime.setText(DateUtils.formatDateTime(item.createAt));
                        CommonFileModel.FileUserMeta sourceIdInfo = fileMeta.sourceIdInfo;
                        // The source line is set to empty text otherwise, so a recycled row does
                        // not keep another file's source.
                        if (sourceIdInfo != null && sourceIdInfo.fullname != null) {
                            viewHolder.source.setText("来自" + fileMeta.sourceIdInfo.fullname);
                        } else {
                            viewHolder.source.setText("");
                        }
                    }
                    break;
                case 101:
                    // Without instance info the avatar and title are cleared rather than left from
                    // a recycled row.
                    if (item.instanceInfo != null) {
                        if (!TextUtils.isEmpty(item.instanceInfo.avatar)) {
                            viewHolder.avatar.setImageURI(ImageUtil.getImageUrl(item.instanceInfo.avatar, ImageUtil.ImageType.IAMGAE_SMALL));
                        } else {
                            viewHolder.avatar.setImageURI("");
                        }
                        viewHolder.title.setText(item.instanceInfo.fullname);
                    } else {
                        viewHolder.avatar.setImageURI("");
                        viewHolder.title.setText("");
                    }
                    // Several hits in one conversation show a count and an arrow and hide the
                    // time. For example, numFound 3 shows "3" followed by the count label. A
                    // single hit shows its highlighted snippet and its time instead.
                    if (item.numFound > 1) {
                        viewHolder.content.setText(item.numFound + "条相关聊天记录");
                        viewHolder.rightArrow.setVisibility(View.VISIBLE);
                        viewHolder.createdTime.setVisibility(View.GONE);
                    } else {
                        viewHolder.content.setText(Html.fromHtml(toHighlightHtml(item.getSingleChatContent(searchKeyword))));
                        viewHolder.rightArrow.setVisibility(View.GONE);
                        viewHolder.createdTime.setText(DateUtils.formatTime(item.createAt));
                        viewHolder.createdTime.setVisibility(View.VISIBLE);
                    }
                    break;
                case 102:
                case 103: {
                    if (item.userInfo != null) {
                        contactHolder.avatar.setImageURI(ImageUtil.getImageUrl(item.userInfo.avatar, ImageUtil.ImageType.IAMGAE_SMALL));
                    }
                    contactHolder.name.setText(item.title);
                    // Without userInfo there is no department, so the path is hidden.
                    DepartObj depart = item.userInfo == null ? null : DepartObj.fromDepartId(item.userInfo.id);
                    String departStr = "";
                    if (DepartObj.isValidDepart(depart)) {
                        departStr = depart.getFullDepartPath();
                    }

                    if (TextUtils.isEmpty(departStr)) {
                        contactHolder.path.setVisibility(View.GONE);
                    } else {
                        contactHolder.path.setText(departStr);
                        contactHolder.path.setVisibility(View.VISIBLE);
                    }
                    break;
                }
                default:
                    break;
            }
            // The listener captures this row's item and position, so each rebind replaces it.
            if (rowView != null) {
                rowView.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // Records the keyword, type, document id and position through
                        // SearchActivity.searchCollection before any navigation.
                        SearchActivity.searchCollection(SearchByTypeActivity.this, searchKeyword, "" + searchType, item.docId, "" + position);
                        switch (searchType) {
                            case 9:
                                // Type 9 opens the project itself when the result has no project
                                // news. Otherwise it opens the first news entry.
                                if (CollectionUtils.isEmpty(item.projectNews)) {
                                    Router.Builder detailBuilder = new Router.Builder();
                                    detailBuilder.setContext(mContext);
                                    detailBuilder.setUrl("wbg://project/detail");
                                    detailBuilder.putParam("projectId", item.dbId);
                                    detailBuilder.open();
                                } else {
                                    Router.Builder newsBuilder = new Router.Builder();
                                    newsBuilder.setContext(mContext);
                                    newsBuilder.setUrl("wbg://project/news");
                                    newsBuilder.setId(item.projectNews.get(0).id);
                                    newsBuilder.open();
                                }
                                break;
                            case 10: {
                                Router.Builder builder = new Router.Builder();
                                builder.setContext(SearchByTypeActivity.this);
                                // Type 10 opens a React Native module. The approval id is embedded
                                // in a URL-encoded parameter string that names the formPost page.
                                builder.setUrl("wbg://reactnative/run?module=bpm&param=" + URLEncoder.encode("{initPage:formPost,params:{id:'" + item.approvalDbId + "'}}"));
                                builder.open();
                                break;
                            }
                            case 12:
                                ProjectInvokeHelper.openProjectDetail(String.valueOf(item.projectModel.id));
                                break;
                            case 13:
                                CarrierDetailActivity.toDetail(mContext, item.carrierModel);
                                break;
                            case 5:
                            case 105: {
                                PreviewParam param = PreviewParam.create();
                                param.addFile(item.fileMeta);
                                OpenFiles.previewFile(mContext, param);
                                break;
                            }
                            case 1:
                                ReportDetailActivity.runActivity(mContext, item.dbId);
                                break;
                            case 2: {
                                Router.Builder oBuilder = new Router.Builder();
                                oBuilder.setContext(mContext);
                                oBuilder.setUrl("wbg://outdoor/detail");
                                oBuilder.setId(item.dbId);
                                oBuilder.putParam("from", "searchByType");
                                oBuilder.open();
                                break;
                            }
                            case 3: {
                                Router.Builder taskBuilder = new Router.Builder();
                                taskBuilder.setContext(mContext);
                                taskBuilder.setUrl("wbg://task/detail");
                                taskBuilder.setId(item.dbId);
                                taskBuilder.open();
                                break;
                            }
                            case 4: {
                                Router.Builder aBuilder = Router.newBuilder(mContext);
                                aBuilder.setUrl("wbg://announce/detail");
                                aBuilder.setId(item.dbId);
                                aBuilder.open();
                                break;
                            }
                            case 6: {
                                ShareDetailActivity.ActionIntent(mContext, item.dbId);
                                break;
                            }
                            case 7:
                                // Type 7 opens the reimbursement detail screen only when the type
                                // is exactly "reimburse". Every other approval type opens the
                                // general approval detail.
                                if ("reimburse".equals(item.type)) {
                                    ReimburseDetailActivity.navReimburseDetailActivity(mContext, item.approvalDbId, item.type);
                                } else {
                                    ApprovalDetailActivity.navApprovalDetailActivity(mContext, item.approvalDbId, item.type);
                                }
                                break;
                            case 101: {
                                // With several hits the conversation's own message search opens.
                                // It is told whether the instance is a valid group and how many
                                // hits there are. A single hit opens the result view at that
                                // message's id.
                                if (item.numFound > 1) {
                                    boolean isValidGroup = GroupObj.isValidGroup(GroupObj.fromGroupId(item.instance));
                                    SearchMsgActivity.navChatMessageSearchActivity(mContext, item.instance,
                                            searchKeyword, ChatMessageActivity.getTargetType(item.instance),
                                            item.instanceInfo != null ? item.instanceInfo.fullname : "",
                                            isValidGroup,
                                            item.numFound);
                                } else {
                                    ChatMessageSearchResultActivity.navChatMessageSearchResultActivity(mContext, item.instance, item.id,
                                            item.instanceInfo != null ? item.instanceInfo.fullname : "",
                                            item.instanceInfo != null ? item.instanceInfo.isGroup() : false);
                                }
                                break;
                            }
                            case 102:
                            case 103: {
                                // Contact and group results open a chat using dbId converted to a
                                // long.
                                ChatMessageActivity.runActivity(mContext, StringUtils.toLong(item.dbId), false);
                                break;
                            }
                        }
                    }
                });
            }
            return rowView;
        }

        /**
         * Runs the shared binding, then shows the result's tags read-only. The label view is
         * hidden when there are none, so a recycled row drops labels it showed before.
         */
        private void setCommonViewValue(ViewHolder viewHolder, SearchResultGroupModel.Elements item, UserMeta userMeta) {
            setViewValue(viewHolder, item, userMeta);
            LabelView labelView = viewHolder.labelView;

            if (item.tagList != null && !item.tagList.isEmpty()) {
                labelView.setEditable(false);
                labelView.showRightArrow(false);
                labelView.setVisibility(View.VISIBLE);
                labelView.setDataList(item.tagList);

            } else {
                labelView.setVisibility(View.GONE);
            }
        }


        /**
         * Binds a project row: title, remaining days, the archive mark, the star when attention is
         * set, and task progress. The team name is always hidden.
         */
        private void setProjectViewValue(ViewHolder viewHolder, ProjectModel model) {
            if (model == null) return;
            viewHolder.projectName.setText(model.title);

            viewHolder.teamName.setVisibility(View.GONE);
            viewHolder.date.setVisibility(View.VISIBLE);
            TaskListAdapterHelper.setRemainingDays(viewHolder.date, model.dueDate, false);

            if (model.isArchived()) {
                viewHolder.archiveView.setVisibility(View.VISIBLE);
            } else {
                viewHolder.archiveView.setVisibility(View.GONE);
            }

            viewHolder.starIcon.setVisibility(model.attention ? View.VISIBLE : View.GONE);
            // The first colour is used only when a due date is set and has already passed. For
            // example, a dueDate of 0 means no due date and always gets the second colour.
            viewHolder.progress.setProgressColor(Color.parseColor(model.dueDate != 0 && (model.dueDate - System.currentTimeMillis() < 0) ? "#FF7979" : "#48C2A9"));

            // Without task stats the progress bar and its text are hidden. Otherwise the bar's
            // maximum is total, its value is done, and the text reads, for example, "3/8" for 3
            // done out of 8.
            if (model.taskStat == null) {
                viewHolder.progressText.setVisibility(View.GONE);
                viewHolder.progress.setVisibility(View.GONE);
            } else {
                viewHolder.progressText.setVisibility(View.VISIBLE);
                viewHolder.progress.setVisibility(View.VISIBLE);
                viewHolder.progress.setMaxProgress(model.taskStat.total);
                viewHolder.progress.setProgress(model.taskStat.done);
                viewHolder.progressText.setText(model.taskStat.done + "/" + model.taskStat.total);
            }
            viewHolder.progress.invalidate();

        }

        /**
         * Runs the shared binding, then overrides the content's colour, size and text with the
         * highlighted content. The brief text itself was already set by setViewValue.
         */
        private void setApprovalViewValue(ViewHolder viewHolder, SearchResultGroupModel.Elements item, UserMeta userMeta) {
            setViewValue(viewHolder, item, userMeta);
            viewHolder.content.setTextColor(getResources().getColor(R.color.color_9B9B9B));
            viewHolder.content.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
            viewHolder.content.setText(Html.fromHtml(toHighlightHtml(item.content)));
            // brief is shown only when the item has one.
            if (!TextUtils.isEmpty(item.brief)) {
                viewHolder.brief.setVisibility(View.VISIBLE);
            } else {
                viewHolder.brief.setVisibility(View.GONE);
            }
        }

        /**
         * Shared binding for report-style rows. It sets the user's name and avatar when userMeta
         * is present, the formatted creation time, the highlighted title, and content that falls
         * back to the first project news entry when the item has no content.
         */
        private void setViewValue(ViewHolder viewHolder, SearchResultGroupModel.Elements item, UserMeta userMeta) {
            if (userMeta != null) {
                viewHolder.name.setText(userMeta.fullname);
                if (!TextUtils.isEmpty(userMeta.avatar)) {
                    viewHolder.avatar.setImageURI(ImageUtil.getImageUrl(userMeta.avatar, ImageUtil.ImageType.IAMGAE_SMALL));
                } else {
                    viewHolder.avatar.setImageURI("");
                }
            }
            viewHolder.createdTime.setText(DateUtils.formatDateTime(item.createAt));

            if (!TextUtils.isEmpty(item.title)) {
                viewHolder.title.setVisibility(View.VISIBLE);
                viewHolder.title.setText(Html.fromHtml(toHighlightHtml(item.title)));
            } else {
                // With no title, the content may use up to three lines instead.
                viewHolder.title.setVisibility(View.GONE);
                viewHolder.content.setMaxLines(3);
            }
            String content = "";
            if (!TextUtils.isEmpty(item.content)) {
                content = item.content;
            } else if (!CollectionUtils.isEmpty(item.projectNews)) {
                content = item.projectNews.get(0).content;
            }
            viewHolder.content.setText(Html.fromHtml(toHighlightHtml(content)));
            // The brief's visibility is handled by setApprovalViewValue. Here only its text is
            // set, when it is present.
            if (!TextUtils.isEmpty(item.brief)) {
                viewHolder.brief.setText(Html.fromHtml(toHighlightHtml(item.brief)));
            }
        }
    }

    /**
     * Turns the server's <em> highlight tags into coloured font tags for Html.fromHtml. For
     * example, "a<em>b</em>" becomes "a<font color="#289bf0">b</font>". A null input returns an
     * empty string.
     */
    protected String toHighlightHtml(String data) {
        if (data == null) return "";
        return data.replace("<em>", "<font color=\"#289bf0\">")
                .replace("</em>", "</font>");
    }

    /**
     * Holder for contact and group rows of types 102 and 103.
     */
    public static class ContactHolder {
        public TextView name;
        public TextView path;
        public SimpleDraweeView avatar;
    }

    /**
     * One holder shared by every non-contact layout. Each layout fills only its own subset of
     * fields and leaves the rest null.
     */
    public static class ViewHolder {
        public TextView name;
        public TextView createdTime;
        public TextView title;
        public TextView content;
        public SimpleDraweeView avatar;
        /**
         * Private, yet the adapter can still use it, because both are nested in the same outer
         * class.
         */
        private TextView brief;
        public LabelView labelView;
        public ImageView rightArrow;
        public TextView documentName;
        public TextView documentSize;
        public ImageView documentIcon;
        public TextView source;
        public TextView projectName;
        public TextView date;
        public TextView teamName;
        public ImageView starIcon;
        public TextView progressText;
        public ProjectProgressView progress;
        public View archiveView;
        public TextView carrierName;
        public TextView carrierPrice;
        public TextView carrierDetail;

    }

    /**
     * Reads the search box and builds the GET parameters in one of three shapes: message and
     * document search, type 11 folders, or the general type search. The offset is passed as a
     * string, such as "0" or the current result count.
     */
    protected HashMap<String, String> buildSearchParams(String offset) {
        searchKeyword = mDeletableEditTextSearchView.getText().toString().trim();

        HashMap<String, String> data = new HashMap<String, String>();
        // Types 101 and 105 send only query, limit 15 and offset. Filters are not used, matching
        // the hidden filter button for these types.
        if (searchType == 101 ||
                searchType == 105) {
            data.put("query", searchKeyword);
            data.put("limit", "15");
            data.put("offset", offset);
            return data;
        }

        // The folder search sends userId only when exactly one user is chosen; the type 11 contact
        // picker is single-select. It uses a page size of 10.
        if (searchType == 11) {
            data.put("parentId", searchId);
            data.put("keyword", searchKeyword);
            if (selectedUserIds.size() == 1) {
                data.put("userId", selectedUserIds.get(0).toString());
            }
            if (startTime > 0) {
                data.put("startTime", String.valueOf(startTime));
            }
            if (endTime > 0) {
                // Moves the end bound to the last millisecond of the chosen day. For example, a
                // day starting at 0 ms gives 0 + 86400000 - 1 = 86399999.
                data.put("endTime", String.valueOf(endTime + 86400000L - 1));
            }
            data.put("limit", "10");
            data.put("offset", offset);
            return data;
        }

        // 工作报告模板
        if (searchType == 1) {
            // When no template has been chosen, the map holds a null value under this key.
            data.put("reportTemplateId", templateId);
        }
        if (searchType == 4) {
            // A deep-linked annTypeId is used unless announcement types were picked. Picked types
            // overwrite this key with their ids joined by commas, for example "a" and "b" become
            // "a,b".
            if (!TextUtils.isEmpty(annTypeId)) {
                data.put("annTypeId", annTypeId);
            }
            if (announceTypes != null) {
                StringBuilder sb = new StringBuilder();
                String sep = "";
                for (AnnouncementTypeModel model : announceTypes) {
                    sb.append(sep);
                    sb.append(model.getAnnTypeId());
                    sep = ",";
                }
                data.put("annTypeId", sb.toString());
            }
        }

        if (searchType == 5) {
            // Without a chat scope, the first document type goes out as documentType, together
            // with type 5. An empty first entry is skipped.
            if (TextUtils.isEmpty(searchId)) {
                if (!CollectionUtils.isEmpty(docTypes) && !TextUtils.equals(docTypes.get(0), "")) {
                    data.put("documentType", docTypes.get(0));
                }
                data.put("type", String.valueOf(searchType));
            } else {
                // A chat-scoped searchId is split on "_". For example, "group_42" sends
                // groupChat=42 and "single_42" sends singleChat=42. Any other prefix, or an id
                // with no "_", sends neither. The first document type is then sent as classify.
                String[] containers = searchId.split("_");
                if (containers[0] != null && containers.length > 1 && containers[1] != null) {
                    if ("group".equals(containers[0])) {
                        data.put("groupChat", containers[1]);
                    } else if ("single".equals(containers[0])) {
                        data.put("singleChat", containers[1]);
                    }
                }
                if (!CollectionUtils.isEmpty(docTypes) && !TextUtils.equals(docTypes.get(0), "")) {
                    data.put("classify", docTypes.get(0));
                }
            }


        } else {
            data.put("type", String.valueOf(searchType));
        }

        // An empty keyword sends no query key at all, so the request lists by filters alone.
        if (!TextUtils.isEmpty(searchKeyword)) {
            data.put("query", searchKeyword);
        }

        // Page size 15 for the general search; the pull-up offset is the number of results already
        // loaded.
        data.put("offset", offset);
        data.put("limit", "15");

        // The start bound goes out as the start of the chosen day, unchanged.
        if (this.startTime > 0) {
            data.put("start", String.valueOf(startTime));
        }
        if (endTime > 0) {
            data.put("end", String.valueOf(endTime + 86400000L - 1));
        }
        if (selectedUserIds.size() > 0) {
            // Chat-scoped document search repeats fromId. For example, ids [7, 9] build the value
            // "7&fromId=9". Other types send fromIds separated by spaces with a trailing space,
            // for example "7 9 ".
            if (searchType == 5 && !TextUtils.isEmpty(searchId)) {
                StringBuilder sb = new StringBuilder();
                for (int i = 0, size = selectedUserIds.size(); i < size - 1; i++) {
                    sb.append(selectedUserIds.get(i)).append("&fromId=");
                }
                sb.append(selectedUserIds.get(selectedUserIds.size() - 1));
                data.put("fromId", sb.toString());
            } else {
                StringBuilder sb = new StringBuilder();
                for (Long id : selectedUserIds) {
                    sb.append(id).append(" ");
                }
                data.put("fromIds", sb.toString());
            }
        }
        if (approvalCategory != null) {
            data.put("approvalType", approvalCategory.getType());
        }
        // Only non-negative statuses are sent. The unset value -2, and -1 if an event sets it,
        // stay local.
        if (approvalStatus >= 0) {
            data.put("approvalStatus", String.valueOf(approvalStatus));
        }
        // The chosen labels are sent for label-supporting types even when none are chosen, joined
        // with commas by EUtil.join.
        if (isLabelSupported()) {
            data.put("tags", EUtil.join(mLabelView.getDataList(), ","));
        }

        return data;
    }

    /**
     * Returns the header title for a type. Type 4 prefers a deep-linked annTypeName, and types 9
     * and 12 share the same title. An unknown type gives an empty string.
     */
    protected String getTypeTitle(int type) {
        switch (type) {
            case 4:
                return TextUtils.isEmpty(annTypeName) ? getResources().getString(R.string.announcementCenter) : annTypeName;
            case 3:
                return getResources().getString(R.string.taskCenter);
            case 1:
                return getResources().getString(R.string.report);
            case 5:
            case 105:
                return getResources().getString(R.string.filecenter);
            case 2:
                return getResources().getString(R.string.outsideCenter);
            case 6:
                return getResources().getString(R.string.colleague);
            case 7:
                return getResources().getString(R.string.approval);
            case 10:
                return getResources().getString(R.string.bpm);
            case 101:
                return "聊天记录";
            case 102:
                return "联系人";
            case 103:
                return "群组";

            case 9:
            case 12:
                return "项目";
            case 11:
                return "网盘";
            case 13:
                return "载体信息";
        }
        return "";
    }

    /**
     * Ignores every non-OK result. A template result stores the id and shows the name, then
     * refreshes the filter style. Request 2333 stores the picked announcement types and shows
     * their names joined with an ideographic comma. Their ids go out later through
     * buildSearchParams.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode != RESULT_OK) {
            return;
        }

        if (requestCode == REQUEST_CODE_TEMPLATE) {
            templateId = data.getStringExtra(".selected.id");
            String name = data.getStringExtra(".selected.name");
            mFactorTemplate.setContent(name);
            updateFilterStyle(hasFilterParams());
        } else if (requestCode == 2333) {
            announceTypes = (List<AnnouncementTypeModel>) data.getSerializableExtra("result");
            StringBuilder sb = new StringBuilder();
            String sep = "";
            for (AnnouncementTypeModel model : announceTypes) {
                sb.append(sep);
                sb.append(model.getAnnTypeName());
                sep = "、";
            }
            mFactorAnnounceType.setContent(sb.toString());
        }
    }

    @Override
    public void onBackPressed() {
        // Reports RESULT_OK even on back, so a caller that used actionByTypeAndKeyForResult always
        // sees OK.
        setResult(RESULT_OK);
        super.onBackPressed();
    }

    @Override
    public void onClick(View v) {
        // Read on each click and captured by the picker callbacks to reset the year anchors when a
        // bound is cleared.
        final int currentYear = Calendar.getInstance().get(Calendar.YEAR);
        if (v.getId() == R.id.remind_top_imageView) {
            listView.smoothScrollToPosition(0);
        } else if (v.getId() == R.id.filter_switch) {
            mViewFilterLayout.setVisibility(View.VISIBLE);
        } else if (v.getId() == R.id.factor_contact) {
            // The contact filter's own selector replaces the chosen users and shows them in the
            // row. Changing the row's text then updates the filter style through the TextWatcher.
            ContactBookParam.ISelect stw = new ContactBookParam.ISelect() {
                @Override
                public boolean onSelect(List<Long> selectedUserList, int nCallerData) {
                    selectedUserIds.clear();
                    selectedUserIds.addAll(selectedUserList);
                    mFactorContact.setContent(Contact.buildIdsString(selectedUserIds));
                    return true;
                }
            };
            ContactBookParam param;
            // Type 11 picks one folder creator. Other types pick several users, with the current
            // choice preselected and global search off.
            if (searchType == 11) {
                param = ContactBookParam.buildSingleUserSelectParam("选择创建者", stw);
            } else {
                param = ContactBookParam.buildMultiUserSelectParam("选择员工", stw);
                param.bGlobalSearch = false;
                param.selectedIds = selectedUserIds;
                if (!TextUtils.isEmpty(searchId)) {
                    // With a chat scope the candidates shrink to that chat. For a group they are
                    // its members. For a single chat they are the sender and receiver of the
                    // latest message, or one id when both are the same. Any other prefix shows a
                    // toast and leaves an empty candidate list.
                    String[] containers = searchId.split("_");
                    if (containers[0] != null && containers.length > 1 && containers[1] != null) {
                        List<Long> userIdList = new ArrayList<>();
                        if ("group".equals(containers[0])) {
                            GroupObj groupObj = GroupObj.fromGroupId(containers[1]);
                            userIdList = groupObj.getMembers();
                            param.sourceItems = ContactDoc.getInstance().getContactsFromCollection(userIdList);
                        } else if ("single".equals(containers[0])) {
                            ChatMessage chatMsg = ChatMessageManager.getInstance().getLatestMessage(containers[1]);
                            userIdList.add(StringUtils.toLong(chatMsg.sourceId));
                            if (!TextUtils.equals(chatMsg.sourceId, chatMsg.targetId)) {
                                userIdList.add(StringUtils.toLong(chatMsg.targetId));
                            }
                        } else {
                            App.showToast("数据异常");
                        }
                        param.sourceItems = ContactDoc.getInstance().getContactsFromCollection(userIdList);
                    }
                }
            }
            ContactBookActivity.runActivity(SearchByTypeActivity.this, param);
        } else if (v.getId() == R.id.factor_start_time) {
            // Opens the picker on the stored start day, or on today's start when none is set. That
            // default is stored at once, even if the picker is then dismissed.
            if (startTime > 0) {
                mFactorStartTime.setContent(DateUtils.formatDate(String.valueOf(startTime)));
            } else {
                startTime = DateUtils.getDayStart(System.currentTimeMillis());
                mFactorStartTime.setContent(DateUtils.formatDate(String.valueOf(startTime)));
            }
            TimePickerDialog.Builder builder = new TimePickerDialog.Builder(this);
            builder.addFlags(7)
                    .setTime(startTime)
                    .setYearRange(currentYear - 2000, currentYear - startYear)
                    .setDateChangedCallback(new TimePickerDialog.DateChangedCallback() {

                        @Override
                        public void onDateSet(int year, int month, int day, int hour, int minute, int second, int which) {
                            // Each wheel change stores the start of the selected day right away,
                            // so the confirm, negative and cancel callbacks all see the new value.
                            startTime = TimePickerDialog.toTimeInMillis(year, month, day, 0, 0, 0);
                            mFactorStartTime.setContent(DateUtils.formatDate(String.valueOf(startTime)));
                        }

                    })
                    .setPositiveCallback(new TimePickerDialog.SingleButtonClickedCallback() {

                        @Override
                        public void onClick(View v, int year, int month, int day, int hour, int minute, int second, int which) {
                            hideKeyboard(v);
                            // Confirming a start later than a set end clears the start and shows
                            // an error. For example, start day 10 with end day 5 resets startTime
                            // to 0, while any start with no end (0) is kept.
                            if (startTime > endTime && endTime > 0) {
                                Toast.makeText(SearchByTypeActivity.this, R.string.start_time_error, Toast.LENGTH_SHORT).show();
                                mFactorStartTime.setContent("");
                                startTime = 0;
                                startYear = currentYear;
                            } else {
                                startYear = year;
                            }
                        }

                    })
                    .setNegativeCallback(new TimePickerDialog.SingleButtonClickedCallback() {

                        @Override
                        public void onClick(View v, int year, int month, int day, int hour, int minute, int second, int which) {
                            // The negative button also keeps the picked day, applying the same
                            // check as confirm but without the toast.
                            startTime = TimePickerDialog.toTimeInMillis(year, month, day, 0, 0, 0);
                            mFactorStartTime.setContent(DateUtils.formatDate(String.valueOf(startTime)));
                            if (startTime > endTime && endTime > 0) {
                                mFactorStartTime.setContent("");
                                startTime = 0;
                                startYear = currentYear;
                            }
                        }
                    }).setCancelCallback(new TimePickerDialog.CancelCallback() {
                @Override
                public void onCancel(DialogInterface dialog, int year, int month, int day, int hour, int minute, int second, int which) {
                    // Cancelling keeps the picked day as well. A start after a set end is cleared,
                    // and otherwise the start year anchor moves to the picked year.
                    startTime = TimePickerDialog.toTimeInMillis(year, month, day, 0, 0, 0);
                    mFactorStartTime.setContent(DateUtils.formatDate(String.valueOf(startTime)));
                    if (startTime > endTime && endTime > 0) {
                        mFactorStartTime.setContent("");
                        startTime = 0;
                        startYear = currentYear;
                    } else {
                        startYear = year;
                    }
                }
            })
                    .create().show();

        } else if (v.getId() == R.id.factor_end_time) {
            // Opens on the stored end day, or on today's start, which is stored at once.
            if (endTime > 0) {
                mFactorEndTime.setContent(DateUtils.formatDate(String.valueOf(endTime)));
            } else {
                endTime = DateUtils.getDayStart(System.currentTimeMillis());
                mFactorEndTime.setContent(DateUtils.formatDate(String.valueOf(endTime)));
            }
            TimePickerDialog.Builder builder = new TimePickerDialog.Builder(this);
            builder.addFlags(7)
                    .setTime(endTime)
                    .setYearRange(currentYear - 2000, currentYear - endYear)
                    .setDateChangedCallback(new TimePickerDialog.DateChangedCallback() {

                        @Override
                        public void onDateSet(int year, int month, int day, int hour, int minute, int second, int which) {
                            endTime = TimePickerDialog.toTimeInMillis(year, month, day, 0, 0, 0);
                            mFactorEndTime.setContent(DateUtils.formatDate(String.valueOf(endTime)));
                        }

                    })
                    .setPositiveCallback(new TimePickerDialog.SingleButtonClickedCallback() {

                        @Override
                        public void onClick(View v, int year, int month, int day, int hour, int minute, int second, int which) {
                            hideKeyboard(v);
                            // No check that endTime is set is needed here, because opening the
                            // picker already made endTime positive. A start later than the end
                            // clears the end bound.
                            if (startTime > endTime) {
                                Toast.makeText(SearchByTypeActivity.this, R.string.end_time_error, Toast.LENGTH_SHORT).show();
                                mFactorEndTime.setContent((String) null);
                                endTime = 0;
                                endYear = currentYear;
                            } else {
                                endYear = year;
                            }
                        }

                    })
                    .setNegativeCallback(new TimePickerDialog.SingleButtonClickedCallback() {

                        @Override
                        public void onClick(View v, int year, int month, int day, int hour, int minute, int second, int which) {
                            // The negative button stores the picked end day without checking it
                            // against the start.
                            endTime = TimePickerDialog.toTimeInMillis(year, month, day, 0, 0, 0);
                            mFactorEndTime.setContent(DateUtils.formatDate(String.valueOf(endTime)));
                        }
                    }).setCancelCallback(new TimePickerDialog.CancelCallback() {

                @Override
                public void onCancel(DialogInterface dialog, int year, int month, int day, int hour, int minute, int second, int which) {
                    // Cancelling keeps the picked end day unless it falls before the start, in
                    // which case the end bound is cleared.
                    endTime = TimePickerDialog.toTimeInMillis(year, month, day, 0, 0, 0);
                    mFactorEndTime.setContent(DateUtils.formatDate(String.valueOf(endTime)));
                    if (startTime > endTime) {
                        mFactorEndTime.setContent((String) null);
                        endTime = 0;
                        endYear = currentYear;
                    } else {
                        endYear = year;
                    }
                }
            }).create().show();
        } else if (v.getId() == R.id.factor_announce_type) {
            // Opens the announcement type picker with the current choice preselected when there is
            // one. resetFilters runs right after launching, so every filter is cleared, and the
            // types come back only when the picker returns OK.
            if (announceTypes != null && !announceTypes.isEmpty()) {
                AnnouncementTypeActivity.runActivity(this, false, true,
                        announceTypes.toArray(new AnnouncementTypeModel[0]));
            } else {
                AnnouncementTypeActivity.runActivity(this, false, true);
            }
            resetFilters();
        } else if (v.getId() == R.id.filter_clear_btn) {
            // Clears the filters without searching; the filter button runs the search.
            resetFilters();

        } else if (v.getId() == R.id.filter_btn) {
            // Closes the panel, drops any pending debounced search or request, then searches at
            // once with the current filters.
            mViewFilterLayout.setVisibility(View.GONE);
            cancelSearch();
            performSearch();
        }
        hideKeyboard(v);
    }

    /**
     * The views must be bound before initViews reads them, and the EventBus registration lets the
     * onEvent handlers receive filter picks. A deep link or launcher that supplies a keyword or
     * users triggers the first search here. initialLoad is cleared last, so only later typing
     * schedules searches.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.search_bytype_layout);
        ButterKnife.bind(this);
        EventBus.getDefault().register(this);
        initToolbar();
        initViews();
        enableKeyboardAutoHide();
        if (isLabelSupported()) {
            loadLabels();
        }

        if (!TextUtils.isEmpty(searchKeyword) || !selectedUserIds.isEmpty()) {
            performSearch();
        }
        initialLoad = false;
    }

    @Override
    protected void onDestroy() {
        // Unregisters before the base teardown, so EventBus stops calling the onEvent handlers on
        // this activity.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    /**
     * Receives the approval category pick. A null option clears the row; a null event is ignored.
     */
    public void onEvent(ApprovalCategoryListActivity.CategoryEvent event) {
        if (event == null) return;
        approvalCategory = event.option;
        if (approvalCategory != null) {
            mFactorCategory.setContent(approvalCategory.getName());
        } else {
            mFactorCategory.setContent((String) null);
        }
    }

    /**
     * Loads the next page using results.size() as the offset. For example, after a first page of
     * 15 the request asks for offset "15". With nothing loaded, the footer is closed and nothing
     * is sent. Type 11 never reaches this, because its ListView is hidden.
     */
    @Override
    public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
        if (results == null || results.isEmpty()) {
            mPullToRefreshWidget.onRefreshComplete();
            return;
        }

        if (searchType == 101) {
            mEmptyView.setVisibility(View.GONE);
            findViewById(R.id.search_waiting_bar).setVisibility(View.VISIBLE);

            // Appends the first group's elements from the next chat page and applies labels.
            PelvaraRestClient.getWithAbsCallback(this, "searchmsg/global", buildSearchParams("" + results.size()), new WbgResponseCallback<WbgResponse<GroupElementsModel>>() {


                @Override
                public void onError(String errorCode, String errorMsg) {
                    mPullToRefreshWidget.onRefreshComplete();
                    findViewById(R.id.search_waiting_bar).setVisibility(View.GONE);
                    Toast.makeText(SearchByTypeActivity.this, getString(R.string.list_empty_no_network_text), Toast.LENGTH_SHORT).show();
                }

                @Override
                public void onSuccess(WbgResponse<GroupElementsModel> response) {
                    mPullToRefreshWidget.onRefreshComplete();
                    findViewById(R.id.search_waiting_bar).setVisibility(View.GONE);
                    List<SearchResultGroupModel> groupElements = response.data == null ? null : response.data.groupElements;
                    if (groupElements != null && groupElements.size() > 0) {
                        SearchResultGroupModel resultModel = groupElements.get(0);
                        results.addAll(resultModel.elements);
                        applyLabelsToResults();
                    }
                    adapter.notifyDataSetChanged();
                }
            });
            return;

        }

        if (searchType == 105) {
            mEmptyView.setVisibility(View.GONE);
            findViewById(R.id.search_waiting_bar).setVisibility(View.VISIBLE);

            // Appends the next document page. The callback has no onFinish, so onSuccess and
            // onError close the footer themselves.
            PelvaraRestClient.getWithAbsCallback(this, "searchmsg/doc", buildSearchParams("" + results.size()), new WbgResponseCallback<WbgResponse<SearchResultGroupModel>>() {


                @Override
                public void onError(String errorCode, String errorMsg) {
                    mPullToRefreshWidget.onRefreshComplete();
                    Toast.makeText(SearchByTypeActivity.this, getString(R.string.list_empty_no_network_text), Toast.LENGTH_SHORT).show();
                }

                @Override
                public void onSuccess(WbgResponse<SearchResultGroupModel> response) {
                    mPullToRefreshWidget.onRefreshComplete();
                    findViewById(R.id.search_waiting_bar).setVisibility(View.GONE);
                    if (response.data.elements != null && response.data.elements.size() > 0) {
                        SearchResultGroupModel resultGroupModel = response.data;
                        results.addAll(resultGroupModel.elements);
                        applyLabelsToResults();
                    }
                    adapter.notifyDataSetChanged();
                }
            });
            return;

        }

        if (searchType == 12) {
            mEmptyView.setVisibility(View.GONE);
            findViewById(R.id.search_waiting_bar).setVisibility(View.VISIBLE);
            // Appends the next page of projects. An empty page shows a toast and leaves the list
            // unchanged.
            JSONObject param = buildProjectParams(results.size());
            PelvaraRestClient.post(getSearchUrl()).body(String.valueOf(param)).tag(this).execute(new WbgResponseCallback<WbgResponse<WbgListModel<ProjectModel>>>() {


                @Override
                public void onError(String errorCode, String errorMsg) {
                    mPullToRefreshWidget.onRefreshComplete();
                    Toast.makeText(SearchByTypeActivity.this, getString(R.string.list_empty_no_network_text), Toast.LENGTH_SHORT).show();
                }

                @Override
                public void onSuccess(WbgResponse<WbgListModel<ProjectModel>> response) {
                    mPullToRefreshWidget.onRefreshComplete();
                    findViewById(R.id.search_waiting_bar).setVisibility(View.GONE);
                    List<ProjectModel> items = response.data == null ? null : response.data.items;
                    if (!CollectionUtils.isEmpty(items)) {
                        for (ProjectModel item : items) {
                            SearchResultGroupModel.Elements model = new SearchResultGroupModel.Elements();
                            model.createAt = String.valueOf(item.createdAt);
                            model.title = item.title;
                            model.projectModel = item;
                            results.add(model);
                        }
                        adapter.notifyDataSetChanged();
                    } else {
                        Toast.makeText(SearchByTypeActivity.this, getString(R.string.no_more_data), Toast.LENGTH_SHORT).show();
                    }
                }
            });
            return;
        }

        if (searchType == 13) {
            // Carrier paging reuses loadCarrierList, which appends because the offset is non-zero.
            loadCarrierList(results.size());
            return;
        }

        PelvaraRestClient.getWithAbsCallback(this, getSearchUrl(), buildSearchParams("" + results.size()), new WbgResponseCallback<WbgResponse<SearchResultGroupModel>>() {


            @Override
            public void onError(String errorCode, String errorMsg) {
                mPullToRefreshWidget.onRefreshComplete();
                Toast.makeText(SearchByTypeActivity.this, getString(R.string.list_empty_no_network_text), Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onSuccess(WbgResponse<SearchResultGroupModel> response) {
                mPullToRefreshWidget.onRefreshComplete();
                SearchResultGroupModel resultModel = response.data;
                // This local variable hides the field of the same name, so the append below must
                // name the outer list explicitly.
                List<SearchResultGroupModel.Elements> results = resultModel == null ? null : resultModel.elements;
                if (results == null || results.isEmpty()) {
                    Toast.makeText(SearchByTypeActivity.this, getString(R.string.no_more_data), Toast.LENGTH_SHORT).show();
                } else {
                    SearchByTypeActivity.this.results.addAll(results);
                    adapter.notifyDataSetChanged();
                }
            }
        });
    }

    /**
     * Left empty because the widget runs in pull-up-only mode.
     */
    @Override
    public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
    }

    /**
     * Called by the contact picker opened from clickPositionItem. It takes the first chosen user
     * as the new creator and asks to confirm a dialog that names the folder, the old creator and
     * the new one. The transfer request is sent only on the positive button. Returning true is the
     * value this selector always gives back to the picker.
     */
    @Override
    public boolean onSelect(List<Long> selectedUserList, int i) {
        if (selectedFolder != null) {
            final long newCreator = selectedUserList.get(0);
            String newCreatorName = ContactDoc.getInstance().getContact(newCreator).getFullName();
            ProjectDiskFolder oldFolder = selectedFolder;
            String oldCreatorName = oldFolder.creatorIdInfo.fullname;
            String folderName = oldFolder.name;
            MaterialDialog.Builder builder = new MaterialDialog.Builder(this);
            builder.content(getString(R.string.project_change_folder_confirm, folderName, oldCreatorName, newCreatorName));
            builder.positiveText(getString(R.string.submit));
            builder.negativeText(getString(R.string.cancel));
            builder.onPositive(new MaterialDialog.SingleButtonCallback() {
                @Override
                public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                    transferFolderCreator(selectedFolder.id, newCreator);
                }
            });
            builder.build().show();
        }

        return true;
    }

    /**
     * True when any filter is set. The keyword is not counted. It drives the filter button's style
     * only, not whether a search runs.
     */
    protected boolean hasFilterParams() {
        return selectedUserIds.size() != 0 ||
                ArrayUtils.isNotEmpty(announceTypes) ||
                startTime != 0 ||
                endTime != 0 ||
                approvalStatus != -2 ||
                approvalCategory != null ||
                !mLabelView.getDataList().isEmpty() ||
                !docTypes.isEmpty() ||
                !TextUtils.isEmpty(templateId);
    }

    /**
     * A deep link passes everything as strings: the type and the times are parsed, and members is
     * converted to ids that are added to the user filter. A normal launch reads the typed extras,
     * and only it can set searchId and memberIds.
     */
    protected void readIntentExtras() {
        Intent intent = getIntent();
        boolean isDeepLink = intent.getBooleanExtra("is_deep_link_flag", false);
        if (isDeepLink) {
            searchType = StringUtils.toInt(intent.getStringExtra("type"));
            searchKeyword = intent.getStringExtra("text");
            String members = intent.getStringExtra("members");
            List<Long> list = Contact.toIds(members);
            selectedUserIds.addAll(list);
            startTime = StringUtils.toLong(intent.getStringExtra("from"));
            endTime = StringUtils.toLong(intent.getStringExtra("to"));
            annTypeId = intent.getStringExtra("annTypeId");
            annTypeName = intent.getStringExtra("annTypeName");
        } else {
            searchType = intent.getIntExtra(SEARCH_TYPE, -1);
            searchKeyword = intent.getStringExtra(SEARCH_KEY);
            searchId = intent.getStringExtra(SEARCH_ID);
            memberIds = getIntent().getLongArrayExtra(MEMBERIDS);
        }
    }

    /**
     * Reads the intent first, because every later step branches on searchType. It then shows the
     * filter rows for the type, wires the watchers, debounce and touch handling, and attaches
     * either the list adapter or the folder RecyclerView.
     */
    protected void initViews() {
        readIntentExtras();

        returnTopImageView.setOnClickListener(this);
        if (searchType != -1) {
            mTextViewSearchType.setText(getTypeTitle(searchType));
        }
        // Label-supporting types get an editable label view. Every change refreshes the filter
        // style.
        if (isLabelSupported()) {
            mLabelView.setEditable(true);
            mLabelView.setVisibility(View.VISIBLE);
            findViewById(R.id.label_view_divider).setVisibility(View.VISIBLE);
            mLabelView.setOnDataChangeListener(new LabelView.OnDataChangeListener() {
                @Override
                public void onDataChanged(List<LabelModel> list) {
                    updateFilterStyle(hasFilterParams());
                }
            });
        }

        // The template row appears only for type 1. It opens the picker with the current template
        // preselected, and the result comes back under REQUEST_CODE_TEMPLATE.
        if (1 == searchType) {
            mFactorTemplate.setOnClickListener(new OnSingleClickListener() {
                @Override
                public void onSingleClick(View v) {
                    ReportTemplateList.runActivity(SearchByTypeActivity.this, templateId, REQUEST_CODE_TEMPLATE);
                }
            });
            mFactorTemplate.setVisibility(View.VISIBLE);
        }
        // The document type row appears only for type 5. The user row's title changes when
        // searchId parses as a chat, matching the fromId parameter used for chat-scoped search.
        if (5 == searchType) {
            mFactorDocType.setVisibility(View.VISIBLE);
            mFactorDocType.setOnClickListener(new OnSingleClickListener() {
                @Override
                public void onSingleClick(View v) {
                    PelvaraAgent.trackEvent("M10593");
                    SelectDocTypeActivity.runActivityForResult(SearchByTypeActivity.this, docTypes, 5);
                }
            });
            if (TextUtils.isEmpty(searchId)) {
                mFactorContact.setTitle(R.string.filter_by_user);
            } else {
                String[] containers = searchId.split("_");
                if (containers[0] != null && containers.length > 1 && containers[1] != null) {
                    mFactorContact.setTitle(R.string.filter_by_user_only);
                } else {
                    mFactorContact.setTitle(R.string.filter_by_user);
                }
            }
        } else {
            mFactorDocType.setVisibility(View.GONE);
        }

        // The announcement type row is shown only when no type was fixed by a deep link.
        if (4 == searchType) {
            if (TextUtils.isEmpty(annTypeId)) {
                mFactorAnnounceType.setVisibility(View.VISIBLE);
            }
        }
        if (11 == searchType) {
            mFactorContact.setTitle(R.string.filter_by_folder_creater);
        }
        // Project search filters by principal only, so the time rows are hidden.
        if (12 == searchType) {
            mFactorContact.setTitle(R.string.task_add_principal);
            mFactorStartTime.setVisibility(View.GONE);
            mFactorEndTime.setVisibility(View.GONE);
        }
        // Approval types show the category and status rows, whose picks come back as EventBus
        // events. Types 2 and 13 hide the filter title.
        if (7 == searchType || 10 == searchType) {
            mFactorCategory.setVisibility(View.VISIBLE);
            mFactorStatus.setVisibility(View.VISIBLE);
            mFactorStatus.setOnClickListener(new OnSingleClickListener() {
                @Override
                public void onSingleClick(View v) {
                    ApprovalStatusListActivity.navApprovalStatusListActivity(SearchByTypeActivity.this, approvalStatus, searchType);
                }
            });
            mFactorCategory.setOnClickListener(new OnSingleClickListener() {
                @Override
                public void onSingleClick(View v) {
                    ApprovalCategoryListActivity.navApprovalCategoryListActivity(SearchByTypeActivity.this, approvalCategory, searchType);
                }
            });
            findViewById(R.id.filter_title_layout).setVisibility(View.VISIBLE);
        } else if (searchType == 2 || searchType == 13) {
            findViewById(R.id.filter_title_layout).setVisibility(View.GONE);
        }

        // Shared by all filter rows. Any change to a row's text, including the clears done by
        // resetFilters, refreshes the filter button style.
        TextWatcher textWatcher = new TextWatcher() {


            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                updateFilterStyle(hasFilterParams());
            }
        };

        mFactorCategory.getContentView().addTextChangedListener(textWatcher);
        mFactorStatus.getContentView().addTextChangedListener(textWatcher);
        mFactorDocType.getContentView().addTextChangedListener(textWatcher);
        mFactorContact.getContentView().addTextChangedListener(textWatcher);
        mFactorStartTime.getContentView().addTextChangedListener(textWatcher);
        mFactorEndTime.getContentView().addTextChangedListener(textWatcher);
        mFactorAnnounceType.getContentView().addTextChangedListener(textWatcher);

        mDeletableEditTextSearchView.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Each edit cancels the pending search and any request, then schedules a new one
                // 500 ms later. For example, typing "abc" quickly sends a single search for "abc".
                if (!initialLoad) {
                    cancelSearch();
                    searchHandler.sendEmptyMessageDelayed(0, 500);
                }
            }
        });

        // A touch on the dim area outside the panel closes it. The header consumes its own
        // touches, so touches inside the panel do not reach this listener.
        mViewFilterLayout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                mViewFilterLayout.setVisibility(View.GONE);
                return true;
            }
        });
        mViewFilterHeader.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });

        mFactorContact.setOnClickListener(this);
        mTextViewFilterSwitchBtn.setOnClickListener(this);
        mButtonClear.setOnClickListener(this);
        mButtonFilter.setOnClickListener(this);
        mFactorStartTime.setOnClickListener(this);
        mFactorEndTime.setOnClickListener(this);
        mFactorAnnounceType.setOnClickListener(this);
        // Created before the adapter so the adapter wraps this same instance.
        results = new ArrayList<>();
        // Only pull-up is enabled, which drives onPullUpToRefresh for the next page.
        mPullToRefreshWidget.setMode(PullToRefreshBase.Mode.PULL_UP_TO_REFRESH);
        mPullToRefreshWidget.setLoadingDrawable(getResources().getDrawable(R.drawable.sample_footer_loading));
        mPullToRefreshWidget.setOnRefreshListener(this);
        listView = mPullToRefreshWidget.getRefreshableView();

        // Type 11 shows folders in the RecyclerView and hides the list. The list adapter is then
        // never created and stays null.
        if (searchType == 11) {
            listView.setVisibility(View.GONE);
            mEmptyView.setVisibility(View.GONE);
            rvPermissionList.setVisibility(View.VISIBLE);
            diskFolderAdapter = new ProjectDiskFolderAdapter(diskFolders, this);
            rvPermissionList.setLayoutManager(new LinearLayoutManager(this));
            rvPermissionList.setAdapter(diskFolderAdapter);
        } else {
            adapter = new SearchByTypeAdapter(SearchByTypeActivity.this, results);
            listView.setAdapter(adapter);
        }

        // A given keyword is shown with the cursor at its end. Otherwise the keyboard is raised
        // after 200 ms so the user can type at once.
        if (!TextUtils.isEmpty(searchKeyword)) {
            mDeletableEditTextSearchView.setText(searchKeyword);
            mDeletableEditTextSearchView.setSelection(searchKeyword.length());
        } else {
            //0.2s后弹出软键盘及输入法
            keyboardHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    InputMethodManager inputManager = (InputMethodManager) mDeletableEditTextSearchView
                            .getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                    inputManager.showSoftInput(mDeletableEditTextSearchView, 0);
                }
            }, 200);
        }
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {

            /**
             * onScrollStateChanged(AbsListView view,int scrollState)
             * 滚动状态改变时回调，第二个参数，用来指定当前滚动状态，有3种滚动状态：SCROLL_STATE_IDLE(空闲)、SCROLL_STATE_FLING(滚动)、SCROLL_STATE_TOUCH_SCROLL
             */
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

            }

            /**
             * onScroll(AbsListView view,int firstVisibleItem, int visibleItemCount, int totalItemCount)
             * 滚动时一直回调，不管是正在滚动还是空闲都会一直回调，第二个参数为当前位置的第一个可见项的索引，第三个参数为可见条目的总数，第四个参数为总的条目
             */
            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
                                 int totalItemCount) {
                //设置锚点
                if (firstVisibleItem >= 2) {
                    // The back-to-top button appears once the third row or a later one is the
                    // first visible row.
                    returnTopImageView.setVisibility(View.VISIBLE);
                } else {
                    returnTopImageView.setVisibility(View.INVISIBLE);
                }
            }
        });
        // A touch on the list while it holds no results closes the screen. When results exist the
        // touch passes through normally.
        listView.setOnTouchListener(new View.OnTouchListener() {


            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (results.size() == 0) {
                    finish();
                    return true;
                }
                return false;
            }
        });

        mEmptyView.setTitle(getString(R.string.no_search_result));
        listView.setEmptyView(mEmptyView);
        // Hidden at start, so the empty message shows only after a search decides there are no
        // results.
        listView.getEmptyView().setVisibility(View.GONE);

        // These types search without filters, so the filter toggle is hidden but keeps its space.
        if (searchType == 102 ||
                searchType == 103 ||
                searchType == 101 ||
                searchType == 105) {
            mTextViewFilterSwitchBtn.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Types whose searches send the tags parameter and whose screens show the editable label
     * filter.
     */
    protected boolean isLabelSupported() {
        return searchType == 4 ||
                searchType == 1 ||
                searchType == 13 ||
                searchType == 6 ||
                searchType == 2;
    }

    /**
     * The parameter tells whether any filter is set. It switches the toggle button between its
     * no-filter and has-filter background and text colours. The apply button gets the same
     * background either way.
     */
    protected void updateFilterStyle(boolean activity) {
        if (!activity) {
            mTextViewFilterSwitchBtn.setBackgroundResource(R.drawable.filter_btn_no_params_selector);
            mButtonFilter.setBackgroundResource(R.drawable.blue_btn_selector);
            mTextViewFilterSwitchBtn.setTextColor(getResources().getColorStateList(R.color.color_white));
        } else {
            mTextViewFilterSwitchBtn.setBackgroundResource(R.drawable.filter_btn_have_params_selector);
            mButtonFilter.setBackgroundResource(R.drawable.blue_btn_selector);
            mTextViewFilterSwitchBtn.setTextColor(getResources().getColorStateList(R.color.filter_text_have_color_selector));
        }
    }

    /**
     * Accepts any status of -2 or above. -2 shows the unset state, while buildSearchParams sends
     * only values of 0 or more.
     */
    public void onEvent(ApprovalStatusListActivity.StatusEvent event) {
        if (event == null) return;
        if (event.status >= -2) {
            approvalStatus = event.status;
            mFactorStatus.setContent(event.label);
        }
    }

    /**
     * Replaces the document type list with the picker's list and shows its text. The row's
     * TextWatcher then refreshes the filter style.
     */
    public void onEvent(SelectDocTypeResultEvent event) {
        docTypes = event.getDocTypes();
        mFactorDocType.setContent(event.getDocTypeText());
    }

}
