package com.pelvara.oa;

import com.google.gson.reflect.TypeToken;

/**
 * Gson type of the uploaded pictures of an "img" item (display 3) on ReimburseDetailCatogoryChildrenDetailActivity.
 */
class ImageDefaultListToken extends TypeToken<java.util.List<com.pelvara.oa.model.CommonFileModel>> {
    ImageDefaultListToken(ReimburseDetailCatogoryChildrenDetailActivity activity) {
    }
}
