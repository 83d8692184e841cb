/*
 * Shows a single-select list of MutiSelectModel items in a RecyclerView inside a pull-to-refresh
 * view, with an empty-state view and an optional bottom button. The setup reads the arguments
 * bundle once: "type" switches the adapter into event mode, and a "data_key" SelectData supplies
 * the page title, items and selected ids; without it, "selectId" is read instead. The refresh and
 * load-more listeners are read in initViews only, so they must be set before the view is created.
 * Later pages reach the adapter through onDataLoaded, which the caller invokes with each loaded
 * batch.
 */
package com.pelvara.app.oa.projects.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.pelvara.app.oa.R;
import com.pelvara.app.oa.projects.adapter.ProjectSingleAdapter;
import com.pelvara.app.oa.projects.model.MutiSelectModel;
import com.pelvara.app.oa.projects.utils.ProjectSingleHelper;
import com.pelvara.design.OnSingleClickListener;
import com.pelvara.design.app.BaseActivity;
import com.pelvara.design.app.BaseFragment;
import com.pelvara.design.view.EmptyView;
import com.pelvara.design.widget.refreshRecyclerView.CustomSwipeRefreshView;
import com.pelvara.design.widget.refreshRecyclerView.HeaderAndFooterRecyclerViewAdapter;

import java.util.List;

public class ProjectSingleFragment extends BaseFragment {
    @BindView(R.id.recycleView)
    RecyclerView recycleView;
    @BindView(R.id.refreshView)
    CustomSwipeRefreshView refreshView;
    @BindView(R.id.emptyView)
    EmptyView emptyView;
    @BindView(R.id.bottom_button)
    View bottomButton;
    private BaseActivity activity; // 上下文
    private Bundle arguments; // 入参
    private ProjectSingleAdapter adapter;
    /**
     * Set only when no SelectData argument is given; onDataLoaded passes it to the adapter on
     * every batch, so on the SelectData path it stays null.
     */
    private String selectId;
    /**
     * Held until initViews attaches it; a listener set after the view exists is never attached,
     * and without one the refresh view's state is left untouched in onDataLoaded.
     */
    private SwipeRefreshLayout.OnRefreshListener refreshListener;
    private CustomSwipeRefreshView.OnLoadListener loadListener;

    /**
     * An offset of 0 puts the item at the given position flush with the top edge of the list.
     */
    public static void scrollToPosition(LinearLayoutManager manager, int position) {
        manager.scrollToPositionWithOffset(position, 0);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // If the host is not a BaseActivity this stays null, yet initViews passes it to the layout
        // manager and adapter and calls setTitle on it.
        if (context instanceof BaseActivity) {
            activity = (BaseActivity) context;
        }
        // initViews reads from this without a null check, so the fragment needs an arguments
        // bundle before its view is created.
        arguments = getArguments();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.project_single_fragment, container, false);
        ButterKnife.bind(this, view);
        initViews();
        return view;
    }

    private void initViews() {
        refreshView.setIsRefresh(false);
        if (null != refreshListener) {
            refreshView.setOnRefreshListener(refreshListener);
            refreshView.setEnabled(true);
        }
        if (null != loadListener) {
            refreshView.setOnLoadListener(loadListener);
            refreshView.setLoadMore(true);
        }
        recycleView.setLayoutManager(new LinearLayoutManager(activity));
        adapter = new ProjectSingleAdapter(activity);
        // TextUtils.isEmpty is true for both null and "", so event mode stays off when "type" is
        // absent.
        if (!TextUtils.isEmpty(arguments.getString("type"))) {
            adapter.enableEventMode(arguments.getString("type"));
        }
        // SelectData takes priority; its selected ids go to the adapter here, and the "selectId"
        // argument is then ignored.
        ProjectSingleHelper.SelectData data = (ProjectSingleHelper.SelectData) arguments.getSerializable("data_key");
        if (null != data) {
            activity.setTitle(data.pageTitle);
            adapter.setSingleSelectData(data.datas, true, data.selectIds);
        } else {
            selectId = arguments.getString("selectId");
            adapter.setSingleSelectData(null, true, selectId);
        }
        // The adapter is wrapped so header and footer rows can sit around the list, while this
        // class keeps the inner adapter for data updates.
        recycleView.setAdapter(new HeaderAndFooterRecyclerViewAdapter(adapter));
        updateEmptyView();
    }

    public void hideBottomButton() {
        bottomButton.setVisibility(View.GONE);
    }

    protected void updateEmptyView() {
        emptyView.setTitle("无数据");
        emptyView.setImage(R.drawable.empty_generator);
        // Visible only when the adapter holds zero models, so this must run after each data change
        // to stay in step.
        emptyView.setVisibility(adapter.getModels().size() == 0 ? View.VISIBLE : View.GONE);
    }

    /**
     * isRefresh is passed straight to the adapter with the same selected id, and a refresh also
     * scrolls back to the top.
     */
    public void onDataLoaded(List<MutiSelectModel> models, boolean isRefresh) {
        adapter.setSingleSelectData(models, isRefresh, selectId);
        updateEmptyView();

        if (isRefresh) {
            // The cast holds because initViews always installs a LinearLayoutManager.
            scrollToPosition((LinearLayoutManager) recycleView.getLayoutManager(), 0);
        }

        if (null != refreshListener || null != loadListener) {
            // Only an empty or null load-more result gives state 2: a load-more of 0 items sets 2,
            // whereas a refresh returning 0 items, or any batch with items, sets 1.
            if (!isRefresh && (models == null || models.isEmpty())) {
                refreshView.setState(2);
            } else {
                refreshView.setState(1);
            }
            refreshView.dissmissLoading();
        }
    }

    public void setOnLoadListener(CustomSwipeRefreshView.OnLoadListener onLoadListener) {
        this.loadListener = onLoadListener;
    }

    public void setOnRefreshListener(SwipeRefreshLayout.OnRefreshListener onRefreshListener) {
        this.refreshListener = onRefreshListener;
    }

    /**
     * Makes the button visible as well, so this needs the bound view, i.e. a call after
     * onCreateView.
     */
    public void setBottomButtonListener(OnSingleClickListener listener) {
        bottomButton.setVisibility(View.VISIBLE);
        bottomButton.setOnClickListener(listener);
    }
}
