package com.pelvara.oa;

import com.google.gson.reflect.TypeToken;

/**
 * Gson type of the uploaded files of an "attachment" item (display 3) on ReimburseDetailCatogoryChildrenDetailActivity.
 */
class AttachmentListToken extends TypeToken<java.util.List<com.pelvara.oa.model.CommonFileModel>> {
    AttachmentListToken(ReimburseDetailCatogoryChildrenDetailActivity activity) {
    }
}
