/*
 * Base class for paged list fragments. It builds the view through the subclass's createView,
 * attaches pull-to-refresh handling and an AsyncQueryHandler, and routes all loading through the
 * subclass's loadData. Pulling down calls loadData(true, false), which the subclasses turn into a
 * ContentResolver.update carrying type, offset and limit; pulling up calls loadData(false, true),
 * which runs an asynchronous query with token 2. The fragment stays registered with EventBus from
 * onCreate to onDestroy, and responses reach UiResponseRunnable on the UI thread.
 */
package com.pelvara.oa.fragment;

import android.app.ProgressDialog;
import android.content.AsyncQueryHandler;
import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.pelvara.oa.PelvaraOAApplication;
import com.pelvara.oa.R;
import com.pelvara.oa.sdk.adapter.PageCursorAdapter;
import com.pelvara.oa.sdk.event.EventBus;
import com.pelvara.oa.sdk.model.ModelResponse;
import com.pelvara.uicomp.widget.refreshable.OnRefreshListener;
import com.pelvara.uicomp.widget.refreshable.PullToRefreshBase;

/**
 * 分页列表基类
 * @param <T> 可刷新的内容视图类型
 * @param <U> 响应类型
 */
public abstract class PageListFragment<T extends View, U extends ModelResponse> extends Fragment implements OnRefreshListener<T> {

    protected PageCursorAdapter adapter;
    protected int pageSize;
    protected PullToRefreshBase<T> refreshView;
    protected PullToRefreshBase.Mode refreshMode;
    protected EmptyViewHandler loadListener;
    protected AsyncQueryHandler queryHandler;
    /**
     * Created on the first showProgressDialog call and reused afterwards.
     */
    private ProgressDialog progressDialog;

    public PageListFragment() {
        super();
        // A default that subclasses may replace in createView before the view reads it.
        refreshMode = PullToRefreshBase.Mode.BOTH;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // When the view is recreated, the old adapter's cursor is dropped and the field is
        // cleared, so the null check below tests only what createView set.
        if (adapter != null) {
            adapter.changeCursor(null);
            adapter = null;
        }

        // createView
        View view = createView(inflater);
        if (adapter == null) {
            throw new IllegalArgumentException();
        }

        // These calls use refreshView, so createView must have set it as well.
        refreshView.setLoadingDrawable(getResources().getDrawable(R.drawable.icon_loading_horizontal));
        refreshView.setOnRefreshListener(this);
        // Must exist before loadData runs, because the local query path calls startQuery on it.
        queryHandler = new PageQueryHandler(this, getActivity().getContentResolver());
        // The first load reads stored rows without sending a provider request.
        loadData(false, false);
        return view;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        EventBus.getDefault().register(this);
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onDestroy() {
        EventBus.getDefault().unregister(this);
        // Releases the adapter's cursor when the fragment is destroyed.
        if (adapter != null) {
            adapter.changeCursor(null);
        }
        super.onDestroy();
    }

    protected abstract View createView(LayoutInflater inflater);

    @Override
    public final void onPullDownToRefresh() {
        PelvaraOAApplication.getInstance();
        // Marks the next load as a pull-down in a static application field; a pull-up clears it.
        PelvaraOAApplication.isPullDownRefresh = true;
        loadData(true, false);
    }

    @Override
    public final void onPullUpToRefresh() {
        // The pull-up indicator is ended at once, before the next page is queried locally.
        refreshView.onRefreshComplete();
        PelvaraOAApplication.getInstance();
        PelvaraOAApplication.isPullDownRefresh = false;
        loadData(false, true);
    }


    protected final void setLoadListener(EmptyViewHandler listener){
    	loadListener = listener;
    }

    /**
     * 加载数据
     *
     * @param read 为 true 时调用 ContentResolver.update，否则异步查询
     * @param more 是否加载更多
     */
    protected void loadData(boolean read, boolean more) {
    }

    protected final void query(boolean read, boolean more, Uri uri, final String projection[],
                               String selection, String[] selectionArgs, String sortOrder) {

        // 查询标识：加载更多为 2，否则为 1
        final int token = more ? 2 : 1;
        // On the update path, projection and sortOrder are not passed and the token is unused.
        if (read) {
            getActivity().getContentResolver().update(uri, null, selection, selectionArgs);
        } else {
            // Returns immediately; the results go to the PageQueryHandler created in onCreateView.
            queryHandler.startQuery(token, null, uri, projection, selection, selectionArgs, sortOrder);
        }
    }

    protected final void clearLastUpdatedLabel() {
        // Skipped when the activity is gone or finishing.
        if (getActivity() != null && !getActivity().isFinishing()) {
            refreshView.setLastUpdatedLabel(null);
        }
    }

    protected final void showToast(String msg) {
        // Shows a toast only while the fragment is resumed.
        if (isResumed()) {
            Toast.makeText(getActivity(), msg, Toast.LENGTH_SHORT).show();
        }
    }

    public final void showProgressDialog(String message) {
        // Built once, and later calls only change the message; the back key can cancel it, but
        // touching outside it cannot.
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(getActivity());
            progressDialog.setMessage(message);
            progressDialog.setCancelable(true);
            progressDialog.setCanceledOnTouchOutside(false);
        }
        progressDialog.setMessage(message);
        // Not shown again if it is already visible or the activity is finishing.
        if (!getActivity().isFinishing() && !progressDialog.isShowing()) {
            progressDialog.show();
        }
        progressDialog.setOnCancelListener(new OnCancelListener() {

            @Override
            public void onCancel(DialogInterface dialog) {
            }
        });
    }

    public final void dismissProgressDialog() {
        // Dismisses only a dialog that exists and is showing.
        if (!getActivity().isFinishing() && progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    public void handleResponse(U response) {
        // Ignored when no adapter exists; otherwise posted through runOnUiThread, so
        // UiResponseRunnable updates the views on the main thread.
        if (adapter != null) {
            getActivity().runOnUiThread(new UiResponseRunnable(this, response));
        }
    }

}
