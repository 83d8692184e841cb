package com.pelvara.oa;

import com.google.gson.reflect.TypeToken;

/**
 * Gson type of the pictures of an "img" item shown read-only (display 1) on ReimburseDetailCatogoryChildrenDetailActivity.
 */
class ImageListToken extends TypeToken<java.util.List<com.pelvara.oa.model.MyFileModel>> {
    ImageListToken(ReimburseDetailCatogoryChildrenDetailActivity activity) {
    }
}
