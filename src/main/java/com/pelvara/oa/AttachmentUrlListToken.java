package com.pelvara.oa;

import com.google.gson.reflect.TypeToken;

/**
 * Gson type of the file ids of an "attachment" item being edited (display 2) on ReimburseDetailCatogoryChildrenDetailActivity.
 */
class AttachmentUrlListToken extends TypeToken<java.util.List<String>> {
    AttachmentUrlListToken(ReimburseDetailCatogoryChildrenDetailActivity activity) {
    }
}
