/*
 * Keeps one shared list of open mail activities so that they can be closed together. getInstance
 * must run before addActivity, finishAll or removeActivity, because it creates the list along with
 * the singleton.
 */
package com.pelvara.app.oa.mail;

import android.app.Activity;

import com.pelvara.app.oa.mail.activity.EmailListActivity;

import java.util.LinkedList;

public class MailActivityMgr {
    public static MailActivityMgr instance;
    public static LinkedList<Activity> activities;

    private MailActivityMgr() {

    }

    public static synchronized MailActivityMgr getInstance() {
        if (instance == null) {
            instance = new MailActivityMgr();
            activities = new LinkedList<Activity>();
        }

        return instance;
    }

    public void addActivity(Activity activity) {
        activities.add(activity);
    }

    /**
     * Empties the list from the front and finishes each entry, unless it is already finishing or
     * is an EmailListActivity. Those entries are still dropped from the list but stay open.
     */
    public void finishAll() {
        while (activities.size() != 0) {
            Activity activity = activities.poll();
            if (activity.isFinishing() == false && !(activity instanceof EmailListActivity)) {
                activity.finish();
            }
        }
    }

    public void removeActivity(Activity activity) {
        for (int i = 0; i < activities.size(); i++) {
            if (activity == activities.get(i)) {
                activities.remove(i);
            }
        }
    }
}
