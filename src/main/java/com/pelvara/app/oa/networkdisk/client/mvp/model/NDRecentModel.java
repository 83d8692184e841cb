/*
 * Loads the recently used documents for the recent-files screen and passes the presenter only the
 * entries that carry file metadata. loadRecentFiles uses the chat endpoint for disk type 802 and
 * the general list endpoint otherwise. It builds the query from id and count, plus a chat
 * parameter from chatKey for chats, and tags the request with the context.
 */
package com.pelvara.app.oa.networkdisk.client.mvp.model;

import android.content.Context;
import android.text.TextUtils;

import com.pelvara.app.oa.networkdisk.client.mvp.presenter.INDRecentPresenter;
import com.pelvara.app.oa.networkdisk.model.DocumentsList;
import com.pelvara.app.oa.networkdisk.model.RecentFileModel;
import com.pelvara.lib.sdk.net.http.PelvaraRestClient;
import com.pelvara.lib.sdk.net.http.WbgResponse;
import com.pelvara.lib.sdk.net.http.WbgResponseCallback;
import com.pelvara.lib.sdk.net.request.GetRequest;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class NDRecentModel extends BaseModel implements INDRecentModel<INDRecentPresenter> {


    public NDRecentModel(Context context) {
        super(context);
    }

    /**
     * Removes entries from a copy, so the list being iterated is never changed. Entries that are
     * null or lack fileMetaDataDTO are dropped. For example, [a, null, b without metadata] becomes
     * [a].
     */
    private List<RecentFileModel> filterValidFiles(List<RecentFileModel> fileModels) {
        List<RecentFileModel> tags = new ArrayList<>(fileModels);
        for (RecentFileModel file :
                fileModels) {
            if (file == null || file.fileMetaDataDTO == null) {
                tags.remove(file);
            }
        }
        return tags;
    }

    private HashMap<String, String> buildRecentParams(int id, int count, String chatKey, int diskType) {
        HashMap<String, String> params = new HashMap<>();
        if (diskType == 802 && !TextUtils.isEmpty(chatKey)) {
            // A key such as "group_42" adds groupChat=42, and a "single_" prefix adds singleChat
            // instead. Other prefixes, or keys without an underscore, add no chat parameter.
            String[] strs = chatKey.split("_");
            if (strs[0] != null && strs.length > 1 && strs[1] != null) {
                if("group".equals(strs[0])) {
                    params.put("groupChat", strs[1]);
                }else if("single".equals(strs[0])){
                    params.put("singleChat", strs[1]);
                }
            }
        }

        params.put("id", String.valueOf(id));
        params.put("count", String.valueOf(count));
        return params;
    }

    /**
     * 加载最近使用网盘信息
     *
     * @param id        请求的id
     * @param count     请求个数
     * @param presenter 当前view层
     */
    @Override
    public void loadRecentFiles(int id, int count, String chatKey, int diskType, final INDRecentPresenter presenter) {
        GetRequest request = PelvaraRestClient.get(diskType == 802 ? "documents/list/chat" : "documents/list");
        request.tag(context);
        request.params(buildRecentParams(id, count, chatKey, diskType));
        request.execute(new WbgResponseCallback<WbgResponse<DocumentsList>>() {

            @Override
            public void onSuccess(WbgResponse<DocumentsList> response) {
                List<RecentFileModel> models;
                DocumentsList reference;
                // A reply without data or items calls no presenter method.
                if ((reference = response.data) != null && (models = reference.items) != null) {
                    presenter.showRecentFiles(filterValidFiles(models));
                }
            }

            @Override
            public void onError(String code, String desc) {
                presenter.showToast(desc);
            }
        });
    }
}
