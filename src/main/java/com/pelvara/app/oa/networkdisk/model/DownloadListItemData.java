/*
 * Represents one row of a download list: the file fields inherited from CommonFileModel plus a
 * tag, a speed, a progress value and an attached DownloadTask. from builds a row from a plain
 * CommonFileModel. create hands construction to a supplied FactoryMethod, together with a
 * caller-given context.
 */
package com.pelvara.app.oa.networkdisk.model;

import com.pelvara.app.oa.file.download.DownloadTask;
import com.pelvara.app.oa.networkdisk.client.ui.disk.tranmission.Tag;
import com.lanritor.file.model.CommonFileModel;

public class DownloadListItemData extends CommonFileModel implements Tag {
    /**
     * Starts as an empty string, so getTag returns null only if setTag was given null.
     */
    private String mTag = "";
    private int speed;
    private double progress;
    private DownloadTask mTask;

    public double getProgress() {
        return progress;
    }

    public void setProgress(double progress) {
        this.progress = progress;
    }

    public int getSpeed() {
        return speed;
    }

    public void setSpeed(int speed) {
        this.speed = speed;
    }

    @Override
    public String getTag() {
        return mTag;
    }

    public void setTag(String tag) {
        this.mTag = tag;
    }

    public DownloadTask getTask() {
        return mTask;
    }

    public void setTask(DownloadTask task) {
        this.mTask = task;
    }

    public static interface FactoryMethod<T, C> {
        T create(CommonFileModel res, C context);
    }

    public static <T, C> T create(CommonFileModel res, FactoryMethod<T, C> method, C context) {
        return method.create(res, context);
    }

    /**
     * Copies name, length, url, createdAt, id and type from data and sets progress to 1. Speed
     * stays 0, the tag stays empty and the task stays null until they are set. A null data
     * argument throws NullPointerException.
     */
    public static DownloadListItemData from(CommonFileModel data) {
        DownloadListItemData res = new DownloadListItemData();
        res.name = data.name;
        res.length = data.length;
        res.url = data.url;
        res.createdAt = data.createdAt;
        res.id = data.id;
        res.type = data.type;
        res.progress = 1;
        return res;
    }
}
