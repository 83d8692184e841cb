/*
 * Chooses which network-disk layout the presenter shows for a view type code, and records that the
 * disk screen has been loaded. applyDiskView calls one presenter view method for each listed code,
 * picking the content or list variant by isDiskContent where one exists. It then clears the
 * first_time_load_disk_center flag in the disk_share preferences.
 */
package com.pelvara.app.oa.networkdisk.client.mvp.model;

import android.content.Context;
import android.content.SharedPreferences;

import com.pelvara.app.oa.networkdisk.client.mvp.presenter.INetDiskPresenter;

public class NDModel extends BaseModel implements INetDiskModel<INetDiskPresenter> {

    public NDModel(Context context) {
        super(context);
    }

    /**
     * 根据不同类型的请求，展示对应的界面，内容
     *
     * @param viewType      view 类型
     * @param isDiskContent 是否展示文件内容
     * @param presenter     Presenter
     */
    @Override
    public void applyDiskView(int viewType, boolean isDiskContent, INetDiskPresenter presenter) {
        if (presenter == null) {
            return;
        }

        // Codes 800 and 803 share the normal views and differ in the flag passed. A code not
        // listed calls no view method but still updates the preference.
        if (viewType == 800) {
            if (isDiskContent) {
                presenter.normalDiskContentView(false);
            } else {
                presenter.normalDiskView(false);
            }
        } else if (viewType == 803) {
            if (isDiskContent) {
                presenter.normalDiskContentView(true);
            } else {
                presenter.normalDiskView(true);
            }
        } else if (viewType == 801) {
            if (isDiskContent) {
                presenter.chooseDiskContentView();
            } else {
                presenter.chooseDiskView();
            }
        } else if (viewType == 806 || viewType == 807 || viewType == 804) {
            presenter.actionView();
        } else if (viewType == 802) {
            presenter.chatGroupView();
        }

        SharedPreferences preferences = context.getSharedPreferences("disk_share", Context.MODE_PRIVATE);
        // The write happens only while the flag is still true, and commit stores it synchronously.
        if (preferences.getBoolean("first_time_load_disk_center", true)) {
            preferences.edit().putBoolean("first_time_load_disk_center", false).commit();
        }
    }
}
