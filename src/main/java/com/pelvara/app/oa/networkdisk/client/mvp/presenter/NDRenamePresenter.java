/*
 * Checks a proposed new name for a network disk item and, if it passes, sends the rename to
 * NDRenameModel along with this presenter. The overridden callbacks below pass success, toast text
 * and dialog start/stop straight to the rename view.
 */
package com.pelvara.app.oa.networkdisk.client.mvp.presenter;

import android.content.Context;
import android.text.TextUtils;

import com.pelvara.app.oa.networkdisk.client.mvp.BasePresenter;
import com.pelvara.app.oa.networkdisk.client.mvp.model.NDRenameModel;
import com.pelvara.app.oa.networkdisk.client.mvp.view.IDiskRenameView;

public class NDRenamePresenter extends BasePresenter<IDiskRenameView> implements INDRenamePresenter {

    private IDiskRenameView renameView;
    private NDRenameModel renameModel;

    public NDRenamePresenter(Context context, IDiskRenameView renameView) {
        this.renameView = renameView;
        this.renameModel = new NDRenameModel(context);
    }

    /**
     * TextUtils.isEmpty treats both null and "" as empty, so either one goes to onEmptyName. A
     * 51-character name gets the length toast while a 50-character one passes. fileName itself is
     * not checked.
     */
    public void renameFile(Object object,String fileName,String newName){
        if (TextUtils.isEmpty(newName)) {
            renameView.onEmptyName();
            return;
        }
        if (newName.length()>50){
            renameView.showToastMessage("文件名不能超过50字");
            return;
        }
        renameModel.renameFile(object,fileName,newName,this);
    }
    @Override
    public void onSuccessRenameFolder() {
        renameView.onSuccessRenameFolder();
    }

    @Override
    public void showToast(String message) {
        renameView.showToastMessage(message);
    }

    @Override
    public void startDialog() {
        renameView.startDialog();
    }

    @Override
    public void stopDialog() {
        renameView.stopDialog();
    }
}
