/*
 * Trampoline activity that opens one of five location or attendance screens. Each static launcher
 * starts it with a page_type from 1 to 5 and, where given, extra bundle values. onCreate shows a
 * dialog, and a background task posts the launch back to the UI thread. The launch maps page_type
 * to the target screen, copies all extras across, forwards the result when this activity was
 * started for one, and then finishes.
 */
package com.pelvara.app.oa.core;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;

import bolts.Task;

import com.pelvara.app.oa.attendance.activity.AttendanceActivity;
import com.pelvara.app.oa.outdoor.moudle.attendance.ODSelectLocationActivity;
import com.pelvara.app.oa.outdoor.moudle.fieldlocation.ODFieldLocationActivity;
import com.pelvara.app.oa.outdoor.other.activity.ODShowLocationActivity;
import com.pelvara.app.oa.outdoor.other.activity.SelectChatLocationActivity;
import com.pelvara.design.app.BaseActivity;
import com.calrovel.wbg.ContextUtil;

import java.util.concurrent.Callable;

public class MapActivity extends BaseActivity {

    /**
     * Page type 1; the caller receives the result through requestCode because it is forwarded from
     * the target screen.
     */
    public static void runSelectLocationActivityForResult(@NonNull Activity context,
                                                          @Nullable Bundle bundle, int requestCode) {
        Intent intent = new Intent(context, MapActivity.class);
        intent.putExtra("page_type", 1);
        if (null != bundle) {
            intent.putExtras(bundle);
        }
        context.startActivityForResult(intent, requestCode);
    }

    public static void runSelectLocationActivity(@NonNull Context context, @Nullable Bundle bundle) {
        Intent intent = new Intent(context, MapActivity.class);
        intent.putExtra("page_type", 1);
        if (null != bundle) {
            intent.putExtras(bundle);
        }
        context.startActivity(intent);
    }

    /**
     * Page type 2 with no extra bundle.
     */
    public static void runAttendanceActivity(@NonNull Context mAppContext) {
        Intent intent = new Intent(mAppContext, MapActivity.class);
        intent.putExtra("page_type", 2);
        mAppContext.startActivity(intent);
    }

    public static void runChatSelectLocationActivityForResult(@NonNull Activity activity, int requestCode) {
        Intent intent = new Intent(activity, MapActivity.class);
        intent.putExtra("page_type", 3);
        activity.startActivityForResult(intent, requestCode);
    }

    /**
     * The fragment overload starts through the fragment, so the result is delivered to that
     * fragment.
     */
    public static void runChatSelectLocationActivityForResult(@NonNull Fragment fragment, int requestCode) {
        Intent intent = new Intent(fragment.getActivity(), MapActivity.class);
        intent.putExtra("page_type", 3);
        fragment.startActivityForResult(intent, requestCode);
    }

    public static void runFieldLocationActivity(@NonNull Context context, @Nullable Bundle bundle) {
        Intent intent = new Intent(context, MapActivity.class);
        intent.putExtra("page_type", 4);
        if (null != bundle) {
            intent.putExtras(bundle);
        }
        context.startActivity(intent);
    }

    /**
     *  外勤打卡详情地图显示
     */
    public static void runOutdoorLocationActivity(Context context, Bundle bundle) {
        Intent intent = new Intent(context, MapActivity.class);
        intent.putExtra("page_type", 5);
        if (null != bundle) {
            intent.putExtras(bundle);
        }
        context.startActivity(intent);
    }


    @Override
    public void finish() {
        super.finish();
        // The transition animations are looked up by resource name through ContextUtil.
        overridePendingTransition(ContextUtil.getAnimId("push_left_in"), ContextUtil.getAnimId("no_anim"));
    }

    @Override
    public void finishActivity(int requestCode) {
        super.finishActivity(requestCode);
        // The same transition is applied when this activity finishes one it started.
        overridePendingTransition(ContextUtil.getAnimId("push_left_in"), ContextUtil.getAnimId("no_anim"));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        showDialog();
        Task.callInBackground(new Callable<Void>() {
            @Override
            public Void call() throws Exception {
                // The background thread prepares a Looper if it has none, then loops until the
                // UI-thread runnable quits it, so the background task only ends after the launch
                // has run.
                if (null == Looper.myLooper()) {
                    Looper.prepare();
                }
                final Looper looper = Looper.myLooper();
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            launchTargetAndFinish();
                        } finally {
                            // The quit is in finally, so the background loop also ends when the
                            // launch throws.
                            looper.quit();
                        }
                    }
                });
                Looper.loop();
                return null;
            }
        });
    }

    private void launchTargetAndFinish() {
        launchTargetPage();
        // finish runs even when no target was started, so an unknown page_type just closes this
        // activity.
        finish();
    }

    private void launchTargetPage() {
        // A missing page_type gives 0, which matches no branch.
        final int pageType = getIntent().getIntExtra("page_type", 0);
        Intent targetIntent = null;
        if(1 == pageType){
            targetIntent = new Intent(this, ODSelectLocationActivity.class);
        }else if(2 == pageType){
            targetIntent = new Intent(this, AttendanceActivity.class);
        }else if(3 == pageType){
            targetIntent = new Intent(this, SelectChatLocationActivity.class);
        }else if(4 == pageType){
            targetIntent = new Intent(this, ODFieldLocationActivity.class);
        }else if(5 == pageType){
            targetIntent = new Intent(this, ODShowLocationActivity.class);
        }
        if(null != targetIntent){
            if(null != getCallingActivity()){
                // With the result forwarded, the target's result goes to this activity's caller,
                // which is needed because this activity finishes right away.
                targetIntent.setFlags(Intent.FLAG_ACTIVITY_FORWARD_RESULT);
            }
            // The extras always contain page_type when started by the launchers above, so the
            // bundle is not null on that path.
            targetIntent.putExtras(getIntent().getExtras());
            startActivity(targetIntent);
            // The dialog is dismissed only after a target starts.
            dismissDialog();
        }
    }

}
