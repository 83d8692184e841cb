/*
 * Lists attendance check-in places, either sites or WiFi networks, chosen by mode. Mode 3 reads
 * siteModels, and every other mode reads wifiModels; mode 1 adds delete-on-long-press, and mode 2
 * masks MACs and highlights the connected network. The lists come only through the setters and are
 * read directly by getItemCount and binding, so the matching setter must run before the
 * RecyclerView binds. A long press opens a two-step dialog that ends in deleteSite or deleteWifi.
 * On success these report the list type to onDataChange (3 for sites, 1 for WiFi) so the owner can
 * reload. The login info cached at construction supplies the access token and company id for both
 * requests.
 */
package com.pelvara.app.oa.attendance.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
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
import com.pelvara.app.oa.attendance.activity.AttendanceSiteCreateOrEditActivity;
import com.pelvara.app.oa.attendance.model.AttendanceLogin;
import com.pelvara.app.oa.attendance.model.AttendanceSiteModel;
import com.pelvara.app.oa.attendance.model.AttendanceWIFIModel;
import com.pelvara.app.oa.attendance.net.AttendanceNetUtils;
import com.pelvara.app.oa.attendance.utils.AttendanceSignInUtils;
import com.pelvara.lib.sdk.net.cache.CacheManager;
import com.pelvara.lib.sdk.net.http.PelvaraRestClient;
import com.pelvara.lib.sdk.net.http.WbgResponse;
import com.pelvara.lib.sdk.net.http.WbgResponseCallback;
import com.pelvara.lib.sdk.net.request.DeleteRequest;
import com.pelvara.lib.sdk.net.request.GetRequest;
import com.pelvara.lib.sdk.utils.NetworkUtils;

import java.util.HashMap;
import java.util.List;

/**
 * 考勤管理的WiFi和地点列表适配器
 */
public class AttendanceManagerAdapter extends RecyclerView.Adapter<AttendanceManagerAdapter.KaoqinWifiViewHolder> {
    /**
     * 3 selects the site list; 1 and 2 select the WiFi list with different icons, masking and
     * actions.
     */
    private int mode;
    Activity activity;
    /**
     * Read once from CacheManager under "cachekey_login" when the adapter is built, and used later
     * by both delete requests.
     */
    private AttendanceLogin loginInfo;
    private List<AttendanceWIFIModel> wifiModels;
    private List<AttendanceSiteModel.SiteModel> siteModels;
    private onDataChange listener;

    public class KaoqinWifiViewHolder extends RecyclerView.ViewHolder {
        public View rootView;
        public TextView wifiNameView;
        public TextView wifiStatusView;
        public TextView macAddressView;
        public ImageView iconView;
        public TextView distanceView;
        public View distanceLayout;

        public KaoqinWifiViewHolder(View itemView) {
            super(itemView);
            rootView = itemView;
            wifiNameView = itemView.findViewById(R.id.tv_wifi_name);
            distanceView = itemView.findViewById(R.id.tv_distance);
            wifiStatusView = itemView.findViewById(R.id.tv_wifi_status);
            macAddressView = itemView.findViewById(R.id.tv_mac_adress);
            iconView = itemView.findViewById(R.id.iv_icon);
            distanceLayout = itemView.findViewById(R.id.ll_diatance_view);
        }
    }

    public AttendanceManagerAdapter(Activity activity, onDataChange callBack, int mode) {
        this.activity = activity;
        listener = callBack;
        this.mode = mode;
        loginInfo = (AttendanceLogin) CacheManager.getInstance().getData("cachekey_login");
    }

    /**
     * Compares the normalized form of each stored MAC with the normalized given MAC and stops at
     * the first match. It returns false for an empty list or an empty mac without comparing
     * anything.
     */
    public static boolean containsMac(List<AttendanceWIFIModel> wifiModels, String mac) {
        if (wifiModels.size() > 0 && !TextUtils.isEmpty(mac)) {
            boolean contatined = false;
            for (int i = 0; i < wifiModels.size(); i++) {
                String normalizeWifiMac = AttendanceSignInUtils.normalizeMac(wifiModels.get(i).mac_address);
                String normalizeMac_Bssid = AttendanceSignInUtils.normalizeMac(mac);
                if (normalizeWifiMac.equals(normalizeMac_Bssid)) {
                    contatined = true;
                    break;
                }
            }
            return contatined;
        }

        return false;
    }

    @Override
    public void onBindViewHolder(KaoqinWifiViewHolder holder, final int position) {
        // Site mode hides the MAC row and shows the allowed distance with a 米 suffix, for example
        // allow_distance 300 becomes "300米". The return keeps the WiFi code below from reading
        // wifiModels.
        if (mode == 3) {
            holder.macAddressView.setVisibility(View.GONE);
            holder.iconView.setBackgroundResource(R.drawable.kaoqin_location_icon);
            holder.distanceLayout.setVisibility(View.VISIBLE);
            holder.distanceView.setText((siteModels.get(position)).allow_distance + "米");
            holder.wifiNameView.setText(siteModels.get(position).site);

            // Listeners are set again on every bind because holders are recycled, and each
            // captures the position at bind time. Returning true consumes the long press so the
            // click listener does not also open the editor.
            holder.rootView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    final String siteId = siteModels.get(position).id;
                    showDeleteSiteDialog(siteId);
                    return true;
                }
            });
            holder.rootView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Opens the site editor in edit mode with this row's site model.
                    AttendanceSiteCreateOrEditActivity.startAction(activity, AttendanceSiteCreateOrEditActivity
                            .KAOQIN_SITE_TYPE_EDITE, siteModels.get(position));
                }
            });
            return;
        }
        final String macAddress = AttendanceSignInUtils.normalizeMac(wifiModels.get(position).mac_address);
        // Keeps only the last five characters and replaces everything before them with "** ** **
        // ** ". For a 12-character MAC, the first 7 characters are masked. replace works on text,
        // so any later repeat of that leading text is masked too.
        String shortMac = macAddress.replace(macAddress.subSequence(0, macAddress.length() - 5), "** ** ** ** ");
        holder.macAddressView.setText(mode != 2 ? macAddress : shortMac);
        holder.wifiNameView.setText(wifiModels.get(position).name);
        // Hidden on every bind so a recycled holder does not keep the connected marker; only the
        // mode 2 match below shows it again.
        holder.wifiStatusView.setVisibility(View.INVISIBLE);

        if (mode == 1) {
            holder.iconView.setBackgroundResource(R.drawable.kaoqin_wifi_yes);
            holder.rootView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    showDeleteWifiDialog(wifiModels.get(position));
                    return false;
                }
            });
        }

        if (mode == 2) {
            holder.iconView.setBackgroundResource(R.drawable.kaoqin_wifi_no);
            // 1 表示当前连接的是WiFi
            if (NetworkUtils.getNetworkType(activity) == 1) {
                // Both sides are normalized, so a different MAC notation from the system BSSID
                // still matches the stored address.
                String curMac = AttendanceSignInUtils.normalizeMac(AttendanceSignInUtils.getWifiBssid());
                if (macAddress.equals(curMac)) {
                    holder.wifiStatusView.setVisibility(View.VISIBLE);
                    holder.iconView.setBackgroundResource(R.drawable.kaoqin_wifi_yes);
                }
            }
        }

    }

    @Override
    public KaoqinWifiViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View itemView = inflater.inflate(R.layout.kaoqin_wifilist_item, parent, false);
        return new KaoqinWifiViewHolder(itemView);
    }

    public void setSiteModels(List<AttendanceSiteModel.SiteModel> siteModels) {
        this.siteModels = siteModels;
    }

    public void setWifiModels(List<AttendanceWIFIModel> wifiModels) {
        this.wifiModels = wifiModels;
    }

    @Override
    public int getItemCount() {
        // The list for the current mode is read without a null check, so its setter must have been
        // called before the first layout.
        if (mode == 3) {
            return siteModels.size();
        }
        return wifiModels.size();
    }

    /**
     * Sends a DELETE request for the site with the cached token and company id, tagged with the
     * activity. On success it tells the listener type 3 and shows a toast; failures get only the
     * callback's default handling.
     */
    final void deleteSite(final String mId) {
        HashMap<String, String> params = new HashMap<>();
        params.put("access_token", loginInfo.getAccess_token());
        params.put("company_id", loginInfo.getCompany_id());
        params.put("id", mId);
        ((DeleteRequest) PelvaraRestClient.delete(AttendanceNetUtils.buildKaoqinUrl("api/admin/site")).tag(activity)).params(params).execute(new WbgResponseCallback<WbgResponse<Void>>() {
            @Override
            public void onSuccess(WbgResponse<Void> response) {
                if (listener != null) {
                    listener.onChange(3);
                }
                Toast.makeText(activity, "操作成功", Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Sends a GET request to the WiFi delete endpoint, taking company_id from the WiFi model
     * rather than the login info. A failure shows 删除失败, and success notifies the listener with
     * type 1 without a toast.
     */
    final void deleteWifi(final AttendanceWIFIModel wifi) {
        HashMap<String, String> params = new HashMap<>();
        params.put("company_id", wifi.company_id);
        params.put("access_token", loginInfo.getAccess_token());
        params.put("wifi_id", wifi.id);
        ((GetRequest) PelvaraRestClient.get(AttendanceNetUtils.buildKaoqinUrl("api/wifi/delete")).params(params)).execute(new WbgResponseCallback<WbgResponse<Void>>() {
            @Override
            public void onError(String errorCode, String errorMessage) {
                super.onError(errorCode, errorMessage);
                Toast.makeText(activity, "删除失败", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onSuccess(WbgResponse<Void> response) {
                super.onSuccess(response);
                if (listener != null) {
                    listener.onChange(1);
                }
            }
        });
    }

    /**
     * First shows a one-item 删除 menu; choosing it dismisses the menu and opens a confirm dialog.
     * Only the positive button runs deleteSite, while the negative and dismiss handlers do
     * nothing.
     */
    private void showDeleteSiteDialog(final String siteId) {
        MaterialDialog.Builder builder = new MaterialDialog.Builder(this.activity);
        builder.items("删除").itemsCallback(new MaterialDialog.ListCallback() {
            public void onSelection(MaterialDialog dialog, View view, int i, CharSequence text) {
                dialog.dismiss();
                MaterialDialog.Builder builder = new MaterialDialog.Builder(activity);
                builder.positiveText("确定").negativeText("取消").negativeColor(activity.getResources().getColor(R.color.color_666666)).positiveColor(activity.getResources().getColor(R.color.kaoqin_green)).content("删除后，将不能通过此地点进行打卡").onPositive(new MaterialDialog.SingleButtonCallback() {
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        deleteSite(siteId);
                    }
                }).onNegative(new MaterialDialog.SingleButtonCallback() {
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                    }
                });
                builder.build().show();
            }
        }).dismissListener(new DialogInterface.OnDismissListener() {
            public void onDismiss(DialogInterface dialog) {
            }
        }).show();

    }

    /**
     * Same two-step menu-then-confirm flow as the site dialog, ending in deleteWifi for this
     * model.
     */
    private void showDeleteWifiDialog(final AttendanceWIFIModel model) {
        MaterialDialog.Builder builder = new MaterialDialog.Builder(this.activity);
        builder.items("删除").itemsCallback(new MaterialDialog.ListCallback() {
            public void onSelection(MaterialDialog dialog, View view, int i, CharSequence text) {
                dialog.dismiss();
                MaterialDialog.Builder builder = new MaterialDialog.Builder(activity);
                builder.positiveText("确定").negativeText("取消").positiveColor(activity.getResources().getColor(R.color.kaoqin_green)).negativeColor(activity.getResources().getColor(R.color.color_666666)).content("删除后，将不能通过此WiFi进行打卡").onPositive(new MaterialDialog.SingleButtonCallback() {
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        deleteWifi(model);
                    }
                }).onNegative(new MaterialDialog.SingleButtonCallback() {
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                    }
                });
                builder.build().show();
            }
        }).dismissListener(new DialogInterface.OnDismissListener() {
            public void onDismiss(DialogInterface dialog) {
            }
        }).show();
    }

    /**
     * Receives the type of list that changed after a successful delete, 3 for sites and 1 for
     * WiFi.
     */
    public interface onDataChange {
        void onChange(int type);
    }

}
