/*
 * Turns network-disk actions from a fragment's presenter into REST calls and sends each reply back
 * to that presenter: folder listing, copy, move, delete, top-marking, duplicate-checked saving and
 * uploads of local files. Private builders turn folder and file models into JSON bodies or query
 * maps. Most request methods start the presenter's dialog, send the request tagged with the
 * fragment and stop the dialog in a callback. Copy and move first post to a plain endpoint and
 * read hasDuplicate from the reply, while the WithOption variants post the same body plus an
 * option query parameter to the optional endpoint. Local uploads match file names against the
 * target folder's listing, then either hand the files to UploadService and open the transfer list,
 * or ask the presenter to resolve the clashes.
 */
package com.pelvara.app.oa.networkdisk.client.mvp.model;

import android.support.v4.app.Fragment;
import android.text.TextUtils;

import com.pelvara.app.oa.networkdisk.NetDiskModule;
import com.pelvara.app.oa.networkdisk.client.mvp.presenter.NDFragmentPresenter;
import com.pelvara.app.oa.networkdisk.client.ui.disk.upload.UploadFileWrapper;
import com.pelvara.app.oa.networkdisk.client.ui.disk.upload.UploadService;
import com.pelvara.app.oa.networkdisk.model.CopyFilesResponseModel;
import com.pelvara.app.oa.networkdisk.model.DeleteParameter;
import com.pelvara.app.oa.networkdisk.model.FolderModel;
import com.pelvara.app.oa.networkdisk.model.FolderMoveParameter;
import com.pelvara.app.oa.networkdisk.model.IdMeta;
import com.pelvara.app.oa.networkdisk.model.NetDiskFileModel;
import com.pelvara.app.oa.networkdisk.model.UploadFilesResponseModel;
import com.pelvara.lib.sdk.convert.Convert;
import com.pelvara.lib.sdk.log.PelvaraLog;
import com.pelvara.lib.sdk.net.http.PelvaraRestClient;
import com.pelvara.lib.sdk.net.http.WbgResponse;
import com.pelvara.lib.sdk.net.http.WbgResponseCallback;
import com.pelvara.lib.sdk.net.request.BaseBodyRequest;
import com.pelvara.lib.sdk.net.request.DeleteRequest;
import com.pelvara.lib.sdk.net.request.GetRequest;
import com.pelvara.lib.sdk.net.request.PostRequest;
import com.pelvara.lib.sdk.net.request.PutRequest;
import com.pelvara.lib.sdk.utils.App;
import com.pelvara.lib.sdk.utils.CollectionUtils;
import com.pelvara.lib.sdk.utils.FileUtils;
import com.lanritor.file.model.CommonFileModel;

import java.io.File;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Keeps only the fragment, which serves as the tag on most requests and as the source of the
 * activity that uploads and the transfer list need.
 */
public class NDFragmentModel implements INDFragmentModel<NDFragmentPresenter> {
    private Fragment fragment;

    public NDFragmentModel(Fragment fragment) {
        this.fragment = fragment;
    }


    /**
     * Builds the JSON body shared by copy, move and their option variants. It holds the ids of the
     * selected folders, IdMeta entries for the selected files, the target folder's id as the
     * destination and a source folder id. Returns null when target is not a FolderModel, and
     * callers pass that null straight to request.body.
     */
    private String buildMoveBody(List<FolderModel> folderModels, List<CommonFileModel> fileModelList, Object target) {
        if (target instanceof FolderModel) {
            FolderModel folderModel = (FolderModel) target;
            FolderMoveParameter parameter = new FolderMoveParameter();
            List<String> folderIds = new ArrayList<>();
            for (FolderModel model : folderModels) {
                folderIds.add(model.id);
            }
            parameter.setFolderIds(folderIds);

            List<IdMeta> files = new ArrayList<>();
            for (CommonFileModel fileModel : fileModelList) {
                files.add(IdMeta.from(fileModel));
            }
            parameter.setFiles(files);

            //目标地址
            parameter.setTo(folderModel.id);
            // Only the first item decides the source. For example, moving folders A and B out of
            // folder P gives from = A.parentId = P. With no folders, the first file's folderId is
            // used, which needs that file to be a NetDiskFileModel.
            if (folderModels.size() > 0) {
                // 起始地址
                parameter.setFrom(folderModels.get(0).parentId);
            } else {
                // A failed cast is only logged, and from stays unset in the body that is still
                // returned.
                try {
                    parameter.setFrom(((NetDiskFileModel) fileModelList.get(0)).folderId);
                } catch (Exception e) {
                    PelvaraLog.error(getClass(), "ClassCastException " + fileModelList.get(0).getClass() + " cannot be cast to " + NetDiskFileModel.class);
                }
            }
            return Convert.toJson(parameter);
        }
        return null;
    }

    /**
     * 删除操作
     */
    private String buildDeleteBody(Object target) {
        // Builds a single-item DeleteParameter. A folder sends its id in folderIds with its own
        // parentId. A file sends one IdMeta in files with its folderId as parentId. Any other
        // target, null included, yields null.
        if (target instanceof FolderModel) {
            FolderModel folderModel = (FolderModel) target;
            DeleteParameter parameter = new DeleteParameter();
            parameter.parentId = folderModel.parentId;
            List<String> ids = new ArrayList<>();
            ids.add(folderModel.id);
            parameter.folderIds = ids;
            return Convert.toJson(parameter);
        }

        if (target instanceof NetDiskFileModel) {
            NetDiskFileModel model = (NetDiskFileModel) target;
            DeleteParameter parameter = new DeleteParameter();
            parameter.parentId = model.folderId;
            List<IdMeta> files = new ArrayList<>();
            files.add(IdMeta.from(model));
            parameter.files = files;
            return Convert.toJson(parameter);
        }
        return null;
    }

    /**
     * Every listing query carries sortType, and the newApi value is added for every diskType
     * except 801. For example, sortType 2 with diskType 800 gives both keys, while diskType 801
     * gives only sortType=2.
     */
    private HashMap<String, String> buildListParams(int sortType, int diskType) {
        HashMap<String, String> params = new HashMap<>();
        params.put("sortType", String.valueOf(sortType));
        if (diskType != 801) {
            params.put("newApi", "5.4.3");
        }
        return params;
    }


    /**
     * Maps one list element to the string placed in fileList, so the same builder serves
     * CommonFileModel lists and plain id lists.
     */
    private interface FileInterface<FM> {
        String toId(FM fm);
    }

    /**
     * 构建上传，转存文件请求参数
     */
    private <FM> String buildFileListJson(String folderId, List<FM> files, FileInterface<FM> anInterface) {
        // Produces an object with folderId and fileList. folderId is left out when it is null or
        // empty, and a null files list gives an empty fileList array. A JSONException is only
        // logged, so the object built up to that point is still returned.
        JSONObject object = new JSONObject();
        try {
            if (!TextUtils.isEmpty(folderId)) {
                object.put("folderId", folderId);
            }
            JSONArray fileList = new JSONArray();
            if (files != null) {
                for (FM fileModel : files) {
                    fileList.put(anInterface.toId(fileModel));
                }
            }
            object.put("fileList", fileList);
        } catch (JSONException e) {
            PelvaraLog.logException(e);
        }
        return object.toString();
    }

    /**
     * 文件夹加载
     */
    private void loadFolder(final boolean isFile, int sortType,
                            final NDFragmentPresenter presenter,
                            final int diskType,
                            String url,
                            final FolderModel parentModel) {
        // Fetches one folder listing from url. The returned folder takes parentModel's parentName,
        // and parentModel's id as its parentId, with empty strings when there is no parentModel.
        // Its children are prepared by FolderModel.initChildren, then its sub-folders, plus its
        // files when isFile is set, are shown as one list.
        GetRequest request = PelvaraRestClient.get(url);
        request.tag(fragment);
        request.params(buildListParams(sortType, diskType));
        request.execute(new WbgResponseCallback<WbgResponse<FolderModel>>() {
            @Override
            public void onSuccess(WbgResponse<FolderModel> response) {
                // The dialog is stopped before the null check, so a reply without data just ends
                // the loading and calls nothing else.
                presenter.stopDialog();
                FolderModel model;
                if ((model = response.data) != null) {
                    model.parentName = parentModel == null ? "" : parentModel.parentName;
                    model.parentId = parentModel == null ? "" : parentModel.id;
                    FolderModel.initChildren(model);
                    presenter.showFolderDeleted(model);
                    List<Object> chatFolderList = new ArrayList<>();
                    // 父目录为项目根目录时，子文件夹同样标记
                    if (parentModel != null && parentModel.isProjectFolderRoot) {
                        // Children inherit the project-root flag, so when one of them is loaded
                        // later as parentModel its own children are marked as well.
                        for (int i = 0; i < model.children.size(); i++) {
                            model.children.get(i).isProjectFolderRoot = true;
                        }
                    }
                    chatFolderList.addAll(model.children);
                    if (isFile && model.fileMetaDataDTOs != null) {
                        // Files are appended after the folders, so folders come first in the shown
                        // list. A listing with neither folders nor files shows the empty view
                        // instead.
                        chatFolderList.addAll(chatFolderList.size(), model.fileMetaDataDTOs);
                    }

                    if (chatFolderList.isEmpty()) {
                        presenter.showEmptyView();
                    } else {
                        presenter.showSearchResults(chatFolderList);
                    }
                }
            }

            @Override
            public void onError(String code, String desc) {
                presenter.stopDialog();
                presenter.showToast(desc);
            }
        });
    }

    /**
     * 上传本地文件，执行上传操作
     */
    private void uploadLocalFiles(List<File> hasExistList, List<File> localFiles,
                                  FolderModel metaDataDTOs, int action, NDFragmentPresenter presenter) {
        // Does nothing when the fragment has no activity. With no name clashes, every local file
        // is wrapped and handed to UploadService for metaDataDTOs.id, and then the transfer list
        // opens with action. With clashes, nothing is uploaded here and the presenter gets both
        // file lists plus the folder's current files.
        if (fragment != null && fragment.getActivity() != null) {
            if (CollectionUtils.isEmpty(hasExistList)) {
                ArrayList<UploadFileWrapper> wrappers = new ArrayList<>();
                for (int i = 0; i < localFiles.size(); i++) {
                    wrappers.add(UploadFileWrapper.wrap(localFiles.get(i)));
                }
                UploadService.startUpload(fragment.getActivity(), wrappers, metaDataDTOs.id, 0);
                // A ClassCastException from opening the transfer list becomes a toast rather than
                // escaping to the caller.
                try {
                    NetDiskModule.getInstance().openTransferList(fragment.getActivity(), "", 0, action);

                } catch (ClassCastException e) {
                    App.showToast("参数异常");
                }
            } else {
                presenter.showTransferResult(localFiles, hasExistList, metaDataDTOs.fileMetaDataDTOs, action);
            }
        }
    }


    @Override
    public void copyFiles(List<FolderModel> folderModels, List<CommonFileModel> fileModelList, Object target,
                          final NDFragmentPresenter presenter) {
        // Returns early without a presenter, because every result is reported through it.
        if (presenter == null) {
            return;
        }
        presenter.startDialog();
        PostRequest request = PelvaraRestClient.post("onlinedisk/copy");
        request.tag(fragment);
        request.body(buildMoveBody(folderModels, fileModelList, target));
        request.execute(new WbgResponseCallback<WbgResponse<CopyFilesResponseModel>>() {

            @Override
            public void onSuccess(WbgResponse<CopyFilesResponseModel> response) {
                CopyFilesResponseModel data = response.data;
                if (data != null) {
                    // hasDuplicate picks the outcome. "0" toasts success and shows the response,
                    // "1" hands the conflict data to showCopyResult, and any other value toasts a
                    // failure.
                    switch (data.hasDuplicate) {
                        case "0":
                            presenter.showToast("复制成功");
                            presenter.showCopyResponse(data);
                            break;
                        case "1":
                            presenter.showCopyResult(data);
                            break;
                        default:
                            presenter.showToast("复制失败");
                            break;
                    }
                }
            }

            @Override
            public void onError(String code, String desc) {
                presenter.showToast(desc);
            }

            @Override
            public void onFinish() {
                // Unlike the delete and load calls, the dialog is closed here instead of in
                // onSuccess and onError.
                super.onFinish();
                presenter.stopDialog();
            }
        });
    }

    @Override
    public void copyFilesWithOption(List<FolderModel> folderModels, List<CommonFileModel> fileModelList, Object target,
                                    int option, final NDFragmentPresenter presenter) {
        if (presenter == null) {
            return;
        }
        // Sends the same body as copyFiles, with the caller's option as a query parameter. Success
        // does not look at the reply and passes null to showCopyResponse.
        presenter.startDialog();
        PostRequest request = PelvaraRestClient.post("onlinedisk/copy/optional");
        request.tag(fragment);
        request.param("option", option + "");
        request.body(buildMoveBody(folderModels, fileModelList, target));
        request.execute(new WbgResponseCallback<WbgResponse<CopyFilesResponseModel>>() {
            @Override
            public void onSuccess(WbgResponse<CopyFilesResponseModel> response) {
                presenter.showToast("复制成功");
                presenter.showCopyResponse(null);
            }

            @Override
            public void onError(String code, String desc) {
                super.onError(code, desc);
                presenter.showToast(desc);
            }

            @Override
            public void onFinish() {
                super.onFinish();
                presenter.stopDialog();
            }
        });
    }

    /**
     * 删除文件
     */
    @Override
    public void deleteFile(Object target, final NDFragmentPresenter presenter) {
        if (presenter == null) {
            return;
        }
        // Sends a one-item delete body built by buildDeleteBody. The folder in the reply goes
        // through initChildren and then to showFolderRenamed. A reply with no data is reported as
        // a failed delete.
        presenter.startDialog();
        DeleteRequest request = PelvaraRestClient.delete("onlinedisk/delete");
        request.tag(fragment);
        request.body(buildDeleteBody(target));
        request.execute(new WbgResponseCallback<WbgResponse<FolderModel>>() {
            @Override
            public void onSuccess(WbgResponse<FolderModel> response) {
                presenter.stopDialog();
                FolderModel newFolder = response.data;
                if (newFolder != null) {
                    FolderModel.initChildren(newFolder);
                    presenter.showToast("删除成功");
                    presenter.showFolderRenamed(newFolder);
                } else {
                    presenter.showToast("删除失败");
                }
            }

            @Override
            public void onError(String code, String desc) {
                presenter.stopDialog();
                presenter.showToast(desc);
            }
        });
    }

    @Override
    public void deleteFolder(Object target, final NDFragmentPresenter presenter) {
        if (presenter == null) {
            return;
        }
        // Same body and reply handling as deleteFile, but sent to the project deleteFolder
        // endpoint.
        presenter.startDialog();
        DeleteRequest request = PelvaraRestClient.delete("project/onlinedisk/deleteFolder");
        request.tag(fragment);
        request.body(buildDeleteBody(target));
        request.execute(new WbgResponseCallback<WbgResponse<FolderModel>>() {
            @Override
            public void onSuccess(WbgResponse<FolderModel> response) {
                presenter.stopDialog();
                FolderModel newFolder = response.data;
                if (newFolder != null) {
                    FolderModel.initChildren(newFolder);
                    presenter.showToast("删除成功");
                    presenter.showFolderRenamed(newFolder);
                } else {
                    presenter.showToast("删除失败");
                }
            }

            @Override
            public void onError(String code, String desc) {
                presenter.stopDialog();
                presenter.showToast(desc);
            }
        });
    }

    @Override
    public void dispatchDiskView(int type, NDFragmentPresenter presenter) {
        // Maps the disk type code to a view: 800 refreshes, 801 shows the empty state, and 804,
        // 806 and 807 show the edit view. Any other code, such as 803, changes nothing.
        if (type == 800) {
            presenter.refreshView();
        } else if (type == 801) {
            presenter.showEmptyState();
        } else if (type == 807 ||
                type == 806 ||
                type == 804) {
            presenter.showEditView();
        }
    }

    /**
     * 移动文件
     */
    @Override
    public void moveFiles(List<FolderModel> folderModels, List<CommonFileModel> fileModelList, Object target,
                          final NDFragmentPresenter presenter) {
        if (presenter == null) {
            return;
        }
        // Follows the same flow as copyFiles against the move endpoint. hasDuplicate "0" shows the
        // move response, "1" passes the conflict to showMoveResult, and any other value toasts a
        // failure.
        presenter.startDialog();
        PostRequest request = PelvaraRestClient.post("onlinedisk/move");
        request.tag(fragment);
        request.body(buildMoveBody(folderModels, fileModelList, target));
        request.execute(new WbgResponseCallback<WbgResponse<CopyFilesResponseModel>>() {
            @Override
            public void onSuccess(WbgResponse<CopyFilesResponseModel> response) {
                super.onSuccess(response);
                CopyFilesResponseModel data = response.data;
                if (data != null) {
                    switch (data.hasDuplicate) {
                        case "0":
                            presenter.showToast("移动成功");
                            presenter.showMoveResponse(data);
                            break;
                        case "1":
                            presenter.showMoveResult(data);
                            break;
                        default:
                            presenter.showToast("移动失败");
                            break;
                    }
                }
            }

            @Override
            public void onError(String code, String desc) {
                super.onError(code, desc);
                presenter.showToast(desc);
            }

            @Override
            public void onFinish() {
                super.onFinish();
                presenter.stopDialog();
            }
        });
    }

    public void moveFilesWithOption(List<FolderModel> folderModels, List<CommonFileModel> fileModelList, Object target, int option,
                                    final NDFragmentPresenter presenter) {
        if (presenter == null) {
            return;
        }
        // Move counterpart of copyFilesWithOption: same body, option query parameter, and null
        // passed to showMoveResponse on success.
        presenter.startDialog();
        PostRequest request = PelvaraRestClient.post("onlinedisk/move/optional");
        request.tag(fragment);
        request.param("option", option + "");
        request.body(buildMoveBody(folderModels, fileModelList, target));
        request.execute(new WbgResponseCallback<WbgResponse<CopyFilesResponseModel>>() {
            @Override
            public void onSuccess(WbgResponse<CopyFilesResponseModel> response) {
                presenter.showToast("移动成功");
                presenter.showMoveResponse(null);
            }

            @Override
            public void onError(String code, String desc) {
                super.onError(code, desc);
                presenter.showToast(desc);
            }

            @Override
            public void onFinish() {
                super.onFinish();
                presenter.stopDialog();
            }
        });
    }


    @Override
    public void loadDiskRoot(boolean isFile, FolderModel folderModel, int sortType,
                             NDFragmentPresenter presenter, int diskType) {
        if (presenter == null) {
            return;
        }
        presenter.startDialog();
        // Picks the listing URL. When isFile is false it is the tenant URL, which becomes tenantEx
        // for diskType 801. When isFile is true it is onlinedisk/show for a missing folder or
        // empty id, or onlinedisk/show/{id} otherwise. For example, a folder with id f1 loads
        // onlinedisk/show/f1 when isFile is true, but the tenant URL when it is false.
        String url;
        if (diskType == 801) {
            url = "onlinedisk/show/tenantEx";
        } else {
            url = "onlinedisk/show/tenant";
        }

        if (folderModel == null || TextUtils.isEmpty(folderModel.id)) {
            if (isFile) {
                url = "onlinedisk/show";
            }
        } else if (isFile) {
            url = "onlinedisk/show/" + folderModel.id;
        }
        loadFolder(isFile, sortType, presenter, diskType, url, folderModel);
    }

    /**
     * 检查重复文件夹
     */
    @Override
    public void checkDuplicateUpload(List<FolderModel> parentModel, List<CommonFileModel> metaDataDTOs, Object target,
                                     String folderId, final NDFragmentPresenter presenter) {
        if (presenter == null) {
            return;
        }
        // Posts the file ids and folderId to the duplicate check.
        presenter.startDialog();
        BaseBodyRequest request = PelvaraRestClient.post("onlinedisk/upload/checkDuplicate");
        String data = buildFileListJson(folderId, metaDataDTOs, new FileInterface<CommonFileModel>() {
            @Override
            public String toId(CommonFileModel commonFileModel) {
                return commonFileModel.id;
            }
        });
        request.body(data);
        request.execute(new WbgResponseCallback<WbgResponse<UploadFilesResponseModel>>() {

            @Override
            public void onSuccess(WbgResponse<UploadFilesResponseModel> response) {
                presenter.stopDialog();
                UploadFilesResponseModel data = response.data;
                // hasDuplicate "1" sends the data to showOperationResult, and "0" toasts success
                // and shows data.newFolder. A missing reply or any other value toasts a
                // server-data error.
                if (data != null && TextUtils.equals(data.hasDuplicate, "1")) {
                    presenter.showOperationResult(data);
                } else if (data != null && TextUtils.equals(data.hasDuplicate, "0")) {
                    presenter.showToast("保存成功");
                    presenter.showFolderInfo(data.newFolder);
                } else {
                    presenter.showToast("服务器数据错误，保存失败～");
                }
            }

            @Override
            public void onError(String code, String desc) {
                presenter.stopDialog();
                presenter.showToast(desc);
            }
        });
    }

    /**
     * 上传文件
     */
    @Override
    public void uploadFiles(List<String> fileIds, int option, String folderId, final NDFragmentPresenter presenter) {
        // Returns before any dialog when there is no presenter or no ids, so an empty selection
        // sends nothing.
        if (presenter == null || CollectionUtils.size(fileIds) == 0) {
            return;
        }

        presenter.startDialog();
        PostRequest request = PelvaraRestClient.post("onlinedisk/upload");
        request.tag(fragment);
        request.param("option", String.valueOf(option));
        // The ids go into fileList unchanged.
        String body = buildFileListJson(folderId, fileIds, new FileInterface<String>() {
            @Override
            public String toId(String s) {
                return s;
            }
        });
        request.body(body);

        request.execute(new WbgResponseCallback<WbgResponse<FolderModel>>() {
            @Override
            public void onSuccess(WbgResponse<FolderModel> response) {
                super.onSuccess(response);
                presenter.stopDialog();
                presenter.showToast("保存成功");
                presenter.showFolderInfo(response.data);
            }

            @Override
            public void onError(String code, String desc) {
                presenter.stopDialog();
                // The server's message is appended to a save-failed prefix.
                presenter.showToast("保存失败：" + desc);
            }
        });
    }

    @Override
    public void openFolderByType(int viewType, FolderModel model, NDFragmentPresenter presenter) {
        // Codes 800 and 803 both select the folder and differ only in the boolean passed. Codes
        // 804, 806 and 807 go to showFolderCreated, 801 goes to showFolderUpdated, and any other
        // code does nothing.
        if (viewType == 800) {
            presenter.showFolderSelected(model, false);
        } else if (viewType == 803) {
            presenter.showFolderSelected(model, true);
        }else if (viewType == 807 ||
                viewType == 806 ||
                viewType == 804) {
            presenter.showFolderCreated(model);
        } else if (viewType == 801) {
            presenter.showFolderUpdated(model);
        }
    }

    @Override
    public void setTopMark(final FolderModel folderModel, final NDFragmentPresenter presenter) {
        // Sends the inverse of the current mark as onTop, with an empty PUT body, to the folder's
        // topMark path. For example, a marked folder sends onTop=false. The reply's boolean picks
        // the toast, and hideLoading runs only on success, while an error only toasts.
        String id = folderModel.id;
        if (id != null) {
            PutRequest request = PelvaraRestClient.put(String.format("onlinedisk/topMark/%1$s", id));
            request.param("onTop", String.valueOf(!folderModel.topMarked));
            request.body("");// empty body
            request.execute(new WbgResponseCallback<WbgResponse<Boolean>>() {
                @Override
                public void onSuccess(WbgResponse<Boolean> response) {
                    App.showToast(response.data ? "已置顶" : "已取消置顶");
                    presenter.hideLoading();
                }

                @Override
                public void onError(String code, String desc) {
                    App.showToast(desc);
                }
            });
        } else {
            App.showToast("状态异常");
        }
    }

    public void uploadWrappers(List<UploadFileWrapper> wrappers, FolderModel folderModel, int type) {
        // Uploads already-wrapped files into folderModel.id and opens the transfer list with type,
        // without the name-clash check that uploadPaths and uploadCommonFiles do. UploadService
        // takes an ArrayList, so any other List is copied into one first.
        if (fragment != null && fragment.getActivity() != null) {
            if (wrappers instanceof ArrayList) {
                UploadService.startUpload(fragment.getActivity(), (ArrayList<UploadFileWrapper>) wrappers, folderModel.id, 0);
            } else {
                UploadService.startUpload(fragment.getActivity(), new ArrayList<UploadFileWrapper>(wrappers), folderModel.id, 0);
            }

            try {
                NetDiskModule.getInstance().openTransferList(fragment.getActivity(), "", 0, type);
            } catch (ClassCastException e) {
                PelvaraLog.logException(e);
                App.showToast("参数异常");
            }
        }
    }

    @Override
    public void uploadPaths(List<String> paths, FolderModel folderModel, int type, NDFragmentPresenter presenter) {
        // Returns early for an empty path list or a missing folder. Otherwise it converts the
        // paths to files and passes them, with the folder's file listing, to
        // CollectionUtils.intersect, and the result decides in uploadLocalFiles between uploading
        // directly and asking the presenter.
        if (CollectionUtils.isEmpty(paths) || folderModel == null) {
            return;
        }
        List<NetDiskFileModel> fileMetaDataDTOs = folderModel.fileMetaDataDTOs;
        ArrayList<File> files = FileUtils.pathsToFiles(paths);
        List<File> hasExistList = CollectionUtils.intersect(files, fileMetaDataDTOs, new Comparator<Object>() {
            @Override
            public int compare(Object o1, Object o2) {
                // Returns 0 only when the local file name equals the disk file's name, and -1
                // otherwise, so it acts as an equality test rather than an ordering. o1 is cast to
                // File and o2 to NetDiskFileModel.
                if (TextUtils.equals(((File) o1).getName(), ((NetDiskFileModel) o2).name)) {
                    return 0;
                }
                return -1;
            }

        });

        uploadLocalFiles(hasExistList, files, folderModel, type, presenter);
    }

    @Override
    public void uploadCommonFiles(List<CommonFileModel> commonFileModels, FolderModel toFolder, int type, NDFragmentPresenter presenter) {
        // Same clash check as uploadPaths, with the local files taken from the CommonFileModel
        // list through convert2FileList and toFolder as the destination.
        if (CollectionUtils.isEmpty(commonFileModels) || toFolder == null) {
            return;
        }
        List<NetDiskFileModel> fileMetaDataDTOs = toFolder.fileMetaDataDTOs;
        List<File> files = CommonFileModel.convert2FileList(commonFileModels);
        List<File> hasExistList = CollectionUtils.intersect(files, fileMetaDataDTOs, new Comparator<Object>() {
            @Override
            public int compare(Object o1, Object o2) {
                if (TextUtils.equals(((File) o1).getName(), ((NetDiskFileModel) o2).name)) {
                    return 0;
                }
                return -1;
            }

        });

        uploadLocalFiles(hasExistList, files, toFolder, type, presenter);
    }
}
