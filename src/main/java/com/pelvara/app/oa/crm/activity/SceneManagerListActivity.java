/*
 * Screen that lists the user's saved customer filters and lets them pick one. onCreate binds the
 * views, reads the current scene id, sets up SceneManagerAdapter over the scenes list, and starts
 * the first load through refreshView. loadScenes fetches 20 scenes starting at the current count
 * and appends them, so load-more pages by offset while refresh clears the list first. Choosing a
 * row marks it, posts an OnSelectSceneEvent carrying that scene through EventBus, and closes the
 * screen.
 */
package com.pelvara.app.oa.crm.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.pelvara.app.oa.R;
import com.pelvara.app.oa.core.activity.RootActivity;
import com.pelvara.app.oa.crm.controller.CustomerApiController;
import com.pelvara.app.oa.crm.event.OnSelectSceneEvent;
import com.pelvara.app.oa.crm.listener.RecyclerViewOnItemClickListener;
import com.pelvara.app.oa.crm.model.CustomerSceneModel;
import com.pelvara.app.oa.crm.utils.ArrayUtils;
import com.pelvara.design.widget.refreshRecyclerView.CustomSwipeRefreshView;
import com.pelvara.design.widget.refreshRecyclerView.HeaderAndFooterRecyclerViewAdapter;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

public class SceneManagerListActivity extends RootActivity implements
        SwipeRefreshLayout.OnRefreshListener, CustomSwipeRefreshView.OnLoadListener {

    /**
     * Set to -1 when the intent carries no "id" extra.
     */
    private long selectedSceneId;

    @BindView(R.id.swipe_layout)
    CustomSwipeRefreshView mSwipeRefreshView;
    @BindView(R.id.pull_refresh_list)
    RecyclerView mRecyclerView;
    @BindView(R.id.empty_view)
    View mEmptyView;

    private SceneManagerAdapter adapter;

    /**
     * The same list object that the adapter renders; it is filled by loadScenes and emptied by
     * refreshView.
     */
    private List<CustomerSceneModel> scenes = new ArrayList<>();

    private void loadScenes() {
        // The offset is scenes.size(): after 20 scenes are loaded, the next call asks for 20 more
        // starting at index 20.
        CustomerApiController.listMyScenes(this, scenes.size(), 20, new CustomerApiController.CustomerApiCallback() {
            @Override
            public void onResult(Object... results) {
                mSwipeRefreshView.setRefreshing(false);
                // results[0] is expected to hold the page as a list of CustomerSceneModel.
                List<CustomerSceneModel> data = (List<CustomerSceneModel>) results[0];
                if (ArrayUtils.isNotEmpty(data)) {
                    scenes.addAll(data);
                    mSwipeRefreshView.setState(1);
                } else if (!ArrayUtils.isNotEmpty(data) && !scenes.isEmpty()) {
                    mSwipeRefreshView.setState(2);
                }
                // Visibility follows the whole list, not just the last page.
                mEmptyView.setVisibility(scenes.isEmpty() ? View.VISIBLE : View.GONE);
            }

            @Override
            public void onError(String errorMsg) {
                Toast.makeText(SceneManagerListActivity.this, errorMsg, Toast.LENGTH_SHORT).show();
                mSwipeRefreshView.setState(1);
                mSwipeRefreshView.setRefreshing(false);
            }
        });
    }

    /**
     * Fills in this page's image and texts in the shared empty-view layout; loadScenes decides its
     * visibility.
     */
    private void initEmptyView() {
        ((ImageView)mEmptyView.findViewById(R.id.empty_image)).setImageResource(R.drawable.crm_empty_scene);
        ((TextView)mEmptyView.findViewById(R.id.tv_empty_title)).setText("暂无常用筛选");
        ((TextView)mEmptyView.findViewById(R.id.tv_empty_hint)).setText("暂时没有常用筛选，快去网页端添加吧");
    }

    /**
     * onCreate reads the id back under the "id" key.
     */
    public static Intent buildIntent(Context context, long selectedSceneId) {
        Intent intent = new Intent(context, SceneManagerListActivity.class);
        intent.putExtra("id", selectedSceneId);
        return intent;
    }

    private void initView() {
        initToolbar();
        setTitle("常用筛选");

        adapter = new SceneManagerAdapter(this, scenes, selectedSceneId);
        adapter.setOnItemClickListener(new RecyclerViewOnItemClickListener() {
            @Override
            public void onItemClick(View v, int position) {
                CustomerSceneModel scene = scenes.get(position);
                selectedSceneId = scene.id;
                adapter.setSelectedSceneId(selectedSceneId);
                adapter.notifyDataSetChanged();
                //通知选中某个筛选条件变更了
                EventBus.getDefault().post(new OnSelectSceneEvent(scene));
                SceneManagerListActivity.this.finish();
            }
        });
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        mRecyclerView.setAdapter(new HeaderAndFooterRecyclerViewAdapter(adapter));

        mSwipeRefreshView.setOnRefreshListener(this);
        mSwipeRefreshView.setOnLoadListener(this);

        initEmptyView();
    }

    private void refreshView() {
        // The spinner is shown here because this path also runs from onCreate, not only from a
        // user swipe.
        mSwipeRefreshView.setRefreshing(true);
        scenes.clear();
        mSwipeRefreshView.setState(1);
        loadScenes();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_scene_manager_list);
        ButterKnife.bind(this);

        // Must come before initView, which passes this id to the adapter.
        this.selectedSceneId = getIntent().getLongExtra("id", -1);
        initView();
        refreshView();
    }

    @Override
    public void onLoad() {
        loadScenes();
    }

    @Override
    public void onRefresh() {
        refreshView();
    }
}
