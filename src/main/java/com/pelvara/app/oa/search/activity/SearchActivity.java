/*
 * Runs a debounced keyword search that fills a grouped result list and decorates each result with
 * label tags fetched separately. Typing in the search field cancels any pending work and posts a
 * delayed message to messageHandler, whose handler calls search; pressing the keyboard's search
 * key cancels and searches at once. search refills searchGroups in place, and because the adapter
 * holds that same list, notifyDataSetChanged is enough to redraw it. Labels and results can arrive
 * in either order, so applyLabelTags runs after each one and only does work once both lists are
 * non-empty.
 */
package com.pelvara.app.oa.search.activity;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.pelvara.app.oa.R;
import com.pelvara.app.oa.core.elements.models.LabelListResponse;
import com.pelvara.app.oa.core.elements.models.LabelModel;
import com.pelvara.app.oa.core.views.SearchResultGroupView;
import com.pelvara.app.oa.search.model.GroupElementsModel;
import com.pelvara.app.oa.search.model.SearchResultGroupModel;
import com.pelvara.design.app.BaseActivity;
import com.pelvara.design.view.EmptyView;
import com.pelvara.lib.sdk.net.http.PelvaraRestClient;
import com.pelvara.lib.sdk.net.http.WbgResponse;
import com.pelvara.lib.sdk.net.http.WbgResponseCallback;
import com.pelvara.lib.sdk.utils.JsonHelp;
import com.pelvara.lib.statistic.PelvaraAgent;
import com.calrovel.wbg.ContextUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class SearchActivity extends BaseActivity implements  View.OnClickListener{
    private ListView listView;
    private SearchGroupAdapter searchGroupAdapter;
    /**
     * Serves both as the message code for the debounce handler and as the request code checked in
     * onActivityResult.
     */
    public static final int REQUEST_CODE = 0;
    private List<SearchResultGroupModel> searchGroups;
    private EmptyView emptyView;
    private EditText searchEditText;
    private ImageView scrollTopImage;
    private List<LabelModel> labels;
    /**
     * Receives the debounced query from afterTextChanged, where msg.obj is the trimmed text; an
     * empty string is dropped by the guard at the top of search.
     */
    private Handler messageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            String content = (String) msg.obj;
            search(content);
        }
    };

    /**
     * Removes any queued debounced query and cancels requests tied to this activity, so an older
     * response cannot replace newer results; the spinner is hidden here directly.
     */
    private void cancelSearch() {
        messageHandler.removeMessages(REQUEST_CODE);
        PelvaraRestClient.cancelRequests(this);
        findViewById(R.id.search_waiting_bar).setVisibility(View.GONE);

    }

    /**
     * Fetches the label list; if it arrives after results are shown, the existing results are
     * tagged and the list is refreshed. A response with null data leaves labels unchanged.
     */
    private void loadLabels() {
        PelvaraRestClient.get("tag")
                .execute(new WbgResponseCallback<WbgResponse<LabelListResponse>>() {
                    @Override
                    public void onFinish() {
                        dismissDialog();
                    }

                    @Override
                    public void onSuccess(WbgResponse<LabelListResponse> response) {
                        super.onSuccess(response);
                        LabelListResponse labelListResponse = response.data;
                        if (labelListResponse != null) {
                            labels = labelListResponse.items;
                            applyLabelTags();
                            if (searchGroupAdapter != null) {
                                searchGroupAdapter.notifyDataSetChanged();
                            }
                        }
                    }
                });
    }

    public static Intent buildIntent(Context context){
        return new Intent(context, SearchActivity.class);
    }

    private void initViews() {
        scrollTopImage = findViewById(R.id.remind_top_imageView);
        scrollTopImage.setOnClickListener(this);

        emptyView = findViewById(R.id.empty_imageview);
        emptyView.setVisibility(View.VISIBLE);

        searchGroups = new ArrayList<>();
        searchGroupAdapter = new SearchGroupAdapter(SearchActivity.this, searchGroups);
        listView = findViewById(R.id.listview);
        listView.setAdapter(searchGroupAdapter);
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // For example, firstVisibleItem 0 hides the scroll-to-top button and 1 or more
                // shows it; INVISIBLE keeps its layout space.
                if (firstVisibleItem >= 1) {
                    scrollTopImage.setVisibility(View.VISIBLE);
                } else {
                    scrollTopImage.setVisibility(View.INVISIBLE);
                }

            }
        });

        final RelativeLayout contentLayout = findViewById(R.id.content_viewgroup);
        contentLayout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // With no results, a touch on the content area closes the screen and consumes the
                // touch; with results it returns false so the list still gets the event.
                if (searchGroups.size() == 0) {
                    hideKeyboard(contentLayout);
                    finish();
                    return true;
                }
                return false;
            }
        });
    }

    /**
     * Null or empty keys return before the spinner is shown. Passing this activity as the context
     * lets cancelRequests(this) cancel the request, and onFinish shows the empty view again
     * whenever no groups are loaded.
     */
    private void search(final String searchKey) {
        if (TextUtils.isEmpty(searchKey)) return;
        findViewById(R.id.search_waiting_bar).setVisibility(View.VISIBLE);
        emptyView.setVisibility(View.GONE);
        PelvaraRestClient.getWithAbsCallback(this, "search/v1.8/group", Collections.singletonMap("query", (Object) searchKey), new WbgResponseCallback<WbgResponse<GroupElementsModel>>() {
            @Override
            public void onFinish() {
                findViewById(R.id.search_waiting_bar).setVisibility(View.GONE);
                if (searchGroups.isEmpty()) {
                    emptyView.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onSuccess(WbgResponse<GroupElementsModel> response) {
                // The list is cleared before the response is checked, so null data or an empty
                // group list empties the results and switches the empty view to the no-results
                // title and image.
                searchGroups.clear();
                List<SearchResultGroupModel> searchResultModels = response.data == null ? null : response.data.groupElements;
                if (searchResultModels != null && !searchResultModels.isEmpty()) {
                    searchGroups.addAll(searchResultModels);
                    applyLabelTags();
                } else {
                    emptyView.setTitle(SearchActivity.this.getString(R.string.no_search_result));
                    emptyView.setImage(R.drawable.empty_search);
                }
                // The key is stored on the adapter so each group view receives it in setValue.
                searchGroupAdapter.setSearchKey(searchKey);
                searchGroupAdapter.notifyDataSetChanged();
            }
        });
    }

    /**
     * Calls initTagList(labels) on every element of every group; groups with null elements are
     * skipped.
     */
    private void applyLabelTags() {
        if (labels != null && !labels.isEmpty() && searchGroups != null && !searchGroups.isEmpty()) {
            for (SearchResultGroupModel searchResultGroupModel : searchGroups) {
                ArrayList<SearchResultGroupModel.Elements> elementses = searchResultGroupModel.elements;
                if (elementses != null) {
                    for (SearchResultGroupModel.Elements elements : elementses) {
                        elements.initTagList(labels);
                    }
                }

            }
        }
    }

    /**
     * Posts a click statistic; query is included only when non-null and non-empty, while docType,
     * docId and sn are always put. The response is ignored.
     */
    public static void searchCollection(Context context, String searchText, String docType, String docId, String sn) {
        PelvaraRestClient.IHttpResult callback = new PelvaraRestClient.IHttpResult() {

            @Override
            public void onResult(String result, JSONObject error, JSONArray errors, String url) {
            }
        };

        JSONObject jsonRequest = new JSONObject();

        if (searchText != null && !"".equals(searchText)) {
            JsonHelp.put(jsonRequest, "query", searchText);
        }

        JsonHelp.put(jsonRequest, "docType", docType);
        JsonHelp.put(jsonRequest, "docId", docId);
        JsonHelp.put(jsonRequest, "sn", sn);
        JsonHelp.put(jsonRequest, "expand", null);

        PelvaraRestClient.postResult(context, "search_statistics/click", null, jsonRequest.toString(), callback);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    @Override
    protected void onSetupToolbar(Toolbar mToolbar) {
        super.onSetupToolbar(mToolbar);
        searchEditText = findViewById(R.id.search_view);
        searchEditText.requestFocus();
        // With empty trimmed text a toast is shown; otherwise pending work is cancelled and the
        // search runs at once. Both paths return false, so the event is not consumed here.
        searchEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    hideKeyboard(v);
                    //搜索用户操作
                    String searchTxt = searchEditText.getText().toString().trim();
                    //判断用户有没有输入
                    if (TextUtils.isEmpty(searchTxt)) {

                        Toast.makeText(SearchActivity.this, R.string.input_search_kye, Toast.LENGTH_SHORT).show();
                    } else {
                        cancelSearch();
                        String searchKey = (String) searchEditText.getText().toString().trim();
                        if (TextUtils.isEmpty(searchTxt)) {
                            emptyView.setTitle(null);
                            emptyView.setMessage(null);
                            emptyView.setImage(R.drawable.search_type_empty);
                        } else {
                            search(searchKey);
                        }
                    }
                    return false;

                }
                return false;

            }
        });
        searchEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                PelvaraAgent.trackEvent("");
                cancelSearch();
                Message message = messageHandler.obtainMessage(REQUEST_CODE);
                message.obj = searchEditText.getText().toString().trim();
                messageHandler.sendMessageDelayed(message, 500);
            }
        });
    }

    @Override
    public void finish() {
        super.finish();
        // Dropping queued messages here stops a debounced search from running after the screen
        // closes.
        messageHandler.removeMessages(REQUEST_CODE);
        // The zoom-out exit animation applies only when defaultTransitionEnabled is set.
        if (defaultTransitionEnabled)
            super.overridePendingTransition(0, ContextUtil.getAnimId("zoomout"));
    }

    @Override
    public void finishActivity(int requestCode) {
        super.finishActivity(requestCode);
        // Unlike finish, this applies the zoom-out animation unconditionally.
        super.overridePendingTransition(0, ContextUtil.getAnimId("zoomout"));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A child started with REQUEST_CODE that comes back with RESULT_CANCELED also closes this
        // screen.
        if (requestCode == REQUEST_CODE && resultCode == RESULT_CANCELED) {
            finish();
        }
    }

    @Override
    public void onClick(View v) {
        // The scroll-to-top button scrolls back to the first group; every click, whatever its
        // source, also hides the keyboard.
        if (v.getId() == R.id.remind_top_imageView) {
            listView.smoothScrollToPosition(0);
            PelvaraAgent.trackEvent("");
        }
        hideKeyboard(v);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.search_layout);
        initToolbar();
        initViews();
        enableKeyboardAutoHide();

        loadLabels();
        Intent data = getIntent();
        // A deep link with the flag set and non-empty "text" fills the search field and starts a
        // search immediately; without the flag the screen opens empty.
        if (data.getBooleanExtra("is_deep_link_flag", false)) {
            String text = data.getStringExtra("text");
            if (!TextUtils.isEmpty(text)) {
                searchEditText.setText(text);
                search(text);
            }
        }
    }

    /**
     * Holds the activity's searchGroups list itself, so changes made by search appear after
     * notifyDataSetChanged; row ids are simply positions.
     */
    public class SearchGroupAdapter extends BaseAdapter {
        private Context mContext;
        private List<SearchResultGroupModel> mListData;
        private String mStringSearchkey;


        public SearchGroupAdapter(Context context, List<SearchResultGroupModel> list) {
            mContext = context;
            this.mListData = list;
        }

        @Override
        public int getCount() {
            return mListData.size();
        }

        @Override
        public Object getItem(int i) {
            return mListData.get(i);
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            // Recycles convertView when given; every row layout must contain
            // search_group_item_layout, which is bound to the group and the current search key.
            if (convertView == null) {
                convertView = LayoutInflater.from(mContext).inflate(R.layout.search_group_item, null);
            }
            SearchResultGroupModel model = mListData.get(position);
            SearchResultGroupView groupView = convertView.findViewById(R.id.search_group_item_layout);
            groupView.setValue(model, mStringSearchkey);
            return convertView;
        }

        public void setSearchKey(String searchkey) {
            this.mStringSearchkey = searchkey;
        }
    }
}
