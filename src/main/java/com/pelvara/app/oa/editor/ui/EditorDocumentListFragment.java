/*
 * Shows one type of editor documents in a list that the user can pull to refresh and, for most
 * types, scroll to load more. Data is asked for through the host activity's listener, and the host
 * reports back through the EditorFragment methods: adding items, ending the loading state or
 * showing the empty view. The host is captured in onAttach, the data type is read in onCreate, and
 * onCreateView binds the views and starts the first refresh. ButterKnife clears the bound views on
 * unbind, so the callbacks check them for null and do nothing once the view is gone.
 */
package com.pelvara.app.oa.editor.ui;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.pelvara.app.oa.R;
import com.pelvara.app.oa.editor.data.EditorListener;
import com.pelvara.app.oa.editor.model.EditorModel;
import com.pelvara.design.app.BaseFragment;
import com.pelvara.design.view.EmptyView;
import com.pelvara.design.widget.refreshRecyclerView.CustomSwipeRefreshView;
import com.pelvara.design.widget.refreshRecyclerView.HeaderAndFooterRecyclerViewAdapter;
import com.pelvara.lib.sdk.utils.CollectionUtils;

import java.util.ArrayList;
import java.util.List;

public class EditorDocumentListFragment extends BaseFragment implements EditorFragment, CustomSwipeRefreshView.OnLoadListener, SwipeRefreshLayout.OnRefreshListener {

    @BindView(R.id.recycler_view)
    RecyclerView mRecyclerView;
    @BindView(R.id.editor_empty_view)
    EmptyView mEmptyView;
    @BindView(R.id.swipe_layout)
    CustomSwipeRefreshView mSwipeLayout;
    Unbinder unbinder;
    private EditorListener.Listener listener;
    /**
     * Cleared on every refresh; its size is the offset onLoad asks for next.
     */
    private List<EditorModel> editorModels = new ArrayList<>();
    /**
     * Read from the "data" argument; it decides whether paging is on and is passed with every
     * fetch.
     */
    int dataType;

    public static Fragment newInstance() {
        return new EditorDocumentListFragment();
    }

    @Override
    public void updateModels(List<EditorModel> editorModels) {
        // Results are dropped if the view is not built or the fragment is not the visible page.
        if (mRecyclerView == null || !getUserVisibleHint()) {
            return;
        }
        HeaderAndFooterRecyclerViewAdapter recyclerViewAdapter = (HeaderAndFooterRecyclerViewAdapter) mRecyclerView.getAdapter();
        // Items go to the inner EditorAdapter, which the header and footer wrapper holds.
        EditorAdapter adapter = (EditorAdapter) recyclerViewAdapter.getInnerAdapter();
        adapter.addItems(editorModels);
    }

    @Override
    public void hideLoading() {
        if (mSwipeLayout != null) {
            mSwipeLayout.dissmissLoading();
        }
    }

    @Override
    public int getAdapterItemCount() {
        if (mRecyclerView == null) {
            return 0;
        }
        // Counts only the inner adapter's items, so header and footer rows are not included.
        return ((HeaderAndFooterRecyclerViewAdapter) mRecyclerView.getAdapter()).getInnerAdapter().getItemCount();
    }

    @Override
    public int getDataType() {
        return dataType;
    }

    @Override
    public void finishLoadingMore() {
        if (mSwipeLayout != null) {
            hideLoading();
            // The three end states differ only in the number passed: 2 here, 4 on failure, and 1
            // after a refresh.
            mSwipeLayout.setState(2);
        }
    }

    @Override
    public void showLoadFailed(String message) {
        if (mSwipeLayout != null) {
            hideLoading();
            mSwipeLayout.setState(4);
        }
    }

    @Override
    public void finishRefreshing() {
        if (mSwipeLayout != null) {
            hideLoading();
            mSwipeLayout.setState(1);
        }
    }

    @Override
    public void showEmptyView(String text) {
        if (mEmptyView != null) {
            mEmptyView.setVisibility(View.VISIBLE);
            mEmptyView.setMessage(text);
        }
    }

    @Override
    public void hideEmptyView() {
        if (mEmptyView != null) {
            mEmptyView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // A host that cannot fetch data fails at attach time rather than later on the first
        // refresh.
        if (!(context instanceof EditorListener.Listener)) {
            throw new IllegalArgumentException(context.getClass().getName() + " must implements interface " + EditorListener.Listener.class.getName());
        }
        this.listener = (EditorListener.Listener) context;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        dataType = getArguments().getInt("data");
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = LayoutInflater.from(getContext()).inflate(R.layout.editor_fragment_document_list, container, false);
        unbinder = ButterKnife.bind(this, view);

        // Without a load listener, scrolling to the end never calls onLoad.
        if (dataType != 1) {
            // list type 1 is not paged
            mSwipeLayout.setOnLoadListener(this);
        }
        mSwipeLayout.setOnRefreshListener(this);

        mRecyclerView.setItemAnimator(new DefaultItemAnimator());
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        if (editorModels == null) {
            editorModels = new ArrayList<>();
        }
        HeaderAndFooterRecyclerViewAdapter mHeaderAndFooterRecyclerViewAdapter = new HeaderAndFooterRecyclerViewAdapter(
                new EditorAdapter(getContext(), editorModels));
        mRecyclerView.setAdapter(mHeaderAndFooterRecyclerViewAdapter);
        // The first fetch runs only after the views are bound and the adapter is set, since
        // onRefresh does nothing while mSwipeLayout is null.
        onRefresh();
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        unbinder.unbind();
    }

    @Override
    public void onLoad() {
        // Asks for 20 items starting after those held; with 40 items this is fetchData(dataType,
        // 40, 20).
        listener.fetchData(dataType, CollectionUtils.size(editorModels), 20);
        hideEmptyView();
    }

    @Override
    public void onRefresh() {
        if (mSwipeLayout == null) {
            return;
        }
        // Emptied before the fetch so that the next page offset starts again at 0.
        editorModels.clear();
        mSwipeLayout.setState(1);
        listener.fetchData(dataType, 0, 20);
        hideEmptyView();
    }

}
