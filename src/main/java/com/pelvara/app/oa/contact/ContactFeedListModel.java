/*
 * Holds one activity feed item and converts between it and ContactFeedList cache rows, which store
 * the item as JSON text together with its feed type. Items are identified by objectId: equals
 * compares only that, and the feed list uses it to skip duplicates when appending pages.
 */
package com.pelvara.app.oa.contact;

import android.text.TextUtils;

import com.pelvara.lib.sdk.convert.Convert;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class ContactFeedListModel implements Serializable {

    private static final long serialVersionUID = 20827592425984641L;

    private String content;
    private String[] images;
    private String title;

    private String objectId;
    public String id;
    /**
     * Attachment count as a string; the list parses it and shows an attachment icon when it is
     * above 0.
     */
    public String attachTotal;
    private String createdAt;
    private String objectType;

    public String getCreatedAt() {
        return createdAt;
    }
    public String getContent() {
        return content;
    }

    public String getObjectType() {
        return objectType;
    }

    public String getObjectId() {
        return objectId;
    }

    public String[] getImages() {
        return images;
    }

    public String getTitle() {
        return title;
    }

    public void setCreatedAt(String createdAt) {
        this.createdAt = createdAt;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setObjectType(String objectType) {
        this.objectType = objectType;
    }

    public void setObjectId(String objectId) {
        this.objectId = objectId;
    }

    public void setImages(String[] images) {
        this.images = images;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    /**
     * Two items are equal when their objectId values match; all other fields are ignored.
     */
    @Override
    public boolean equals(Object o) {
        if (o instanceof ContactFeedListModel) {
            return ((ContactFeedListModel) o).getObjectId().equals(this.objectId);
        } else {
            return false;
        }
    }

    /**
     * Builds a cache row holding menuId as its type and the whole model serialized to JSON by
     * Convert.
     */
    public static ContactFeedList convertContactDataDao(ContactFeedListModel feedModel, String menuId,
                                                        String uid) {
        ContactFeedList dao = new ContactFeedList();
        dao.setType(menuId);
        dao.setJson_text(Convert.toJson(feedModel));//将当前对象转换成json文本
        return dao;
    }

    /**
     * Converts each model in order, skipping any null row.
     */
    public static List<ContactFeedList> convertContactDataDaoList(List<ContactFeedListModel> list,
                                                                  String menuId, String uid) {
        List<ContactFeedList> daoList = new ArrayList<>();
        for (ContactFeedListModel model : list) {
            ContactFeedList dao = convertContactDataDao(model, menuId, uid);
            if (dao != null) {
                daoList.add(dao);
            }
        }
        return daoList;
    }

    /**
     * Parses each cached row's JSON back into a model, skipping rows whose text is empty; the feed
     * list calls this when loading its cache.
     */
    public static List<ContactFeedListModel> convertContactFeedListModelList(List<ContactFeedList> contactFeedLists) {
        List<ContactFeedListModel> newsModelList = new ArrayList<>();
        for (ContactFeedList feedList : contactFeedLists) {
            if (!TextUtils.isEmpty(feedList.getJson_text())) {
                ContactFeedListModel model = Convert.fromJson(feedList.getJson_text(), ContactFeedListModel.class);
                newsModelList.add(model);
            }
        }
        return newsModelList;
    }
}
