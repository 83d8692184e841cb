package com.pelvara.oa;

import com.google.gson.reflect.TypeToken;

/**
 * Gson type of the options of a "list" item on ReimburseDetailCatogoryChildrenDetailActivity.
 */
class ListItemsToken extends TypeToken<java.util.ArrayList<String>> {
    ListItemsToken(ReimburseDetailCatogoryChildrenDetailActivity activity) {
    }
}
