/*
 * Lists sales clues fetched page by page through ClueApi, filtered by the region and industry
 * chosen in two TextTwoLinkageController pickers opened from the header. A RefreshableListView in
 * BOTH mode drives the paging. Pulling down resets the page, endReached and the list, then loads
 * again; pulling up loads the next page unless endReached is set. Each request carries the current
 * region and industry key/detail pairs and an offset of page * 20, and its reply goes to
 * ClueResponseListener. A LocationClient starts when the view is created and is stopped on detach
 * and on destroy.
 */
package com.pelvara.oa.fragment.CRMFragment;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.pelvara.oa.R;
import com.pelvara.oa.RootActivity;
import com.pelvara.oa.crm.LinkageDicts;
import com.pelvara.oa.crm.adapter.ClueAdapter;
import com.pelvara.oa.crm.controller.TextTwoLinkageController;
import com.pelvara.oa.crm.model.ClueModel;
import com.pelvara.oa.net.CrmNet.ClueApi;
import com.pelvara.oa.sdk.net.http.PelvaraHttpResponseHandler;
import com.pelvara.oa.sdk.net.http.PelvaraRestClient;
import com.pelvara.oa.sdk.utils.DensityUtils;
import com.pelvara.uicomp.widget.refreshable.OnRefreshListener;
import com.pelvara.uicomp.widget.refreshable.PullToRefreshBase;
import com.pelvara.uicomp.widget.refreshable.RefreshableListView;

import java.util.ArrayList;
import java.util.List;

public class SalesLeadsFragment extends Fragment implements OnRefreshListener<ListView> {

    TextTwoLinkageController regionController;
    TextTwoLinkageController industryController;

    /**
     * The region pair is seeded from the picker's first selection in onCreateView; the industry
     * pair starts as null.
     */
    String regionKey, regionDetail, industryKey, industryDetail;

    RefreshableListView listView;

    /**
     * Final and handed to the adapter, so clearing it and notifying changes what the list shows.
     */
    final List<ClueModel> clues = new ArrayList<>();
    ClueAdapter adapter;

    TextView regionView;
    TextView industryView;

    View containerView;

    LocationClient locationClient;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View contentView = inflater.inflate(2130903245, container, false);

        containerView = contentView.findViewById(R.id.container_view);

        View panelLayout = contentView.findViewById(R.id.linear_layout);
        regionView = contentView.findViewById(R.id.region_view);
        // Both headers start with the arrow drawn for up == false.
        setArrow(regionView, false);
        // Each click listener gets the panel layout together with this fragment.
        contentView.findViewById(R.id.region_layout).setOnClickListener(new RegionClickListener(this, panelLayout));
        industryView = contentView.findViewById(R.id.industry_view);
        setArrow(industryView, false);
        contentView.findViewById(R.id.industry_layout).setOnClickListener(new IndustryClickListener(this, panelLayout));

        listView = contentView.findViewById(R.id.refreshable_list_view);
        listView.setMode(PullToRefreshBase.Mode.BOTH);
        listView.setLoadingDrawable(getResources().getDrawable(2130838460));
        listView.setOnRefreshListener(this);

        ListView list = listView.getRefreshableView();
        list.setDividerHeight(DensityUtils.dip2px(getActivity(), 10));
        list.setEmptyView(contentView.findViewById(R.id.empty));

        adapter = new ClueAdapter(getActivity(), clues);
        list.setAdapter(adapter);


        regionController = new TextTwoLinkageController(getActivity(), LinkageDicts.getFirstLevel("region"), LinkageDicts.getSecondLevel("region"));
        regionController.setListener(new RegionCheckedListener(this));
        regionController.setOnDismissListener(new RegionDismissListener(this));

        regionKey = regionController.getFirstSelected();
        regionDetail = regionController.getSecondSelected();

        industryController = new TextTwoLinkageController(getActivity(), LinkageDicts.getFirstLevel("industry"), LinkageDicts.getSecondLevel("industry"));
        industryController.setListener(new IndustryCheckedListener(this));
        industryController.setOnDismissListener(new IndustryDismissListener(this));

        // onCreateView can run again on the same instance, so any previous client is stopped
        // before it is replaced.
        if (locationClient != null) {
            locationClient.stop();
        }
        locationClient = new LocationClient(getActivity().getApplicationContext());
        locationClient.registerLocationListener(new LeadsLocationListener(this));
        LocationClientOption clientOption = new LocationClientOption();
        // GPS is allowed, coordinates are requested as bd09ll, and addrType "all" asks for address
        // details as well.
        clientOption.setOpenGps(true);
        clientOption.setCoorType("bd09ll");
        clientOption.setAddrType("all");
        clientOption.setProdName("BaiduLocation");
        locationClient.setLocOption(clientOption);
        locationClient.start();
        return contentView;
    }

    /**
     * Puts one of two arrow drawables on the right of view, chosen by up, sized 12 × 7 dp with 5
     * dp padding; bounds must be set for setCompoundDrawables to show it.
     */
    final void setArrow(TextView view, boolean up) {
        Drawable drawable = null;
        if (up) {
            drawable = getResources().getDrawable(2130837784);
        } else {
            drawable = getResources().getDrawable(2130837782);
        }
        drawable.setBounds(0, 0, DensityUtils.dip2px(getActivity(), 12), DensityUtils.dip2px(getActivity(), 7));
        view.setCompoundDrawablePadding(DensityUtils.dip2px(getActivity(), 5));
        view.setCompoundDrawables(null, null, drawable, null);
    }

    @Override
    public final void onPullDownToRefresh() {
        resetPaging();
        loadPage();
    }

    boolean endReached;
    int page;

    /**
     * Clears the list and notifies right away, so old clues vanish before the first new page
     * arrives.
     */
    final void resetPaging() {
        page = 0;
        endReached = false;
        clues.clear();
        adapter.notifyDataSetChanged();
    }

    @Override
    public final void onPullUpToRefresh() {
        // No request will end the refresh here, so onRefreshComplete must be called or the footer
        // keeps spinning.
        if (endReached) {
            Toast.makeText(getActivity(), "没有更多内容了，休息一会～", Toast.LENGTH_SHORT).show();
            listView.onRefreshComplete();
        } else {
            loadPage();
        }
    }

    final void loadPage() {
        // The loading overlay and the request need a live activity, so a detached or finishing
        // fragment loads nothing.
        if (getActivity() == null || getActivity().isFinishing())
            return;
        getActivity();
        if (getActivity() instanceof RootActivity) {
            ((RootActivity) getActivity()).showLoading();
        }
        // Pages of 20 clues
        ClueApi request = new ClueApi(
                regionKey, regionDetail, industryKey, industryDetail,
                page * 20, 20
        );
        new PelvaraHttpResponseHandler(request, new ClueResponseListener(this));
        PelvaraRestClient.execute(request);
    }

    @Override
    public void onDetach() {
        // The overlay is dismissed only when the host is a RootActivity that is not finishing.
        if (getActivity() instanceof RootActivity && getActivity() != null && !getActivity().isFinishing())
            ((RootActivity) getActivity()).dismissLoading();
        locationClient.stop();
        super.onDetach();
    }

    @Override
    public void onDestroy() {
        locationClient.stop();
        super.onDestroy();
    }
}
