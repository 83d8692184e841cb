/*
 * Shows the user's saved favorites as a paged, pull-to-refresh list, and either opens a tapped
 * favorite or, in pick mode, returns it to the caller as the activity result. On start it first
 * paints the list from a JSON copy kept in SecurePref, then asks the "favorites/list" endpoint for
 * the first page. Refresh and load-more both go through loadFavorites, and applyListResult turns
 * each page into the shared models list that FavoritesAdapter shows. A long press offers a single
 * delete action that calls "favorites/{id}" and removes the row locally. Taps are routed by the
 * adapter's view type to a router URL, a local detail activity or the file opener.
 */
package com.pelvara.app.oa.collection;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import com.afollestad.materialdialogs.MaterialDialog;
import com.google.gson.reflect.TypeToken;
import com.pelvara.app.oa.R;
import com.pelvara.app.oa.collection.model.CollectionModel;
import com.pelvara.design.app.BaseActivity;
import com.pelvara.design.widget.recyclerview.BaseRecyclerAdapter;
import com.pelvara.design.widget.refreshRecyclerView.CustomSwipeRefreshView;
import com.pelvara.design.widget.refreshRecyclerView.HeaderAndFooterRecyclerViewAdapter;
import com.pelvara.lib.account.net.NetConstants;
import com.pelvara.lib.account.utils.SecurePref;
import com.pelvara.lib.sdk.convert.Convert;
import com.pelvara.lib.sdk.log.PelvaraLog;
import com.pelvara.lib.sdk.net.http.PelvaraRestClient;
import com.pelvara.lib.sdk.net.http.WbgListModel;
import com.pelvara.lib.sdk.net.http.WbgResponse;
import com.pelvara.lib.sdk.net.http.WbgResponseCallback;
import com.pelvara.lib.sdk.utils.CollectionUtils;
import com.pelvara.lib.statistic.PelvaraAgent;
import com.lanritor.file.config.FileConfig;
import com.lanritor.file.model.CommonFileModel;
import com.pelvara.app.oa.file.model.FileSource;
import com.lanritor.module.Router;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * The activity is its own listener for pull-to-refresh, load-more, item click and item long click,
 * so all four user actions enter through the overrides below.
 */
public class CollectionActivity extends BaseActivity implements SwipeRefreshLayout.OnRefreshListener, CustomSwipeRefreshView.OnLoadListener, BaseRecyclerAdapter.OnItemClickListener, BaseRecyclerAdapter.OnItemLongClickListener {

    private RecyclerView recyclerView;
    private CustomSwipeRefreshView swipeRefreshView;
    /**
     * Backing list for the adapter, created on the first applied result; refresh replaces its
     * contents, load-more appends to them and delete removes from them.
     */
    private ArrayList<CollectionModel> models;
    private FavoritesAdapter adapter;
    private View emptyView;
    /**
     * One map is shared by every request. refresh() and loadMore() overwrite offset and limit in
     * place before each call, and loadFavorites reads offset from this same map when the request is
     * sent, so a later change does not affect a pending response.
     */
    private Map<String, String> pageParams = new HashMap<String, String>() {
        {
            put(CollectionActivity.VCOLUMN_START, "0");
            put(CollectionActivity.VCOLUMN_NUM, CollectionActivity.DEFAULT_PAGE_SIZE);
        }
    };
    /**
     * Keys of pageParams as sent to the server; refresh() writes the same keys as string literals,
     * so both spellings must stay in step.
     */
    public static final String VCOLUMN_START = "offset";
    public static final String VCOLUMN_NUM = "limit";
    public static final String DEFAULT_PAGE_SIZE = "30";
    /**
     * Request codes passed to applyListResult: REQUEST_REFRESH replaces the list and REQUEST_MORE
     * appends to it.
     */
    public static final int REQUEST_REFRESH = 1001;
    public static final int REQUEST_MORE = 1002;
    /**
     * Intent extras read back in onItemClick: INTENT_MODE turns on pick mode, and a non-empty
     * INTENT_DIALOG_MSG adds a confirmation step before the result is returned.
     */
    public static final String INTENT_DIALOG_MSG = "dialog_msg";
    public static final String INTENT_MODE = "mode";
    public static final String INTENT_RESULT = "result";
    public static final int INTENT_REQUEST_CODE = 202;

    /**
     * Starts this screen for a result under INTENT_REQUEST_CODE; with mode true, a tapped item
     * comes back as a serializable extra under INTENT_RESULT with RESULT_OK.
     */
    public static void runActivity(Activity activity, boolean mode, String dialogMsg) {
        Intent intent = new Intent(activity, CollectionActivity.class);
        intent.putExtra(INTENT_DIALOG_MSG, dialogMsg);
        intent.putExtra(INTENT_MODE, mode);
        activity.startActivityForResult(intent, INTENT_REQUEST_CODE);
    }

    @Override
    public void onBackPressed() {
        PelvaraAgent.onEvent("");
        finish();
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Views must be bound before setupRecycler and loadCache, because applyListResult touches
        // emptyView, adapter and swipeRefreshView; the cached list shows at once and the network
        // call then replaces it.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.collection_layout_list);
        initToolbar();
        initView();
        setupRecycler();
        loadCache();
        loadFavorites(REQUEST_REFRESH, pageParams);
    }


    /**
     * The cached JSON is parsed as a first page, so it clears and refills the list just as a
     * refresh would; any parse error is logged and the screen waits for the network result.
     */
    private void loadCache() {
        String cacheJson = getCacheJson();
        if (!TextUtils.isEmpty(cacheJson)) {
            try {
                WbgListModel<CollectionModel> cache = Convert.fromJson(cacheJson, new TypeToken<WbgListModel<CollectionModel>>() {
                }.getType());
                applyListResult(REQUEST_REFRESH, cache);
            } catch (Exception e) {
                PelvaraLog.logException(e);
            }
        }
    }

    /**
     * Written only from a successful refresh response, so the cache holds the latest first page,
     * not pages added by load-more or later deletions.
     */
    private void saveCacheJson(String json) {
        SecurePref.getInstance().putUserString("collection_cache_json", json);
    }

    private String getCacheJson() {
        return SecurePref.getInstance().getUserString("collection_cache_json");
    }

    private void setupRecycler() {
        adapter = new FavoritesAdapter(this);
        adapter.setOnItemClickListener(this);
        adapter.setOnItemLongClickListener(this);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        // The adapter is wrapped for header and footer support, while click positions are still
        // looked up in models directly.
        recyclerView.setAdapter(new HeaderAndFooterRecyclerViewAdapter(adapter));
    }

    /**
     * Shows a progress dialog, then deletes on the server; both callbacks dismiss that dialog, and
     * only success changes the local list.
     */
    private void deleteFavorite(final CollectionModel model) {
        showDialog("正在删除");
        PelvaraRestClient.delete(this, "favorites/" + model.id, null, null,
                new PelvaraRestClient.SuccessCallBack() {
                    @Override
                    public void dispatchResult(String jsonResult, Object result) {
                        CollectionActivity.this.dismissDialog();
                        Toast.makeText(CollectionActivity.this, R.string.delete_ok,
                                Toast.LENGTH_SHORT).show();
                        // Removes the row locally instead of reloading; the stored cache keeps the
                        // item until the next refresh response overwrites it.
                        CollectionActivity.this.models.remove(model);
                        CollectionActivity.this.adapter.notifyDataSetChanged();
                    }
                }, new PelvaraRestClient.FailCallBack() {
                    @Override
                    public void onFail(Context context, int code, String tag, String errmsg) {
                        CollectionActivity.this.dismissDialog();
                        Toast.makeText(CollectionActivity.this, errmsg,
                                Toast.LENGTH_SHORT).show();
                    }
                });
    }


    /**
     * Builds a one-item list dialog; choosing that item starts deleteFavorite for the long-pressed
     * model and closes the dialog.
     */
    private void showDeleteDialog(final CollectionModel model) {
        final MaterialDialog.Builder builder = new MaterialDialog.Builder(this);
        builder.items("删除");
        builder.itemsCallback(new MaterialDialog.ListCallback() {
            @Override
            public void onSelection(MaterialDialog dialog, View view, int
                    which, CharSequence text) {
                deleteFavorite(model);
                PelvaraAgent.onEvent("");
                dialog.dismiss();
            }
        });
        // Fires on every dismissal, including the one right after the delete item is chosen.
        builder.dismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                PelvaraAgent.onEvent("");
            }
        });
        builder.show();
    }

    /**
     * Sends params as the query of "favorites/list" and hands a non-null page to applyListResult
     * with the given request code.
     */
    private void loadFavorites(final int requestCode, final Map<String, String> params) {
        // The offset is copied now, so the empty-state test below checks the page this call asked
        // for even if pageParams is changed before the response.
        final String requestStart = params.get(VCOLUMN_START);
        PelvaraRestClient.get(this,
                "favorites/list", params, new WbgResponseCallback<WbgResponse<WbgListModel<CollectionModel>>>() {
                    @Override
                    public void onError(String errorCode, String errMsg) {
                        swipeRefreshView.setState(4);
                    }

                    @Override
                    public void onSuccess(WbgResponse<WbgListModel<CollectionModel>> response) {
                        // The cache write happens before the null check, so a refresh response
                        // with no data is also stored.
                        if (requestCode == REQUEST_REFRESH) {
                            saveCacheJson(Convert.toJson(response.data));
                        }

                        if (null != response.data) {
                            applyListResult(requestCode, response.data);
                            // The empty image is shown only when the very first page (offset "0")
                            // comes back with no items; an empty later page leaves it hidden.
                            if (TextUtils.equals(requestStart, "0")
                                    && CollectionUtils.size(response.data.items) == 0) {
                                showView(emptyView);
                            } else {
                                hideView(emptyView);
                            }

                        } else {
                            // With no data the list is left as it was and only the loading
                            // indicator is stopped.
                            swipeRefreshView.dissmissLoading();
                        }
                    }
                });
    }

    /**
     * Applies one page to the list: an empty page at REQUEST_MORE sets the refresh view to state 2
     * and leaves the rows alone, an empty page at REQUEST_REFRESH clears them, and a non-empty
     * page replaces or appends and sets state 1.
     */
    private void applyListResult(int requestCode, WbgListModel<CollectionModel> result) {
        if (result.items == null || result.items.size() == 0) {
            if (requestCode == REQUEST_MORE) {//loaded more, but no more items
                swipeRefreshView.setState(2);
                swipeRefreshView.dissmissLoading();
            } else if (requestCode == REQUEST_REFRESH) {
                emptyView.setVisibility(View.VISIBLE);
                if (models == null) {
                    models = new ArrayList<>();
                }
                models.clear();
                adapter.setModels(models);
                swipeRefreshView.dissmissLoading();
            }
        } else {
            emptyView.setVisibility(View.GONE);

            if (models == null) {
                models = new ArrayList<>();
            }

            // For example, a refresh with 30 items gives 30 rows, and a following load-more with
            // 12 items gives 42.
            if (requestCode == REQUEST_REFRESH) {
                models.clear();
                models.addAll(result.items);
            } else if (requestCode == REQUEST_MORE) {
                models.addAll(result.items);
            }

            adapter.setModels(models);
            swipeRefreshView.setState(1);
            swipeRefreshView.dissmissLoading();
        }
    }

    /**
     * Binds the refresh view and the list and registers this activity for both pull-to-refresh and
     * load-more.
     */
    private void initView() {
        setTitle("收藏");
        swipeRefreshView = findViewById(R.id.swipe_layout);
        recyclerView = findViewById(R.id.recycler_view);
        swipeRefreshView.setOnRefreshListener(this);
        swipeRefreshView.setOnLoadListener(this);
        emptyView = findViewById(R.id.empty_image);

    }

    @Override
    public void onLoad() {
        PelvaraAgent.onEvent("");
        loadMore();
    }

    /**
     * The next page starts at the adapter's item count, so with 30 items showing the request sends
     * offset "30" and limit "30".
     */
    private void loadMore() {
        if (pageParams != null) {
            pageParams.put(VCOLUMN_START, String.valueOf(adapter.getItemCount()));
            pageParams.put(VCOLUMN_NUM, DEFAULT_PAGE_SIZE);
        }
        loadFavorites(REQUEST_MORE, pageParams);
    }

    @Override
    public void onRefresh() {
        PelvaraAgent.onEvent("");
        refresh();
    }

    /**
     * Resets paging to offset "0" and limit "30" so the reply replaces the list from its first
     * item.
     */
    private void refresh() {
        swipeRefreshView.showLoading();
        //set default value
        if (pageParams != null) {
            pageParams.put("offset", "0");
            pageParams.put("limit", DEFAULT_PAGE_SIZE);
        }
        loadFavorites(REQUEST_REFRESH, pageParams);
    }

    /**
     * Negative positions are ignored before any lookup in models.
     */
    @Override
    public void onItemClick(View view, int position) {
        if (position < 0) {
            return;
        }
        onItemClick(position);
    }

    @Override
    public boolean onItemLongClick(View view, int position) {
        if (position < 0) {
            return false;
        }
        return onItemLongClick(position);
    }

    /**
     * Looks up the view type and the model at the same position, so the adapter's types must line
     * up one-to-one with models.
     */
    public void onItemClick(int position) {
        PelvaraAgent.onEvent("");

        int itemViewType = adapter.getItemViewType(position);
        final CollectionModel model = models.get(position);
        if (model == null) {
            return;
        }
        // Pick mode returns before any routing: without a dialog message the model is returned at
        // once, otherwise after the user confirms.
        if (getIntent().getBooleanExtra(INTENT_MODE, false)) {
            if (TextUtils.isEmpty(getIntent().getStringExtra(INTENT_DIALOG_MSG))) {
                Intent intent = new Intent();
                intent.putExtra(INTENT_RESULT, model);
                setResult(Activity.RESULT_OK, intent);
                finish();
            } else {
                showSendConfirmDialog(model);
            }
            return;
        }
        // Only the IM text, audio and picture cases set this intent; the router cases open their
        // screen themselves and leave it null.
        Intent intent = null;
        switch (itemViewType) {
            case 2://announce
                Router.Builder announceRouter = new Router.Builder();
                announceRouter.setContext(this);
                announceRouter.setUrl("wbg://announce/detail");
                announceRouter.setId(model.favoriteObjectId);
                announceRouter.putParam("from", "collection");
                announceRouter.open();
                break;
            case 1:// task detail
                Router.Builder taskRouter = new Router.Builder();
                taskRouter.setContext(this);
                taskRouter.setUrl("wbg://task/detail");
                taskRouter.setId(model.favoriteObjectId);
                taskRouter.putParam("from", "collection");
                taskRouter.open();
                break;
            case 5://IM_MESSAGE_TEXT
                intent = new Intent(this, CollectionIMTextActivity.class);
                intent.putExtra("collection_model", model);
                intent.putExtra("fromActivity", "CollectionActivity");
                break;
            case 6://IM_MESSAGE_AUDIO
                intent = new Intent(this, CollectionIMAudioActivity.class);
                intent.putExtra("collection_model", model);
                intent.putExtra("fromActivity", "CollectionActivity");
                break;
            case 7://IM_MESSAGE_PICTURE
                intent = new Intent(this, CollectionIMPictureActivity.class);
                intent.putExtra("collection_model", model);
                break;
            case 8://IM_MESSAGE_FILE
                // File items are opened through the file delegate and skip the startActivity step
                // below.
                openFile(model);
                return;

            // Type 9 takes title and url from linksObject; type 10 takes them from the
            // message-card getters. The router encodes them into the link's query.
            case 9://MESSAGE_CARD
            case 10:
                Router.Builder webRouter = new Router.Builder();
                webRouter.setContext(this);
                webRouter.setUrl("wbg://webactivity");
                webRouter.putParam("from", "collection");
                if (itemViewType == 9) {
                    webRouter.putParam("title", model.linksObject.title);
                    webRouter.putParam("url", model.linksObject.url);
                } else {
                    webRouter.putParam("title", model.getMsgCardTitle());
                    webRouter.putParam("url", model.getMsgCardUrl());
                }
                webRouter.open();
                break;

            case 11:
                // Location items need msgObject for their coordinates; without it nothing opens.
                if (model.msgObject == null) {
                    break;
                }
                Router.Builder locationRouter = new Router.Builder();
                locationRouter.setContext(this);
                locationRouter.setUrl("wbg://map/showLocation");
                locationRouter.putParam("latitude", model.msgObject.lati);
                locationRouter.putParam("longitude", model.msgObject.longi);
                locationRouter.putParam("place", model.getPositionTitle());
                locationRouter.putParam("from", "collection");
                locationRouter.open();
                break;

            case 4:
                Router.Builder outdoorRouter = new Router.Builder();
                outdoorRouter.setContext(this);
                outdoorRouter.setUrl("wbg://outdoor/detail");
                outdoorRouter.setId(model.favoriteObjectId);
                outdoorRouter.putParam("from", "collection");
                outdoorRouter.open();
                break;

            case 12:
                Router.Builder projectNewsRouter = new Router.Builder();
                projectNewsRouter.setContext(this);
                projectNewsRouter.setUrl("wbg://project/news");
                projectNewsRouter.setId(model.favoriteObjectId);
                projectNewsRouter.putParam("from", "collection");
                projectNewsRouter.open();
                break;

            case 3:
                Router.Builder shareRouter = new Router.Builder();
                shareRouter.setContext(this);
                shareRouter.setUrl("wbg://share/detail");
                shareRouter.setId(model.favoriteObjectId);
                shareRouter.putParam("from", "collection");
                shareRouter.open();
                break;

            case 0:
                Router.Builder reportRouter = new Router.Builder();
                reportRouter.setContext(this);
                reportRouter.setUrl("wbg://report/detail");
                reportRouter.setId(model.favoriteObjectId);
                reportRouter.putParam("from", "collection");
                reportRouter.open();
                break;
        }
        // Reached with null for the router cases, for location items lacking msgObject and for any
        // unlisted view type.
        if (intent == null) {
            return;
        }
        // Any exception while starting the detail activity is logged, and the list stays open.
        try {
            startActivity(intent);
        } catch (Exception e) {
            PelvaraLog.logException(e);
        }
    }

    /**
     * 打开文件
     */
    private void openFile(CollectionModel model) {
        // Builds a CommonFileModel from the message object and passes it to the configured file
        // delegate; with no msgObject, or with no delegate, nothing happens.
        if (model.msgObject == null) {
            return;
        }
        CommonFileModel fileModel = new CommonFileModel();
        fileModel.id = model.msgObject.id;
        fileModel.name = model.msgObject.name;
        fileModel.length = model.msgObject.length;
        // The download URL comes from the file id alone, not from a URL stored on the favorite.
        fileModel.url = NetConstants.getFileUrl(fileModel.id);
        // An invalid model shows a file-error toast instead of opening anything.
        if (fileModel.isValid()) {
            if (FileConfig.getDelegate() != null) {
                FileConfig.getDelegate().openFile(fileModel, FileSource.COLLECTION);
            }
        } else {
            showToast(R.string.file_error);
        }
    }

    /**
     * Always returns true, so the long press is consumed once the delete dialog is shown.
     */
    public boolean onItemLongClick(int position) {
        showDeleteDialog(models.get(position));
        PelvaraAgent.onEvent("");
        return true;
    }

    /**
     * Asks whether to send to the name passed in INTENT_DIALOG_MSG; only the positive button
     * returns the model, and the negative one just closes the dialog.
     */
    private void showSendConfirmDialog(final CollectionModel model) {
        MaterialDialog.Builder builder = new MaterialDialog.Builder(this);
        builder.content(("确定发送给" + getIntent().getStringExtra(INTENT_DIALOG_MSG)));
        builder.positiveText("确定");
        builder.negativeText("取消");
        builder.callback(new MaterialDialog.ButtonCallback() {
            @Override
            public void onPositive(MaterialDialog dialog) {
                Intent intent = new Intent();
                intent.putExtra(INTENT_RESULT, model);
                CollectionActivity.this.setResult(Activity.RESULT_OK, intent);
                finish();
            }
        });
        builder.show();
    }
}
