/*
 * Shows a pageable list of places near a center point for picking an attendance location, using
 * nearby search from the Baidu map SDK. The host sets the center, tab index, optional fixed place
 * and search info before the view is built. onCreateView then starts a reload that lists the
 * center first, then the fixed place on tab 0, then the search results. Pull-to-refresh restarts
 * from page zero and load-more appends the next page. Picks go out on the EventBus as
 * ODSelectLatLngEvent, and each registered instance listens for position events so that only the
 * fragment whose currentIndex matches shows its select icon.
 */
package com.pelvara.app.oa.outdoor.moudle.attendance;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.poi.OnGetPoiSearchResultListener;
import com.baidu.mapapi.search.poi.PoiDetailResult;
import com.baidu.mapapi.search.poi.PoiDetailSearchResult;
import com.baidu.mapapi.search.poi.PoiIndoorResult;
import com.baidu.mapapi.search.poi.PoiNearbySearchOption;
import com.baidu.mapapi.search.poi.PoiResult;
import com.baidu.mapapi.search.poi.PoiSearch;
import com.pelvara.app.oa.R;
import com.pelvara.app.oa.networkdisk.client.base.BaseFragment;
import com.pelvara.app.oa.outdoor.model.ODPoiInfo;
import com.pelvara.app.oa.outdoor.model.PoiData;
import com.pelvara.app.oa.outdoor.other.adapter.PoiListAdapter;
import com.pelvara.app.oa.outdoor.other.event.ODSelectLatLngEvent;
import com.pelvara.design.widget.recyclerview.BaseRecyclerAdapter;
import com.pelvara.design.widget.refreshRecyclerView.CustomSwipeRefreshView;
import com.pelvara.design.widget.refreshRecyclerView.HeaderAndFooterRecyclerViewAdapter;
import com.pelvara.lib.sdk.log.PelvaraLog;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

public class ODSelectLocationFragment extends BaseFragment
        implements CustomSwipeRefreshView.OnLoadListener, SwipeRefreshLayout.OnRefreshListener {

    /**
     * Backing list shared with the adapter; it is changed in place and followed by
     * notifyDataSetChanged, so replacing it would leave the adapter on the old list.
     */
    private List<PoiData> poiList = new ArrayList<>();

    /**
     * Tab index of the current pick as last received from a position event; it is compared with
     * currentIndex to decide whether this instance shows its select icon.
     */
    private int selectedIndex;
    /**
     * This instance's own tab index; only tab 0 lists fixedPoi and posts a default pick.
     */
    private int currentIndex;

    private PoiData centerPoi;

    private PoiData fixedPoi;

    private PoiListAdapter adapter;

    private CustomSwipeRefreshView refreshView;

    /**
     * Next page to request; reset to 0 on each reload and advanced only when a page returns
     * places.
     */
    private int pageNum = 0;

    private ODPoiInfo poiInfo;


    private void initViews(View view) {
        RecyclerView recyclerView = view.findViewById(R.id.mRecyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        refreshView = view.findViewById(R.id.mSwipeRefreshView);
        poiList.clear();
        // The select icon starts visible only when this instance's tab is the selected one.
        adapter = new PoiListAdapter(getActivity(), poiList, selectedIndex == currentIndex);
        recyclerView.setAdapter(new HeaderAndFooterRecyclerViewAdapter(adapter));
        adapter.setOnItemClickListener(new BaseRecyclerAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View v, int position) {
                if (position < 0) {
                    return;
                }
                PoiData poiData = adapter.getItem(position);
                if (poiData != null) {
                    // Posts two events, the place itself and then this tab's index, so every
                    // registered instance, this one included, updates selectedIndex and its icon.
                    selectedIndex = currentIndex;
                    EventBus.getDefault().post(new ODSelectLatLngEvent(poiData));
                    EventBus.getDefault().post(new ODSelectLatLngEvent(selectedIndex));
                }
            }
        });
        refreshView.setOnLoadListener(this);
        refreshView.setOnRefreshListener(this);
        pageNum = 0;
        searchPois(centerPoi, true);
    }

    /**
     * Starts one asynchronous nearby search around center at page pageNum. With reload true, the
     * center (and on tab 0 the fixed place) is added before results arrive; with reload false,
     * results are appended to the existing list. A null center empties the list without searching.
     */
    private void searchPois(PoiData center, final boolean reload) {
        if (center == null) {
            poiList.clear();
            adapter.notifyDataSetChanged();
            return;
        }
        final LatLng latLng = new LatLng(center.latitude, center.longitude);
        if (reload) {
            poiList.add(center);
        }
        if (reload && currentIndex == 0 && fixedPoi != null) {
            poiList.add(fixedPoi);
        }
        // A new PoiSearch is made for each request and destroyed as soon as its result arrives.
        final PoiSearch poiSearch = PoiSearch.newInstance();
        poiSearch.setOnGetPoiSearchResultListener(new OnGetPoiSearchResultListener() {
            @Override
            public void onGetPoiResult(PoiResult poiResult) {
                poiSearch.destroy();
                refreshView.setRefreshing(false);
                refreshView.setState(2);
                List<PoiData> datas = new ArrayList<>();
                List<PoiInfo> poiInfoList = poiResult.getAllPoi();
                if (poiInfoList != null) {
                    for (PoiInfo poi : poiInfoList) {
                        datas.add(convertPoi(poi));
                    }
                    // pageNum grows only when the page had places, so a page that returned none is
                    // requested again on the next load.
                    pageNum++;
                }
                poiList.addAll(datas);
                adapter.notifyDataSetChanged();
                // Runs only after the first page of a reload, so the default choice is posted once
                // per reload.
                if (reload) {
                    selectFirstPoi();
                }
            }

            @Override
            public void onGetPoiDetailResult(PoiDetailResult poiDetailResult) {

            }

            @Override
            public void onGetPoiDetailResult(PoiDetailSearchResult poiDetailSearchResult) {

            }

            @Override
            public void onGetPoiIndoorResult(PoiIndoorResult poiIndoorResult) {

            }
        });
        String key;
        // poiInfo must be set before the first search. id 0 uses a built-in keyword list;
        // otherwise keyWord is joined with searchKey, whose | separators become $, so keyWord a
        // and searchKey b|c give a$b$c.
        if(poiInfo.id==0) {
            key = "写字楼$小区$公司$商务住宅$公司企业";
        }else{
            key=poiInfo.keyWord+"$"+poiInfo.searchKey.replace("|","$");
        }
        PelvaraLog.log("key=="+key);



        PoiNearbySearchOption nearbySearchOption = new PoiNearbySearchOption();
        nearbySearchOption.location(new LatLng(latLng.latitude, latLng.longitude));
        // Searches within 500 metres of the center.
        nearbySearchOption.radius(500);
        nearbySearchOption.keyword(key);
        nearbySearchOption.pageNum(pageNum);
        nearbySearchOption.scope(2);
        poiSearch.searchNearby(nearbySearchOption);
    }

    /**
     * Maps a Baidu PoiInfo to PoiData, titled by name or, when the name is empty, by address. The
     * detail address is prefixed with province, city and district where the address text lacks
     * them, and city is skipped when it equals province; e.g. province P, city P, district D and
     * address D Road 1 give PD Road 1.
     */
    private PoiData convertPoi(PoiInfo poiInfo) {
        if (poiInfo == null) {
            return null;
        }
        PoiData poiData = new PoiData();
        poiData.latitude = poiInfo.getLocation().latitude;
        poiData.longitude = poiInfo.getLocation().longitude;
        poiData.mapVendor = 1;
        if (!TextUtils.isEmpty(poiInfo.getName())) {
            poiData.addressTitle = poiInfo.getName();
        } else {
            poiData.addressTitle = poiInfo.getAddress();
        }
        poiData.addressDetail = poiInfo.getAddress();
        poiData.cityCode = poiInfo.getPostCode();
        poiData.province = poiInfo.getProvince();
        poiData.city = poiInfo.getCity();
        poiData.district = poiInfo.getArea();
        StringBuilder sb = new StringBuilder();
        if (!poiData.addressDetail.contains(poiData.province)) {
            sb.append(poiData.province);
        }
        if (!poiData.addressDetail.contains(poiData.city) && !poiData.province.equals(poiData.city)) {
            sb.append(poiData.city);
        }
        if (!poiData.addressDetail.contains(poiData.district)) {
            sb.append(poiData.district);
        }
        sb.append(poiData.addressDetail);
        poiData.addressDetail = sb.toString();
        return poiData;
    }

    /**
     * Posts a default pick only when this is tab 0 and tab 0 is also the selected tab. Position 0
     * holds the center; when a fixed place exists it sits at position 1 and is chosen instead.
     */
    private void selectFirstPoi() {
        if (currentIndex == 0 && selectedIndex == 0) {
            adapter.setSelectedPosition(0);
            if (fixedPoi != null) {
                adapter.setSelectedPosition(1);
            }
            // Returns without posting when the chosen position is beyond the item count.
            if (adapter.getSelectedPosition() > adapter.getItemCount()) {
                return;
            }
            EventBus.getDefault().post(new ODSelectLatLngEvent(adapter.getItem(adapter.getSelectedPosition())));
        }
    }

    public void setCenterPoi(PoiData centerPoi) {
        this.centerPoi = centerPoi;
    }

    public void setCurrentIndex(int currentIndex) {
        this.currentIndex = currentIndex;
    }

    public void setFixedPoi(PoiData fixedPoi) {
        this.fixedPoi = fixedPoi;
    }

    public void setPoiInfo(ODPoiInfo poiInfo) {
        this.poiInfo = poiInfo;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered here and unregistered in onDestroy, so position events reach the fragment for
        // its whole lifetime, not just while its view exists.
        EventBus.getDefault().register(this);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.od_select_location_fragment, container, false);
        initViews(view);
        return view;
    }

    @Override
    public void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    public void onEventMainThread(ODSelectLatLngEvent event) {
        if (event == null) {
            return;
        }
        selectedIndex = event.getPosition();
        // adapter is null until onCreateView has run, so a position event arriving earlier only
        // records selectedIndex.
        if (adapter != null) {
            adapter.setShowSelectIcon(event.getPosition() == currentIndex);
        }
    }

    @Override
    public void onLoad() {
        // Load-more fetches the next page and appends it without adding the center again.
        searchPois(centerPoi, false);
    }

    @Override
    public void onRefresh() {
        // The list is cleared first because the reload adds the center and fixed place back at the
        // top.
        pageNum = 0;
        poiList.clear();
        adapter.notifyDataSetChanged();
        searchPois(centerPoi, true);
    }
}
