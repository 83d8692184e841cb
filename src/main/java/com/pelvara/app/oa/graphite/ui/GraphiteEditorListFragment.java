/*
 * Shows a paged list of editor models for one list type, with the host activity fetching the data.
 * onAttach requires the host to implement the listener, onCreate reads the list type, and
 * onCreateView binds the views, wires the swipe layout and adapter, then starts a refresh. Refresh
 * and load-more ask the host for pages of 20 rows. The host then sends results back through
 * setItems and the show/hide methods, which drive the swipe layout's state and the empty view.
 */
package com.pelvara.app.oa.graphite.ui;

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
import com.pelvara.app.oa.graphite.data.GraphiteEditorListener;
import com.pelvara.app.oa.graphite.model.GraphiteEditorModel;
import com.pelvara.design.app.BaseFragment;
import com.pelvara.design.view.EmptyView;
import com.pelvara.design.widget.refreshRecyclerView.CustomSwipeRefreshView;
import com.pelvara.design.widget.refreshRecyclerView.HeaderAndFooterRecyclerViewAdapter;
import com.pelvara.lib.sdk.utils.CollectionUtils;

import java.util.ArrayList;
import java.util.List;

public class GraphiteEditorListFragment extends BaseFragment implements GraphiteEditorFragment, CustomSwipeRefreshView.OnLoadListener, SwipeRefreshLayout.OnRefreshListener {

    @BindView(R.id.recycler_view)
    RecyclerView mRecyclerView;
    @BindView(R.id.swipe_layout)
    CustomSwipeRefreshView mSwipeLayout;
    @BindView(R.id.editor_empty_view)
    EmptyView mEmptyView;
    Unbinder unbinder;

    private GraphiteEditorListener.Listener listener;
    private List<GraphiteEditorModel> items = new ArrayList<>();
    int listType;

    public static Fragment newInstance() {
        return new GraphiteEditorListFragment();
    }

    /**
     * Rows are added only while the view exists and the fragment is marked visible to the user, so
     * results that arrive at other times are dropped. The inner adapter is reached by unwrapping
     * the header/footer adapter set in onCreateView.
     */
    public void setItems(List<GraphiteEditorModel> items) {
        if (mRecyclerView != null && getUserVisibleHint()) {
            GraphiteEditorAdapter adapter = (GraphiteEditorAdapter) ((HeaderAndFooterRecyclerViewAdapter) mRecyclerView.getAdapter()).getInnerAdapter();
            adapter.addItems(items);
        }
    }

    public void hideRefreshLoading() {
        if (mSwipeLayout != null)
            mSwipeLayout.dissmissLoading();
    }

    /**
     * Returns 0 before onCreateView or after onDestroyView, when the bound recycler view is null.
     */
    public int getAdapterItemCount() {
        return mRecyclerView == null ? 0 : ((HeaderAndFooterRecyclerViewAdapter) mRecyclerView.getAdapter()).getInnerAdapter().getItemCount();
    }

    public int getListType() {
        return listType;
    }

    public void showLoadingComplete() {
        if (mSwipeLayout != null) {
            hideRefreshLoading();
            // The numeric states are defined by the swipe layout; state 1 is the same one
            // onRefresh sets before fetching.
            mSwipeLayout.setState(2);
        }
    }

    public void showLoadFailed(String message) {
        if (mSwipeLayout != null) {
            hideRefreshLoading();
            mSwipeLayout.setState(4);
        }
    }

    public void showLoading() {
        if (mSwipeLayout != null) {
            hideRefreshLoading();
            mSwipeLayout.setState(1);
        }
    }

    /**
     * Clears any refresh spinner before showing the message, so the two are not shown together.
     */
    public void showEmptyView(String message) {
        if (mEmptyView != null) {
            hideRefreshLoading();
            mEmptyView.setVisibility(View.VISIBLE);
            mEmptyView.setMessage(message);
        }
    }

    public void hideEmptyView() {
        if (mEmptyView != null) {
            mEmptyView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Any host that does not implement the listener fails at attach, so later listener calls
        // can assume it is non-null.
        if (context instanceof GraphiteEditorListener.Listener) {
            listener = (GraphiteEditorListener.Listener) context;
        } else {
            throw new IllegalArgumentException(context.getClass().getName() + " must implements interface " + GraphiteEditorListener.Listener.class.getName());
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The arguments must hold an int under "data" before onCreate runs. newInstance sets no
        // arguments, so whoever creates the fragment has to add them.
        listType = getArguments().getInt("data");
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = LayoutInflater.from(getContext()).inflate(R.layout.editor_fragment_document_list, container, false);
        unbinder = ButterKnife.bind(this, view);
        // List type 1 gets pull-to-refresh only; every other type also loads more when the list is
        // scrolled to its end.
        if (listType != 1)
            mSwipeLayout.setOnLoadListener(this);
        mSwipeLayout.setOnRefreshListener(this);
        mRecyclerView.setItemAnimator(new DefaultItemAnimator());
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        if (items == null) items = new ArrayList<>();
        // The adapter is built on this fragment's list, which onRefresh clears.
        mRecyclerView.setAdapter(new HeaderAndFooterRecyclerViewAdapter(new GraphiteEditorAdapter(getContext(), items)));
        // Each new view starts with a refresh, so recreating the view fetches from offset 0 again.
        onRefresh();
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // After unbind the bound views are null, which the null checks in the host-facing methods
        // guard against.
        unbinder.unbind();
    }

    @Override
    public void onLoad() {
        // The offset is the number of rows already held. For example, with 40 items the call is
        // fetchData(listType, 40, 20).
        listener.fetchData(listType, CollectionUtils.size(items), 20);
        hideEmptyView();
    }

    @Override
    public void onRefresh() {
        // Does nothing when there is no view. This also covers calls that arrive after
        // onDestroyView.
        if (mSwipeLayout == null)
            return;
        items.clear();
        mSwipeLayout.setState(1);
        listener.fetchData(listType, 0, 20);
        hideEmptyView();
    }
}
