package com.pelvara.oa;

import com.google.gson.reflect.TypeToken;

/**
 * Gson type of the files of an "attachment" item shown read-only (display 1) on ReimburseDetailCatogoryChildrenDetailActivity.
 */
class FileListToken extends TypeToken<java.util.List<com.pelvara.oa.model.MyFileModel>> {
    FileListToken(ReimburseDetailCatogoryChildrenDetailActivity activity) {
    }
}
