/*
 * Shows attendance WiFi entries in a RecyclerView and lets the user delete one. Each row shows the
 * entry's name and its MAC as normalized by normalizeMac. Mode 2 masks the MAC, hides deletion and
 * marks the row whose MAC matches the connected BSSID. A delete goes from the action sheet to a
 * confirm dialog, then a POST that uses the cached login's token. On success it only calls the
 * OnChangeListener and leaves the list as it was, so the owner must reload it.
 */
package com.pelvara.app.oa.attendance.adapter;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.net.wifi.WifiManager;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.pelvara.app.oa.R;
import com.pelvara.app.oa.attendance.utils.AttendanceSignInUtils;
import com.pelvara.app.oa.attendance.net.AttendanceNetUtils;
import com.pelvara.app.oa.attendance.model.AttendanceLogin;
import com.pelvara.app.oa.attendance.model.KaoQinWIFIModel;
import com.pelvara.design.dialog.actionsheet.ActionSheet;
import com.pelvara.design.dialog.actionsheet.ActionSheetItem;
import com.pelvara.lib.sdk.net.cache.CacheManager;
import com.pelvara.lib.sdk.net.http.PelvaraRestClient;
import com.pelvara.lib.sdk.net.http.WbgResponse;
import com.pelvara.lib.sdk.net.http.WbgResponseCallback;
import com.pelvara.lib.sdk.utils.App;
import com.pelvara.lib.sdk.utils.NetworkUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class WifiListAdapter extends RecyclerView.Adapter {
    /**
     * This is the caller's list reference, not a copy, and getItemCount and binding read it live,
     * so the owner must notify the adapter after changing it.
     */
    private List<KaoQinWIFIModel> wifiList;
    private Activity activity;
    private OnChangeListener changeListener;
    /**
     * A value of 2 turns on the masked, read-only display in bindWifiItem; any other value shows
     * the full MAC and the delete button.
     */
    private int mode;
    private AttendanceLogin login;
    /**
     * Kept in a field so the sheet item's click listener, which is created before the sheet
     * exists, can dismiss it.
     */
    private ActionSheet actionSheet;

    public interface OnChangeListener {
        void onChange();
    }

    public WifiListAdapter(Activity activity, List<KaoQinWIFIModel> wifiList, OnChangeListener changeListener, int mode) {
        this.wifiList = wifiList;
        this.activity = activity;
        this.changeListener = changeListener;
        this.mode = mode;
        // Read only once, here; deleteWifi dereferences it, so a login must already be cached
        // under this key before any delete runs.
        login = CacheManager.getInstance().getData("cachekey_login");
    }

    public KaoqinWifiViewHolder inflateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // attachToRoot is false so the parent supplies the layout params while RecyclerView
        // attaches the view itself.
        View view = inflater.inflate(R.layout.kaoqin_wifilist_item, parent, false);
        return new KaoqinWifiViewHolder(view);
    }

    public void bindWifiItem(KaoqinWifiViewHolder viewHolder, final int position) {
        viewHolder.nameText.setText(wifiList.get(position).name);
        if (mode == 2) {
            // Mask all but the last part of the MAC address
            String mac = AttendanceSignInUtils.normalizeMac(wifiList.get(position).mac_address);
            // Keeps the last five characters and puts the mask in front, so for a 17-character
            // value the first 12 characters become the mask; a value shorter than five characters
            // makes subSequence throw.
            mac = mac.replace(mac.subSequence(0, mac.length() - 5), "** ** ** ** ");
            viewHolder.macText.setText(mac);
        } else {
            viewHolder.macText.setText(AttendanceSignInUtils.normalizeMac(wifiList.get(position).mac_address));
        }
        viewHolder.deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDeleteSheet(wifiList.get(position));
            }
        });
        if (mode == 2) {
            // Both views are reset to GONE on every bind, so a recycled row never keeps the
            // connected mark from an earlier item.
            viewHolder.deleteButton.setVisibility(View.GONE);
            viewHolder.statusText.setVisibility(View.GONE);
            // Shown only when getNetworkType returns 1 and the item's MAC equals the connected
            // BSSID, with both normalised by normalizeMac.
            if (NetworkUtils.getNetworkType(activity) == 1 && AttendanceSignInUtils.normalizeMac(wifiList.get(position).mac_address).equals(
                    AttendanceSignInUtils.normalizeMac(getConnectedBssid())
            )) {
                viewHolder.statusText.setVisibility(View.VISIBLE);
            }
        }
    }

    private void showDeleteSheet(final KaoQinWIFIModel model) {
        List<ActionSheetItem> itemList = new ArrayList<>();
        // This is the sheet's only entry; it closes the sheet and asks for confirmation, and only
        // the positive button goes on to deleteWifi.
        itemList.add(new ActionSheetItem("删除", new ActionSheetItem.OnSheetItemClickListener() {
            @Override
            public void onItemClick(View view, Dialog dialog) {
                actionSheet.dismiss();
                new MaterialDialog.Builder(activity)
                        .positiveText("确定").negativeText("取消")
                        .positiveColor(activity.getResources().getColor(R.color.kaoqin_green))
                        .content("删除后，将不能通过此WiFi进行打卡")
                        .onPositive(new MaterialDialog.SingleButtonCallback() {
                            @Override
                            public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                deleteWifi(model);
                            }
                        })
                        .onNegative(new MaterialDialog.SingleButtonCallback() {
                            @Override
                            public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                            }
                        })
                        .build().show();
            }
        }));
        // Assigned before show(), so actionSheet is already set by the time the item listener
        // above can run.
        actionSheet = new ActionSheet(activity, itemList, true);
        actionSheet.show();
    }

    private void deleteWifi(final KaoQinWIFIModel model) {
        // company_id and wifi_id come from the entry itself, and access_token comes from the login
        // cached at construction.
        HashMap params = new HashMap<>();
        params.put("company_id", model.company_id);
        params.put("access_token", login.getAccess_token());
        params.put("wifi_id", model.id);
        PelvaraRestClient.post(AttendanceNetUtils.buildKaoqinUrl("api/wifi/delete"))
                .params(params).execute(new WbgResponseCallback<WbgResponse<Void>>() {
            @Override
            public void onSuccess(WbgResponse<Void> response) {
                super.onSuccess(response);
                // Only the listener is told; the entry stays in wifiList, so the owner must
                // refresh the data and notify the adapter.
                if (changeListener != null) {
                    changeListener.onChange();
                }
            }

            @Override
            public void onError(String error, String message) {
                super.onError(error, message);
                // On failure the list and the listener are left untouched, and the user only sees
                // a short toast.
                Toast.makeText(activity, "删除失败", Toast.LENGTH_SHORT).show();
            }
        });

    }

    @Override
    public int getItemCount() {
        return wifiList.size();
    }

    private String getConnectedBssid() {
        // Uses the application context rather than the activity to reach the WiFi service.
        WifiManager wifiManager = (WifiManager) App.context.getSystemService(Context.WIFI_SERVICE);
        return wifiManager.getConnectionInfo().getBSSID();
    }

    /**
     * Returns false for an empty list or an empty or null mac. Both sides are compared after
     * normalizeMac. wifiList must not be null.
     */
    public static boolean containsMac(List<KaoQinWIFIModel> wifiList, String mac) {
        if (wifiList.size() > 0 && !TextUtils.isEmpty(mac)) {
            for (int i = 0; i < wifiList.size(); i++) {
                // Each entry is normalized on each pass, and the first match ends the search
                // early.
                if (AttendanceSignInUtils.normalizeMac(
                        wifiList.get(i).mac_address).equals(
                        AttendanceSignInUtils.normalizeMac(mac)
                )) {
                    return true;
                }
            }
        }
        return false;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        // The cast holds because onCreateViewHolder only ever returns KaoqinWifiViewHolder.
        bindWifiItem((KaoqinWifiViewHolder) viewHolder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return inflateViewHolder(parent, viewType);
    }

    public class KaoqinWifiViewHolder extends RecyclerView.ViewHolder {

        public TextView nameText;
        public TextView macText;
        public TextView statusText;
        public ImageView deleteButton;

        public KaoqinWifiViewHolder(View itemView) {
            super(itemView);
            nameText = itemView.findViewById(R.id.tv_wifi_name);
            statusText = itemView.findViewById(R.id.tv_wifi_status);
            macText = itemView.findViewById(R.id.tv_mac_adress);
            deleteButton = itemView.findViewById(R.id.iv_delete);

        }
    }
}
