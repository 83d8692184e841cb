/*
 * Base for photo screens: it records the display width, height and density once in onCreate, and
 * when destroyed it cancels the background tasks that subclasses have put in runningTasks.
 */
package com.pelvara.oa;

import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.util.DisplayMetrics;

import java.util.ArrayList;
import java.util.List;

public abstract class PhotoBaseActivity extends FragmentActivity {
    protected int screenWidth;
    protected int screenHeight;

    protected float screenDensity;

    /**
     * Subclasses add their tasks here so that onDestroy cancels them.
     */
    protected List<AsyncTask<Void,Void,Boolean>> runningTasks = new ArrayList<AsyncTask<Void,Void,Boolean>>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        DisplayMetrics outMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(outMetrics);
        screenWidth = outMetrics.widthPixels;
        screenHeight = outMetrics.heightPixels;
        screenDensity = outMetrics.density;
    }

    @Override
    protected void onDestroy() {
        for (AsyncTask<Void,Void,Boolean> task:runningTasks) {
            if(null != task && !task.isCancelled()) {
                // cancel(true) also interrupts a running task's thread; null entries and tasks
                // already cancelled are skipped.
                task.cancel(true);
            }
        }

        runningTasks.clear();
        super.onDestroy();
    }

    /**
     * Empty hook that subclasses may override.
     */
    protected void onReady() {}
}
