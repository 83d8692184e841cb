/*
 * Connects a network-disk view to NDModel. loadDisk asks the model to decide the layout for a type
 * and chat-group flag. The model answers by calling one or more of the six view callbacks here,
 * each of which is passed unchanged to the view.
 */
package com.pelvara.app.oa.networkdisk.client.mvp.presenter;

import android.content.Context;

import com.pelvara.app.oa.networkdisk.client.mvp.BasePresenter;
import com.pelvara.app.oa.networkdisk.client.mvp.model.NDModel;
import com.pelvara.app.oa.networkdisk.client.mvp.view.INetWorkDiskView;

public class NDDiskPresenter extends BasePresenter<INetWorkDiskView> implements INetDiskPresenter {

    private INetWorkDiskView view;
    /**
     * Built from the context in the constructor, so each presenter has its own model.
     */
    private NDModel model;

    public NDDiskPresenter(Context mContext, INetWorkDiskView view) {
        this.view = view;
        this.model = new NDModel(mContext);
    }

    public void loadDisk(int type,boolean inChatGroup) {
        // The arguments are passed in the same order, with this presenter added as the callback.
        model.applyDiskView(type,inChatGroup,this);
    }

    @Override
    public void normalDiskView(boolean inChatGroup) {
        view.normalDiskView(inChatGroup);
    }

    @Override
    public void normalDiskContentView(boolean isData) {
        view.normalDiskContentView(isData);
    }

    @Override
    public void chooseDiskView() {
        view.chooseDiskView();
    }

    @Override
    public void chooseDiskContentView() {
        view.chooseDiskContentView();
    }

    @Override
    public void actionView() {
        view.actionView();
    }

    @Override
    public void chatGroupView() {
        view.chatGroupView();
    }

}
