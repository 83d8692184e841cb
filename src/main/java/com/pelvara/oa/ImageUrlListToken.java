package com.pelvara.oa;

import com.google.gson.reflect.TypeToken;

/**
 * Gson type of the picture ids of an "img" item being edited (display 2) on ReimburseDetailCatogoryChildrenDetailActivity.
 */
class ImageUrlListToken extends TypeToken<java.util.List<String>> {
    ImageUrlListToken(ReimburseDetailCatogoryChildrenDetailActivity activity) {
    }
}
