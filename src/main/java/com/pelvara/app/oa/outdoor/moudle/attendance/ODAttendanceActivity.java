/*
 * Drives the field attendance screen in two modes: a one-shot send, or a session that moves from a
 * new session to signed in and then signed out before the final send. The state held by `control`
 * decides which views, menu items and back-button behaviour apply, and each setup method calls
 * `invalidateOptionsMenu` so `onCreateOptionsMenu` re-reads that state. The user sets a location,
 * linked customers, projects and outdoor plans, recipients, offsets, tags and attachments. Uploads
 * are started with a tag, and the callbacks that receive the tag route it to `handleSaveAction`.
 * `getApi` builds the POST for the normal and signed-out states. `poiData`, `extraParams`
 * (watermark address data) and `selectedOffsets` are shared across these steps, and EventBus
 * events from the associate picker update the nearby-customer hint and the title.
 */
package com.pelvara.app.oa.outdoor.moudle.attendance;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.pelvara.app.oa.R;
import com.pelvara.app.oa.approval.util.DataPreprocessUtil;
import com.pelvara.app.oa.associate.AssociateProcessor;
import com.pelvara.app.oa.associate.event.AssociateEvent;
import com.pelvara.app.oa.associate.event.AssociateStatusEvent;
import com.pelvara.app.oa.associate.model.AssociateData;
import com.pelvara.app.oa.associate.model.AssociateType;
import com.pelvara.app.oa.associate.model.CustomerAssociateType;
import com.pelvara.app.oa.associate.model.RelateModel;
import com.pelvara.app.oa.attendance.net.AttendanceNetUtils;
import com.pelvara.app.oa.core.MapActivity;
import com.pelvara.app.oa.core.activity.BaseCreateActivity;
import com.pelvara.app.oa.core.elements.LabelView;
import com.pelvara.app.oa.core.model.DefaultSettingModel;
import com.pelvara.app.oa.crm.controller.CustomerApiController;
import com.pelvara.app.oa.crm.model.CustomerModel;
import com.pelvara.app.oa.crm.utils.IntelligentAssistantUtils;
import com.pelvara.app.oa.file.model.QiniuFileToken;
import com.pelvara.app.oa.file.upload.UploadMangerUtils;
import com.pelvara.app.oa.outdoor.ODConfig;
import com.pelvara.app.oa.outdoor.OutdoorFieldDelegate;
import com.pelvara.app.oa.outdoor.db.ODOutdoorManager;
import com.pelvara.app.oa.outdoor.model.CreateOutdoorModel;
import com.pelvara.app.oa.outdoor.model.ODOffsetInfo;
import com.pelvara.app.oa.outdoor.model.ODOffsetModel;
import com.pelvara.app.oa.outdoor.model.ODPlanModel;
import com.pelvara.app.oa.outdoor.model.OutdoorConfig;
import com.pelvara.app.oa.outdoor.model.OutdoorConfigExtra;
import com.pelvara.app.oa.outdoor.model.OutdoorDetail;
import com.pelvara.app.oa.outdoor.model.PoiData;
import com.pelvara.app.oa.outdoor.moudle.attendance.notify.OANotifyManager;
import com.pelvara.app.oa.outdoor.moudle.fieldlocation.util.ApplicationPermissionUtil;
import com.pelvara.app.oa.outdoor.moudle.fieldlocation.util.IntentUtil;
import com.pelvara.app.oa.outdoor.moudle.plan.event.PlanUpdateEvent;
import com.pelvara.app.oa.outdoor.util.ImageWaterMarkUtils;
import com.pelvara.app.oa.outdoor.util.MapUtils;
import com.pelvara.app.oa.outdoor.util.ODPreferences;
import com.pelvara.app.oa.outdoor.widget.LocationTextView;
import com.pelvara.app.oa.outdoor.widget.ODOffsetDialog;
import com.pelvara.design.OnSingleClickListener;
import com.pelvara.design.dialog.actionsheet.ActionSheetAlertDialog;
import com.pelvara.design.dialog.actionsheet.ActionSheetItem;
import com.pelvara.design.view.CheckBox;
import com.pelvara.design.widget.guide.UserGuideWindow;
import com.pelvara.lib.account.model.Account;
import com.pelvara.lib.sdk.convert.Convert;
import com.pelvara.lib.sdk.net.http.PelvaraRestClient;
import com.pelvara.lib.sdk.net.http.RequestBuilder;
import com.pelvara.lib.sdk.net.http.WbgResponse;
import com.pelvara.lib.sdk.net.http.WbgResponseCallback;
import com.pelvara.lib.sdk.net.request.BaseBodyRequest;
import com.pelvara.lib.sdk.net.request.BaseRequest;
import com.pelvara.lib.sdk.net.request.GetRequest;
import com.pelvara.lib.sdk.net.request.PostRequest;
import com.pelvara.lib.sdk.utils.App;
import com.pelvara.lib.sdk.utils.CollectionUtils;
import com.pelvara.lib.sdk.utils.DateUtils;
import com.pelvara.lib.sdk.utils.EmulatorDetector;
import com.pelvara.lib.sdk.utils.JsonHelp;
import com.pelvara.lib.sdk.utils.SimplePrefences;
import com.pelvara.lib.sdk.utils.StringUtils;
import com.pelvara.lib.sdk.utils.Utils;
import com.pelvara.lib.statistic.PelvaraAgent;
import com.calrovel.wbg.ContextUtil;
import com.lanritor.contact.Contact;
import com.lanritor.file.model.CommonFileModel;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class ODAttendanceActivity extends BaseCreateActivity implements ODAttendanceControl.ODAttendanceView {

    /**
     * Intent extra key for `outdoorType`. `runOutDoorActivity` stores 0 and `runOutInActivity`
     * stores 1. `onCreate` reads it, and a deep link may override it.
     */
    private static String OD_TYPE_KEY = "od_type";
    /**
     * Upload tags passed to `startUpload` and routed back to `handleSaveAction`. Tag 1 saves the
     * session and finishes, tag 2 signs in, and tag 3 starts locating for sign-out.
     */
    public static final int UPLOAD_UP_PIC_TAG = 1;
    public static final int UPLOAD_IN_PIC_TAG = 2;
    public static final int UPLOAD_OUT_PIC_TAG = 3;
    public static final int OUTDOOR_SUCCESS_RESULT = 1001;
    private ODAttendanceControl control;
    private AssociateProcessor associateProcessor;
    private ApplicationPermissionUtil permissionUtil;
    /**
     * Starts as an empty `PoiData` rather than null. `onLocationPicked` and `setUpOutDoorOutView`
     * replace it, and `onLocationPicked` can set it to null when the picker delivers no POI.
     */
    private PoiData poiData = new PoiData();
    private int outdoorType;
    /**
     * Time of the last accepted send tap, used by the 600 ms double-tap guard in
     * `onOptionsItemSelected`. It starts at 0, so the first tap always passes.
     */
    private long lastSubmitTime;
    /**
     * Same guard as `lastSubmitTime`, but for the separate `out_send` menu item.
     */
    private long lastUpTime;
    private ViewGroup attachmentLayout;
    private LocationTextView locationView;
    private CheckBox reportDefaultCheck;
    private CheckBox copyDefaultCheck;
    private CheckBox contentDefaultCheck;
    private TextView reportToText;
    private TextView copyToText;
    private CheckBox titleDefaultCheck;
    private EditText titleEdit;
    private LinearLayout titleLayout;
    private EditText contentEdit;
    private TextView hasCustomText;
    private TextView outdoorText;
    private ImageButton outdoorImageButton;
    private RelativeLayout outdoorInView;
    private OutdoorConfig outdoorConfig;
    private LabelView labelView;
    private RelateModel relateModel;
    private static String RELATE_KEY = "od_relate";
    /**
     * Address details read by the watermark step in `onUploadQueueAdded`, under the keys address,
     * province, city and district. Entries are only ever put, never removed, so a value from an
     * earlier location stays until a later one overwrites that key.
     */
    private Map<String, Object> extraParams = new HashMap<>();
    private LinearLayout attachmentDivider;
    /**
     * Static, so it is shared by every instance of this activity. `onCreate` resets it, and so
     * does a location result in `onActivityResult`. `checkLocationExpired` measures the 15-minute
     * window from it.
     */
    private static long lastLocateTime;
    private View titleView;
    private View reportToView;
    private View copyToView;
    private View labelLayout;
    private View associateChildView;
    private View contentView;
    private View reportLine;
    private View copyLine;
    private View titlePoint;
    private View reportPoint;
    private View copyPoint;
    private View associatePoint;
    private View contentPoint;
    /**
     * True until the first `bindRelate` call. Only that call merges the `RelateModel` passed in
     * the launch intent into the associate processor.
     */
    private boolean firstRelateBind = true;
    private ODOffsetDialog offsetDialog;
    /**
     * Intervals fetched from the server for the offset dialog. `selectedOffsets` holds the user's
     * choice and is what gets passed to `control` on save, sign-in and sign-out.
     */
    private List<ODOffsetInfo> offsetIntervals = new ArrayList<>();
    private List<ODOffsetInfo> selectedOffsets = new ArrayList<>();
    private TextView offsetText;
    /**
     * Makes `fillTitleFromAssociate` fill the title at most once, so later associate changes never
     * overwrite it.
     */
    private boolean titleFilledFromAssociate = false;
    private CustomerAssociateType customerAssociateType;
    /**
     * Copy of the POI whose coordinates are used for customer search. It is handed to
     * `customerAssociateType` so its picker searches near the same point.
     */
    private PoiData convertedPoiData;
    private ImageView voiceInputButton;

    /**
     * The divider is shown when either selected files or images are non-empty, and hidden only
     * when both are empty.
     */
    private void updateAttachmentVisibility() {
        if (delegate.getSelectedFiles().isEmpty() && delegate.getImageList().isEmpty()) {
            attachmentDivider.setVisibility(View.GONE);
        } else {
            attachmentDivider.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Fills an empty title from the first linked item, preferring the first outdoor plan over the
     * first customer. For example, plans [P1] and customers [C1] give P1's title. An empty
     * `data.title` writes "" but still sets the flag, so no later event fills the title. A title
     * the user already typed is never replaced.
     */
    private void fillTitleFromAssociate(List<AssociateData> outdoors, List<AssociateData> customers) {
        if (titleFilledFromAssociate) {
            return;
        }
        if (TextUtils.isEmpty(titleEdit.getText())
                && (!CollectionUtils.isEmpty(outdoors)
                || !CollectionUtils.isEmpty(customers))) {
            AssociateData data = null;
            if (!CollectionUtils.isEmpty(outdoors)) {
                data = outdoors.get(0);
            } else if (!CollectionUtils.isEmpty(customers)) {
                data = customers.get(0);
            }
            if (data != null) {
                titleEdit.setText(!TextUtils.isEmpty(data.title) ? data.title : "");
                titleEdit.setSelection(titleEdit.getText().length());
                titleFilledFromAssociate = true;
            }
        }
    }

    /**
     * Detection reports asynchronously, so the dialog is posted with `runOnUiThread`. On an
     * emulator the dialog cannot be cancelled, and its only button closes the activity. When no
     * emulator is found, nothing happens.
     */
    private void checkEmulator() {
        EmulatorDetector emulatorDetector = EmulatorDetector.with(this);
        emulatorDetector.detect(new EmulatorDetector.OnEmulatorDetectorListener() {
            @Override
            public void onDetected(final boolean isEmulator) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (isEmulator) {
                            new AlertDialog.Builder(ODAttendanceActivity.this)
                                    .setTitle("虚拟机不能执行此功能，请截图联系管理员")
                                    .setCancelable(false)
                                    .setMessage(EmulatorDetector.with(ODAttendanceActivity.this).getCheckInfo())
                                    .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialogInterface, int i) {
                                            dialogInterface.dismiss();
                                            finish();
                                        }
                                    })
                                    .create().show();
                        }
                    }
                });
            }
        });
    }


    /**
     * Only the first default setting is used. Each field is filled only when its current value is
     * empty, so deep-link or restored values win. Report-to and copy-to are skipped when their
     * fields are hidden. Default @ contacts are added without any checkbox, and only when no
     * contacts are selected yet.
     */
    private void applyDefaultSettings(List<DefaultSettingModel> defaultSettings) {
        if (defaultSettings == null || defaultSettings.isEmpty()) {
            return;
        }
        DefaultSettingModel model = defaultSettings.get(0);
        if (!TextUtils.isEmpty(model.getContent()) && TextUtils.isEmpty(contentEdit.getText().toString())) {
            contentEdit.setText(model.getContent());
            contentDefaultCheck.setChecked(true);
        }
        if (!TextUtils.isEmpty(model.getTitle()) && TextUtils.isEmpty(titleEdit.getText().toString())) {
            titleDefaultCheck.setChecked(true);
            titleEdit.setText(model.getTitle());
        }
        if (model.getReportTo().length > 0 && CollectionUtils.isEmpty(control.getReportToIds()) && !OutdoorFieldDelegate.isReportHidden()) {
            control.setReportToIds(CollectionUtils.toList(model.getReportTo()));
            reportToText.setText(Contact.buildIdsString(control.getReportToIds()));
            reportDefaultCheck.setChecked(true);
        }
        if (model.getAtTo().length > 0 && CollectionUtils.isEmpty(delegate.getSelectedContactIds())) {
            delegate.addContactIds(CollectionUtils.toList(model.getAtTo()));
        }
        if (model.getCopyTo().length > 0 && CollectionUtils.isEmpty(control.getCopyToIds()) && !OutdoorFieldDelegate.isCopyHidden()) {
            control.setCopyToIds(CollectionUtils.toList(model.getCopyTo()));
            copyToText.setText(Contact.buildIdsString(control.getCopyToIds()));
            copyDefaultCheck.setChecked(true);
        }

    }

    /**
     * The states are tested in this order and at most one setup runs. If `control` reports none of
     * the four states, the view is left unchanged.
     */
    private void setUpOutDoorViewByState() {
        if (control.isNormalMode()) {
            setUpOutDoorView();
        } else if (control.isNewOutdoorSession()) {
            setUpOutDoorInView();
        } else if (control.isSignInSession()) {
            setUpOutDoorOutView();
        } else if (control.isSignOutSession()) {
            setUpOutDoorSendView();
        }
    }

    /**
     * Applies the `OutdoorFieldDelegate` field rules: a hidden rule sets its view to GONE, and a
     * required rule toggles that field's marker dot. Hidden views are never set back to VISIBLE
     * here, so calling this again after the config changes cannot re-show a field.
     */
    private void applyFieldDelegateVisibility() {
        if (OutdoorFieldDelegate.isTitleHidden()) {
            titleView.setVisibility(View.GONE);
        }

        if (OutdoorFieldDelegate.isTitleRequired()) {
            titlePoint.setVisibility(View.VISIBLE);
        } else {
            titlePoint.setVisibility(View.GONE);
        }

        if (OutdoorFieldDelegate.isReportHidden()) {
            reportToView.setVisibility(View.GONE);
            reportLine.setVisibility(View.GONE);
        }

        if (OutdoorFieldDelegate.isReportRequired()) {
            reportPoint.setVisibility(View.VISIBLE);
        } else {
            reportPoint.setVisibility(View.GONE);
        }

        if (OutdoorFieldDelegate.isCopyHidden()) {
            copyToView.setVisibility(View.GONE);
            copyLine.setVisibility(View.GONE);
        }
        if (OutdoorFieldDelegate.isCopyRequired()) {
            copyPoint.setVisibility(View.VISIBLE);
        } else {
            copyPoint.setVisibility(View.GONE);
        }

        if (OutdoorFieldDelegate.isRelateHidden()) {
            associateChildView.setVisibility(View.GONE);
        }
        if (OutdoorFieldDelegate.isRelateRequired()) {
            associatePoint.setVisibility(View.VISIBLE);
        } else {
            associatePoint.setVisibility(View.GONE);
        }

        if (OutdoorFieldDelegate.isTagHidden()) {
            labelLayout.setVisibility(View.GONE);
        }
        if (OutdoorFieldDelegate.isTagRequired()) {
            labelView.setLablePointShow(true);
        } else {
            labelView.setLablePointShow(false);
        }

        if (OutdoorFieldDelegate.isDescribeHidden()) {
            contentView.setVisibility(View.GONE);
        }
        if (OutdoorFieldDelegate.isDescribeRequired()) {
            contentPoint.setVisibility(View.VISIBLE);
        } else {
            contentPoint.setVisibility(View.GONE);
        }
    }

    /**
     * 15 * 60 * 1000 = 900000 ms. For example, a location from 10:00 checked at 10:15 is expired,
     * so the timeout dialog is shown and true is returned. Callers then abort the sign-in or send.
     */
    private boolean checkLocationExpired() {
        long deltaT = System.currentTimeMillis() - lastLocateTime;
        boolean needLocate = deltaT >= 15 * 60 * 1000;
        if (needLocate) {
            control.showTimeoutDialog();
        }
        return needLocate;
    }

    /**
     * Refreshes the hint that tells whether customers are nearby. The POI is converted and handed
     * to the customer picker first, so it stays current even when the customer type is not
     * configured. The search reads only `data[0]` as the total: 0 hides the hint and any other
     * value shows it. Results that arrive after the activity starts finishing are dropped.
     */
    private void refreshCustomerHint() {
        if (poiData == null) {
            hasCustomText.setVisibility(View.GONE);
            return;
        }
        convertedPoiData = ODAttendanceControl.convertPoiCoordinate(getPoiData());
        customerAssociateType.setPoiData(convertedPoiData);
        if (associateProcessor.getType("customer") == null) {
            hasCustomText.setVisibility(View.GONE);
            return;
        }
        CustomerApiController.searchNearbyCustomers(this, convertedPoiData, 1.0, "", "ALL", 0, 1, new CustomerApiController.CustomerApiCallback() {
            @Override
            public void onError(String message) {
                if (isFinishing()) {
                    return;
                }
                Toast.makeText(ODAttendanceActivity.this, message, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onResult(Object... data) {
                if (isFinishing()) {
                    return;
                }
                int total = (Integer) data[0];
                if (total == 0) {
                    hasCustomText.setVisibility(View.GONE);
                } else {
                    hasCustomText.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    /**
     * Does nothing when offsets are disabled. Otherwise it clears the old intervals, shows loading
     * and posts the token and timezone. Both success and error open the offset dialog, and on
     * error the interval list is empty. `onFinish` always dismisses the loading dialog.
     */
    private void fetchOffsetIntervals() {
        if (!ODAttendanceControl.isOffsetEnabled()) {
            return;
        }
        this.offsetIntervals.clear();
        showDialog();
        Map<String, Object> params = new HashMap<>();
        params.put("access_token", Account.getInstance().getAccessToken());
        params.put("timezone", DateUtils.getTimeZone());

        BaseBodyRequest request = PelvaraRestClient.post(AttendanceNetUtils.buildKaoqinUrl("api/out/kaoqin/interval"));
        request.body(Convert.toJson(params));
        request.tag(this);
        ((PostRequest) request).execute(new WbgResponseCallback<WbgResponse<ODOffsetModel>>() {
                    @Override
                    public void onError(String errorCode, String msg) {
                        super.onError(errorCode, msg);
                        if (isFinishing()) {
                            return;
                        }
                        offsetIntervals.clear();
                        showOffsetDialog();
                    }

                    @Override
                    public void onFinish() {
                        super.onFinish();
                        dismissDialog();
                    }

                    @Override
                    public void onSuccess(WbgResponse<ODOffsetModel> response) {
                        super.onSuccess(response);

                        // Cleared again because a second fetch may have started after the first
                        // clear. A null model or null interval list leaves the dialog with no
                        // intervals.
                        offsetIntervals.clear();
                        ODOffsetModel model = response.data;
                        if (model != null && model.intervals != null) {
                            offsetIntervals.addAll(control.convertOffsets(model.intervals));
                        }
                        showOffsetDialog();
                    }
                });
    }

    /**
     * Runs after the server returns the saved record. When offsets are enabled and some are
     * selected, it opens a `hrm_punchSub` approval built from the record and finishes once the
     * approval is created. Otherwise the linked customers decide the next step: exactly one starts
     * the POI flow with that customer, several start it with id 0 and an empty name, and none
     * dismisses loading and finishes.
     */
    private void onOutdoorSaved(OutdoorDetail outdoor) {
        showToast("外勤签到成功");
        if (ODAttendanceControl.isOffsetEnabled() && !CollectionUtils.isEmpty(selectedOffsets)) {
            Map<String, Object> params = new HashMap<>();
            params.put("outdoorTitle", outdoor.title);
            params.put("sendTime", outdoor.createdAt);
            // The location falls back from `poi` to `place`. Real start and end times are sent
            // only when `startToEnd` is non-empty.
            if (!TextUtils.isEmpty(outdoor.poi)) {
                params.put("location", outdoor.poi);
            } else {
                params.put("location", outdoor.place);
            }
            if (!TextUtils.isEmpty(outdoor.startToEnd)) {
                params.put("realStartTime", outdoor.startAt);
                params.put("realEndTime", outdoor.endAt);
            }
            List<Long> offsetTimes = new ArrayList<>();
            // Each selected offset time string is converted to a long for the approval's
            // `subDuePunchTime` list.
            for (ODOffsetInfo offsetInfo : selectedOffsets) {
                offsetTimes.add(StringUtils.toLong(offsetInfo.time));
            }
            params.put("subDuePunchTime", offsetTimes);
            DataPreprocessUtil.loadOutdoorApproval(this, "hrm_punchSub", params, new DataPreprocessUtil.OnCreateApprovalCallback() {
                @Override
                public void onApprovalCreated() {
                    dismissDialog();
                    finish();
                }
            });
        } else {
            List<CustomerModel> relateCustomers = CustomerModel.convertAssociate2(associateProcessor.getCreateModelWithFlag(true).getData("customer"));
            if (CollectionUtils.size(relateCustomers) == 1) {
                IntelligentAssistantUtils.startPoiFlow(this, ODAttendanceControl.convertPoiCoordinate(poiData), relateCustomers.get(0).getId(),
                        relateCustomers.get(0).getName());
            } else if (CollectionUtils.size(relateCustomers) > 1) {
                IntelligentAssistantUtils.startPoiFlow(this, ODAttendanceControl.convertPoiCoordinate(poiData), 0L, "");
            } else {
                dismissDialog();
                finish();
            }
        }
    }

    /**
     * Continues after an upload started with one of the tags. Tag 1 saves the session end and
     * finishes at once, without waiting for any result. Tag 2 signs in at the current `poiData`.
     * Tag 3 hands the current session model to `control` to locate before signing out. Any other
     * tag does nothing.
     */
    private void handleSaveAction(int tag) {
        if (tag == UPLOAD_UP_PIC_TAG) {
            control.saveOutdoorEnd(contentEdit.getText().toString(), titleEdit.getText().toString(),
                    delegate.getSelectedContactIds(), labelView.getDataList(), delegate.isReceiptRequired(),
                    delegate.getAttachmentContainer(), associateProcessor, selectedOffsets);
            finish();
        } else if (tag == UPLOAD_IN_PIC_TAG) {
            control.signIn(poiData, contentEdit.getText().toString(), titleEdit.getText().toString(),
                    delegate.getSelectedContactIds(), labelView.getDataList(), delegate.isReceiptRequired(), delegate.getAttachmentContainer(), associateProcessor, selectedOffsets);
        } else if (tag == UPLOAD_OUT_PIC_TAG) {
            CreateOutdoorModel model = control.getCurrentModel();
            control.locateForSignOut(model);
        }
    }

    /**
     * A null POI clears `poiData`. `refreshCustomerHint` then hides the hint. The watermark
     * address prefers `addressDetail` over `addressTitle`. Empty province, city or district values
     * leave any earlier entry in `extraParams` in place.
     */
    private void onLocationPicked(PoiData newPoi) {
        poiData = newPoi;
        if (poiData != null) {
            if (!TextUtils.isEmpty(poiData.addressTitle)) {
                locationView.setText(poiData.addressTitle);
            }
            if (!TextUtils.isEmpty(poiData.addressDetail)) {
                extraParams.put("address", poiData.addressDetail);
            } else if (!TextUtils.isEmpty(poiData.addressTitle)) {
                extraParams.put("address", poiData.addressTitle);
            }
            if (!TextUtils.isEmpty(poiData.province)) {
                extraParams.put("province", poiData.province);
            }
            if (!TextUtils.isEmpty(poiData.city)) {
                extraParams.put("city", poiData.city);
            }
            if (!TextUtils.isEmpty(poiData.district)) {
                extraParams.put("district", poiData.district);
            }
        }
        refreshCustomerHint();
    }

    /**
     * The result JSON carries the record id, its title as name, and the device time at success as
     * `createTime`. With a null record, RESULT_OK is still set but with no data extra.
     */
    private void setResultData(OutdoorDetail outdoor) {
        Intent outdoorIntent = new Intent();
        if (outdoor != null) {
            JSONObject object = new JSONObject();
            JsonHelp.put(object, "id", outdoor.id);
            JsonHelp.put(object, "name", outdoor.title);
            JsonHelp.put(object, "createTime", System.currentTimeMillis());
            outdoorIntent.putExtra("create_result_data", object.toString());
        }
        setResult(RESULT_OK, outdoorIntent);
    }

    /**
     * Used when customers are already linked, so no nearby search is needed. Only the POI passed
     * to the customer picker is updated. The clone keeps `poiData` itself unchanged. For map
     * vendors 2 and 4, `MapUtils.gcj02ToBd09` converts the coordinates and returns latitude at
     * index 0 and longitude at index 1, and the copy is then marked as vendor 1.
     */
    private void updatePoiForCustomer() {
        if (poiData == null) {
            return;
        }
        convertedPoiData = (PoiData) poiData.clone();
        if (convertedPoiData != null && (convertedPoiData.mapVendor == 2 || convertedPoiData.mapVendor == 4)) {
            double[] bd09 = MapUtils.gcj02ToBd09(convertedPoiData.latitude, convertedPoiData.longitude);
            convertedPoiData.latitude = bd09[0];
            convertedPoiData.longitude = bd09[1];
            convertedPoiData.mapVendor = 1;
        }
        if (convertedPoiData == null) {
            hasCustomText.setVisibility(View.GONE);
        }
        customerAssociateType.setPoiData(convertedPoiData);
    }

    /**
     * One listener serves every clickable row and dispatches on the view id.
     * `OnSingleClickListener` is the base type for these clicks.
     */
    OnSingleClickListener singleClickListener = new OnSingleClickListener() {
        @Override
        public void onSingleClick(View v) {
            // 选择外勤汇报给谁
            if (v.getId() == R.id.mReportToView) {
                control.selectReportTo(true);
            } else if (v.getId() == R.id.mCopyToView) {
                control.selectCopyTo(true);
            } else if (v.getId() == R.id.mAssociateChildView) {
                associateProcessor.showSelectView();
            } else if (v.getId() == R.id.mOutDoorImage) {
                // The sign button changes meaning with the state. In a new session it signs in
                // (tag 2), but only while the last location is under 15 minutes old. When signed
                // in, it copies the stored session address into `extraParams` so the watermark
                // matches, then starts the sign-out upload (tag 3).
                if (control.isNewOutdoorSession()) {
                    if (!checkLocationExpired()) {
                        startUpload(false, UPLOAD_IN_PIC_TAG);
                    }
                } else if (control.isSignInSession()) {
                    CreateOutdoorModel model = control.getCurrentModel();
                    if (!TextUtils.isEmpty(model.place)) {
                        extraParams.put("address", model.place);
                    } else if (!TextUtils.isEmpty(model.poi)) {
                        extraParams.put("address", model.poi);
                    }
                    if (!TextUtils.isEmpty(model.province)) {
                        extraParams.put("province", model.province);
                    }
                    if (!TextUtils.isEmpty(model.city)) {
                        extraParams.put("city", model.city);
                    }
                    if (!TextUtils.isEmpty(model.district)) {
                        extraParams.put("district", model.district);
                    }
                    startUpload(false, UPLOAD_OUT_PIC_TAG);
                }
            } else if (v.getId() == R.id.mLocationTextView) {
                Bundle extras = new Bundle();
                extras.putInt("location_from", 100);
                // Request code 21001 is matched in `onActivityResult`, which applies the picked
                // POI.
                MapActivity.runSelectLocationActivityForResult(ODAttendanceActivity.this, extras, 21001);
                overridePendingTransition(ContextUtil.getAnimId("push_up_in"), ContextUtil.getAnimId("no_anim"));
            } else if (v.getId() == R.id.mOffsetView) {
                fetchOffsetIntervals();
            }
        }
    };

    /**
     * Each default checkbox passes its new state to `control` with the trimmed current text. The
     * content default also takes the selected @ contacts.
     */
    CheckBox.OnCheckChangeListener checkChangeListener = new CheckBox.OnCheckChangeListener() {
        @Override
        public void onCheckChanged(CheckBox checkBox, boolean isChecked) {
            if (checkBox.getId() == R.id.mDefaultContentCB) {
                control.saveDefaultContent(checkBox, isChecked,
                        contentEdit.getText().toString().trim(),
                        delegate.getSelectedContactIds());
            } else if (checkBox.getId() == R.id.mDefaultTitleCB) {
                control.saveDefaultTitle(checkBox, isChecked, titleEdit.getText().toString().trim());
            } else if (checkBox.getId() == R.id.mDefaultCopyCB) {
                control.saveDefaultCopyTo(checkBox, isChecked);
            } else if (checkBox.getId() == R.id.mDefaultReportCB) {
                control.saveDefaultReportTo(checkBox, isChecked);
            }
        }
    };

    /**
     * The interface `control` uses to drive this screen: loading, config, default settings, state
     * changes after a sign step, the sign-out location result, and recipient changes.
     */
    ODAttendanceControl.ODCallBack controlCallBack = new ODAttendanceControl.ODCallBack() {
        @Override
        public void showLoading() {
            ODAttendanceActivity.this.showDialog();
        }

        @Override
        public void hideLoading() {
            ODAttendanceActivity.this.dismissDialog();
        }

        @Override
        public void onConfigChanged(OutdoorConfig config) {
            // A null config keeps the previous one, so the allow-root checks and the picture
            // requirement never see null after a config was once loaded.
            if (config != null) {
                ODAttendanceActivity.this.outdoorConfig = config;
            }
        }

        @Override
        public void onCustomerUpdated() {
            delegateHelper.uploadAttachments();
        }

        @Override
        public void onDefaultSettingLoaded(List<DefaultSettingModel> defaultSettings) {
            applyDefaultSettings(defaultSettings);
        }

        @Override
        public void onSignFinished() {
            // A sign step changed the session state, so the matching view and menu are rebuilt.
            setUpOutDoorViewByState();
        }

        @Override
        public void onLocationResult(CreateOutdoorModel model, boolean isAllowRoot) {
            // When the located position is allowed, sign-out goes through directly. Otherwise
            // `control` first shows a confirmation with the same form data.
            if (isAllowRoot) {
                control.signOut(model, contentEdit.getText().toString(), titleEdit.getText().toString(),
                        delegate.getSelectedContactIds(), labelView.getDataList(), delegate.isReceiptRequired(), delegate.getAttachmentContainer(), associateProcessor, selectedOffsets);
            } else {
                control.showSignOutConfirm(model, contentEdit.getText().toString(), titleEdit.getText().toString(),
                        delegate.getSelectedContactIds(), labelView.getDataList(), delegate.isReceiptRequired(), delegate.getAttachmentContainer(), associateProcessor, selectedOffsets);
            }
        }

        @Override
        public void onCopyToChanged(List<Long> ids) {
            // A null or empty list clears the text. A non-empty list whose display string comes
            // out empty leaves the previous text in place.
            if (copyToText != null && ids != null && !ids.isEmpty()) {
                String idsView = Contact.buildIdsString(ids);
                if (!TextUtils.isEmpty(idsView)) {
                    copyToText.setText(idsView);
                }
            } else if (copyToText != null) {
                copyToText.setText("");
            }
        }

        @Override
        public void onReportToChanged(List<Long> ids) {
            if (reportToText != null && ids != null && !ids.isEmpty()) {
                String idsView = Contact.buildIdsString(ids);
                if (!TextUtils.isEmpty(idsView)) {
                    reportToText.setText(idsView);
                }
            } else if (reportToText != null) {
                reportToText.setText("");
            }
        }
    };

    /**
     * New-session view. Location is editable when no config is loaded or the config allows it, and
     * read-only otherwise. The location view locates itself, and `control` locates separately when
     * it has no fix yet. The current associate model is bound again, which merges the launch
     * relate only on the first bind.
     */
    public void setUpOutDoorInView() {
        invalidateOptionsMenu();
        if (outdoorConfig == null || outdoorConfig != null && OutdoorConfig.isAllowRoot(outdoorConfig.allowRoot)) {
            locationView.setClickable(true);
        } else {
            locationView.setClickable(false);
        }
        locationView.setLocationCallBack(new LocationTextView.LocationCallBack() {
            @Override
            public void onStart() {
                showDialog();
            }

            @Override
            public void onFinish() {
                dismissDialog();
            }

            @Override
            public void onPoiSelected(PoiData newPoi) {
                onLocationPicked(newPoi);
            }
        });
        locationView.startLocation();
        outdoorInView.setVisibility(View.VISIBLE);
        outdoorImageButton.setBackgroundResource(R.drawable.od_outdoor_in_selector);
        outdoorText.setText(R.string.od_out_door_in_text);
        if (!control.hasLocated()) {
            control.startLocate();
        }
        bindRelate(associateProcessor.getCreateModelWithFlag(true));
    }

    /**
     * Restores a signed-in session from `control`'s current model. Location, recipients, text,
     * attachments, receipt, @ contacts, relate, offsets and tags are all re-filled. A null model
     * leaves everything except the button and location state untouched.
     */
    public void setUpOutDoorOutView() {
        invalidateOptionsMenu();
        //在外的情况下，位置为定位位置，不可再编辑
        locationView.setClickable(false);
        outdoorInView.setVisibility(View.VISIBLE);
        outdoorImageButton.setBackgroundResource(R.drawable.od_outdoor_out_selector);
        outdoorText.setText(R.string.od_out_door_out_text);

        CreateOutdoorModel model = control.getCurrentModel();
        if (model != null) {
            poiData = control.toPoiData(model);
            // When the stored position is allowed, it shows `poi`, falling back to `place`.
            // Otherwise it shows a fixed outside-range text instead of the address.
            if (OutdoorConfig.isAllowRoot(model.rootStatus, StringUtils.toInt(model.allowRoot))) {
                if (!TextUtils.isEmpty(model.poi)) {
                    locationView.setText(model.poi);
                } else if (!TextUtils.isEmpty(model.place)) {
                    locationView.setText(model.place);
                }
            } else {
                locationView.setText(R.string.outside_root_text);
            }

            if (!TextUtils.isEmpty(Contact.buildIdsString(control.getReportToIds()))) {
                reportToText.setText(Contact.buildIdsString(control.getReportToIds()));
            }
            if (!TextUtils.isEmpty(Contact.buildIdsString(control.getCopyToIds()))) {
                copyToText.setText(Contact.buildIdsString(control.getCopyToIds()));
            }

            if (!TextUtils.isEmpty(model.content)) {
                contentEdit.setText(model.content);
                contentEdit.setSelection(contentEdit.getText().length());
            }
            if (!TextUtils.isEmpty(model.title)) {
                titleEdit.setText(model.title);
                titleEdit.setSelection(titleEdit.getText().length());
            }
            if ((model.mAttachFiles == null || model.mAttachFiles.isEmpty())
                    && (model.mPictures == null || model.mPictures.isEmpty())) {
                attachmentDivider.setVisibility(View.GONE);
            } else {
                attachmentDivider.setVisibility(View.VISIBLE);
            }
            delegate.setFiles(model.mAttachFiles);
            delegate.addFilePaths(model.picUrls);
            delegate.addImages(model.mPictures);

            // The receipt box is checked only when `receiptRequired` is the string "1".
            bottomBar.getReceiptBtn().setChecked("1".equals(model.receiptRequired));
            List<Long> atUser = model.atUser;
            if (atUser != null) {
                delegate.addContactIds(atUser);
            }
            List<Long> atGroup = model.atGroup;
            if (atGroup != null) {
                delegate.addContactIds(atGroup);
            }

            bindRelate(model.relate);
            // With no linked customers, nearby customers are searched. With some linked, only the
            // picker's coordinates are updated.
            if (associateProcessor.getCreateModelWithFlag(true) == null
                    || associateProcessor.getCreateModelWithFlag(true).isEmpty("customer")) {
                refreshCustomerHint();
            } else {
                updatePoiForCustomer();
            }

            // The selection is replaced, not merged, so offsets from a previous bind do not add
            // up.
            selectedOffsets.clear();
            if (!CollectionUtils.isEmpty(model.offsets)) {
                selectedOffsets.addAll(model.offsets);
            }
            offsetText.setText(ODOffsetDialog.summarize(selectedOffsets));
            labelView.setDataList(model.tagList);
        }
    }

    /**
     * 外勤后跟进入发送界面
     */
    public void setUpOutDoorSendView() {
        setUpOutDoorOutView();
        outdoorInView.setVisibility(View.GONE);
    }

    /**
     * 初始化界面
     */
    public void setUpOutDoorView() {

        invalidateOptionsMenu();
        if (outdoorConfig == null || outdoorConfig != null && OutdoorConfig.isAllowRoot(outdoorConfig.allowRoot)) {
            locationView.setClickable(true);
        } else {
            locationView.setClickable(false);
        }
        locationView.setLocationCallBack(new LocationTextView.LocationCallBack() {
            @Override
            public void onStart() {
                showDialog();
            }

            @Override
            public void onFinish() {
                dismissDialog();
            }

            @Override
            public void onPoiSelected(PoiData newPoi) {
                onLocationPicked(newPoi);
            }
        });
        locationView.startLocation();
        outdoorInView.setVisibility(View.GONE);
        if (!control.hasLocated()) {
            control.startLocate();
        }
        bindRelate(associateProcessor.getCreateModelWithFlag(true));
    }

    /**
     * Starts the screen with type 0. FLAG_ACTIVITY_FORWARD_RESULT passes this activity's result on
     * to whoever launched the caller. A null context is a no-op.
     */
    public static void runOutDoorActivity(Context context, RelateModel outTarget) {
        if (context == null) {
            return;
        }
        Intent intent = new Intent(context, ODAttendanceActivity.class);
        intent.putExtra(OD_TYPE_KEY, 0);
        intent.putExtra(RELATE_KEY, outTarget);
        intent.setFlags(Intent.FLAG_ACTIVITY_FORWARD_RESULT);
        context.startActivity(intent);
    }

    /**
     * Same as `runOutDoorActivity` but with type 1, which changes the title and makes `onStart`
     * post the hide event.
     */
    public static void runOutInActivity(Context context, RelateModel inTarget) {
        if (context == null) {
            return;
        }
        Intent intent = new Intent(context, ODAttendanceActivity.class);
        intent.putExtra(OD_TYPE_KEY, 1);
        intent.putExtra(RELATE_KEY, inTarget);
        intent.setFlags(Intent.FLAG_ACTIVITY_FORWARD_RESULT);
        context.startActivity(intent);
    }

    /**
     * 初始化视图
     */
    private void initView() {
        initToolbar();
        if (outdoorType == 1) {
            setTitle(getString(R.string.od_out_in_name));
        } else {
            setTitle(getString(R.string.od_out_door_name));
        }

        attachmentLayout = findViewById(R.id.mAttachmentLinear);
        locationView = findViewById(R.id.mLocationTextView);
        reportDefaultCheck = findViewById(R.id.mDefaultReportCB);
        copyDefaultCheck = findViewById(R.id.mDefaultCopyCB);
        contentDefaultCheck = findViewById(R.id.mDefaultContentCB);
        reportToText = findViewById(R.id.mReportToText);
        copyToText = findViewById(R.id.mCopyToText);
        offsetText = findViewById(R.id.mOffsetText);
        titleDefaultCheck = findViewById(R.id.mDefaultTitleCB);
        titleEdit = findViewById(R.id.mTitleEdit);
        titleLayout = findViewById(R.id.title_layout);
        contentEdit = findViewById(R.id.mReportContentEdit);

        hasCustomText = findViewById(R.id.mHasCustomText);
        hasCustomText.setVisibility(View.GONE);

        PelvaraAgent.bindTextWatcher(contentEdit, "");

        outdoorText = findViewById(R.id.mOutDoorText);
        outdoorImageButton = findViewById(R.id.mOutDoorImage);
        outdoorInView = findViewById(R.id.mOutDoorInView);
        labelView = findViewById(R.id.mLabelView);
        attachmentDivider = findViewById(R.id.mAttachmentDivideLine);
        titleView = findViewById(R.id.mTitleView);
        reportToView = findViewById(R.id.mReportToView);
        copyToView = findViewById(R.id.mCopyToView);
        labelLayout = findViewById(R.id.mLabelLayout);
        associateChildView = findViewById(R.id.mAssociateChildView);
        contentView = findViewById(R.id.mContentView);

        titlePoint = findViewById(R.id.mTitlePoint);
        reportPoint = findViewById(R.id.mReportPoint);
        copyPoint = findViewById(R.id.mCopyPoint);
        associatePoint = findViewById(R.id.mAssociatePoint);
        contentPoint = findViewById(R.id.mContentPoint);

        reportLine = findViewById(R.id.mReportLine);
        copyLine = findViewById(R.id.mCopyLine);

        labelView.setEditable(true);
        ViewGroup mAssociateLinear = findViewById(R.id.mAssociateLinear);
        mAssociateLinear.addView(associateProcessor.getDetailView().getView());

        reportToView.setOnClickListener(singleClickListener);
        copyToView.setOnClickListener(singleClickListener);
        associateChildView.setOnClickListener(singleClickListener);
        outdoorImageButton.setOnClickListener(singleClickListener);
        locationView.setOnClickListener(singleClickListener);

        reportDefaultCheck.setOnCheckedChangeListener(checkChangeListener);
        titleDefaultCheck.setOnCheckedChangeListener(checkChangeListener);
        copyDefaultCheck.setOnCheckedChangeListener(checkChangeListener);
        contentDefaultCheck.setOnCheckedChangeListener(checkChangeListener);
        if (outdoorConfig != null
                && !OutdoorConfig.isAllowRoot(outdoorConfig.allowRoot)) {
            locationView.setClickable(false);
        } else {
            locationView.setClickable(true);
        }

        View offsetView = findViewById(R.id.mOffsetView);
        offsetView.setOnClickListener(singleClickListener);
        // The offset row is shown only when offsets are enabled, but it keeps its click listener
        // either way.
        if (ODAttendanceControl.isOffsetEnabled()) {
            offsetView.setVisibility(View.VISIBLE);
        } else {
            offsetView.setVisibility(View.GONE);
        }
        // The bottom bar gets a different feature set depending on whether the description field
        // is hidden.
        if (OutdoorFieldDelegate.isDescribeHidden()) {
            bottomBar.showFeature(35);
        } else {
            bottomBar.showFeature(167);
        }
        bindInputView(contentEdit);
        // For one specific organization id, the content hint is replaced with a fixed fill-in
        // template.
        if (Account.getInstance().getOrganizationId().equals("974393")) {
            StringBuilder sb = new StringBuilder();
            sb.append("请严格按照标准模板填写，模板如下：")
                    .append("\n").append("拜访目的：")
                    .append("\n").append("拜访成果：")
                    .append("\n").append("下一步行动计划：")
                    .append("\n");
            contentEdit.setHint(sb.toString());
        }
        voiceInputButton = bottomBar.getVoiceInputBtn();
        // If a fake-location app or mock locations are detected, a dialog that cannot be dismissed
        // by tapping outside is shown, and its button closes the screen.
        if (IntentUtil.hasFakeLocationApp(this)
                || IntentUtil.isMockLocationEnabled(this)) {
            MaterialDialog.Builder builder = new MaterialDialog.Builder(this);
            builder.title("提示");
            builder.canceledOnTouchOutside(false);
            builder.content(getString(R.string.od_emulator_warm));
            builder.positiveText("确定");
            builder.onPositive(new MaterialDialog.SingleButtonCallback() {
                @Override
                public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                    dialog.dismiss();
                    finish();
                }
            });
            builder.show();
        }
    }

    /**
     * Checks run in this order, and the first failure shows its toast and returns false. The title
     * check trims whitespace, but the description check does not, so spaces count as content. The
     * picture requirement looks only at `getSelectedFiles`.
     */
    protected boolean validateInput() {
        if (OutdoorFieldDelegate.isTitleRequired() && TextUtils.isEmpty(titleEdit.getText().toString().trim())) {
            Toast.makeText(ODAttendanceActivity.this, getResources().getString(R.string.no_customer), Toast.LENGTH_SHORT).show();
            Utils.showSoftInput(titleLayout);
            return false;
        }
        if (OutdoorFieldDelegate.isReportRequired() && control.getReportToIds().size() == 0) {
            Toast.makeText(ODAttendanceActivity.this, getResources().getString(R.string.no_report_to), Toast.LENGTH_SHORT).show();
            Utils.showSoftInput(reportToView);
            return false;
        }
        if (OutdoorFieldDelegate.isCopyRequired() && control.getCopyToIds().size() == 0) {
            Toast.makeText(ODAttendanceActivity.this, getResources().getString(R.string.no_copy_to), Toast.LENGTH_SHORT).show();
            return false;
        }
        if (OutdoorFieldDelegate.isRelateRequired() && associateProcessor.isAllDataEmpty()) {
            Toast.makeText(ODAttendanceActivity.this, getResources().getString(R.string.no_outdoor_relate), Toast.LENGTH_SHORT).show();
            return false;
        }
        if (OutdoorFieldDelegate.isTagRequired() && labelView.getDataList().size() == 0) {
            Toast.makeText(ODAttendanceActivity.this, getResources().getString(R.string.no_outdoor_tag), Toast.LENGTH_SHORT).show();
            return false;
        }
        if (OutdoorFieldDelegate.isDescribeRequired() && TextUtils.isEmpty(contentEdit.getText().toString())) {
            Toast.makeText(ODAttendanceActivity.this, getResources().getString(R.string.no_outdoor_content), Toast.LENGTH_SHORT).show();
            return false;
        }
        if (outdoorConfig != null && outdoorConfig.isNeedPicture()
                && CollectionUtils.isEmpty(delegate.getSelectedFiles())) {
            Toast.makeText(this, getResources().getString(R.string.od_need_pic), Toast.LENGTH_SHORT).show();
            return false;
        }
        return true;
    }

    /**
     * Each queued file gets its upload token action, which watermarks the image before upload.
     * This is why callers fill `extraParams` before `startUpload`. The flag passed is whether
     * `control` has not yet located.
     */
    @Override
    protected void onUploadQueueAdded(UploadMangerUtils.IUploadQueue uploadQueue) {
        uploadQueue.setTokenAction(new UploadMangerUtils.QINIUTokenAction() {
            @Override
            public File process(QiniuFileToken qiniuFileToken, String path) {
                // A camera shot held in the attachment container is treated as an original picture.
                boolean isOriginPic = delegate.getAttachmentContainer().hasCameraPhoto(path);
                return ImageWaterMarkUtils.addWaterMark(path, isOriginPic, !control.hasLocated(), qiniuFileToken, extraParams);
            }
        });
    }


    @Override
    protected EditText getEditText() {
        return contentEdit;
    }

    /**
     * New files are added before the tag is routed, so the save in `handleSaveAction` sees them in
     * the attachment container.
     */
    @Override
    protected void onFilesSelected(List<CommonFileModel> files, int tag) {
        super.onFilesSelected(files, tag);
        if (files != null && !files.isEmpty()) {
            delegate.addFiles(files);
        }
        handleSaveAction(tag);
    }

    @Override
    protected void onImageCountChanged(int tag) {
        super.onImageCountChanged(tag);
        handleSaveAction(tag);
    }

    /**
     * `control` cancels its notification on every finish, including the ones in dialogs and after
     * saving.
     */
    @Override
    public void finish() {
        control.cancelNotify();
        super.finish();
    }

    /**
     * Builds the POST to "outdoor" for the base class. Loading is skipped while finishing, and the
     * submitting flag is set. The model comes from the form in normal mode, or from `control`'s
     * session in the signed-out state. In any other state it stays null, and null is what gets
     * serialized.
     */
    @Override
    protected RequestBuilder getApi() {
        if (!isFinishing()) {
            showDialog();
        }
        delegate.pruneContacts(contentEdit.getText().toString());
        setSubmitting(true);
        RequestBuilder builder = new RequestBuilder();
        builder.setMethod(2);
        builder.setTag(this);
        builder.setUrl("outdoor");
        CreateOutdoorModel model = null;
        if (control.isNormalMode()) {
            model = control.buildModel(poiData, contentEdit.getText().toString(), titleEdit.getText().toString(),
                    delegate.getSelectedContactIds(), labelView.getDataList(), delegate.isReceiptRequired()
                    , delegate.getAttachmentContainer(), associateProcessor, selectedOffsets);
        } else if (control.isSignOutSession()) {
            model = control.prepareModel(contentEdit.getText().toString(), titleEdit.getText().toString(),
                    delegate.getSelectedContactIds(), labelView.getDataList(), delegate.isReceiptRequired()
                    , delegate.getAttachmentContainer(), associateProcessor, selectedOffsets);
        }
        // Tags, offsets and picture URLs are cleared before serialization, so these three fields
        // are never sent in this request body.
        if (model != null) {
            model.tagList = null;
            model.offsets = null;
            model.picUrls = null;
        }
        // Plan ids are collected before the request, so the success callback can report which
        // plans the new record belongs to.
        final List<Long> outdoorPlanIds = new ArrayList<>();
        if (model != null && model.relate != null && model.relate.outdoorPlan != null) {
            for (AssociateData data : model.relate.outdoorPlan) {
                outdoorPlanIds.add(StringUtils.toLong(data.id));
            }
        }
        builder.setBody(Convert.toJson(model));
        builder.setCallback(new WbgResponseCallback<WbgResponse<OutdoorDetail>>() {
            @Override
            public void onError(String errorCode, String msg) {
                super.onError(errorCode, msg);
                dismissDialog();
                Toast.makeText(ODAttendanceActivity.this, msg, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onSuccess(WbgResponse<OutdoorDetail> response) {
                super.onSuccess(response);
                OutdoorDetail outdoor = response.data;
                // On success, the signed-out state first notifies `ODOutdoorManager` about the
                // user. It then posts the status and plan-update events, sets the activity result
                // and hands over to `onOutdoorSaved`, which decides whether to finish. A null
                // record is shown as a failed submit.
                if (outdoor != null) {
                    if (control.isSignOutSession()) {
                        if (ODOutdoorManager.getInstance() != null) {
                            ODOutdoorManager.getInstance().hasUser(Account.getInstance().getUserId());
                        }
                    }
                    EventBus.getDefault().post(AssociateStatusEvent.create(106));
                    List<AssociateData> data = new ArrayList<>();
                    data.add(OutdoorDetail.convertAssociate(outdoor));
                    EventBus.getDefault().post(PlanUpdateEvent.withAssociates(outdoorPlanIds, data));
                    setResultData(response.data);
                    onOutdoorSaved(outdoor);
                } else {
                    dismissDialog();
                    Toast.makeText(ODAttendanceActivity.this, "提交失败", Toast.LENGTH_SHORT).show();
                }
            }
        });
        return builder;
    }

    /**
     * Fetches the extra field config, stores it and reloads `OutdoorFieldDelegate`, then
     * re-applies the field rules. `onCreate` has already applied the cached rules, so this call
     * may hide more fields. A null response or null data changes nothing.
     */
    public void getOutdoorConfigExtra() {
        BaseRequest request = PelvaraRestClient.get("outdoorConfig/Extra");
        request.tag(App.context);
        ((GetRequest) request).execute(new WbgResponseCallback<WbgResponse<OutdoorConfigExtra>>() {

                    @Override
                    public void onFinish() {
                        super.onFinish();
                    }

                    @Override
                    public void onSuccess(WbgResponse<OutdoorConfigExtra> response) {
                        super.onSuccess(response);
                        if (response == null || response.data == null) {
                            return;
                        }
                        OutdoorConfigExtra extra = response.data;
                        ODPreferences.setOutdoorConfigExtra(extra);
                        OutdoorFieldDelegate.loadConfig();
                        applyFieldDelegateVisibility();

                    }
                });
    }

    public PoiData getPoiData() {
        return poiData;
    }

    /**
     * 拉取最新的外勤配置, 结果经 ODConfigEvent 交给 control
     */
    private void initData() {
        ODConfig.getInstance().fetchConfig();
    }

    /**
     * Request code 21001 comes from the location row. Any non-null result restarts the 15-minute
     * window, even when it holds no POI, and only a non-null POI is applied.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 21001 || requestCode == 1024) {
            if (data != null) {
                lastLocateTime = System.currentTimeMillis();
                final PoiData newPoi = (PoiData) data.getSerializableExtra("_current_location");
                if (newPoi != null) {
                    onLocationPicked(newPoi);
                }
            }
        }
    }

    /**
     * In the normal state and the new-session state, back simply leaves. In an active session, an
     * action sheet offers discard, which `control` confirms, or fold.
     */
    @Override
    public void onBackPressed() {
        if (control.isNormalMode()) {//签到状态 直接返回
            super.onBackPressed();
        } else if (control.isNewOutdoorSession()) {//签退状态 直接返回
            super.onBackPressed();
        } else if (control.isSignInSession() || control.isSignOutSession()) {
            //签退成功/已发送：放弃/收起
            List<ActionSheetItem> items = new ArrayList<>();
            ActionSheetItem discard = new ActionSheetItem("放弃", new ActionSheetItem.OnSheetItemClickListener() {
                @Override
                public void onItemClick(View itemView, Dialog parentDialog) {
                    parentDialog.dismiss();
                    control.showDiscardDialog();
                }
            });
            ActionSheetItem fold = new ActionSheetItem("收起",
                    new ActionSheetItem.OnSheetItemClickListener() {
                        @Override
                        public void onItemClick(View itemView, Dialog parentDialog) {
                            // Fold copies the session address into `extraParams` for the watermark
                            // and uploads with tag 1, which saves the session and finishes.
                            CreateOutdoorModel model = control.getCurrentModel();
                            if (!TextUtils.isEmpty(model.place)) {
                                extraParams.put("address", model.place);
                            } else if (!TextUtils.isEmpty(model.poi)) {
                                extraParams.put("address", model.poi);
                            }
                            if (!TextUtils.isEmpty(model.province)) {
                                extraParams.put("province", model.province);
                            }
                            if (!TextUtils.isEmpty(model.city)) {
                                extraParams.put("city", model.city);
                            }
                            if (!TextUtils.isEmpty(model.district)) {
                                extraParams.put("district", model.district);
                            }
                            startUpload(false, UPLOAD_UP_PIC_TAG);
                            parentDialog.dismiss();
                        }
                    });
            items.add(discard);
            items.add(fold);
            new ActionSheetAlertDialog(this, items, true).show();
        }
    }

    /**
     * Sets up the screen in a fixed order. The theme is set before `super.onCreate`. The locate
     * window starts now. A deep link may override the type before `control` is created, because
     * `control` receives the type. The associate processor must exist before `initView`, and
     * `initView` must run before the file list is attached and the state view is set up.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setTheme(R.style.AppTheme_White);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.od_out_in_activity);
        setRootBackground(R.color.color_f5f5f5);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        EventBus.getDefault().register(this);
        // The `fabVisible` preference is set while this screen exists, and `onDestroy` clears it.
        SimplePrefences.putString("fabVisible", "fabVisible");

        lastLocateTime = System.currentTimeMillis();
        outdoorType = getIntent().getIntExtra(OD_TYPE_KEY, 0);
        relateModel = (RelateModel) getIntent().getSerializableExtra(RELATE_KEY);

        if (getIntent().getBooleanExtra("is_deep_link_flag", false)) {
            String deepLink = getIntent().getStringExtra("deep_link_uri");
            if ("wbg://outdoor/signIn".equals(deepLink)) {
                outdoorType = 0;
            } else if ("wbg://outdoor/signInOut".equals(deepLink)) {
                outdoorType = 1;
            }
        }

        control = new ODAttendanceControl(ODAttendanceActivity.this, outdoorType, controlCallBack);
        outdoorConfig = ODPreferences.getOutdoorConfig();
        if (outdoorConfig != null) {
            // Whether the attachment picker offers the camera follows the cached config. With no
            // cached config, the delegate's default is kept.
            delegate.setShowCamera(outdoorConfig.isAccessToPicture());
        }
        initData();

        customerAssociateType = new CustomerAssociateType();
        AssociateProcessor.Builder associateBuilder = new AssociateProcessor.Builder(ODAttendanceActivity.this);
        associateBuilder.types("customer", "project", "outdoorPlan");
        associateBuilder.addType(customerAssociateType);
        this.associateProcessor = associateBuilder.build();

        initView();
        attachmentLayout.addView(delegate.getFileListView());
        setUpOutDoorViewByState();

        // Deep-link text and recipients are applied after the state setup, so they override values
        // the setup restored. Recipients are skipped for hidden fields.
        boolean isDeepLink = getIntent().getBooleanExtra("is_deep_link_flag", false);
        if (isDeepLink) {
            String outdoorTitle = getIntent().getStringExtra("title");
            titleEdit.setText(outdoorTitle);
            String content = getIntent().getStringExtra("content");
            contentEdit.setText(content);
            if (!OutdoorFieldDelegate.isReportHidden()) {
                //直送
                String toIds = getIntent().getStringExtra("toids");
                control.setReportToIds(Contact.toIds(toIds));
                reportToText.setText(Contact.buildIdsString(control.getReportToIds()));
            }
            if (!OutdoorFieldDelegate.isCopyHidden()) {
                //抄送
                String copyIds = getIntent().getStringExtra("copyids");
                control.setCopyToIds(Contact.toIds(copyIds));
                copyToText.setText(Contact.buildIdsString(control.getCopyToIds()));
            }
        }
        permissionUtil = new ApplicationPermissionUtil(this);
        permissionUtil.checkLocationPermission();
        // Applies the cached field rules now. `getOutdoorConfigExtra` re-applies them when the
        // fresh config arrives.
        applyFieldDelegateVisibility();
        getOutdoorConfigExtra();
        markDataChanged();
        // The nine-grid image view and the file view are hidden after setup, so attachments show
        // only through the file list added to `attachmentLayout`.
        delegate.getAttachmentContainer().getNineGridView().setVisibility(View.GONE);
        delegate.getFileView().setVisibility(View.GONE);
        checkEmulator();
    }

    /**
     * Shows exactly one action per state: send in normal mode, up when signed in, out_send when
     * signed out, and none in a new session. An unknown state leaves the menu's inflated defaults.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu mMenu) {
        getMenuInflater().inflate(R.menu.od_attendance_menu, mMenu);
        if (control.isNormalMode()) {
            mMenu.findItem(R.id.send).setVisible(true);
            mMenu.findItem(R.id.up).setVisible(false);
            mMenu.findItem(R.id.out_send).setVisible(false);
        } else if (control.isNewOutdoorSession()) {
            mMenu.findItem(R.id.send).setVisible(false);
            mMenu.findItem(R.id.up).setVisible(false);
            mMenu.findItem(R.id.out_send).setVisible(false);
        } else if (control.isSignInSession()) {
            mMenu.findItem(R.id.send).setVisible(false);
            mMenu.findItem(R.id.up).setVisible(true);
            mMenu.findItem(R.id.out_send).setVisible(false);
        } else if (control.isSignOutSession()) {
            mMenu.findItem(R.id.send).setVisible(false);
            mMenu.findItem(R.id.up).setVisible(false);
            mMenu.findItem(R.id.out_send).setVisible(true);
        }
        return true;
    }

    /**
     * Releases the location view, clears the preference flag and unregisters from EventBus and
     * `control`.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (locationView != null) {
            locationView.onDestory();
        }
        SimplePrefences.putString("fabVisible", "");
        EventBus.getDefault().unregister(this);
        control.unregister();
    }

    /**
     * In the EventBus style used here, `onEvent` runs on the posting thread and
     * `onEventMainThread` on the main thread, and both receive every `AssociateEvent`. Here,
     * linked customers hide the hint and only update the picker's coordinates. When no customers
     * are linked, a nearby search runs again.
     */
    public void onEvent(AssociateEvent event) {
        AssociateType associateType = event.getType();
        if (associateType instanceof CustomerAssociateType) {
            if (!associateType.getData().isEmpty()) {
                hasCustomText.setVisibility(View.GONE);
                updatePoiForCustomer();
            } else {
                refreshCustomerHint();
            }
        }
    }

    /**
     * When outdoor plans are picked, their customers are merged into the current relate and the
     * processor is reloaded. The title may be filled from the first plan, and the customer hint is
     * then refreshed. Picking customers may fill the title from the first customer. An empty plan
     * list changes nothing.
     */
    public void onEventMainThread(AssociateEvent event) {
        if (event == null || event.getType() == null) {
            return;
        }
        AssociateType associateType = event.getType();
        if (associateType.type.equals("outdoorPlan")) {
            List<AssociateData> data = associateType.getData();
            if (!CollectionUtils.isEmpty(data)) {
                RelateModel relateModel = associateProcessor.getCreateModelWithFlag(true);
                // A null model from the processor is replaced with a new empty one, so the merged
                // customers are still loaded.
                if (relateModel == null) {
                    relateModel = new RelateModel();
                }
                List<AssociateData> customers = relateModel.customer;
                List<AssociateData> customersNew = new ArrayList<>();
                List<ODPlanModel> planModels = ODPlanModel.convertAssociate2(data);
                if (!CollectionUtils.isEmpty(planModels)) {
                    if (!CollectionUtils.isEmpty(customers)) {
                        customersNew.addAll(customers);
                    }
                    for (ODPlanModel model : planModels) {
                        List<AssociateData> customerPlan = model.getRelate() == null ? null : model.getRelate().customer;
                        // All current customers are kept once, and a plan customer is added only
                        // when no customer with the same id is already in the list. Example:
                        // current [A], plan [A, B] gives [A, B]. A plan customer without an id is
                        // added only when there are no current customers.
                        if (!CollectionUtils.isEmpty(customerPlan)) {
                            for (AssociateData p : customerPlan) {
                                if (TextUtils.isEmpty(p.id) ? CollectionUtils.isEmpty(customers) : !containsCustomerId(customersNew, p.id)) {
                                    customersNew.add(p);
                                }
                            }
                        }
                    }
                }
                relateModel.customer = customersNew;
                associateProcessor.loadModel(relateModel);
                fillTitleFromAssociate(data, null);
                if (associateProcessor.getCreateModelWithFlag(true) == null
                        || associateProcessor.getCreateModelWithFlag(true).isEmpty("customer")) {
                    refreshCustomerHint();
                } else {
                    updatePoiForCustomer();
                }
            }
        }
        if (associateType.type.equals("customer")) {
            fillTitleFromAssociate(null, associateType.getData());
        }
    }

    /**
     * Linear scan. `TextUtils.equals` compares safely when either id is null.
     */
    private static boolean containsCustomerId(List<AssociateData> list, String id) {
        for (AssociateData d : list) {
            if (TextUtils.equals(d.id, id)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void onFilesChange() {
        updateAttachmentVisibility();
    }

    @Override
    public void onImagesChange() {
        updateAttachmentVisibility();
    }

    /**
     * Send has a 600 ms double-tap guard, using the absolute difference so a clock moved backwards
     * cannot block it. For example, taps at 1000 and 1400 ms mean the second is ignored, while a
     * tap at 1700 ms passes. Send then needs a fresh location, valid input and a valid POI. If the
     * customer location check fails, `control` shows the address dialog; otherwise attachments are
     * uploaded.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.send:
                long now = System.currentTimeMillis();
                if (Math.abs(now - lastSubmitTime) > 600) {
                    lastSubmitTime = now;
                    if (!checkLocationExpired() && validateInput() && control.isPoiValid(poiData)) {
                        CreateOutdoorModel model = control.buildModel(poiData,
                                contentEdit.getText().toString(), titleEdit.getText().toString(),
                                delegate.getSelectedContactIds(), labelView.getDataList(), delegate.isReceiptRequired()
                                , delegate.getAttachmentContainer(), associateProcessor, selectedOffsets);
                        if (!control.checkCustomerLocation(model)) {
                            control.showCustomerAddressDialog(model, poiData);
                        } else {
                            delegateHelper.uploadAttachments();
                        }
                    }
                }
                return true;
            case R.id.up:
                // Up fills the watermark address only when the stored location is valid, but it
                // uploads with tag 1 even when the model is null or the location is invalid.
                CreateOutdoorModel model = control.getCurrentModel();
                if (model != null && control.isLocationValid(model)) {
                    if (!TextUtils.isEmpty(model.place)) {
                        extraParams.put("address", model.place);
                    } else if (!TextUtils.isEmpty(model.poi)) {
                        extraParams.put("address", model.poi);
                    }
                    if (!TextUtils.isEmpty(model.province)) {
                        extraParams.put("province", model.province);
                    }
                    if (!TextUtils.isEmpty(model.city)) {
                        extraParams.put("city", model.city);
                    }
                    if (!TextUtils.isEmpty(model.district)) {
                        extraParams.put("district", model.district);
                    }
                }
                startUpload(false, UPLOAD_UP_PIC_TAG);
                return true;
            case R.id.out_send:
                // `out_send` has its own 600 ms guard. After validation, the customer location is
                // checked only when `control` has located. Without a fix, attachments are uploaded
                // directly.
                long nowUp = System.currentTimeMillis();
                if (Math.abs(nowUp - lastUpTime) > 600) {
                    lastUpTime = nowUp;
                    if (validateInput()) {
                        model = control.getCurrentModel();
                        if (model != null) {
                            if (control.isLocationValid(model)) {
                                if (!TextUtils.isEmpty(model.place)) {
                                    extraParams.put("address", model.place);
                                } else if (!TextUtils.isEmpty(model.poi)) {
                                    extraParams.put("address", model.poi);
                                }
                                if (!TextUtils.isEmpty(model.province)) {
                                    extraParams.put("province", model.province);
                                }
                                if (!TextUtils.isEmpty(model.city)) {
                                    extraParams.put("city", model.city);
                                }
                                if (!TextUtils.isEmpty(model.district)) {
                                    extraParams.put("district", model.district);
                                }
                            }
                            if (control.hasLocated()) {
                                if (!control.checkCustomerLocation(model)) {
                                    PoiData convertPoi = control.toPoiData(model);
                                    control.showCustomerAddressDialog(model, convertPoi);
                                } else {
                                    delegateHelper.uploadAttachments();
                                }
                            } else {
                                delegateHelper.uploadAttachments();
                            }
                        }
                    }
                }
                return true;
        }
        // Every item, known or not, is reported as handled.
        return true;
    }

    /**
     * For the two location request codes, only the first grant result is checked. A grant restarts
     * location, and anything else shows a denial toast.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == 10003
                || requestCode == 10004) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                locationView.startLocation();
            } else {
                Toast.makeText(this, "权限被禁止,无法定位", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Runs on every start, not only the first, for the type-1 screen.
     */
    @Override
    protected void onStart() {
        super.onStart();
        if (outdoorType == 1) {
            OANotifyManager.getInstance().postHideModelEvent();
        }
    }

    /**
     * Called on every focus change, including focus loss. The guide is keyed by name, and
     * `UserGuideWindow` decides whether to show it again.
     */
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        showUserGuide();
    }

    /**
     * Three guide steps point at the report default box, the receipt button and the voice input
     * button. `voiceInputButton` is set in `initView`, so this needs the view set up first.
     */
    public void showUserGuide() {
        UserGuideWindow.Builder builder = new UserGuideWindow.Builder(this, "first_time_set_default");
        builder.addStep(reportDefaultCheck, 1
                , getString(R.string.guide_for_setting_default));
        builder.addStep(bottomBar.getReceiptBtn(), 0
                , getString(R.string.guide_for_feedback));
        builder.addStep(voiceInputButton, 2
                , getString(R.string.od_voice_guide));
        builder.build().show();
    }

    /**
     * Any dialog already showing is dismissed first, so only one stays open. The new dialog
     * receives the current intervals and selection. Its callback replaces the selection, not
     * merges it, and updates the summary text.
     */
    private void showOffsetDialog() {
        if (offsetDialog != null && offsetDialog.isShowing()) {
            offsetDialog.dismiss();
        }
        offsetDialog = new ODOffsetDialog(this, offsetIntervals, selectedOffsets);
        offsetDialog.show();
        offsetDialog.setCallBack(new ODOffsetDialog.CallBack() {
            @Override
            public void onSelected(List<ODOffsetInfo> offsets) {
                selectedOffsets.clear();
                if (!CollectionUtils.isEmpty(offsets)) {
                    selectedOffsets.addAll(offsets);
                }
                offsetText.setText(ODOffsetDialog.summarize(selectedOffsets));
            }
        });
    }

    /**
     * A null model becomes an empty one. On the first call only, the plans and customers from the
     * launch intent are appended into the given model's own lists, or assigned when those lists
     * are null, and the title may be filled from them. Every call loads the result into the
     * processor and clears the first-bind flag.
     */
    private void bindRelate(RelateModel relateModel) {
        if (relateModel == null) {
            relateModel = new RelateModel();
        }
        if (firstRelateBind) {
            if (this.relateModel != null) {
                if (!CollectionUtils.isEmpty(this.relateModel.outdoorPlan)) {
                    if (relateModel.outdoorPlan != null) {
                        relateModel.outdoorPlan.addAll(this.relateModel.outdoorPlan);
                    } else {
                        relateModel.outdoorPlan = this.relateModel.outdoorPlan;
                    }
                }
                if (!CollectionUtils.isEmpty(this.relateModel.customer)) {
                    if (relateModel.customer != null) {
                        relateModel.customer.addAll(this.relateModel.customer);
                    } else {
                        relateModel.customer = this.relateModel.customer;
                    }
                }
                fillTitleFromAssociate(relateModel.outdoorPlan, relateModel.customer);
            }
        }
        associateProcessor.loadModel(relateModel);
        firstRelateBind = false;
    }

}
