/*
 * Searches one chat's message history by keyword and pages through the hits. Each edit of the
 * search box cancels this activity's pending requests and asks the "searchmsg" endpoint for the
 * first 20 matches. Those matches replace the contents of the elements list, which the adapter
 * shares. A pull-up then appends further pages, using the current list size as the offset. Both
 * request paths clear and refill the same requestParams map. The static launcher refuses to open
 * the screen without a target id and a type.
 */
package com.pelvara.app.oa.chat;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.reflect.TypeToken;
import com.pelvara.app.oa.R;
import com.pelvara.app.oa.chat.model.ChatMessageSearchModel;
import com.pelvara.design.app.BaseActivity;
import com.pelvara.design.widget.refreshable.PullToRefreshBase;
import com.pelvara.design.widget.refreshable.RefreshableListView;
import com.pelvara.design.widget.text.ClearEditText;
import com.pelvara.lib.sdk.convert.Convert;
import com.pelvara.lib.sdk.net.http.PelvaraRestClient;
import com.pelvara.lib.sdk.net.http.WbgResponse;
import com.pelvara.lib.sdk.net.http.WbgResponseCallback;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

public class SearchMsgActivity extends BaseActivity implements
        PullToRefreshBase.OnRefreshListener2<ListView> {
    public static final String INTENT_KEYWORD = "_intent_keyword";
    public static final String INTENT_TARGET_ID = "_intent_target_id";
    public static final String INTENT_TYPE = "_intent_type";
    // 区分是群组还是讨论组的消息检索
    public static final String INTNET_IS_GROUP = "_intent_is_group";
    public static final String INTENT_NAME = "_intent_name";
    private String keyword;
    private RefreshableListView listView;
    private View emptyView;
    private ClearEditText searchView;
    // 聊天所在群／组的id
    private String targetId;
    // 搜索类型
    private String chatType;
    // 是否是群组
    private boolean isGroup;
    private String chatName;
    private ChatMessageSearchAdapter adapter;
    private List<ChatMessageSearchModel.Elements> elements = new ArrayList<>();
    private HashMap<String, String> requestParams = new HashMap<>();
    // 记录消息检索的总条数
    private int totalCount = 0;

    /**
     * Starts this screen with the search context as extras; total goes under the literal key
     * "total", which onCreate reads back. If targetId or type is null or empty it only shows a
     * toast and starts nothing.
     */
    public static void navChatMessageSearchActivity(Context context, String targetId,
                                                    String keyword, String type, String name,
                                                    boolean isGroupChat, int total) {
        if (TextUtils.isEmpty(targetId) || TextUtils.isEmpty(type)) {
            Toast.makeText(context, "暂无聊天记录~", Toast.LENGTH_SHORT).show();
            return;
        }
        Intent intent = new Intent(context, SearchMsgActivity.class);
        intent.putExtra(INTENT_TARGET_ID, targetId);
        intent.putExtra(INTENT_TYPE, type);
        intent.putExtra(INTENT_KEYWORD, keyword);
        intent.putExtra(INTNET_IS_GROUP, isGroupChat);
        intent.putExtra(INTENT_NAME, name);
        intent.putExtra("total", total);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.search_msg_activity);

        // Each field keeps its default (null, false or 0) when its extra is absent.
        if (getIntent().hasExtra(INTENT_KEYWORD)) {
            keyword = getIntent().getStringExtra(INTENT_KEYWORD);
        }
        if (getIntent().hasExtra(INTENT_TARGET_ID)) {
            targetId = getIntent().getStringExtra(INTENT_TARGET_ID);
        }
        if (getIntent().hasExtra(INTENT_TYPE)) {
            chatType = getIntent().getStringExtra(INTENT_TYPE);
        }
        if (getIntent().hasExtra(INTNET_IS_GROUP)) {
            isGroup = getIntent().getBooleanExtra(INTNET_IS_GROUP, false);
        }
        if (getIntent().hasExtra(INTENT_NAME)) {
            chatName = getIntent().getStringExtra(INTENT_NAME);
        }
        if (getIntent().hasExtra("total")) {
            totalCount = getIntent().getIntExtra("total", 0);
        }
        initView();
        // This must run after initView so that the text watcher and the adapter already exist.
        // Setting the text fires afterTextChanged, which performs the first search for the passed
        // keyword.
        if (!TextUtils.isEmpty(keyword)) {
            searchView.setText(keyword);
        }
    }

    private void initView() {
        initToolbar();
        listView = (RefreshableListView) findViewById(R.id.pull_refresh_list);
        // Paging starts disabled and is switched to pull-up only after a first search returns
        // results.
        listView.setMode(PullToRefreshBase.Mode.DISABLED);
        emptyView = findViewById(R.id.empty_view);
        searchView = findViewById(R.id.search_view);
        listView.setOnRefreshListener(this);
        searchView.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Cancelling first stops a slower response for older text from overwriting results
                // for the newest text; it also drops any page load still in flight.
                PelvaraRestClient.cancelRequests(SearchMsgActivity.this);
                keyword = s.toString();
                // An empty box hides the empty view and stops paging, but the previous results
                // stay in the list.
                if (TextUtils.isEmpty(keyword)) {
                    hideEmptyView();
                    listView.setMode(PullToRefreshBase.Mode.DISABLED);
                    return;
                }
                requestParams.clear();
                requestParams.put("query", keyword);
                requestParams.put("type", chatType);
                requestParams.put("targetId", targetId);
                // A new keyword always starts from the first page, at offset 0 with 20 items.
                requestParams.put("offset", "0");
                requestParams.put("limit", "20");
                PelvaraRestClient.getWithAbsCallback(
                        SearchMsgActivity.this, "searchmsg", requestParams,
                        new WbgResponseCallback<WbgResponse<ChatMessageSearchModel>>() {
                            @Override
                            public void onSuccess(WbgResponse<ChatMessageSearchModel> response) {
                                // The list is replaced rather than appended to, so each keyword
                                // starts fresh. setKeyword is called before notifyDataSetChanged
                                // so the redrawn rows use the new keyword.
                                elements.clear();
                                adapter.setKeyword(keyword);
                                if (null != response.data) {
                                    elements.addAll(response.data.elements);
                                }
                                adapter.notifyDataSetChanged();
                                // A null response.data also lands in the else branch, with the
                                // list already cleared, so the empty view shows.
                                if (elements.size() > 0) {
                                    hideEmptyView();
                                    listView.setMode(PullToRefreshBase.Mode.PULL_UP_TO_REFRESH);
                                } else {
                                    showEmptyView();
                                }
                            }
                        });
            }
        });
        searchView.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    hideKeyboard(searchView);
                    return true;
                }
                return false;
            }
        });
        // The adapter is given the same elements list instance. Changing that list and then
        // calling notifyDataSetChanged is how results reach the screen.
        adapter = new ChatMessageSearchAdapter(this, elements, targetId, chatName, isGroup);
        adapter.mnTotalCount = totalCount;
        listView.setAdapter(adapter);
    }

    private void showEmptyView() {
        emptyView.setVisibility(View.VISIBLE);
    }

    private void hideEmptyView() {
        emptyView.setVisibility(View.GONE);
    }

    /**
     * Loads one page of up to 20 hits starting at offset and appends it to elements. Unlike the
     * first-page search, it parses the raw JSON itself through Convert with a TypeToken.
     */
    private void searchMessages(String searchKey, String offset) {
        requestParams.clear();
        requestParams.put("query", searchKey);
        requestParams.put("type", chatType);
        requestParams.put("targetId", targetId);
        requestParams.put("offset", offset);
        requestParams.put("limit", "20");
        PelvaraRestClient.getWithCallbacks(SearchMsgActivity.this, "searchmsg", requestParams,
                new PelvaraRestClient.SuccessCallBack() {
                    @Override
                    public void onSuccessObject(String requestKey, JSONObject jsonResult) {
                        // The pull indicator is stopped on both success and failure so it never
                        // stays spinning.
                        listView.onRefreshComplete();
                        ChatMessageSearchModel result = Convert.fromJson(
                                jsonResult.toString(),
                                new TypeToken<ChatMessageSearchModel>() {
                                }.getType());
                        // A null result or a null element list leaves the current list unchanged.
                        if (result == null || result.elements == null) {
                            return;
                        }
                        elements.addAll(result.elements);
                        adapter.notifyDataSetChanged();
                    }
                }, new PelvaraRestClient.FailCallBack() {
                    @Override
                    public void onFail(Context context, int errorNo, String errString, String label) {
                        listView.onRefreshComplete();
                    }
                });
    }

    @Override
    public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
        // The offset is the number of hits already loaded. For example, after a first page of 20
        // the next request sends offset "20", and after that page it sends "40".
        searchMessages(keyword, String.valueOf(elements.size()));
    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
        searchMessages(keyword, String.valueOf(elements.size()));
    }
}
