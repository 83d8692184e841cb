/*
 * Stateless static helpers for the call screens: UI touches such as blurring and reshaping tabs,
 * text built from durations, departments and the device, and small lookups over channel and
 * collection data. They share no state, and each reads only its arguments or the singletons and
 * system services it calls.
 */
package com.pelvara.app.oa.agora.utils;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.os.Build;
import android.support.design.widget.TabLayout;
import android.telephony.TelephonyManager;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelvara.app.oa.agora.model.AudioChannelList;
import com.pelvara.app.oa.agora.model.Principal;
import com.pelvara.lib.account.model.Account;
import com.lanritor.contact.ContactDoc;
import com.lanritor.contact.DepartObj;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import jp.wasabeef.blurry.Blurry;

/**
 * Helper methods for Agora
 *
 */

public class AgoraUtils {

    /**
     * Blur image
     *
     * @param context   Context
     * @param image     Image to blur
     * @param container Container where to fill blurred image
     */
    public static void applyBlur(Context context, Bitmap image, ImageView container) {
        // Null or recycled bitmaps are skipped, which leaves the container unchanged. The blur
        // runs asynchronously at radius 5 on a bitmap downsampled by 4, and it fades in over 500
        // ms.
        if (image != null && !image.isRecycled()) {
            Blurry.Composer bc = Blurry.with(context);
            bc.radius(5);
            bc.sampling(4);
            bc.async();
            bc.animate(500);
            bc.from(image).into(container);
        }
    }

    /**
     * 获取部门的完整路径
     *
     * @param memberID who
     * @return department path
     */
    public static String getDepartmentPaths(long memberID) {
        // A member in no department gives an empty string. Otherwise each full path is joined by
        // "、" with no trailing separator, so paths P1 and P2 give "P1、P2".
        ArrayList<DepartObj> departPaths = ContactDoc.getInstance().getDepartsContaining(memberID);
        if (departPaths.size() == 0) {
            return "";
        }
        StringBuilder paths = new StringBuilder();
        String seperater = "、";
        for (int i = 0; i < departPaths.size(); i++) {
            paths.append(departPaths.get(i).getFullDepartPath());
            if (i < departPaths.size() - 1) {
                paths.append(seperater);
            }
        }
        return paths.toString();
    }

    /**
     * Returns the first principal whose id equals userId, or null if none does. channel.detail and
     * its list must be non-null.
     */
    public static Principal findPrincipal(AudioChannelList channel, long userId) {
        List<Principal> ls = channel.detail.principals;
        for (Principal p : ls) {
            if (p.principalId == userId) {
                return p;
            }
        }
        return null;
    }

    /*format the duration time */
    public static String formatDuration(long duration) {
        // At 100 hours (360,000,000 ms) or more this prints "00:00:00". Below that, hours stay
        // under 100, so keeping two padded digits never truncates. For example, 3,725,000 ms gives
        // 1 h, then 125,000 / 60,000 = 2 min, then 5 s, printed "01:02:05".
        if (duration >= 1000 * 60 * 60 * 100) {
            return "00:00:00";
        } else {
            long hours = (duration / (1000 * 60 * 60));
            String sHour = "0" + hours;
            sHour = sHour.substring(sHour.length() - 2, sHour.length());
            long minutes = (duration - (hours * 1000 * 60 * 60)) / (1000 * 60);
            String sMin = "0" + minutes;
            sMin = sMin.substring(sMin.length() - 2, sMin.length());
            long seconds = (duration - (hours * 1000 * 60 * 60) - (minutes * 1000 * 60)) / 1000;
            String sSec = "0" + seconds;
            sSec = sSec.substring(sSec.length() - 2, sSec.length());
            return sHour + ":" + sMin + ":" + sSec;
        }
    }

    public static String getDeviceLabel() {
        // A user name U on device model M gives "U的M".
        return Account.getInstance().getUserName() + "的" + Build.MODEL;
    }

    public static boolean isInCall(Context context) {
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        // Ringing and off-hook both count as being in a call; only the idle state returns false.
        return TelephonyManager.CALL_STATE_OFFHOOK == tm.getCallState() || TelephonyManager.CALL_STATE_RINGING == tm.getCallState();
    }

    public static void adjustTabMargins(TabLayout tabs, boolean match_content, int marginLeft, int marginRight) {
        try {
            // Reads TabLayout's private tab strip and each tab's private text view by field name.
            // If a field is missing, the exception is caught and printed, and tabs already handled
            // keep their new layout.
            Field mTabStrip = tabs.getClass().getDeclaredField("mTabStrip");
            mTabStrip.setAccessible(true);

            LinearLayout llTab = (LinearLayout) mTabStrip.get(tabs);

            // Margins arrive in dp and are converted to pixels at system density; for example, 8
            // dp at density 3 is 24 px.
            int dp = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, marginLeft, Resources.getSystem().getDisplayMetrics());
            int sdp = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, marginRight, Resources.getSystem().getDisplayMetrics());

            for (int i = 0; i < llTab.getChildCount(); i++) {
                View child = llTab.getChildAt(i);
                String name = "mTextView";
                Field mTextViewField = child.getClass().getDeclaredField(name);
                mTextViewField.setAccessible(true);

                TextView mTextView = (TextView) mTextViewField.get(child);

                child.setPadding(0, 0, 0, 0);

                // with match_content both margins take the text's left offset
                int left = mTextView.getLeft();
                // Width 0 with weight 1 and MATCH_PARENT height makes the tabs share the strip
                // equally.
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, -1, (float) 1.0);
                // getLeft() comes from the last layout pass, so match_content needs tabs that have
                // already been laid out. Before that it reads 0.
                params.leftMargin = (match_content) ? left : dp;
                params.rightMargin = (match_content) ? left : sdp;
                child.setLayoutParams(params);
                child.invalidate();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 将 set 集合转换成 list 集合
     *
     * @param collection 集合
     */
    public static <T> List<T> toList(Set<T> collection) {
        return new ArrayList<T>(collection);
    }

    /**
     * 根据当前 id  ,取出除了当前id 其它对应的对象
     *
     * @param mapData 数据集合
     * @param currId  当前id
     */
    public static <R> List<R> valuesExcluding(Map<Long, R> mapData, long currId) {

        // Keys are unboxed and compared by value with currId. Null values are dropped as well, and
        // the order follows the map's iteration.
        List<R> ls = new ArrayList<>();
        for (Map.Entry<Long, R> entry : mapData.entrySet()) {
            if (entry.getKey() != currId) {
                if (entry.getValue() != null) {
                    ls.add(entry.getValue());
                }
            }
        }
        return ls;
    }
}
