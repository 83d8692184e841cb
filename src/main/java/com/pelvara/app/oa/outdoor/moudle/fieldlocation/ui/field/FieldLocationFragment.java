/*
 * Shows the user's list of traces and the switch that turns location tracing on and off. On
 * creation it asks the server for the trace status and loads the first page of traces. Each page
 * is grouped by month into a header string followed by that month's FieldInfo items. The flags
 * isRefreshing and isLoadingMore decide whether a page replaces the adapter's data or is appended
 * to it. The switch shows either the start button or the wave animation; the status code returned
 * by the server picks between starting the local location service, ending the trace on the server,
 * or asking about another device. Ending a trace posts FieldStatusEvent, and OpenFieldEvent
 * arrives through EventBus.
 */
package com.pelvara.app.oa.outdoor.moudle.fieldlocation.ui.field;

import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.pelvara.app.oa.R;
import com.pelvara.app.oa.core.WbgApplicationLike;
import com.pelvara.app.oa.networkdisk.client.base.BaseFragment;
import com.pelvara.app.oa.outdoor.model.FieldInfo;
import com.pelvara.app.oa.outdoor.model.ODFieldResponseModel;
import com.pelvara.app.oa.outdoor.model.ODFieldStopResponseModel;
import com.pelvara.app.oa.outdoor.moudle.fieldlocation.event.FieldStatusEvent;
import com.pelvara.app.oa.outdoor.moudle.fieldlocation.event.OpenFieldEvent;
import com.pelvara.app.oa.outdoor.moudle.fieldlocation.location.service.ODLocationService;
import com.pelvara.app.oa.outdoor.moudle.fieldlocation.util.ApplicationPermissionUtil;
import com.pelvara.app.oa.outdoor.moudle.fieldlocation.util.ODDateUtils;
import com.pelvara.app.oa.outdoor.moudle.fieldlocation.widget.LocationWaveView;
import com.pelvara.app.oa.outdoor.moudle.fieldlocation.widget.PinnedHeaderListView;
import com.pelvara.app.oa.outdoor.util.ODPreferences;
import com.pelvara.app.oa.outdoor.widget.ODMapView;
import com.pelvara.design.view.EmptyView;
import com.pelvara.design.widget.refreshRecyclerView.CustomSwipeRefreshView;
import com.pelvara.lib.sdk.net.http.PelvaraRestClient;
import com.pelvara.lib.sdk.net.http.WbgListModel;
import com.pelvara.lib.sdk.net.http.WbgResponse;
import com.pelvara.lib.sdk.net.http.WbgResponseCallback;
import com.pelvara.lib.sdk.utils.App;
import com.pelvara.lib.sdk.utils.CollectionUtils;
import com.pelvara.lib.sdk.utils.StringUtils;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * des: 轨迹界面
 */
public class FieldLocationFragment extends BaseFragment implements SwipeRefreshLayout.OnRefreshListener,
        CustomSwipeRefreshView.OnLoadListener {

    @BindView(R.id.mSwipeRefreshView)
    CustomSwipeRefreshView mSwipeRefreshView;
    @BindView(R.id.mRecyclerView)
    PinnedHeaderListView mHeaderListView;
    @BindView(R.id.mEmptyView)
    EmptyView mEmptyView;

    @BindView(R.id.turn_btn)
    ImageView mTurnOnBtn;
    @BindView(R.id.waveview)
    LocationWaveView mLocationWaveView;
    @BindView(R.id.incro_text)
    TextView mIntroduText;

    @BindView(R.id.mapview)
    ODMapView mODMapView;
    private ODLocationAdapter adapter;

    /**
     * Count of traces already received, sent as the next request's offset; it is set back to 0
     * only by resetPaging.
     */
    private int pageOffset = 0;
    /**
     * Together with isRefreshing, this tells groupByDate whether to append the page to the adapter
     * or replace its data.
     */
    private boolean isLoadingMore = false;
    /**
     * Starts as true so the first load from onCreate replaces the adapter's data instead of
     * appending to it.
     */
    private boolean isRefreshing = true;
    /**
     * The other-device dialog, built on first use and kept so later calls show the same instance.
     */
    private MaterialDialog dialog;

    /**
     * Called on pull-to-refresh so the next load starts again from the first page and replaces
     * what is shown.
     */
    private void resetPaging() {
        isRefreshing = true;
        isLoadingMore = false;
        pageOffset = 0;
    }

    /**
     * 加载轨迹列表
     */
    private void loadTraceList() {

        // Asks for pages of 20 traces starting at pageOffset. Example: after two full pages the
        // offset is 40.
        Map<String, String> map = new HashMap<>();
        map.put("limit", String.valueOf(20));
        map.put("offset", String.valueOf(pageOffset));


        // Tagged with the activity. The callbacks use adapter and the bound views, which exist
        // only after onCreateView has run.
        PelvaraRestClient.get("outdoorTrace")
                .tag(getActivity())
                .params(map)
                .execute(new WbgResponseCallback<WbgResponse<WbgListModel<FieldInfo>>>() {
                    @Override
                    public void onFinish() {
                        super.onFinish();
                        mSwipeRefreshView.dissmissLoading();
                        mSwipeRefreshView.setRefreshing(false);
                        // Runs after both success and error, so the refresh spinner and the
                        // load-more footer are always cleared.
                        mSwipeRefreshView.setState(1);
                    }

                    @Override
                    public void onError(String errCode, String errMessage) {
                        super.onError(errCode, errMessage);
                        // On failure the list is left as it was, and only the empty view is shown
                        // or hidden to match it.
                        if (adapter.getFiledData() != null) {
                            updateEmptyView(adapter.getFiledData());
                        }
                    }

                    @Override
                    public void onSuccess(WbgResponse<WbgListModel<FieldInfo>> response) {
                        super.onSuccess(response);
                        // Skips all view work once the activity is gone or finishing.
                        if (getActivity() != null && !getActivity().isFinishing()) {
                            if (response != null && response.data != null) {
                                List<FieldInfo> fieldInfos = response.data.items;
                                if (fieldInfos != null) {
                                    // Advances by the number of items actually received, not by
                                    // the limit. Example: a short last page of 7 after 20 gives an
                                    // offset of 27.
                                    pageOffset += fieldInfos.size();
                                }
                                groupByDate(fieldInfos);
                            }
                            if (adapter.getFiledData() != null) {
                                updateEmptyView(adapter.getFiledData());
                            }
                        }

                    }
                });
    }

    /**
     * 轨迹开关状态
     */
    private void checkTraceStatus(final boolean isEnableAction) {
        // The progress shown here is dismissed in onFinish, whether the call succeeds or fails.
        showProgress();
        Map<String, String> map = new HashMap<>();
        // The device id is sent so the server can tell this device from another one holding the
        // trace.
        map.put("uuid", WbgApplicationLike.getUDID());

        PelvaraRestClient.get("outdoorTrace/ifEnded")
                .tag(this)
                .params(map)
                .execute(new WbgResponseCallback<WbgResponse<ODFieldResponseModel>>() {

                    @Override
                    public void onError(String errCode, String errMessage) {
                        super.onError(errCode, errMessage);
                        // On a failed status check the UI goes back to the start button, so the
                        // wave is never left running without a confirmed state.
                        showStartState();
                        App.showToast("您当前的网络状况不佳或不可用");
                    }

                    @Override
                    public void onFinish() {
                        super.onFinish();
                        dismissProgress();
                    }

                    @Override
                    public void onSuccess(WbgResponse<ODFieldResponseModel> response) {
                        super.onSuccess(response);
                        if (getActivity() == null || getActivity().isFinishing()) {
                            return;
                        }
                        if (response != null && response.data != null) {
                            String result = response.data.result;
                            if (!TextUtils.isEmpty(result)) {
                                // True when the user pressed the start button, and false for the
                                // silent check made in onCreate. The two handlers act differently
                                // on the same code.
                                if (isEnableAction) {
                                    handleTraceStatus(StringUtils.toInt(result));
                                } else {
                                    handleInitialTraceStatus(StringUtils.toInt(result));
                                }
                            }
                        }
                    }
                });
    }

    /**
     * Must run before any list response arrives, because the callbacks call adapter directly. It
     * also forwards the saved state to the map view's onCreate.
     */
    private void initViews(Bundle bundle) {
        mSwipeRefreshView.setOnLoadListener(this);
        mSwipeRefreshView.setOnRefreshListener(this);
        // 列表数据初始化
        adapter = new ODLocationAdapter(getActivity());
        mHeaderListView.setAdapter(adapter);
        mODMapView.onCreate(bundle);
    }


    /**
     * 根据日期分组
     */
    private void groupByDate(List<FieldInfo> objects) {
        List<Object> dataObjectList = new ArrayList<>();
        String dateKey;
        Map<String, List<FieldInfo>> map = new HashMap<>();
        // An empty or null page returns before the adapter is touched, so what is already shown
        // stays unchanged.
        if (CollectionUtils.isEmpty(objects)) {
            return;
        }

        //开始根据月份分组
        for (FieldInfo info : objects) {
            // Each trace date is parsed with the compact format and formatted again with the month
            // format. All traces of one month then share a key.
            dateKey = ODDateUtils.formatTimestamp(ODDateUtils.parseDate(info.getTraceDate(), ODDateUtils.compactDateFormat).getTime(), ODDateUtils.monthFormat);

            if (!map.containsKey(dateKey)) {
                List<FieldInfo> value = new ArrayList<>();
                value.add(info);
                map.put(dateKey, value);
            } else {
                if (CollectionUtils.isEmpty(map.get(dateKey))) {
                    List<FieldInfo> value = new ArrayList<>();
                    value.add(info);
                    map.put(dateKey, value);
                } else {
                    map.get(dateKey).add(info);
                }

            }

        }
        // 对月份进行排序
        Set<String> keySet = map.keySet();
        List<String> keys = new ArrayList<>(keySet);
        // Sorts the month keys newest first: a later month returns -1 against an earlier one.
        // Empty keys compare as equal.
        Collections.sort(keys, new Comparator() {
            public int compare(Object first, Object second) {
                String start = (String) first;
                String end = (String) second;
                if (!TextUtils.isEmpty(start) && !TextUtils.isEmpty(end)) {
                    Date startDate = ODDateUtils.parseDate(start, ODDateUtils.monthFormat);
                    Date endDate = ODDateUtils.parseDate(end, ODDateUtils.monthFormat);
                    long from = startDate.getTime();
                    long to = endDate.getTime();
                    if (from < to) {
                        return 1;
                    } else if (from > to) {
                        return -1;
                    } else {
                        return 0;
                    }
                } else {
                    return 0;
                }
            }
        });
        //根据月份循环，将结果放入dataObjectList 里面
        for (String key : keys) {
            List<FieldInfo> monthFieldInfo = map.get(key);
            if (monthFieldInfo != null) {
                // The month key string itself is the header row. The adapter tells headers from
                // FieldInfo rows by their type.
                dataObjectList.add(key);//分类标题放在第一个
                dataObjectList.addAll(monthFieldInfo);//将月份对应的datalist放进来
            }
        }
        //刷新
        if (isRefreshing) {
            adapter.setData(dataObjectList);
        } else if (isLoadingMore) {
            adapter.appendData(dataObjectList);
        }
    }

    /**
     * The empty view is shown only when the adapter holds no rows at all, headers included.
     */
    private void updateEmptyView(List data) {
        mEmptyView.setVisibility(CollectionUtils.isEmpty(data) ? View.VISIBLE : View.GONE);
    }

    /**
     * 处理界面状态
     */
    private void handleTraceStatus(int result) {

        // This handler runs after a press on the start button. Code 1 starts the service, code 0
        // ends the trace on the server, and code 2 asks about the other device. Any other code
        // falls back to the start button.
        if (result == StringUtils.toInt("1")) {
            ODPreferences.setMapFieldControl(true);
            startLocationService();
        } else if (result == StringUtils.toInt("0")) {
            ODPreferences.setMapFieldControl(false);
            stopTrace();
        } else if (result == StringUtils.toInt("2")) {
            showOtherDeviceDialog();
        } else {
            ODPreferences.setMapFieldControl(true);
            showStartState();
        }

    }


    /**
     * 开始locate界面
     */
    private void showLocatingWave() {
        mTurnOnBtn.setVisibility(View.GONE);
        mIntroduText.setVisibility(View.GONE);
        mLocationWaveView.setVisibility(View.VISIBLE);
        mLocationWaveView.start();
    }

    /**
     * 处理初始化轨迹状态
     */
    private void handleInitialTraceStatus(int result) {
        //轨迹关闭状态
        if (result == StringUtils.toInt("1")) {
            ODPreferences.setMapFieldControl(true);
            showStartState();
        }
        //开启设备启用状态
        else if (result == StringUtils.toInt("0")) {
            ODPreferences.setMapFieldControl(false);
            startLocationService();
            showLocatingWave();
        } else if (result == StringUtils.toInt("2")) {
            ODPreferences.setMapFieldOtherDevice(true);
            if (ODPreferences.isMapFieldControl()) {
                showStartState();
            } else {
                startLocationService();
                showLocatingWave();
            }
        } else {
            ODPreferences.setMapFieldControl(true);
            showStartState();
        }

    }

    /**
     * 显示初始状态
     */
    private void showStartState() {
        mLocationWaveView.stop();
        mLocationWaveView.setVisibility(View.GONE);
        mTurnOnBtn.setVisibility(View.VISIBLE);
        mIntroduText.setVisibility(View.VISIBLE);
        // The string lookup needs an attached context, because this can run from a network
        // callback after the fragment has detached.
        if (getContext() != null)
            mIntroduText.setText(getString(R.string.od_field_location_start));
    }

    /**
     * 显示其他设备正在使用轨迹
     */
    private void showOtherDeviceDialog() {
        // The dialog is built once; its callbacks do not depend on state that changes, so reusing
        // it is enough.
        if (dialog == null) {
            MaterialDialog.Builder builder = new MaterialDialog.Builder(getActivity());
            builder.title("提示");
            builder.content(getActivity().getResources().getString(R.string.od_other_device));

            builder.positiveText("开启");
            builder.negativeText("取消");

            builder.onPositive(new MaterialDialog.SingleButtonCallback() {

                @Override
                public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                    // Choosing to start takes over tracing on this device and sets the control
                    // flag to true. The UI is not switched to the wave here.
                    startLocationService();
                    ODPreferences.setMapFieldControl(true);
                    dialog.dismiss();
                }
            });

            builder.onNegative(new MaterialDialog.SingleButtonCallback() {
                @Override
                public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                    dialog.dismiss();
                }
            });
            dialog = builder.build();
        }
        dialog.show();
    }

    @OnClick(R.id.turn_btn)
    void clickTurnButton() {
        enableTracking();
    }

    @OnClick(R.id.waveview)
    void clickWaveView() {
        stopTrace();
    }

    /**
     * 开启轨迹
     */
    private void enableTracking() {
        // Pressing the start button first checks the status with the server. The service starts
        // only from the resulting handler, never directly from the press.
        checkTraceStatus(true);
    }


    /**
     * 开始轨迹服务
     */
    private void startLocationService() {
        //判断GPS是否打开
        if (!ApplicationPermissionUtil.isGpsEnabled(getActivity())) {
            showGpsDialog();
        }
        ODLocationService.startService(getActivity());
    }


    /**
     * 关闭轨迹
     */
    private void stopTrace() {
        // The progress shown here is dismissed in onFinish. Errors only show the server's message,
        // if there is one.
        showProgress();
        PelvaraRestClient.post("outdoorTrace/endtrace")
                .tag(this)
                .execute(new WbgResponseCallback<WbgResponse<ODFieldStopResponseModel>>() {
                    @Override
                    public void onFinish() {
                        super.onFinish();
                        dismissProgress();
                    }

                    @Override
                    public void onError(String errCode, String errMessage) {
                        super.onError(errCode, errMessage);
                        if (!TextUtils.isEmpty(errMessage))
                            App.showToast(errMessage);
                    }

                    @Override
                    public void onSuccess(WbgResponse<ODFieldStopResponseModel> response) {
                        super.onSuccess(response);
                        if (getActivity() == null || getActivity().isFinishing()) {
                            return;
                        }
                        if (response != null && response.data != null) {
                            // Only a true result resets the UI, stops the local service, clears
                            // the control flag and tells other EventBus subscribers through
                            // FieldStatusEvent.
                            if (response.data.result) {
                                showStartState();
                                stopLocationService();
                                ODPreferences.setMapFieldControl(false);
                                EventBus.getDefault().post(new FieldStatusEvent());
                                App.showToast("轨迹关闭成功");
                            } else {
                                App.showToast("轨迹关闭失败");
                            }
                        }

                    }
                });

    }

    /**
     * 关闭轨迹服务
     */
    private void stopLocationService() {
        ODLocationService.stopService(getActivity());
    }


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered here and unregistered in onDestroy, so onEvent is only delivered while the
        // fragment exists.
        EventBus.getDefault().register(this);
        // Both requests start before onCreateView binds the views. Their callbacks rely on the
        // response arriving after the view is created.
        checkTraceStatus(false);
        loadTraceList();
        // The false argument is passed through to ApplicationPermissionUtil unchanged.
        new ApplicationPermissionUtil(getActivity()).checkLocationAndGps(false);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.od_field_location_fragment, container, false);
        ButterKnife.bind(this, view);
        initViews(savedInstanceState);
        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        // Ends the map view lifecycle, which is forwarded together with onCreate in initViews and
        // with onResume and onPause below.
        mODMapView.onDestory();
    }

    /**
     * EventBus calls this by its method name for each posted OpenFieldEvent. An open event only
     * starts the wave animation, while a closed one stops the local service and leaves the UI as
     * it is.
     */
    public void onEvent(OpenFieldEvent event) {
        if (event.isOpen()) {
            showLocatingWave();
        } else {
            ODLocationService.stopService(getActivity());
        }

    }

    /**
     * Load-more keeps pageOffset, so the next request continues after the traces already received
     * and the page is appended.
     */
    @Override
    public void onLoad() {
        isRefreshing = false;
        isLoadingMore = true;
        loadTraceList();
    }

    @Override
    public void onPause() {
        super.onPause();
        mODMapView.onPause();
    }

    @Override
    public void onRefresh() {
        resetPaging();
        //刷新列表
        loadTraceList();
    }

    @Override
    public void onResume() {
        super.onResume();
        mODMapView.onResume();
    }

    /**
     * Offers the system location settings screen. The result code 0 is sent to the activity, not
     * to this fragment.
     */
    public void showGpsDialog() {
        MaterialDialog.Builder builder = new MaterialDialog.Builder(getActivity());
        builder.title("是否开启GPS");
        builder.content("只有开启GPS记录轨迹,准确度才更高");

        builder.positiveText("开启");
        builder.negativeText("暂不开启");

        builder.onPositive(new MaterialDialog.SingleButtonCallback() {

            @Override
            public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                Intent intent;
                // Any failure to open the settings screen is caught and printed, and the dialog is
                // still dismissed afterwards.
                try {
                    intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                    getActivity().startActivityForResult(intent, 0);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                dialog.dismiss();
            }
        });

        builder.onNegative(new MaterialDialog.SingleButtonCallback() {
            @Override
            public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                dialog.dismiss();
            }
        });
        builder.build().show();
    }
}
