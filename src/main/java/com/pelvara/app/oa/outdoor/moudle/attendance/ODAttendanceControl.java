/*
 * Runs the field-attendance screen's logic: it keeps the report-to and copy-to selections, saves
 * per-field defaults through DefaultSettingUtil, and turns form input plus a location into a
 * CreateOutdoorModel that ODOutdoorManager stores. Session state is not cached; each check reads
 * the model stored for the current user again, and only mode 1 lets outdoorTag 2 or 3 count as a
 * sign-in or sign-out session. Sign-in, sign-out and save build or edit the model, stamp it with
 * server-derived time in a bolts background task, and report back through ODCallBack on the UI
 * thread. Sign-out location uses one shared LocationChange and compares the new fix with the
 * stored sign-in coordinate against the configured leave range. Configuration comes from
 * preferences and then from EventBus events, so each construction must be paired with
 * unregister().
 */
package com.pelvara.app.oa.outdoor.moudle.attendance;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import bolts.Continuation;
import bolts.Task;

import android.support.v7.app.AlertDialog;
import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.amap.api.location.AMapLocation;
import com.baidu.location.BDLocation;
import com.baidu.mapapi.model.LatLng;
import com.pelvara.app.oa.R;
import com.pelvara.lib.account.model.ProductVersionConfig;
import com.pelvara.app.oa.associate.AssociateProcessor;
import com.pelvara.app.oa.associate.model.RelateModel;
import com.pelvara.app.oa.core.MapActivity;
import com.pelvara.app.oa.core.WbgApplicationLike;
import com.pelvara.app.oa.core.activity.BaseCreateActivity;
import com.pelvara.app.oa.core.elements.EUtil;
import com.pelvara.app.oa.core.elements.models.LabelModel;
import com.pelvara.app.oa.core.model.DefaultSettingModel;
import com.pelvara.app.oa.core.util.DefaultSettingUtil;
import com.pelvara.app.oa.core.util.VoiceConvertWordUtil;
import com.pelvara.app.oa.crm.controller.CustomerApiController;
import com.pelvara.app.oa.crm.model.CustomerModel;
import com.pelvara.app.oa.outdoor.db.ODOutdoorManager;
import com.pelvara.app.oa.outdoor.model.CreateOutdoorModel;
import com.pelvara.app.oa.outdoor.model.ODOffsetChildModel;
import com.pelvara.app.oa.outdoor.model.ODOffsetInfo;
import com.pelvara.app.oa.outdoor.model.OutdoorConfig;
import com.pelvara.app.oa.outdoor.model.PoiData;
import com.pelvara.app.oa.outdoor.moudle.attendance.notify.OANotifyManager;
import com.pelvara.app.oa.outdoor.moudle.fieldlocation.location.impl.OnMapLocationListener;
import com.pelvara.app.oa.outdoor.moudle.fieldlocation.location.util.LocationChange;
import com.pelvara.app.oa.outdoor.moudle.fieldlocation.location.util.LocationUtil;
import com.pelvara.app.oa.outdoor.other.event.ODConfigEvent;
import com.pelvara.app.oa.outdoor.util.MapUtils;
import com.pelvara.app.oa.outdoor.util.ODPreferences;
import com.pelvara.app.oa.outdoor.widget.SignOutsideTimeoutDialog;
import com.pelvara.app.oa.work.WorkbenchController;
import com.pelvara.design.app.BaseActivity;
import com.pelvara.design.view.CheckBox;
import com.pelvara.lib.account.model.Account;
import com.pelvara.lib.sdk.convert.Convert;
import com.pelvara.lib.sdk.log.PelvaraLog;
import com.pelvara.lib.sdk.utils.Root;
import com.pelvara.lib.sdk.utils.StringUtils;
import com.tencent.map.geolocation.TencentLocation;
import com.lanritor.contact.ContactBookActivity;
import com.lanritor.contact.ContactBookParam;
import com.lanritor.contact.ContactDoc;
import com.lanritor.file.model.CommonFileModel;
import com.lanritor.file.model.LocalFileWrapper;
import com.lanritor.file.view.AttachmentContainer;

import de.greenrobot.event.EventBus;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.Callable;

import org.json.JSONArray;

/**
 * 外勤控制器
 */

public class ODAttendanceControl {

    /**
     * Used for toasts, dialogs and picker launches; several dialog paths cast it to Activity, so
     * those paths require an Activity here.
     */
    private Context context;
    /**
     * isNormalMode tests for 0; the session checks need 1, so with any other value every session
     * check returns false and defaults are loaded from the server.
     */
    private int mode;
    /**
     * Created lazily and shared by startLocate and locateForSignOut; each of them installs its own
     * listener on this one instance.
     */
    private LocationChange locationChange;
    /**
     * Either location listener sets this to true on a fix; only startLocate's error path sets it
     * back to false.
     */
    private boolean located;
    /**
     * Starts as a default object so it is never null. The constructor replaces it with the
     * persisted config when one exists, and each ODConfigEvent replaces it again.
     */
    private OutdoorConfig config = new OutdoorConfig();
    /**
     * Both id lists belong to this control and are only cleared and refilled, never reassigned, so
     * references handed out by the getters or put into models stay the same objects.
     */
    private List<Long> copyToIds = new ArrayList<>();
    private List<Long> reportToIds = new ArrayList<>();
    private DefaultSettingUtil settingUtil;
    /**
     * Kept in a field so that its own item listener can dismiss it.
     */
    private SignOutsideTimeoutDialog timeoutDialog;
    private ODCallBack callBack;

    public ODAttendanceControl(Context context, int mode, ODCallBack callBack) {
        this.context = context;
        this.mode = mode;
        this.callBack = callBack;
        // Registration lets onEventMainThread receive ODConfigEvent. EventBus holds the registered
        // object, so the screen must call unregister() when it is torn down.
        EventBus.getDefault().register(this);
        // Runs after mode is assigned because its session checks read mode. Outside a session it
        // may start an asynchronous load of defaults whose result goes to callBack, which is
        // already set at this point.
        initSettings();
        if (ODPreferences.getOutdoorConfig() != null) {
            this.config = ODPreferences.getOutdoorConfig();
        }
    }

    /**
     * 页面销毁时调用: 不再接收外勤配置事件
     */
    public void unregister() {
        EventBus.getDefault().unregister(this);
    }

    /**
     * 获取网络时间，失败时使用本地时间
     */
    private long getNetworkTime() {
        // Blocks on a network round trip, so it is called only from the background tasks below;
        // Android rejects network I/O on the main thread.
        URL url;//取得资源对象
        URLConnection uc = null;
        // Local time is the starting value, so an IOException still returns a usable timestamp.
        long time = System.currentTimeMillis();
        try {
            url = new URL("https://www.baidu.com");
            uc = url.openConnection();//生成连接对象
            uc.connect(); //发出连接
            // getDate reads the response's Date header, which gives server time to the second. It
            // returns 0 when the header is missing, and the check below replaces 0 with local
            // time.
            time = uc.getDate(); //取得网络时间
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            // Only HttpURLConnection has disconnect(); for an https URL the connection is a
            // subclass, so it is released here even after a failure.
            if (uc instanceof HttpURLConnection) {
                ((HttpURLConnection) uc).disconnect();
            }
        }
        if (time == 0) {
            time = System.currentTimeMillis();
        }
        return time;
    }

    /**
     * 初始化逻辑
     */
    private void initSettings() {
        settingUtil = new DefaultSettingUtil(context, 106);
        // In a resumed session the selections come from the stored model, so the screen shows what
        // was chosen at sign-in rather than the server defaults.
        if (isSignInSession() || isSignOutSession()) {
            CreateOutdoorModel outDoorModel = getCurrentModel();
            if (outDoorModel != null) {
                setReportToIds(outDoorModel.reportToIds);
                // The stored model splits copy-to into a user scope and a group scope; both go
                // back into one list with users first. Example: userScope [11,12] and groupScope
                // [90] give [11,12,90]. A null scope adds nothing.
                List<Long> all = new ArrayList<>();
                List<Long> employee = outDoorModel.userScope;
                if (employee != null) {
                    all.addAll(employee);
                }
                List<Long> group = outDoorModel.groupScope;
                if (group != null) {
                    all.addAll(group);
                }
                setCopyToIds(all);
            }
        } else {
            // Outside a session the defaults are fetched asynchronously. On failure a toast is
            // shown and the callback is skipped; on success the models go to
            // onDefaultSettingLoaded.
            settingUtil.loadDefaults(new DefaultSettingUtil.OnHttpFinished() {
                @Override
                public void onFinished(String errMsg, List<DefaultSettingModel> models, String errCode) {
                    if (errMsg != null) {
                        Toast.makeText(context, "拉取默认设置失败了~", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    if (callBack != null) {
                        callBack.onDefaultSettingLoaded(models);
                    }
                }
            });
        }
        // The instance is constructed but not kept.
        new VoiceConvertWordUtil(context);
    }

    public interface ODAttendanceView {

    }


    /**
     * 外勤是否可用
     */
    public static boolean isOutdoorAvailable() {
        return WorkbenchController.containsCode(6);
    }


    /**
     * 修改客户地理位置
     */
    private void updateCustomerPoi(final CustomerModel model, PoiData iPoiData) {
        // Missing input ends with a toast and no callback, so the screen receives no
        // onCustomerUpdated on this path.
        if (model == null || iPoiData == null) {
            Toast.makeText(context, "信息不完整,请重新录入", Toast.LENGTH_SHORT).show();
            return;
        }
        // The upload always uses the converted copy, so a fix from vendor 2 or 4 is sent with
        // BD-09 coordinates and vendor 1.
        final PoiData tempData = convertPoiCoordinate(iPoiData);
        // Both the error and the result path call onCustomerUpdated, so the screen goes on whether
        // or not the server accepted the coordinate. An error text is shown only when it is
        // non-empty.
        CustomerApiController.updateCustomerCoordinate(context, model, tempData, new CustomerApiController.CustomerApiCallback() {
            @Override
            public void onError(String errMsg) {
                if (!TextUtils.isEmpty(errMsg)) {
                    Toast.makeText(context, errMsg, Toast.LENGTH_SHORT).show();
                }
                if (callBack != null) {
                    callBack.onCustomerUpdated();
                }
            }

            @Override
            public void onResult(Object... args) {
                if (callBack != null) {
                    callBack.onCustomerUpdated();
                }
            }
        });
    }

    /**
     * Takes the list from getFileList, while the two helpers below split getAttachments between
     * them.
     */
    private List<CommonFileModel> getAttachFiles(AttachmentContainer attachmentContainer) {
        return attachmentContainer.getFileList();
    }

    /**
     * Keeps only LocalFileWrapper entries from getAttachments. Unlike getPicUrls, it does not
     * accept a null container.
     */
    private List<LocalFileWrapper> getLocalFiles(AttachmentContainer attachmentContainer) {
        List<LocalFileWrapper> localFiles = new ArrayList<>();
        List<CommonFileModel> fileModels = attachmentContainer.getAttachments();
        for (CommonFileModel fileModel : fileModels) {
            if (fileModel instanceof LocalFileWrapper) {
                localFiles.add((LocalFileWrapper) fileModel);
            }
        }
        return localFiles;
    }

    /**
     * Complement of getLocalFiles: every attachment that is not a LocalFileWrapper contributes its
     * url, so each attachment ends up in exactly one of the two lists. A null container gives an
     * empty list.
     */
    private List<String> getPicUrls(AttachmentContainer attachmentContainer) {
        List<String> picUrls = new ArrayList<>();
        if (attachmentContainer != null) {
            List<CommonFileModel> fileModels = attachmentContainer.getAttachments();
            for (CommonFileModel fileModel : fileModels) {
                if (!(fileModel instanceof LocalFileWrapper)) {
                    picUrls.add(fileModel.url);
                }
            }
        }
        return picUrls;
    }


    /**
     * 获取真实坐标系
     */
    public static PoiData convertPoiCoordinate(PoiData data) {

        // Works on a clone, so the caller's PoiData keeps its original coordinates and vendor.
        PoiData tempData = (PoiData) data.clone();

        if (tempData != null) {

            //获取真实的坐标系
            if (tempData.mapVendor == 2
                    || tempData.mapVendor == 4) {

                // Vendors 2 and 4 are treated as GCJ-02 and converted. The array holds latitude at
                // index 0 and longitude at index 1, and the copy is relabelled vendor 1; any other
                // vendor passes through unchanged.
                double[] latLng = MapUtils.gcj02ToBd09(tempData.latitude, tempData.longitude);
                tempData.latitude = latLng[0];
                tempData.longitude = latLng[1];
                tempData.mapVendor = 1;
            }
        }

        return tempData;
    }

    /**
     * Returns the live list, not a copy; changes made by the caller alter what later models
     * receive.
     */
    public List<Long> getReportToIds() {
        return reportToIds;
    }

    /**
     * 是否允许越狱
     */
    public boolean isRootAllowed() {
        // In a session the decision uses the rootStatus and allowRoot that buildModel recorded at
        // sign-in; outside a session it uses the current config. If the session model is gone by
        // the time of the second lookup, the method falls through to true.
        if (isSignInSession() || isSignOutSession()) {
            CreateOutdoorModel model = getCurrentModel();
            if (model != null) {
                return OutdoorConfig.isAllowRoot(model.rootStatus, StringUtils.toInt(model.allowRoot));
            }
        } else {
            return OutdoorConfig.isAllowRoot(config.allowRoot);
        }
        return true;
    }

    /**
     * 是否已经越狱
     */
    public boolean isRooted() {
        // Root detection runs again on every call, with no cached result.
        Root root = new Root();
        return root.isRooted();
    }

    /**
     * 判断定位地址是否可用
     */
    public boolean isLocationValid(CreateOutdoorModel model) {
        // The model fields are checked only when root is allowed; when it is not allowed the
        // result is true without looking at the model. Example: a null model with root allowed
        // gives false, and a model that has both coordinate and place gives true.
        if (isRootAllowed()) {
            if (model == null) {
                return false;
            }
            if (TextUtils.isEmpty(model.coordinate)) {
                return false;
            }
            if (TextUtils.isEmpty(model.place)) {
                return false;
            }
            return true;
        }
        return true;
    }

    /**
     * 检查地址定位信息
     */
    public boolean checkCustomerLocation(CreateOutdoorModel model) {

        // Returns false in one case only: exactly one related customer whose place or coordinate
        // text is empty and whose PoiData is null, has no addressDetail, or has latitude or
        // longitude of -1. No customers, several customers, or a customer with both text fields
        // filled all give true.
        if (model != null) {
            RelateModel relateModel = model.relate;
            if (relateModel != null) {
                List<CustomerModel> customerModels = CustomerModel.convertAssociate2(relateModel.getData("customer"));
                if (customerModels != null && customerModels.size() == 1) {
                    CustomerModel customerModel = customerModels.get(0);
                    if (customerModel != null) {
                        PoiData poiData = customerModel.getPoiData();
                        if (TextUtils.isEmpty(customerModel.getPlace()) || TextUtils.isEmpty(customerModel.getCoordinate())) {
                            if (poiData == null || TextUtils.isEmpty(poiData.addressDetail) || poiData.latitude == -1 || poiData.longitude == -1) {
                                return false;
                            }
                        }
                    }
                }
            }
        } else {
            // A null model only shows a toast; the method still returns true.
            Toast.makeText(context, "暂无位置信息,请重新定位", Toast.LENGTH_SHORT).show();
        }
        return true;
    }

    /**
     * 是否是普通模式
     */
    public boolean isNormalMode() {
        return mode == 0;
    }

    /**
     * 是否是新外勤会话
     */
    public boolean isNewOutdoorSession() {
        // Like the two checks below, this reads the stored model again, so the result follows the
        // latest replace by signIn, signOut or saveOutdoorEnd.
        CreateOutdoorModel outDoorModel = getCurrentModel();
        return mode == 1 && outDoorModel == null;
    }

    /**
     * 是否是签入会话
     */
    public boolean isSignInSession() {
        CreateOutdoorModel outDoorModel = getCurrentModel();
        // Tag 2 is the value signIn writes.
        return mode == 1 && outDoorModel != null && outDoorModel.outdoorTag == 2;
    }

    /**
     * 是否是签出会话
     */
    public boolean isSignOutSession() {
        CreateOutdoorModel outDoorModel = getCurrentModel();
        // Tag 3 is the value signOut writes.
        return mode == 1 && outDoorModel != null && outDoorModel.outdoorTag == 3;
    }


    /**
     * 选择抄送对象
     */
    public void selectCopyTo(boolean filterReportTo) {
        // The picker opens with the current copyToIds. On confirm the list is refilled in place,
        // the callback receives that same list object, and returning true accepts the selection.
        final ContactBookParam contactBookParam = ContactBookParam.buildMultiSelectParam("抄送", copyToIds, new ContactBookParam.ISelect() {
            @Override
            public boolean onSelect(List<Long> selects, int selectType) {
                copyToIds.clear();
                copyToIds.addAll(selects);
                if (callBack != null) {
                    callBack.onCopyToChanged(copyToIds);
                }
                return true;
            }
        });
        // When the flag is set, the exclude list is replaced by a new list that holds one id,
        // taken from ContactDoc.getOrgIdLong().
        if (filterReportTo) {
            contactBookParam.excludeIds = new ArrayList<>();
            contactBookParam.excludeIds.add(Long.valueOf(ContactDoc.getOrgIdLong()));
        }
        ContactBookActivity.runActivity(context, contactBookParam);
    }

    /**
     * 选择汇报对象
     */
    public void selectReportTo(boolean filterCopyTo) {

        // Same flow as selectCopyTo, applied to reportToIds; the selection is also logged.
        final ContactBookParam contactBookParam = ContactBookParam.buildMultiSelectParam("汇报对象",
                reportToIds, new ContactBookParam.ISelect() {
                    @Override
                    public boolean onSelect(List<Long> selects, int selectType) {
                        PelvaraLog.info("reportObject", "" + selects);
                        reportToIds.clear();
                        reportToIds.addAll(selects);
                        if (callBack != null) {
                            callBack.onReportToChanged(reportToIds);
                        }
                        return true;
                    }
                });
        if (filterCopyTo) {
            contactBookParam.excludeIds = new ArrayList<>();
            contactBookParam.excludeIds.add(Long.valueOf(ContactDoc.getOrgIdLong()));
        }
        ContactBookActivity.runActivity(context, contactBookParam);
    }

    /**
     * 完成
     */
    public void saveOutdoorEnd(final String content, final String title, final List<Long> atList,
                               final List<LabelModel> tagList, final boolean isShowReceipt, final AttachmentContainer attachmentContainer,
                               final AssociateProcessor processor, final List<ODOffsetInfo> offsets) {

        // All the work runs on a background thread, including the reads of the attachment
        // container and the stored model. Nothing is reported back when it finishes.
        Task.callInBackground(new Callable<Void>() {
            @Override
            public Void call() throws Exception {
                CreateOutdoorModel createOutdoorModel = prepareModel(content, title, atList, tagList,
                        isShowReceipt, attachmentContainer, processor, offsets);
                if (createOutdoorModel != null) {
                    // endAt gets server time. The tag is set to 2 or 3 to match the current
                    // session, so the stored model stays in the same state; outside a session the
                    // tag keeps whatever value the model had.
                    createOutdoorModel.endAt = String.valueOf(getNetworkTime());
                    if (isSignInSession()) {
                        createOutdoorModel.outdoorTag = 2;
                    } else if (isSignOutSession()) {
                        createOutdoorModel.outdoorTag = 3;
                    }
                    ODOutdoorManager.getInstance().replace(createOutdoorModel);
                }
                return null;
            }
        });
    }

    /**
     * 设置抄送人员
     */
    public void setCopyToIds(List<Long> copyToIds) {
        // Copies into the owned list, so later changes to the argument have no effect here; null
        // empties the selection.
        this.copyToIds.clear();
        if (copyToIds != null) {
            this.copyToIds.addAll(copyToIds);
        }
    }

    /**
     * 保存默认内容
     */
    public void saveDefaultContent(CheckBox rb, boolean isChecked, String content, List<Long> atList) {

        if (settingUtil == null || rb == null) {
            return;
        }

        HashMap<String, Object> updateValues = new HashMap<>();
        // Null content becomes "", so the value sent is never null.
        if (TextUtils.isEmpty(content)) {
            content = "";
        }
        String tempContent = content;
        // Unchecking sends blanks instead of the current values, which clears the default.
        // Example: isChecked false with content "visit" sends content "" and atTo [].
        updateValues.put("content", (isChecked ? tempContent : ""));
        // atTo is put in the update only when atList is non-null; a null list leaves that field
        // out.
        if (atList != null) {
            JSONArray tempAtList = new JSONArray(atList);
            updateValues.put("atTo", (isChecked ? tempAtList : new JSONArray()));
        }
        settingUtil.updateFields(updateValues, new CallBack(rb));
    }

    /**
     * 保存抄送人员设置
     */
    public void saveDefaultCopyTo(CheckBox rb, boolean isChecked) {

        // Sends the current copyToIds as a JSON array, or an empty array when unchecked; the
        // CallBack reports the result against rb.
        if (rb == null) {
            return;
        }

        JSONArray tempCopyToIds = new JSONArray(copyToIds);
        settingUtil.updateField("copyTo", (isChecked ? tempCopyToIds : new JSONArray()), new CallBack(rb));
    }

    /**
     * 保存汇报对象设置
     */
    public void saveDefaultReportTo(CheckBox rb, boolean isChecked) {

        if (settingUtil == null || rb == null) {
            return;
        }

        JSONArray tempReportToIds = new JSONArray(reportToIds);
        settingUtil.updateField("reportTo", (isChecked ? tempReportToIds : new JSONArray()), new CallBack(rb));
    }

    /**
     * Ties one default-setting update to the checkbox that started it. On error it shows the
     * message and flips the box back, so the box again shows the value that was saved before the
     * click. On success the toast says set or reset according to whether the box ends up checked.
     */
    class CallBack implements DefaultSettingUtil.OnHttpFinished {

        CheckBox rb;

        public CallBack(CheckBox rb) {
            this.rb = rb;
        }

        @Override
        public void onFinished(String errMsg, List<DefaultSettingModel> models, String errCode) {
            if (errMsg != null) {
                Toast.makeText(context, errMsg, Toast.LENGTH_SHORT).show();
                rb.setChecked(!rb.isChecked());
            } else {
                if (rb.isChecked()) {
                    Toast.makeText(context, R.string.set_default_succeed, Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(context, R.string.reset_default_succeed, Toast.LENGTH_SHORT).show();
                }
            }
        }
    }

    /**
     * 保存标题设置
     */
    public void saveDefaultTitle(CheckBox rb, boolean isChecked, String title) {

        // Same pattern as saveDefaultContent for the title: null becomes "", and unchecking sends
        // "".
        if (settingUtil == null || rb == null) {
            return;
        }

        if (TextUtils.isEmpty(title)) {
            title = "";
        }
        String tempTitle = title;
        settingUtil.updateField("title", (isChecked ? tempTitle : ""), new CallBack(rb));
    }

    /**
     * 设置汇报对象
     */
    public void setReportToIds(List<Long> reportToIds) {
        // Copies into the owned list; models that already hold this list object see the new ids
        // too.
        this.reportToIds.clear();
        if (reportToIds != null) {
            this.reportToIds.addAll(reportToIds);
        }
    }

    /**
     * Non-cancellable notice with one button that only dismisses it.
     */
    public void showRootHint() {

        if (this.context == null) {
            return;
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setMessage(R.string.outside_root_hint);
        builder.setCancelable(false);
        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface v, int which) {
                v.dismiss();
            }
        });
        builder.show();
    }

    /**
     * 显示放弃对话框
     */
    public void showDiscardDialog() {

        if (this.context == null) {
            return;
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setCancelable(false);
        builder.setTitle("提示");
        builder.setMessage("确定要放弃这次外勤吗?");
        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface v, int which) {
                // The ODOutdoorManager call for the current user runs before the screen is
                // finished.
                ODOutdoorManager.getInstance().hasUser(Account.getInstance().getUserId());
                v.dismiss();
                BaseActivity activity = null;
                // Both branches finish the same context; the BaseCreateActivity test only changes
                // the cast, and the else branch needs the context to be an Activity.
                if (context instanceof BaseCreateActivity) {
                    activity = (BaseActivity) context;
                    activity.finish();
                } else {
                    ((Activity) context).finish();
                }
            }
        });
        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface v, int which) {
                v.dismiss();
            }
        });
        builder.show();
    }

    /**
     * 签出对话框
     */
    public void showSignOutConfirm(final CreateOutdoorModel signModel, final String content, final String title,
                                   final List<Long> atList, final List<LabelModel> tagList,
                                   final boolean isShowReceipt, final AttachmentContainer attachContainer,
                                   final AssociateProcessor processor, final List<ODOffsetInfo> offsets) {

        if (this.context == null) {
            return;
        }
        // Non-cancellable, so the user must choose. Confirming runs signOut with the strings and
        // lists passed in here, while the attachment container and processor are read when signOut
        // runs.
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setCancelable(false);
        builder.setTitle("提示");
        builder.setMessage("确定签出吗?");
        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface v, int which) {
                signOut(signModel, content, title, atList, tagList, isShowReceipt, attachContainer, processor, offsets);
                v.dismiss();
            }
        });
        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface v, int which) {
                v.dismiss();
            }
        });
        builder.show();
    }

    /**
     * 显示超时提示框
     */
    public void showTimeoutDialog() {

        // The context must be an Activity. A finishing activity is skipped so that no dialog is
        // attached to a closing window.
        if (context == null || ((Activity) context).isFinishing()) {
            return;
        }

        timeoutDialog = new SignOutsideTimeoutDialog(context, new SignOutsideTimeoutDialog.OnItemClickListener() {
            @Override
            public void onItemClick(View v) {
                timeoutDialog.dismiss();
                // Opens the map picker for a result with request code 1024, so the host Activity's
                // onActivityResult must handle 1024; the bundle flags tell the picker it was
                // opened from the timeout path.
                Bundle bundle = new Bundle();
                bundle.putInt("location_from", 100);
                bundle.putBoolean("from_outdoor_out_of_time", true);
                MapActivity.runSelectLocationActivityForResult((Activity) context, bundle,
                        1024);
            }
        });
        timeoutDialog.show();
    }

    /**
     * 显示客户地址对话框
     */
    public void showCustomerAddressDialog(CreateOutdoorModel model, final PoiData poiData) {

        final StringBuilder content = new StringBuilder();
        content.append(context.getString(R.string.od_build_customer));
        CustomerModel customerModel = null;

        // A customer is kept only when exactly one is related and its PoiData is missing or
        // incomplete. Its name, padded with spaces, is placed between the two string resources; in
        // every other case customerModel ends up null.
        if (model != null && model.relate != null && !model.relate.isEmpty("customer")) {
            List<CustomerModel> customerModels = CustomerModel.convertAssociate2(model.relate.getData("customer"));
            if (customerModels != null && customerModels.size() == 1) {
                customerModel = customerModels.get(0);
                PoiData poiData1 = customerModel.getPoiData();
                if (poiData1 == null || TextUtils.isEmpty(poiData1.addressDetail) || poiData1.latitude == -1 || poiData1.longitude == -1) {
                    content.append(" ");
                    content.append(customerModel.getName());
                    content.append(" ");
                } else {
                    // A customer with a complete location needs no prompt, so the dialog is
                    // skipped.
                    customerModel = null;
                }
            }
        }
        content.append(context.getString(R.string.od_build_customer_address));

        // When no dialog is built, onCustomerUpdated is not called from here. With a dialog, both
        // buttons lead to it: directly for the negative button, and after the upload for the
        // positive one.
        if (customerModel != null) {
            final CustomerModel finalCustomerModel = customerModel;
            MaterialDialog.Builder builder = new MaterialDialog.Builder(context);
            builder.title("标记客户位置");
            builder.content(content.toString());
            builder.positiveText("保存");
            builder.negativeText("不保存");
            builder.onPositive(new MaterialDialog.SingleButtonCallback() {
                @Override
                public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                    updateCustomerPoi(finalCustomerModel, poiData);
                    dialog.dismiss();
                }
            });
            builder.onNegative(new MaterialDialog.SingleButtonCallback() {
                @Override
                public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                    if (callBack != null) {
                        callBack.onCustomerUpdated();
                    }
                    dialog.dismiss();
                }
            });
            MaterialDialog materialDialog = builder.build();
            materialDialog.show();
        }
    }

    /**
     * 创建对象
     */
    public CreateOutdoorModel buildModel(PoiData poiData, String content, String title,
                                         List<Long> atList,
                                         List<LabelModel> tagList, boolean isShowReceipt, AttachmentContainer attachmentContainer,
                                         AssociateProcessor processor, List<ODOffsetInfo> offsets) {

        // Builds a new model for sign-in, unlike prepareModel, which edits the stored one.
        CreateOutdoorModel model = new CreateOutdoorModel();
        model.content = content;
        model.uuid = WbgApplicationLike.getUDID();
        if (poiData != null) {
            // The coordinate is stored as a JSON array of two strings with latitude first:
            // latitude 31.23 and longitude 121.47 give ["31.23","121.47"]. This is the text
            // toPoiData and locateForSignOut pass to LocationUtil.parseCoordinate.
            model.coordinate = "[\"" + poiData.latitude + "\",\"" + poiData.longitude + "\"]";
            model.province = poiData.province;
            model.city = poiData.city;
            model.district = poiData.district;
            model.place = poiData.addressDetail;
            // The marker is removed from the caller's PoiData itself, and replace drops every
            // occurrence, not only the prefix. Example: "当前位置:Park Gate" becomes "Park Gate". The
            // title then becomes poi, with addressDetail used when the title is empty.
            if (!TextUtils.isEmpty(poiData.addressTitle)
                    && poiData.addressTitle.startsWith("当前位置:")) {
                poiData.addressTitle = poiData.addressTitle.replace("当前位置:", "");
            }
            if (!TextUtils.isEmpty(poiData.addressTitle)) {
                model.poi = poiData.addressTitle;
            } else {
                model.poi = poiData.addressDetail;
            }
            model.mapServiceVendor = String.valueOf(poiData.mapVendor);
        }
        model.title = title;
        // The model gets the control's own list object, so a later setReportToIds or report-to
        // selection clears and refills the model's list as well.
        model.reportToIds = this.reportToIds;
        model.buildScope(copyToIds);
        model.buildAtScope(atList);

        model.tagList = tagList;
        model.tags = EUtil.joinLabels(tagList, "#");
        model.receiptRequired = isShowReceipt ? "1" : "0";
        // rootStatus is the device check at build time and allowRoot copies the config; together
        // they decide isRootAllowed for the rest of the session.
        model.rootStatus = isRooted() ? "1" : "0";
        if (this.config != null) {
            model.allowRoot = String.valueOf(this.config.allowRoot);
        }
        // attachmentContainer must be non-null here: getPicUrls accepts null, but the calls that
        // follow do not.
        model.picUrls = getPicUrls(attachmentContainer);
        model.mPictures = getLocalFiles(attachmentContainer);
        model.mAttachFiles = getAttachFiles(attachmentContainer);
        model.attachments = attachmentContainer.getAttachmentPaths();
        model.newAttachments = attachmentContainer.getUploadedFiles();
        model.relate = processor.getCreateModelWithFlag(true);
        model.offsets = offsets;
        return model;
    }


    /**
     * 准备模型
     */
    public CreateOutdoorModel prepareModel(String content, String title, List<Long> atList,
                                           List<LabelModel> tagList, boolean isShowReceipt,
                                           AttachmentContainer attachmentContainer,
                                           AssociateProcessor processor,
                                           List<ODOffsetInfo> offsets) {

        // Starts from the stored session model when there is one, so fields this method does not
        // set, such as coordinate, startAt, userId and the root fields, keep their stored values.
        // Without a stored model it returns a new model with no location or times; it never
        // returns null.
        CreateOutdoorModel createOutdoorModel = getCurrentModel();
        if (createOutdoorModel == null) {
            createOutdoorModel = new CreateOutdoorModel();
        }
        createOutdoorModel.uuid = WbgApplicationLike.getUDID();
        createOutdoorModel.content = content;
        createOutdoorModel.title = title;
        createOutdoorModel.reportToIds = this.reportToIds;
        createOutdoorModel.buildScope(copyToIds);
        createOutdoorModel.buildAtScope(atList);
        createOutdoorModel.receiptRequired = isShowReceipt ? "1" : "0";
        createOutdoorModel.attachments = attachmentContainer.getAttachmentPaths();
        createOutdoorModel.newAttachments = attachmentContainer.getUploadedFiles();
        createOutdoorModel.mPictures = getLocalFiles(attachmentContainer);
        createOutdoorModel.picUrls = getPicUrls(attachmentContainer);
        createOutdoorModel.mAttachFiles = getAttachFiles(attachmentContainer);
        createOutdoorModel.tagList = tagList;
        createOutdoorModel.tags = EUtil.joinLabels(tagList, "#");
        createOutdoorModel.relate = processor.getCreateModelWithFlag(true);
        createOutdoorModel.offsets = offsets;

        return createOutdoorModel;
    }

    /**
     * Shows toasts, so it must run on the main thread; signIn calls it before moving to the
     * background. The checks apply only when root is allowed; otherwise even a null PoiData gives
     * true.
     */
    public boolean isPoiValid(PoiData poiData) {
        if (isRootAllowed()) {
            if (poiData == null) {
                //未获取到定位信息
                Toast.makeText(context, "未获取到定位信息,请重新获取", Toast.LENGTH_SHORT).show();
                return false;
            }
            if (TextUtils.isEmpty(poiData.addressDetail)) {
                //未获取到定位信息
                Toast.makeText(context, "未获取到定位信息,请重新获取", Toast.LENGTH_SHORT).show();
                return false;
            }
        }
        return true;
    }

    /**
     * Each child whose interval_type does not parse to 1 gives up to two entries: type 1 with
     * start and start_offset, and type 2 with stop and stop_offset; an empty time is skipped.
     * Example: interval_type "2", start "09:00", stop "18:00" gives two entries, while
     * interval_type "1" gives none.
     */
    public List<ODOffsetInfo> convertOffsets(List<ODOffsetChildModel> offsets) {
        List<ODOffsetInfo> offsetInfoList = new ArrayList<>();

        if (offsets != null) {
            for (ODOffsetChildModel offset : offsets) {
                if (StringUtils.toInt(offset.interval_type) != 1) {
                    if (!TextUtils.isEmpty(offset.start)) {
                        ODOffsetInfo start = new ODOffsetInfo();
                        start.time = offset.start;
                        start.type = 1;
                        start.interval_type = offset.interval_type;
                        start.offset = offset.start_offset;
                        offsetInfoList.add(start);
                    }

                    if (!TextUtils.isEmpty(offset.stop)) {
                        ODOffsetInfo stop = new ODOffsetInfo();
                        stop.time = offset.stop;
                        stop.type = 2;
                        stop.interval_type = offset.interval_type;
                        stop.offset = offset.stop_offset;
                        offsetInfoList.add(stop);
                    }
                }
            }
        }

        return offsetInfoList;
    }


    /**
     * 取消签入通知
     */
    public void cancelNotify() {
        OANotifyManager.getInstance().postShowModelEvent();
    }

    /**
     * By EventBus naming this method runs on the main thread. A null event or config is ignored;
     * otherwise the new config replaces the field, which affects later isRootAllowed, buildModel's
     * allowRoot and the leave-range check.
     */
    public void onEventMainThread(ODConfigEvent event) {
        if (event != null && event.config != null) {
            PelvaraLog.debug("ODAttendanceControl", "通知外勤修改:" + Convert.toJson(event.config));
            config = event.config;
            if (callBack != null) {
                callBack.onConfigChanged(config);
            }
        }
    }

    /**
     * 签入
     */
    public void signIn(final PoiData poiData, final String content,
                       final String title, final List<Long> atList,
                       final List<LabelModel> tagList, final boolean isShowReceipt, final AttachmentContainer attachmentContainer,
                       final AssociateProcessor processor, final List<ODOffsetInfo> offsets) {

        // Validity is decided on the caller's thread. When it is false nothing is stored, but the
        // continuation still runs.
        final boolean poiValid = isPoiValid(poiData);
        Task.callInBackground(new Callable<Void>() {
            @Override
            public Void call() throws Exception {
                if (poiValid) {
                    ODOutdoorManager.getInstance().hasUser(Account.getInstance().getUserId());
                    CreateOutdoorModel odAttendanceModel = buildModel(poiData, content, title, atList, tagList,
                            isShowReceipt, attachmentContainer, processor, offsets);
                    odAttendanceModel.userId = Account.getInstance().getUserId();
                    // startAt gets server time, and tag 2 makes isSignInSession true once replace
                    // has stored the model.
                    odAttendanceModel.startAt = String.valueOf(getNetworkTime());
                    odAttendanceModel.outdoorTag = 2;
                    ODOutdoorManager.getInstance().replace(odAttendanceModel);
                }
                return null;
            }
        }).continueWith(new Continuation<Void, Void>() {
            @Override
            public Void then(Task<Void> task) throws Exception {

                // continueWith runs on the UI thread whether the task stored a model, skipped it
                // or threw, so onSignFinished is reached in every case.
                if (callBack != null) {
                    callBack.onSignFinished();
                }
                return null;
            }
        }, Task.UI_THREAD_EXECUTOR);


    }

    /**
     * 签出
     */
    public void signOut(final CreateOutdoorModel signModel, final String content, final String title,
                        final List<Long> atList,
                        final List<LabelModel> tagList, final boolean isShowReceipt,
                        final AttachmentContainer attachmentContainer, final AssociateProcessor processor,
                        final List<ODOffsetInfo> offsets) {

        // Runs on the calling thread and reads the attachment container there; prepareModel never
        // returns null, so the check below always passes.
        final CreateOutdoorModel model = prepareModel(content, title, atList, tagList,
                isShowReceipt, attachmentContainer, processor, offsets);

        if (model != null) {
            Task.callInBackground(new Callable<Void>() {
                @Override
                public Void call() throws Exception {
                    // The leave fields come from signModel, normally the result from
                    // locateForSignOut; when signModel is null the stored values stay.
                    if (signModel != null) {
                        model.leaveCoordinate = signModel.leaveCoordinate;
                        model.leaveException = signModel.leaveException;
                        model.leavePlace = signModel.leavePlace;
                        model.leaveExceptionDistance = signModel.leaveExceptionDistance;
                    }
                    // Tag 3 makes isSignOutSession true after the replace; as in signIn,
                    // onSignFinished follows on the UI thread.
                    model.endAt = String.valueOf(getNetworkTime());
                    model.outdoorTag = 3;
                    ODOutdoorManager.getInstance().replace(model);
                    return null;
                }
            }).continueWith(new Continuation<Void, Void>() {
                @Override
                public Void then(Task<Void> task) throws Exception {

                    if (callBack != null) {
                        callBack.onSignFinished();
                    }
                    return null;
                }
            }, Task.UI_THREAD_EXECUTOR);

        }
    }

    /**
     * 签出定位
     */
    public void locateForSignOut(final CreateOutdoorModel model) {

        // model is the stored sign-in model, whose coordinate and vendor are what the new fix is
        // compared with.
        if (model == null) {
            Toast.makeText(context, "签入位置信息有误", Toast.LENGTH_SHORT).show();
            return;
        }

        if (callBack == null) {
            return;
        }

        // When root is not allowed no location is taken; the result is null with isValid true.
        if (!isRootAllowed()) {
            callBack.onLocationResult(null, true);
            return;
        }

        callBack.showLoading();
        // This new model only gathers the leave fields; signOut later copies them onto the stored
        // model.
        final CreateOutdoorModel createOutdoorModel = new CreateOutdoorModel();

        if (locationChange == null) {
            locationChange = new LocationChange();
        }
        locationChange.setListener(new OnMapLocationListener() {

            @Override
            public void onErrorLocation(int baiduErrorCode, int aMapErrorCode, String errorMsg) {
                callBack.hideLoading();
                // leaveException codes used here: 2 when location fails, 1 beyond the leave range,
                // 0 within it.
                createOutdoorModel.leaveException = 2;
                // When leave exceptions are not checked, the failure is reported as valid.
                // Otherwise a dialog appears: confirm reports the model as invalid, retry starts
                // location again with this listener still installed, and cancel reports nothing.
                if (!config.isLeaveException()) {
                    callBack.onLocationResult(createOutdoorModel, true);
                } else {

                    AlertDialog.Builder builder = new AlertDialog.Builder(context);
                    builder.setMessage(R.string.od_out_nolocation_warn);
                    builder.setCancelable(false);
                    builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            callBack.onLocationResult(createOutdoorModel, false);

                        }
                    });
                    builder.setNegativeButton("再次获取", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            locationChange.start();
                        }
                    });
                    builder.setNeutralButton("取消", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                            dialog.dismiss();
                        }
                    });
                    builder.show();
                }

            }

            @Override
            public void onLocationChanged(BDLocation bdLocation, AMapLocation aMapLocation, TencentLocation tencentLocation) {
                callBack.hideLoading();
                located = true;

                LatLng curLatLng = null;
                // 1 百度, 2 高德, 4 腾讯
                int mapVendor = 1;

                // Vendors are read in a fixed order, Baidu, then AMap, then Tencent, and the last
                // non-null fix supplies both the coordinate and leavePlace. Example: a Baidu fix
                // and a Tencent fix together give the Tencent values with vendor 4.
                if (bdLocation != null) {
                    curLatLng = new LatLng(bdLocation.getLatitude(), bdLocation.getLongitude());
                    createOutdoorModel.leavePlace = bdLocation.getAddrStr();
                }

                if (aMapLocation != null) {
                    curLatLng = new LatLng(aMapLocation.getLatitude(), aMapLocation.getLongitude());
                    mapVendor = 2;
                    createOutdoorModel.leavePlace = aMapLocation.getAddress();
                }

                if (tencentLocation != null) {
                    curLatLng = new LatLng(tencentLocation.getLatitude(), tencentLocation.getLongitude());
                    mapVendor = 4;
                    createOutdoorModel.leavePlace = tencentLocation.getAddress();
                }

                // The fix's vendor and the sign-in model's vendor both go to filterCoordinate; its
                // result is used for the stored leave coordinate and for the distance check.
                LatLng tempLatLng = LocationUtil.filterCoordinate(curLatLng, mapVendor, StringUtils.toInt(model.mapServiceVendor));
                curLatLng = tempLatLng;

                createOutdoorModel.leaveCoordinate = "[\"" + curLatLng.latitude + "\",\"" + curLatLng.longitude + "\"]";

                // Distance is checked only when the config enables leave exceptions and the
                // sign-in coordinate is present; otherwise the result is valid and leaveException
                // keeps its default.
                if (config.isLeaveException() && !TextUtils.isEmpty(model.coordinate)) {

                    LatLng oldLatLng = LocationUtil.parseCoordinate(model.coordinate);

                    if (oldLatLng != null) {

                        // The distance is compared with leaveRange, then formatted in 米 below 1000
                        // and in 公里 from 1000 up. Example: with a range of 500, a distance of
                        // 620.4 gives "620.40米" and exception 1; a distance of 2500 gives
                        // "2.50公里".
                        double distance = MapUtils.distanceBetween(oldLatLng, curLatLng);
                        if (distance > config.leaveRange) {
                            String distanceStr = "";
                            try {
                                DecimalFormat df = new DecimalFormat("0.00");
                                if (distance < 1000) {
                                    distanceStr = df.format(distance) + "米";
                                } else {
                                    distanceStr = df.format(distance / 1000) + "公里";
                                }
                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }

                            createOutdoorModel.leaveException = 1;
                            createOutdoorModel.leaveExceptionDistance = distanceStr;
                            showFarWarning(createOutdoorModel, distanceStr);
                        } else {
                            createOutdoorModel.leaveException = 0;
                            callBack.onLocationResult(createOutdoorModel, true);
                        }
                    }
                } else {
                    callBack.onLocationResult(createOutdoorModel, true);
                }
            }

            @Override
            public void onLocationStart() {

            }
        });
        // The listener above is in place before resume is called, so the first fix reaches it.
        locationChange.resume();
    }

    /**
     * 距离过远预警
     */
    public void showFarWarning(final CreateOutdoorModel createOutdoorModel, String distance) {
        // A blank distance still formats the message. Confirm reports the model as invalid,
        // meaning the user accepts the exception; cancel reports nothing.
        if (TextUtils.isEmpty(distance)) {
            distance = "";
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setMessage(context.getString(R.string.od_out_far_warn, distance));
        builder.setCancelable(false);
        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface v, int which) {
                v.dismiss();
                callBack.onLocationResult(createOutdoorModel, false);
            }
        });
        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface v, int which) {
                v.dismiss();
            }
        });
        builder.show();
    }


    /**
     * Returns the live list, so callers see later selections without calling again.
     */
    public List<Long> getCopyToIds() {
        return copyToIds;
    }

    /**
     * Implemented by the screen. Results from signing, location and dialogs arrive on the main
     * thread; onLocationResult with isValid false means the user accepted a leave exception.
     */
    public interface ODCallBack {

        void showLoading();

        void hideLoading();

        /**
         * 设置修改
         */
        void onConfigChanged(OutdoorConfig outdoorConfig);

        /**
         * 客户地址修改
         */
        void onCustomerUpdated();

        /**
         * 默认设置加载完成
         */
        void onDefaultSettingLoaded(List<DefaultSettingModel> models);

        /**
         * 签入/签出完成
         */
        void onSignFinished();

        /**
         * 定位结果
         */
        void onLocationResult(CreateOutdoorModel model, boolean isValid);

        /**
         * 抄送对象改变
         */
        void onCopyToChanged(List<Long> selects);

        /**
         * 汇报对象修改
         */
        void onReportToChanged(List<Long> selects);
    }


    /**
     * 外勤冲抵考勤: 选中的考勤时段经人事的补卡审批(hrm_punchSub)冲抵, 所以随人事模块开启
     */
    public static boolean isOffsetEnabled() {
        return !ProductVersionConfig.isHrmDisable();
    }

    /**
     * 是否已得到定位
     */
    public boolean hasLocated() {
        return located;
    }

    /**
     * 开始定位, 得到位置后 hasLocated 为 true
     */
    public void startLocate() {
        // Installs a listener on the shared LocationChange that only updates located, replacing
        // any listener set by locateForSignOut.
        if (locationChange == null) {
            locationChange = new LocationChange();
        }
        locationChange.setListener(new OnMapLocationListener() {
            @Override
            public void onLocationStart() {
            }

            @Override
            public void onLocationChanged(BDLocation bdLocation, AMapLocation aMapLocation, TencentLocation tencentLocation) {
                located = true;
            }

            @Override
            public void onErrorLocation(int vendor, int errorCode, String message) {
                located = false;
            }
        });
        locationChange.start();
    }

    /**
     * 获取当前模型
     */
    public CreateOutdoorModel getCurrentModel() {
        // Null when the manager instance is null; otherwise the model stored for the current user
        // id, which is null when no session exists.
        return (ODOutdoorManager.getInstance() == null) ?
                null : ODOutdoorManager.getInstance().findByUserId(Account.getInstance().getUserId());
    }

    /**
     * 转换为位置数据
     */
    public PoiData toPoiData(CreateOutdoorModel model){
        // Reverses buildModel's mapping. A null model gives null; when the coordinate is empty or
        // does not parse, latitude and longitude keep PoiData's defaults.
        PoiData poiData = null;

        if (model != null){
            poiData = new PoiData();
            poiData.city = model.city;
            poiData.addressDetail = model.place;
            if (!TextUtils.isEmpty(model.coordinate)){
                LatLng coord = LocationUtil.parseCoordinate(model.coordinate);
                if (coord != null){
                    poiData.longitude = coord.longitude;
                    poiData.latitude = coord.latitude;
                }
            }
            poiData.mapVendor = StringUtils.toInt(model.mapServiceVendor);
            poiData.province = model.province;
            poiData.addressTitle = model.poi;
            poiData.district = model.district;
        }

        return poiData;
    }
}
