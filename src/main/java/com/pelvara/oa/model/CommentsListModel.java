/*
 * Configures ListAbstractModel for unread comments, with UnreadComment as the stored entity and
 * UnReadCommentListApi as the fetcher. Each override returns a fixed piece: the cache lifetime
 * constant, a new empty Response, the entity class, a new API built from the given parameters, and
 * the list taken from the API reply. The COLUMN_ constants name the stored fields.
 */
package com.pelvara.oa.model;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.pelvara.oa.dao.UnreadComment;
import com.pelvara.oa.net.UnReadCommentListApi;
import com.pelvara.oa.sdk.model.ListAbstractModel;
import com.pelvara.oa.sdk.model.ModelResponse;

import de.greenrobot.dao.AbstractDaoMaster;

import java.util.List;
import java.util.Map;

public class CommentsListModel extends ListAbstractModel<UnreadComment, UnReadCommentListApi, UnReadCommentListApi.UnReadCommentListApiResponse> {

    /**
     * This is a non-static inner class, so it can only be created through an instance, as
     * getProviderResponse does.
     */
    public class Response extends ModelResponse {
    }

    static final public String COLUMN_UNREADCOMMENTID = "remindId";
    static final public String COLUMN_OBJECTID = "objectId";
    static final public String COLUMN_COMMENTID = "commentId";
    static final public String COLUMN_UNREAD = "unread";
    static final public String COLUMN_SOURCEID = "sourceId";
    static final public String COLUMN_SOURCENAME = "sourceName";
    static final public String COLUMN_SOURCEAVATAR = "sourceAvatar";
    static final public String COLUMN_TARGETID = "targetId";
    static final public String COLUMN_TARGETNAME = "targetName";
    static final public String COLUMN_TARGETAVATAR = "targetAvatar";
    static final public String COLUMN_OBJECTTYPE = "objectType";
    static final public String COLUMN_TITLE = "title";
    static final public String COLUMN_CONTENT = "content";
    static final public String COLUMN_CREATEDAT = "createdAt";
    static final public String COLUMN_POST_CREATORID = "postCreatorId";
    static final public String COLUMN_POST_SHORCUT = "postShortCut";
    static final public String COLUMN_POST_ATTACHEMENTS = "postAttachments";
    static final public String COLUMN_POST_NEWATTACHMENTS = "postNewAttachments";
    static final public String COLUMN_COMMENT_CONTENT = "commentContent";
    static final public String COLUMN_COMMENT_ATTACHMENT = "commentAttachments";
    static final public String COLUMN_COMMENT_ATUSER = "commentAtUser";
    static final public String COLUMN_COMMENT_ATGROUP = "commentAtGroup";
    static final public String COLUMN_COMMENT_NEWATTACHMENT = "commentNewAttachments";
    /**
     * The commentTo keys repeat the comment content, attachment, mention and new-attachment set
     * under a commentTo prefix, and add commentToUserId.
     */
    static final public String COLUMN_COMMENT_TO_CONTENT = "commentToContent";
    static final public String COLUMN_COMMENT_TO_ATTACHMENT = "commentToAttachments";
    static final public String COLUMN_COMMENT_TO_ATUSER = "commentToAtUser";
    static final public String COLUMN_COMMENT_TO_ATGROUP = "commentToAtGroup";
    static final public String COLUMN_COMMENT_TO_NEWATTACHMENT = "commentToNewAttachments";
    static final public String COLUMN_COMMENT_TO_USERID = "commentToUserId";

    /**
     * Passes the context, database and DAO master straight to the base class; nothing else is set
     * up here.
     */
    public CommentsListModel(Context context, SQLiteDatabase db, AbstractDaoMaster globalDao) {
        super(context, db, globalDao);
    }

    @Override
    protected long getCacheExpiredTime() {
        return sDefaultCacheExpiredTime;
    }

    /**
     * Returns a new Response on every call, never a shared one.
     */
    @Override
    protected ModelResponse getProviderResponse() {
        return new Response();
    }

    @Override
    protected Class<UnreadComment> getDAOModelClassName() {
        return UnreadComment.class;
    }

    /**
     * Builds a fresh API object for each call from the supplied parameter map.
     */
    @Override
    protected UnReadCommentListApi newAPIInstance(Map<String, Object> apiParams) {
        return new UnReadCommentListApi(apiParams);
    }

    /**
     * Hands back resp.mList as it is, without copying it.
     */
    @Override
    protected List<UnreadComment> getAPIResponse(UnReadCommentListApi.UnReadCommentListApiResponse resp) {
        return resp.mList;
    }

    static final public String sDefaultUrl = "unreadCommentsList";
    /**
     * 1000 * 30 gives 30000, which is thirty seconds when counted in milliseconds.
     */
    static final public long sDefaultCacheExpiredTime = 1000 * 30;
}
