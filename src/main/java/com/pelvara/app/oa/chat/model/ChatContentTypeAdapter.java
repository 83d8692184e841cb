/*
 * Converts ChatContent to and from JSON for Gson by walking the fields by hand instead of through
 * reflection. write() emits an object whose keys match the field names, skipping null strings and
 * always including editable. read() starts from a new ChatContent, fills only the keys it
 * recognises and skips all others. Every key written is also read, so a written value reads back
 * equal to the original under ChatContent.equals(), with editable carried over too.
 */
package com.pelvara.app.oa.chat.model;

import com.google.gson.Gson;
import com.google.gson.TypeAdapter;
import com.google.gson.reflect.TypeToken;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;
import com.lanritor.gson.WbgGsonGenerated;

import java.io.IOException;

@WbgGsonGenerated
public class ChatContentTypeAdapter extends TypeAdapter<ChatContent> {

    /**
     * The adapter holds no fields, so instances carry no state between calls.
     */
    public ChatContentTypeAdapter(Gson gson, TypeToken<ChatContent> type) {
    }

    @Override
    public void write(JsonWriter out, ChatContent value) throws IOException {
        // A null ChatContent becomes a JSON null, matching the null check at the top of read().
        if (value == null) {
            out.nullValue();
            return;
        }

        // Keys follow field declaration order, starting with localPath; read() accepts them in any
        // order.
        out.beginObject();
        // Null strings are left out instead of written as JSON null; read() would reject a null
        // under a known key, so omitting them keeps the output readable by this adapter.
        if (value.localPath != null) {
            out.name("localPath");
            out.value(value.localPath);
        }
        if (value.text != null) {
            out.name("text");
            out.value(value.text);
        }
        if (value.type != null) {
            out.name("type");
            out.value(value.type);
        }
        if (value.version != null) {
            out.name("version");
            out.value(value.version);
        }
        if (value.width != null) {
            out.name("width");
            out.value(value.width);
        }
        if (value.height != null) {
            out.name("height");
            out.value(value.height);
        }
        if (value.length != null) {
            out.name("length");
            out.value(value.length);
        }
        if (value.id != null) {
            out.name("id");
            out.value(value.id);
        }
        if (value.name != null) {
            out.name("name");
            out.value(value.name);
        }
        if (value.url != null) {
            out.name("url");
            out.value(value.url);
        }
        if (value.duration != null) {
            out.name("duration");
            out.value(value.duration);
        }
        if (value.audioType != null) {
            out.name("audioType");
            out.value(value.audioType);
        }
        // editable is a primitive, so it is always written; a fresh instance writes
        // "editable":false.
        out.name("editable");
        out.value(value.editable);
        if (value.title != null) {
            out.name("title");
            out.value(value.title);
        }
        if (value.datetime != null) {
            out.name("datetime");
            out.value(value.datetime);
        }
        if (value.image != null) {
            out.name("image");
            out.value(value.image);
        }
        if (value.content != null) {
            out.name("content");
            out.value(value.content);
        }
        if (value.avatar != null) {
            out.name("avatar");
            out.value(value.avatar);
        }
        if (value.groupName != null) {
            out.name("groupName");
            out.value(value.groupName);
        }
        if (value.token != null) {
            out.name("token");
            out.value(value.token);
        }
        if (value.groupId != null) {
            out.name("groupId");
            out.value(value.groupId);
        }
        if (value.applicantName != null) {
            out.name("applicantName");
            out.value(value.applicantName);
        }
        if (value.applicantId != null) {
            out.name("applicantId");
            out.value(value.applicantId);
        }
        if (value.status != null) {
            out.name("status");
            out.value(value.status);
        }
        if (value.approvalId != null) {
            out.name("approvalId");
            out.value(value.approvalId);
        }
        if (value.approvalType != null) {
            out.name("approvalType");
            out.value(value.approvalType);
        }
        if (value.lati != null) {
            out.name("lati");
            out.value(value.lati);
        }
        if (value.longi != null) {
            out.name("longi");
            out.value(value.longi);
        }
        if (value.objectType != null) {
            out.name("objectType");
            out.value(value.objectType);
        }
        if (value.subType != null) {
            out.name("subType");
            out.value(value.subType);
        }
        if (value.attach != null) {
            out.name("attach");
            out.value(value.attach);
        }
        if (value.reportBeginDate != null) {
            out.name("reportBeginDate");
            out.value(value.reportBeginDate);
        }
        if (value.reportEndDate != null) {
            out.name("reportEndDate");
            out.value(value.reportEndDate);
        }
        out.endObject();
    }

    @Override
    public ChatContent read(JsonReader in) throws IOException {
        // A JSON null yields null rather than an empty instance.
        if (in.peek() == JsonToken.NULL) {
            in.nextNull();
            return null;
        }

        // Starting from the constructor means a missing version key leaves "1", missing strings
        // stay null and a missing editable stays false.
        ChatContent obj = new ChatContent();
        in.beginObject();

        while (in.hasNext()) {
            // Keys are case-sensitive; "Text" falls to the default branch and is skipped.
            String key = in.nextName();

            switch (key) {
                case "localPath":
                    // nextString also accepts a JSON number and returns its text, e.g. a numeric
                    // width 320 reads as "320"; a null, boolean, object or array under a known
                    // string key throws IllegalStateException.
                    obj.localPath = in.nextString();
                    break;

                case "text":
                    obj.text = in.nextString();
                    break;

                case "type":
                    obj.type = in.nextString();
                    break;

                case "version":
                    obj.version = in.nextString();
                    break;

                case "width":
                    obj.width = in.nextString();
                    break;

                case "height":
                    obj.height = in.nextString();
                    break;

                case "length":
                    obj.length = in.nextString();
                    break;

                case "id":
                    obj.id = in.nextString();
                    break;

                case "name":
                    obj.name = in.nextString();
                    break;

                case "url":
                    obj.url = in.nextString();
                    break;

                case "duration":
                    obj.duration = in.nextString();
                    break;

                case "audioType":
                    obj.audioType = in.nextString();
                    break;

                case "editable":
                    // nextBoolean needs a true or false literal; a quoted "true" or a null throws
                    // IllegalStateException.
                    obj.editable = in.nextBoolean();
                    break;

                case "title":
                    obj.title = in.nextString();
                    break;

                case "datetime":
                    obj.datetime = in.nextString();
                    break;

                case "image":
                    obj.image = in.nextString();
                    break;

                case "content":
                    obj.content = in.nextString();
                    break;

                case "avatar":
                    obj.avatar = in.nextString();
                    break;

                case "groupName":
                    obj.groupName = in.nextString();
                    break;

                case "token":
                    obj.token = in.nextString();
                    break;

                case "groupId":
                    obj.groupId = in.nextString();
                    break;

                case "applicantName":
                    obj.applicantName = in.nextString();
                    break;

                case "applicantId":
                    obj.applicantId = in.nextString();
                    break;

                case "status":
                    obj.status = in.nextString();
                    break;

                case "approvalId":
                    obj.approvalId = in.nextString();
                    break;

                case "approvalType":
                    obj.approvalType = in.nextString();
                    break;

                case "lati":
                    obj.lati = in.nextString();
                    break;

                case "longi":
                    obj.longi = in.nextString();
                    break;

                case "objectType":
                    obj.objectType = in.nextString();
                    break;

                case "subType":
                    obj.subType = in.nextString();
                    break;

                case "attach":
                    obj.attach = in.nextString();
                    break;

                case "reportBeginDate":
                    obj.reportBeginDate = in.nextString();
                    break;

                case "reportEndDate":
                    obj.reportEndDate = in.nextString();
                    break;

                default:
                    // Unknown keys have their whole value skipped, nested objects included, so
                    // extra keys in the input do not stop reading.
                    in.skipValue();
                    break;
            }
        }

        // Repeated keys are each read in turn, so the last value wins.
        in.endObject();
        return obj;
    }

}
