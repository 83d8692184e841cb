/*
 * Holds one feed item for a contact and moves it to and from a ContactFeedList DAO row. Saving
 * serializes the whole model with Gson into json_text and tags the row with a type and a record
 * id. Loading reads json_text back key by key with org.json. Gson writes the private field names
 * as keys, so renaming a field changes its key, and rows saved earlier would no longer fill that
 * field.
 */
package com.pelvara.oa.model;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.pelvara.oa.dao.ContactFeedList;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ContactFeedListModel {

    /**
     * Names for the three stored values (json text, record id and type), matching the setters that
     * convertContactDataDao calls.
     */
    public static final String COLUMN_JSON_TEXT = "json_text";
    public static final String COLUMN_RECORDER_ID = "record_id";
    public static final String COLUMN_TYPE = "type";


    /**
     * One shared Gson instance. Gson skips static fields, so this field never appears in
     * json_text.
     */
    private static Gson gson = new Gson();

    //记录id
    private String recordId;
    public String getRecordId(){
        return recordId;
    }
    public void setRecordId(String recordId){
        this.recordId = recordId;
    }

    //创建时间
    private String createdAt;
    public String getCreatedAt() {
        return createdAt;
    }
    public void setCreatedAt(String createdAt) {
        this.createdAt = createdAt;
    }

    //内容
    private String content;
    public String getContent() {
        return content;
    }
    public void setContent(String content) {
        this.content = content;
    }

    //类型
    private String objectType;
    public String getObjectType() {
        return objectType;
    }
    public void setObjectType(String objectType) {
        this.objectType = objectType;
    }

    private String objectId;
    public String getObjectId() {
        return objectId;
    }
    public void setObjectId(String objectId) {
        this.objectId = objectId;
    }

    //图片
    private String[] images;
    public String[] getImages() {
        return images;
    }
    public void setImages(String[] images) {
        this.images = images;
    }

    //附件
    private String attachments;
    public String getAttachments() {
        return attachments;
    }
    public void setAttachments(String attachments) {
        this.attachments = attachments;
    }

    //标题
    private String title;
    public String getTitle() {
        return title;
    }
    public void setTitle(String title) {
        this.title = title;
    }

    /**
     * Shape of one attachment entry. As a non-static inner class, it needs an enclosing model to
     * be created.
     */
    public class Attachment{
        public String id;
        public String version;
        public String type;
        public String length;
        public String url;
        public String createdAt;
        public String name;
    }

    /**
     * Equality rests only on objectId; title, content and the other fields are ignored.
     */
    @Override
    public boolean equals(Object o) {
        return o instanceof ContactFeedListModel &&
                ((ContactFeedListModel) o).getObjectId().equals(objectId);
    }


    /**
     * By default Gson leaves out null fields, so a model with only objectId "9" set stores
     * {"objectId":"9"}. The record_id argument goes on the row, not into the JSON.
     */
    public static ContactFeedList convertContactDataDao(ContactFeedListModel model, String type, String record_id) {
        ContactFeedList contact = new ContactFeedList();
        contact.setRecord_id(record_id);
        contact.setType(type);
        contact.setJson_text(gson.toJson(model));
        return contact;
    }

    /**
     * Makes one row per model, in input order, and every row shares the same type and record id.
     */
    public static List<ContactFeedList> convertContactDataDaoList(List<ContactFeedListModel> models, String type, String record_id) {
        List<ContactFeedList> contacts = new ArrayList<>();
        for (ContactFeedListModel model:models) {
            ContactFeedList contactDataDao = convertContactDataDao(model, type, record_id);
            if (contactDataDao != null) {
                contacts.add(contactDataDao);
            }
        }
        return contacts;
    }

    public static ContactFeedListModel convertContactDataModel(ContactFeedList contactDataDao) {
        ContactFeedListModel contact = null;
        String jsonData = contactDataDao.getJson_text();
        // Null or empty text gives a null model, which convertContactFeedListModelList then drops.
        if (jsonData != null && !TextUtils.isEmpty(jsonData)) {
            contact = new ContactFeedListModel();
            try {
                JSONObject ObjectId = new JSONObject(jsonData);
                // isNull is true for both missing keys and JSON null, so those fields stay null.
                // Record id is read from the key "recordId".
                if(!ObjectId.isNull("recordId"))
                    contact.setRecordId(ObjectId.getString("recordId"));
                if(!ObjectId.isNull("createdAt"))
                    contact.setCreatedAt(ObjectId.getString("createdAt"));
                if(!ObjectId.isNull("title"))
                    contact.setTitle(ObjectId.getString("title"));
                if(!ObjectId.isNull("content"))
                    contact.setContent(ObjectId.getString("content"));
                if(!ObjectId.isNull("objectType"))
                    contact.setObjectType(ObjectId.getString("objectType"));
                if(!ObjectId.isNull("objectId"))
                    contact.setObjectId(ObjectId.getString("objectId"));
                // A non-array value here throws JSONException. Each element is read with
                // getString, so every entry lands as a String.
                if(!ObjectId.isNull("images")){
                    JSONArray images = ObjectId.getJSONArray("images");
                    String[] imageArr = new String[images.length()];
                    for (int i = 0; i < images.length(); i++) {
                        imageArr[i] = images.getString(i);
                    }
                    contact.setImages(imageArr);
                }

                // attachments is filled from the key "attachments", and a numeric value comes back
                // as its string form.
                if(!ObjectId.isNull("attachments"))
                    contact.setAttachments(ObjectId.getString("attachments"));

            } catch (JSONException e) {
                // The exception is only printed, so the model is still returned with every field
                // set before the failing key. For example, a bad images value keeps the six fields
                // read above it and leaves attachments null.
                e.printStackTrace();
            }
        }
        return contact;
    }

    /**
     * Converts in order and skips rows whose json_text was empty.
     */
    public static List<ContactFeedListModel> convertContactFeedListModelList(List<ContactFeedList> contacts) {
        List<ContactFeedListModel> models = new ArrayList<>();
        for (ContactFeedList contactDataDao:contacts) {
            ContactFeedListModel contact = convertContactDataModel(contactDataDao);
            if (contact != null) {
                models.add(contact);
            }
        }
        return models;
    }

}
