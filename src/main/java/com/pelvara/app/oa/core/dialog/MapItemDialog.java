/*
 * Builds a picker of the navigation map apps found installed, with a radio button per app. Each
 * app row has a click handler that reports the choice to OnMapSelectedListener and dismisses the
 * dialog. Installation is checked by package name, and the results are packed into a bit set that
 * decides which rows are shown and which radio starts checked. When none of the three is
 * installed, the first row is reused as a hint whose button shows a toast and closes. createView
 * only returns the view and does not attach it to the dialog.
 */
package com.pelvara.app.oa.core.dialog;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RadioButton;
import android.widget.TextView;

import com.pelvara.app.oa.R;
import com.pelvara.lib.sdk.log.PelvaraLog;
import com.pelvara.lib.sdk.utils.App;

public class MapItemDialog extends AlertDialog {
    private RadioButton baiduRadio;
    private RadioButton gaodeRadio;
    private RadioButton tencentRadio;
    /**
     * Must be set before an installed app's row is tapped; those handlers throw
     * IllegalStateException when it is null.
     */
    private OnMapSelectedListener listener;

    public MapItemDialog(Context context) {
        super(context);
    }

    /**
     * A missing package throws NameNotFoundException, which is logged and turned into false; any
     * package info that comes back counts as installed.
     */
    private boolean isMapInstalled(String pkgname) {
        PackageInfo packageInfo = null;
        try {
            PackageManager packageManager = getContext().getPackageManager();
            packageInfo = packageManager.getPackageInfo(pkgname, 0);
        } catch (PackageManager.NameNotFoundException e) {
            PelvaraLog.error("map", "package " + pkgname + " NOT found. this is NOT an error, ignore it", e);
        }
        if (packageInfo != null) {
            PelvaraLog.log("map", packageInfo.packageName);
            return true;
        } else {
            PelvaraLog.log("map", pkgname + " NOT found");
            return false;
        }
    }

    /**
     * Bits are tested from high to low, so the first app present in the order 4, 2, 1 is
     * preselected. Example: installedMaps 3 has bits 2 and 1 and checks index 1, gaodeRadio; 0
     * checks nothing.
     */
    private void selectInitialMap(int installedMaps) {
        if ((installedMaps & 4) == 4) {
            setCheckedMap(0);
        } else if ((installedMaps & 2) == 2) {
            setCheckedMap(1);
        } else if ((installedMaps & 1) == 1){
            setCheckedMap(2);
        }
    }

    /**
     * Indexes 0, 1 and 2 match bits 4, 2 and 1; all three are unchecked first, so one radio at
     * most stays checked, and any other index leaves none checked.
     */
    private void setCheckedMap(int index) {
        baiduRadio.setChecked(false);
        gaodeRadio.setChecked(false);
        tencentRadio.setChecked(false);

        switch (index) {
            case 0:
                baiduRadio.setChecked(true);
                break;
            case 1:
                gaodeRadio.setChecked(true);
                break;
            case 2:
                tencentRadio.setChecked(true);
                break;
        }
    }

    public View createView() {
        View v = LayoutInflater.from(getContext()).inflate(R.layout.layout_map_item, null, false);
        final View baidu_ll = v.findViewById(R.id.baidu_item);
        final View gaode_ll = v.findViewById(R.id.gaode_item);
        final View tencent_ll = v.findViewById(R.id.tencent_item);

        baiduRadio = v.findViewById(R.id.bd_rbtn);
        gaodeRadio = v.findViewById(R.id.gd_rbtn);
        tencentRadio = v.findViewById(R.id.ten_rbtn);

        // 按位记录已安装的地图：百度4，高德2，腾讯1
        int installedMaps = 0;
        // Example: if only the second and third packages are found, installedMaps becomes 2 | 1 =
        // 3.
        boolean baiduInstalled = isMapInstalled("com.baidu.BaiduMap");
        boolean gaodeInstalled = isMapInstalled("com.autonavi.minimap");
        boolean tencentInstalled = isMapInstalled("com.tencent.map");
        if (baiduInstalled) {
            installedMaps |= 4;
        }
        if (gaodeInstalled) {
            installedMaps |= 2;
        }
        if (tencentInstalled) {
            installedMaps |= 1;
        }

        if ((installedMaps & 4) == 4) {
            // For an installed app, the row's separate btn is hidden and its radio is shown, the
            // reverse of the no-app layout below.
            v.findViewById(R.id.btn).setVisibility(View.GONE);
            v.findViewById(R.id.bd_rbtn).setVisibility(View.VISIBLE);
            // This local variable shadows the listener field, which is why the handler reaches the
            // callback through MapItemDialog.this.
            View.OnClickListener listener = new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    PelvaraLog.log("map---->", "go to Baidu map...");
                    setCheckedMap(0);
                    if (MapItemDialog.this.listener == null) {
                        throw new IllegalStateException("listener must be set");
                    }
                    MapItemDialog.this.listener.onBaiduMapSelected();
                    dismiss();
                }
            };
            baidu_ll.setOnClickListener(listener);
            v.findViewById(R.id.bd_rbtn).setOnClickListener(listener);
        } else {
            baidu_ll.setVisibility(View.GONE);
        }
        if ((installedMaps & 2) == 2) {
            gaode_ll.setVisibility(View.VISIBLE);
            View.OnClickListener listener = new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    setCheckedMap(1);
                    PelvaraLog.log("map---->", "go to Gaode map...");
                    if (MapItemDialog.this.listener == null) {
                        throw new IllegalStateException("listener must be set");
                    }
                    MapItemDialog.this.listener.onGaodeMapSelected();
                    dismiss();
                }
            };
            gaode_ll.setOnClickListener(listener);
            v.findViewById(R.id.gd_rbtn).setOnClickListener(listener);
        } else {
            gaode_ll.setVisibility(View.GONE);
        }

        if ((installedMaps & 1) == 1) {
            View.OnClickListener listener = new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    PelvaraLog.log("map---->", "go to Tencent map...");
                    setCheckedMap(2);
                    if (MapItemDialog.this.listener == null) {
                        throw new IllegalStateException("listener must be set");
                    }
                    MapItemDialog.this.listener.onTencentMapSelected();
                    dismiss();
                }
            };
            tencent_ll.setOnClickListener(listener);
            v.findViewById(R.id.ten_rbtn).setOnClickListener(listener);
        } else {
            tencent_ll.setVisibility(View.GONE);
        }

        // With nothing installed, every row was hidden above, so the first row is shown again and
        // repurposed: its radio is hidden, btn shows the guide text, and both the row and btn only
        // toast and dismiss, without using the listener.
        if (installedMaps == 0) {
            baidu_ll.setVisibility(View.VISIBLE);
            v.findViewById(R.id.btn).setVisibility(View.VISIBLE);
            v.findViewById(R.id.bd_rbtn).setVisibility(View.GONE);
            TextView btn = v.findViewById(R.id.btn);
            btn.setText(R.string.guide_i_know);
            View.OnClickListener listener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    PelvaraLog.log("map---->", "map app not installed hint.");
                    App.showToast(R.string.map_app_not_installed);
                    dismiss();
                }
            };
            baidu_ll.setOnClickListener(listener);
            btn.setOnClickListener(listener);
        }
        // Runs after the rows are wired; with installedMaps 0 it checks nothing, so the hidden
        // radio of the hint row stays unchecked.
        selectInitialMap(installedMaps);
        return v;
    }

    public void setOnMapSelectedListener(OnMapSelectedListener listener) {
        this.listener = listener;
    }

    /**
     * One callback per app; the no-app hint path calls none of them.
     */
    public interface OnMapSelectedListener {
        void onBaiduMapSelected();

        void onGaodeMapSelected();

        void onTencentMapSelected();
    }
}
