/*
 * Connects a disk fragment view to NDFragmentModel. Request methods pass their arguments to a
 * model call, mostly with this presenter as the callback. The show and refresh methods are what
 * the model calls back to reach the view. Which model or view method each one reaches is fixed by
 * its body alone, not by its name.
 */
package com.pelvara.app.oa.networkdisk.client.mvp.presenter;

import android.support.v4.app.Fragment;

import com.pelvara.app.oa.networkdisk.client.mvp.BasePresenter;
import com.pelvara.app.oa.networkdisk.client.mvp.model.NDFragmentModel;
import com.pelvara.app.oa.networkdisk.client.mvp.view.IDiskFragmentView;
import com.pelvara.app.oa.networkdisk.client.ui.disk.upload.UploadFileWrapper;
import com.pelvara.app.oa.networkdisk.model.BaseFileOperationResponse;
import com.pelvara.app.oa.networkdisk.model.CopyFilesResponseModel;
import com.pelvara.app.oa.networkdisk.model.FolderModel;
import com.pelvara.app.oa.networkdisk.model.NetDiskFileModel;
import com.lanritor.file.model.CommonFileModel;

import java.io.File;
import java.util.List;

public class NDFragmentPresenter extends BasePresenter<IDiskFragmentView> implements INDFragmentPresenter {

    private NDFragmentModel model;
    private IDiskFragmentView view;

    public NDFragmentPresenter(IDiskFragmentView view) {
        this.view = view;
        // The view is cast to Fragment to build the model, so it must be a Fragment subclass or
        // construction throws ClassCastException.
        this.model = new NDFragmentModel((Fragment) view);
    }

    public void loadFolderContent(boolean isCache, FolderModel folderModel, int openMode, int loadWrite){
        // The model takes this presenter before loadWrite, so the argument order differs from this
        // method's.
        model.loadDiskRoot(isCache, folderModel, openMode, this, loadWrite);
    }

    public void uploadFiles(List<String> filePath, FolderModel currentFolder, int type) {
        model.uploadPaths(filePath, currentFolder, type, this);
    }

    public void uploadFileWrappers(List<UploadFileWrapper> fileList, FolderModel currentFolder, int type){
        // No presenter is passed, unlike uploadFiles, so this call itself gives the model no way
        // to report back here.
        model.uploadWrappers(fileList, currentFolder, type);
    }

    public void deleteFiles(List<String> targetFolder, int mode, String userId){
        // Goes to the model's uploadFiles with the target list, mode and user id.
        model.uploadFiles(targetFolder, mode, userId, this);
    }

    public void loadFolderPage(int type, FolderModel model){
        this.model.openFolderByType(type, model, this);
    }

    public void loadFolder(FolderModel folderModel) {
        // Goes to the model's setTopMark.
        model.setTopMark(folderModel, this);
    }

    public void showFolderRenamed(FolderModel folderModel){
        // Reaches the view's onFolderOpened.
        view.onFolderOpened(folderModel);
    }

    public void showFolderDeleted(FolderModel folderModel){
        view.onFolderDeleted(folderModel);
    }

    public void loadByType(int type) {
        this.model.dispatchDiskView(type, this);
    }

    @Override
    public void showEmptyView() {
        // Overrides the empty default to make the view refresh its list.
        view.refreshList();
    }

    public void showEmptyState() {
        // Reaches the view's showLoading.
        view.showLoading();
    }

    public void showEditView() {
        // Reaches the view's onLoadFailed.
        view.onLoadFailed();
    }

    public void hideLoading() {
        view.hideLoading();
    }

    public void showFolderInfo(FolderModel folderModel) {
        view.onFolderShared(folderModel);
    }

    public void showFolderSelected(FolderModel folderModel, boolean isMove) {
        view.updateFolderState(folderModel, isMove);
    }

    public void showFolderUpdated(FolderModel folderModel) {
        view.onFolderMoved(folderModel);
    }

    public void showFolderCreated(FolderModel folderModel) {
        // Reaches the view's onFolderRenamed.
        view.onFolderRenamed(folderModel);
    }

    public void refreshView() {
        // Reaches the view's onDataEmpty.
        view.onDataEmpty();
    }

    public void checkDuplicateFiles(List<FolderModel> folderModelList, List<CommonFileModel> commonFileModelList, String operation, Object operationFolder){
        // The model takes operationFolder before operation, the reverse of this method's parameter
        // order.
        model.checkDuplicateUpload(folderModelList, commonFileModelList, operationFolder, operation, this);
    }

    public void shareFiles(List<CommonFileModel> folders, FolderModel targetFolder, int mode){
        model.uploadCommonFiles(folders, targetFolder, mode, this);
    }

    @Override
    public void startDialog() {
        view.startDialog();
    }

    @Override
    public void stopDialog() {
        view.stopDialog();
    }

    @Override
    public void showToast(String message) {
        view.showToastMessage(message);
    }

    public void showOperationResult(BaseFileOperationResponse response) {
        view.onFileOperationResult(response);
    }

    public void showTransferResult(List<File> temp, List<File> cache, List<NetDiskFileModel> remote, int id) {
        view.onFilesPrepared(temp, cache, remote, id);
    }

    public void showSearchResults(List<Object> data) {
        view.setFileList(data);
    }

    public void cutFiles(List<FolderModel> folderModelList, List<CommonFileModel> commonFileModelList, Object operationFolder){
        // cutFiles and pasteFiles go to the model's copy calls, copyItems and moveItems to its
        // move calls; the WithOption variants also carry the mode.
        model.copyFiles(folderModelList, commonFileModelList, operationFolder, this);
    }

    public void pasteFiles(List<FolderModel> folderModelList, List<CommonFileModel> commonFileModelList, Object operationFolder, int mode){
        model.copyFilesWithOption(folderModelList, commonFileModelList, operationFolder, mode, this);
    }

    public void copyItems(List<FolderModel> folderModelList, List<CommonFileModel> commonFileModelList, Object operationFolder){
        model.moveFiles(folderModelList, commonFileModelList, operationFolder, this);
    }

    public void moveItems(List<FolderModel> folderModelList, List<CommonFileModel> commonFileModelList, Object operationFolder, int mode){
        model.moveFilesWithOption(folderModelList, commonFileModelList, operationFolder, mode, this);
    }

    public void showCopyResult(CopyFilesResponseModel copyFilesResponseModel){
        // Of the four copy and move result methods, this one reaches onCopySuccess,
        // showCopyResponse reaches onMoveFailure, showMoveResult reaches onCopyFailure and
        // showMoveResponse reaches onMoveSuccess.
        view.onCopySuccess(copyFilesResponseModel);
    }

    public void showCopyResponse(CopyFilesResponseModel copyFilesResponseModel){
        view.onMoveFailure(copyFilesResponseModel);
    }

    public void showMoveResult(CopyFilesResponseModel copyFilesResponseModel){
        view.onCopyFailure(copyFilesResponseModel);
    }

    public void showMoveResponse(CopyFilesResponseModel copyFilesResponseModel){
        view.onMoveSuccess(copyFilesResponseModel);
    }

    public void deleteItem(Object o){
        // The untyped item goes to the model's deleteFolder.
        model.deleteFolder(o, this);
    }

    public void renameItem(Object o){
        // The untyped item goes to the model's deleteFile.
        model.deleteFile(o, this);
    }




}
