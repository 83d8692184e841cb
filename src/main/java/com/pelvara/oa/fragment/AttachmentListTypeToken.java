package com.pelvara.oa.fragment;

import com.google.gson.reflect.TypeToken;

import java.util.List;

/**
 * Gson type of a post's "attachments": a list of picture URLs.
 */
class AttachmentListTypeToken extends TypeToken<List<String>> {

    AttachmentListTypeToken(ShareListFragment$ActivityAdapter adapter) {
    }
}
