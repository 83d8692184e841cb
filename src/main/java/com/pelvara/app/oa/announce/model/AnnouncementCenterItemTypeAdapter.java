/*
 * Converts AnnouncementCenterItem to and from a JSON object with the Gson streaming API. read
 * fills a new item from five known keys and skips every other key. write emits only the fields
 * that are not null, so absent fields stay absent instead of being written as JSON null.
 */
package com.pelvara.app.oa.announce.model;

import com.google.gson.Gson;
import com.google.gson.TypeAdapter;
import com.google.gson.reflect.TypeToken;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;
import com.lanritor.gson.WbgGsonGenerated;

import java.io.IOException;

/*
//  批量生成的代码
*/

@WbgGsonGenerated
public class AnnouncementCenterItemTypeAdapter extends TypeAdapter<AnnouncementCenterItem> {
    /**
     * Obtained once from the Gson instance and reused for every write of the boxed id.
     */
    private final TypeAdapter<Long> longAdapter;

    public AnnouncementCenterItemTypeAdapter(Gson gson, TypeToken<AnnouncementCenterItem> type) {
        longAdapter = gson.getAdapter(TypeToken.get(Long.class));
    }

    /**
     * A JSON null yields a null item. String keys accept a string or number token, so a number
     * such as 7 is stored as "7"; a JSON null value for such a key makes nextString throw. A
     * repeated key keeps its last value.
     */
    @Override
    public AnnouncementCenterItem read(JsonReader in) throws IOException {
        if (in.peek() == JsonToken.NULL) {
            in.nextNull();
            return null;
        }
        final AnnouncementCenterItem item = new AnnouncementCenterItem();
        in.beginObject();
        while (in.hasNext()) {
            final String name = in.nextName();
            switch (name) {
                case "id":
                    item.id = in.nextLong();
                    break;
                case "title":
                    item.title = in.nextString();
                    break;
                case "annTypeId":
                    item.annTypeId = in.nextString();
                    break;
                case "annTypeName":
                    item.annTypeName = in.nextString();
                    break;
                case "icon":
                    item.icon = in.nextString();
                    break;
                default:
                    in.skipValue();
            }
        }
        in.endObject();
        return item;
    }

    @Override
    public void write(JsonWriter out, AnnouncementCenterItem item) throws IOException {
        if (item == null) {
            out.nullValue();
            return;
        }
        out.beginObject();
        if (item.id != null) {
            out.name("id");
            longAdapter.write(out, item.id);
        }
        if (item.title != null) {
            out.name("title");
            out.value(item.title);
        }
        if (item.annTypeId != null) {
            out.name("annTypeId");
            out.value(item.annTypeId);
        }
        if (item.annTypeName != null) {
            out.name("annTypeName");
            out.value(item.annTypeName);
        }
        if (item.icon != null) {
            out.name("icon");
            out.value(item.icon);
        }

        out.endObject();
    }

}
