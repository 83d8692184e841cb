/*
 * Reads and writes Comment as a JSON object through Gson's streaming API, key by key instead of by
 * reflection. The constructor asks the Gson instance once for the nested adapters: one for a
 * single UserMeta and three for the ArrayList fields. read and write then hand the matching values
 * to those adapters. read leaves any key it does not know or never sees as null on the new
 * Comment, and write leaves out every null field, so a null field stays absent after a round trip.
 */
package com.pelvara.app.oa.comment.model;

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
public class CommentTypeAdapter extends TypeAdapter<Comment> {

    /**
     * Shared by replyToIdInfo and createdByIdInfo in both directions.
     */
    private final TypeAdapter<UserMeta> userMetaAdapter;

    private final TypeAdapter<ArrayList<String>> stringListAdapter;

    /**
     * One adapter serves atUserInfo, atGroupInfo and validAtInfo, since all three are
     * ArrayList<UserMeta>.
     */
    private final TypeAdapter<ArrayList<UserMeta>> userMetaListAdapter;

    private final TypeAdapter<ArrayList<CommonFileModel>> fileListAdapter;

    public CommentTypeAdapter(Gson gson, TypeToken<Comment> type) {
        this.userMetaAdapter = gson.getAdapter(TypeToken.get(UserMeta.class));
        // Builds the runtime type ArrayList<String> with no owner type; the token is only known as
        // a wildcard type, hence the unchecked cast to the concrete adapter type.
        this.stringListAdapter = (TypeAdapter<ArrayList<String>>) gson.getAdapter(TypeToken.get($Gson$Types.newParameterizedTypeWithOwner(null, ArrayList.class, String.class)));
        this.userMetaListAdapter = (TypeAdapter<ArrayList<UserMeta>>) gson.getAdapter(TypeToken.get($Gson$Types.newParameterizedTypeWithOwner(null, ArrayList.class, UserMeta.class)));
        this.fileListAdapter = (TypeAdapter<ArrayList<CommonFileModel>>) gson.getAdapter(TypeToken.get($Gson$Types.newParameterizedTypeWithOwner(null, ArrayList.class, CommonFileModel.class)));
    }

    @Override
    public Comment read(JsonReader in) throws IOException {
        // A JSON null yields a null Comment after the token is consumed, so a null element in an
        // array of comments reads back as null instead of failing at beginObject.
        JsonToken token = in.peek();
        if (token == JsonToken.NULL) {
            in.nextNull();
            return null;
        }
        // Any token other than null or an object start makes beginObject throw
        // IllegalStateException.
        in.beginObject();
        Comment value = new Comment();
        while (in.hasNext()) {
            String name = in.nextName();
            // Keys may come in any order; a repeated key overwrites the earlier value with the
            // later one.
            switch (name) {
                case "id":
                    value.id = Convert.nextStringOrNull(in);
                    break;
                case "content":
                    value.content = Convert.nextStringOrNull(in);
                    break;
                case "createdAt":
                    value.createdAt = Convert.nextStringOrNull(in);
                    break;
                case "unread":
                    value.unread = Convert.nextStringOrNull(in);
                    break;
                case "objectId":
                    value.objectId = Convert.nextStringOrNull(in);
                    break;
                case "replyToIdInfo":
                    value.replyToIdInfo = this.userMetaAdapter.read(in);
                    break;
                case "atUserInfo":
                    value.atUserInfo = userMetaListAdapter.read(in);
                    break;
                case "commentToId":
                    value.commentToId = Convert.nextStringOrNull(in);
                    break;
                case "createdByIdInfo":
                    value.createdByIdInfo = this.userMetaAdapter.read(in);
                    break;
                case "attachments":
                    value.attachments = stringListAdapter.read(in);
                    break;
                case "newAttachments":
                    value.newAttachments = fileListAdapter.read(in);
                    break;
                case "atGroupInfo":
                    value.atGroupInfo = userMetaListAdapter.read(in);
                    break;
                case "validAtInfo":
                    value.validAtInfo = userMetaListAdapter.read(in);
                    break;
                case "objectType":
                    value.objectType = Convert.nextStringOrNull(in);
                    break;
                case "isSystemComment":
                    value.isSystemComment = Convert.nextStringOrNull(in);
                    break;
                case "systemCommentType":
                    value.systemCommentType = Convert.nextStringOrNull(in);
                    break;
                case "addition":
                    value.addition = Convert.nextStringOrNull(in);
                    break;
                // Keys outside this list are skipped whole, nested objects or arrays included, so
                // they do not break parsing.
                default:
                    in.skipValue();
                    break;
            }
        }
        // Must follow the loop; endObject only succeeds once hasNext is false and the reader
        // stands on the closing brace.
        in.endObject();
        return value;
    }

    @Override
    public void write(JsonWriter writer, Comment value) throws IOException {
        // Mirrors read: a null Comment becomes JSON null.
        if (null == value) {
            writer.nullValue();
            return;
        }
        writer.beginObject();
        // Each field is written only when non-null; an empty string is still written as "" and an
        // empty list as [].
        if (null != value.id) {
            writer.name("id");
            writer.value(value.id);
        }
        if (null != value.content) {
            writer.name("content");
            writer.value(value.content);
        }
        if (null != value.createdAt) {
            writer.name("createdAt");
            writer.value(value.createdAt);
        }
        if (null != value.unread) {
            writer.name("unread");
            writer.value(value.unread);
        }
        if (null != value.objectId) {
            writer.name("objectId");
            writer.value(value.objectId);
        }
        if (null != value.replyToIdInfo) {
            writer.name("replyToIdInfo");
            userMetaAdapter.write(writer, value.replyToIdInfo);
        }
        if (null != value.commentToId) {
            writer.name("commentToId");
            writer.value(value.commentToId);
        }
        if (null != value.createdByIdInfo) {
            writer.name("createdByIdInfo");
            userMetaAdapter.write(writer, value.createdByIdInfo);
        }
        if (null != value.attachments) {
            writer.name("attachments");
            stringListAdapter.write(writer, value.attachments);
        }
        if (null != value.newAttachments) {
            writer.name("newAttachments");
            fileListAdapter.write(writer, value.newAttachments);
        }
        if (null != value.atUserInfo) {
            writer.name("atUserInfo");
            userMetaListAdapter.write(writer, value.atUserInfo);
        }
        if (null != value.atGroupInfo) {
            writer.name("atGroupInfo");
            userMetaListAdapter.write(writer, value.atGroupInfo);
        }
        if (null != value.validAtInfo) {
            writer.name("validAtInfo");
            userMetaListAdapter.write(writer, value.validAtInfo);
        }
        if (null != value.objectType) {
            writer.name("objectType");
            writer.value(value.objectType);
        }
        if (null != value.isSystemComment) {
            writer.name("isSystemComment");
            writer.value(value.isSystemComment);
        }
        if (null != value.systemCommentType) {
            writer.name("systemCommentType");
            writer.value(value.systemCommentType);
        }
        // addition is written as a plain JSON string, the same text parsingObj later decodes, not
        // as an embedded array.
        if (null != value.addition) {
            writer.name("addition");
            writer.value(value.addition);
        }
        writer.endObject();
    }
}
