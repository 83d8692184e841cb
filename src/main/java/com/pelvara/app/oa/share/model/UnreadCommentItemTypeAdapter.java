/*
 * Converts UnreadCommentItem objects to and from JSON for Gson, field by field, without
 * reflection. The constructor looks up one delegate adapter per nested type from the given Gson
 * instance. read and write then send each nested user, string-list, user-list and file-list field
 * through those delegates, while strings and longs go straight through the reader and writer. read
 * accepts keys in any order and skips unknown ones. write emits a fixed key order, always writes
 * the four long fields and leaves out any other field that is null.
 */
package com.pelvara.app.oa.share.model;

import com.google.gson.Gson;
import com.google.gson.TypeAdapter;
import com.google.gson.internal.$Gson$Types;
import com.google.gson.reflect.TypeToken;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;
import com.lanritor.contact.UserMeta;
import com.lanritor.file.model.CommonFileModel;
import com.lanritor.gson.WbgGsonGenerated;
import com.pelvara.lib.sdk.convert.Convert;

import java.io.IOException;
import java.util.ArrayList;

@WbgGsonGenerated
public class UnreadCommentItemTypeAdapter extends TypeAdapter<UnreadCommentItem> {
    /**
     * Shared by the three single-user fields (sourceIdInfo, postCreatorIdInfo,
     * commentToUserIdInfo); each list adapter below is likewise shared by every field of its
     * element type.
     */
    private final TypeAdapter<UserMeta> userMetaAdapter;
    private final TypeAdapter<ArrayList<String>> stringListAdapter;
    private final TypeAdapter<ArrayList<UserMeta>> userMetaListAdapter;
    /**
     * Used only by write; read takes the long fields directly with nextLong.
     */
    private final TypeAdapter<Long> longAdapter;
    private final TypeAdapter<ArrayList<CommonFileModel>> fileListAdapter;

    /**
     * The delegates are resolved once here, so every read or write reuses them rather than asking
     * Gson on each call.
     */
    public UnreadCommentItemTypeAdapter(Gson gson, TypeToken<UnreadCommentItem> type) {
        userMetaAdapter = gson.getAdapter(TypeToken.get(UserMeta.class));
        // TypeToken.get on a built Type loses the static generic type, hence the cast; building
        // ArrayList<String> makes the delegate produce an ArrayList of String rather than a raw
        // list.
        stringListAdapter = (TypeAdapter<ArrayList<String>>) gson.getAdapter(TypeToken.get($Gson$Types.newParameterizedTypeWithOwner(null, ArrayList.class, String.class)));
        userMetaListAdapter = (TypeAdapter<ArrayList<UserMeta>>) gson.getAdapter(TypeToken.get($Gson$Types.newParameterizedTypeWithOwner(null, ArrayList.class, UserMeta.class)));
        longAdapter = gson.getAdapter(TypeToken.get(long.class));
        fileListAdapter = (TypeAdapter<ArrayList<CommonFileModel>>) gson.getAdapter(TypeToken.get($Gson$Types.newParameterizedTypeWithOwner(null, ArrayList.class, CommonFileModel.class)));
    }

    @Override
    public UnreadCommentItem read(JsonReader jsonReader) throws IOException {
        // A JSON null in place of the object is consumed and yields null, which matches the
        // nullValue that write emits for a null item.
        if (jsonReader.peek() == JsonToken.NULL) {
            jsonReader.nextNull();
            return null;
        }
        // Any field whose key is absent from the JSON keeps the value the no-argument constructor
        // gave it.
        UnreadCommentItem unreadCommentItem = new UnreadCommentItem();
        jsonReader.beginObject();
        while (jsonReader.hasNext()) {
            String key = jsonReader.nextName();
            // Each case must consume exactly one value; a case that left its value unread would
            // make the next nextName call fail.
            switch (key) {
                case "createdAt":
                    // nextLong reads the numeric token into the field; objectId, unread and
                    // commentId are read the same way.
                    unreadCommentItem.createdAt = jsonReader.nextLong();
                    break;
                case "sourceIdInfo":
                    // The delegate consumes the whole nested value and leaves the reader
                    // positioned at the next name.
                    unreadCommentItem.sourceIdInfo = userMetaAdapter.read(jsonReader);
                    break;
                case "objectId":
                    unreadCommentItem.objectId = jsonReader.nextLong();
                    break;
                case "postShortCut":
                    // nextString also accepts a number and returns its text. A JSON null gives null.
                    unreadCommentItem.postShortCut = Convert.nextStringOrNull(jsonReader);
                    break;
                case "postAttachments":
                    unreadCommentItem.postAttachments = stringListAdapter.read(jsonReader);
                    break;
                case "postCreatorIdInfo":
                    unreadCommentItem.postCreatorIdInfo = userMetaAdapter.read(jsonReader);
                    break;
                case "postNewAttachments":
                    unreadCommentItem.postNewAttachments = fileListAdapter.read(jsonReader);
                    break;
                case "commentContent":
                    unreadCommentItem.commentContent = Convert.nextStringOrNull(jsonReader);
                    break;
                case "commentAttachments":
                    unreadCommentItem.commentAttachments = stringListAdapter.read(jsonReader);
                    break;
                case "commentNewAttachments":
                    unreadCommentItem.commentNewAttachments = fileListAdapter.read(jsonReader);
                    break;
                case "commentAtUserInfo":
                    unreadCommentItem.commentAtUserInfo = userMetaListAdapter.read(jsonReader);
                    break;
                case "commentAtGroupInfo":
                    unreadCommentItem.commentAtGroupInfo = userMetaListAdapter.read(jsonReader);
                    break;
                case "commentToContent":
                    unreadCommentItem.commentToContent = Convert.nextStringOrNull(jsonReader);
                    break;
                case "commentToAttachments":
                    unreadCommentItem.commentToAttachments = stringListAdapter.read(jsonReader);
                    break;
                case "commentToNewAttachments":
                    unreadCommentItem.commentToNewAttachments = fileListAdapter.read(jsonReader);
                    break;
                case "commentToUserIdInfo":
                    unreadCommentItem.commentToUserIdInfo = userMetaAdapter.read(jsonReader);
                    break;
                case "commentToAtUserInfo":
                    unreadCommentItem.commentToAtUserInfo = userMetaListAdapter.read(jsonReader);
                    break;
                case "commentToAtGroupInfo":
                    unreadCommentItem.commentToAtGroupInfo = userMetaListAdapter.read(jsonReader);
                    break;
                case "unread":
                    unreadCommentItem.unread = jsonReader.nextLong();
                    break;
                case "commentId":
                    unreadCommentItem.commentId = jsonReader.nextLong();
                    break;
                default:
                    // Unknown keys are skipped whole, including nested objects or arrays, so
                    // parsing continues with the next key.
                    jsonReader.skipValue();
            }
        }
        // endObject checks that the object closes here and fails if the reader is not at the
        // closing brace.
        jsonReader.endObject();
        return unreadCommentItem;
    }

    @Override
    public void write(JsonWriter jsonWriter, UnreadCommentItem unreadCommentItem) throws IOException {
        // A null item becomes JSON null, which read turns back into null.
        if (unreadCommentItem == null) {
            jsonWriter.nullValue();
            return;
        }
        jsonWriter.beginObject();
        // createdAt, objectId, unread and commentId are written without a null check, so these
        // four keys appear in every output; an item whose other fields are all null yields exactly
        // these four keys.
        jsonWriter.name("createdAt");
        this.longAdapter.write(jsonWriter, unreadCommentItem.createdAt);
        // Every other field is written only when non-null, so a null field is left out rather than
        // written as JSON null, and read then leaves it at its default.
        if (unreadCommentItem.sourceIdInfo != null) {
            jsonWriter.name("sourceIdInfo");
            userMetaAdapter.write(jsonWriter, unreadCommentItem.sourceIdInfo);
        }
        jsonWriter.name("objectId");
        this.longAdapter.write(jsonWriter, unreadCommentItem.objectId);
        // Strings go straight to the writer, while the list and user fields go through their
        // delegates.
        if (unreadCommentItem.postShortCut != null) {
            jsonWriter.name("postShortCut");
            jsonWriter.value(unreadCommentItem.postShortCut);
        }
        if (unreadCommentItem.postAttachments != null) {
            jsonWriter.name("postAttachments");
            stringListAdapter.write(jsonWriter, unreadCommentItem.postAttachments);
        }
        if (unreadCommentItem.postCreatorIdInfo != null) {
            jsonWriter.name("postCreatorIdInfo");
            userMetaAdapter.write(jsonWriter, unreadCommentItem.postCreatorIdInfo);
        }
        if (unreadCommentItem.postNewAttachments != null) {
            jsonWriter.name("postNewAttachments");
            fileListAdapter.write(jsonWriter, unreadCommentItem.postNewAttachments);
        }
        if (unreadCommentItem.commentContent != null) {
            jsonWriter.name("commentContent");
            jsonWriter.value(unreadCommentItem.commentContent);
        }
        if (unreadCommentItem.commentAttachments != null) {
            jsonWriter.name("commentAttachments");
            stringListAdapter.write(jsonWriter, unreadCommentItem.commentAttachments);
        }
        if (unreadCommentItem.commentNewAttachments != null) {
            jsonWriter.name("commentNewAttachments");
            fileListAdapter.write(jsonWriter, unreadCommentItem.commentNewAttachments);
        }
        if (unreadCommentItem.commentAtUserInfo != null) {
            jsonWriter.name("commentAtUserInfo");
            userMetaListAdapter.write(jsonWriter, unreadCommentItem.commentAtUserInfo);
        }
        if (unreadCommentItem.commentAtGroupInfo != null) {
            jsonWriter.name("commentAtGroupInfo");
            userMetaListAdapter.write(jsonWriter, unreadCommentItem.commentAtGroupInfo);
        }
        if (unreadCommentItem.commentToContent != null) {
            jsonWriter.name("commentToContent");
            jsonWriter.value(unreadCommentItem.commentToContent);
        }
        if (unreadCommentItem.commentToAttachments != null) {
            jsonWriter.name("commentToAttachments");
            stringListAdapter.write(jsonWriter, unreadCommentItem.commentToAttachments);
        }
        if (unreadCommentItem.commentToNewAttachments != null) {
            jsonWriter.name("commentToNewAttachments");
            fileListAdapter.write(jsonWriter, unreadCommentItem.commentToNewAttachments);
        }
        if (unreadCommentItem.commentToUserIdInfo != null) {
            jsonWriter.name("commentToUserIdInfo");
            userMetaAdapter.write(jsonWriter, unreadCommentItem.commentToUserIdInfo);
        }
        if (unreadCommentItem.commentToAtUserInfo != null) {
            jsonWriter.name("commentToAtUserInfo");
            userMetaListAdapter.write(jsonWriter, unreadCommentItem.commentToAtUserInfo);
        }
        if (unreadCommentItem.commentToAtGroupInfo != null) {
            jsonWriter.name("commentToAtGroupInfo");
            userMetaListAdapter.write(jsonWriter, unreadCommentItem.commentToAtGroupInfo);
        }
        // The key order here is fixed, but read does not depend on it.
        jsonWriter.name("unread");
        this.longAdapter.write(jsonWriter, unreadCommentItem.unread);
        jsonWriter.name("commentId");
        this.longAdapter.write(jsonWriter, unreadCommentItem.commentId);
        jsonWriter.endObject();
    }
}
