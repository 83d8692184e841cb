/*
 * Opens the item behind a search result row, choosing the target screen by the activity's search
 * type and passing the result's document id when present, else its plain id. File results carry
 * their metadata as a JSON string, which is turned into an attachment object and handed to the
 * attachment view to open or download.
 */
package com.pelvara.oa;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;

import com.pelvara.oa.model.BasicDetailModel$AttachmentNew;
import com.pelvara.oa.model.SearchResultGroupModel;
import com.pelvara.oa.util.JsonUtils;
import com.pelvara.oa.views.CustomeDetailAttachmentView;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A search result of SearchByTypeActivity opens what it found: posts (1), reports (2, 3, 6),
 * customers (4), files (5, opened or downloaded) and approvals (7).
 */
class RowClickListener implements View.OnClickListener {
    private final SearchByTypeActivity$SearchByTypeAdapter adapter;
    private final SearchResultGroupModel.Elements element;

    RowClickListener(SearchByTypeActivity$SearchByTypeAdapter adapter, SearchResultGroupModel.Elements element) {
        this.adapter = adapter;
        this.element = element;
    }

    @Override
    public void onClick(View v) {
        SearchByTypeActivity activity = adapter.activity;
        // docId wins whenever it is non-empty; a result with no docId opens by its id.
        String id = !TextUtils.isEmpty(element.docId) ? element.docId : element.id;
        // A search type outside the listed cases falls to default, so the tap does nothing.
        switch (activity.searchType) {
            case 1:
                PostDetailActivity.start(activity, id);
                break;
            case 2:
            case 3:
            case 6:
                ReportDetailActivity.start(activity, id);
                break;
            case 4:
                CustomerOpener.open(activity, id, element.title);
                break;
            case 5:
                openFile(activity);
                break;
            case 7: {
                Intent intent = new Intent(activity, ApprovalDetailActivity.class);
                intent.putExtra("approvalId", id);
                // The result's type is passed on as the approval's category.
                intent.putExtra("mCategory", element.type);
                activity.startActivity(intent);
                break;
            }
            default:
                break;
        }
    }

    private void openFile(SearchByTypeActivity activity) {
        // A file result without metadata has nothing to open, so the tap is ignored.
        if (TextUtils.isEmpty(element.fileMeta)) {
            return;
        }
        try {
            JSONObject json = new JSONObject(element.fileMeta);
            BasicDetailModel$AttachmentNew attachment = new BasicDetailModel$AttachmentNew();
            attachment.id = JsonUtils.getJsonString(json, "id");
            attachment.name = JsonUtils.getJsonString(json, "name");
            attachment.length = JsonUtils.getJsonString(json, "length");
            attachment.url = JsonUtils.getJsonString(json, "url");
            CustomeDetailAttachmentView.clickFileAction(attachment, activity);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
