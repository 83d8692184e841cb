/*
 * Converts SinglePointTicket to and from JSON through Gson's streaming reader and writer instead
 * of reflection. Reading turns a JSON null into a null object; otherwise it fills ticket and
 * signature from keys of the same names and skips every other key. Writing emits only whichever of
 * the two fields is non-null. The constructor ignores its arguments, so the adapter keeps no state
 * between calls.
 */
package com.pelvara.app.oa.work.model;

import com.google.gson.Gson;
import com.google.gson.TypeAdapter;
import com.google.gson.reflect.TypeToken;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;
import com.lanritor.gson.WbgGsonGenerated;

import java.io.IOException;

@WbgGsonGenerated
public class SinglePointTicketTypeAdapter extends TypeAdapter<SinglePointTicket> {

    public SinglePointTicketTypeAdapter(final Gson gson, final TypeToken<SinglePointTicket> type) {
    }

    @Override
    public SinglePointTicket read(JsonReader reader) throws IOException {
        if (reader.peek() == JsonToken.NULL) {
            reader.nextNull();
            return null;
        }


        SinglePointTicket object = new SinglePointTicket();
        reader.beginObject();
        // Each key is first mapped to one of these int codes, then a second switch acts on the
        // code; any unknown key gets _setNull.
        final int _setupTicket = 0;
        final int _setupSignature = 1;
        final int _setNull = 2;
        int _setu = _setNull;
        while (reader.hasNext()) {
            final String next = reader.nextName();
            switch (next) {
                case "ticket":
                    _setu = _setupTicket;
                    break;
                case "signature":
                    _setu = _setupSignature;
                    break;
                default:
                    _setu = _setNull;
                    break;
            }
            switch (_setu) {
                case _setupTicket:
                    // nextString accepts a string or number token, with a number read as its text,
                    // and throws IllegalStateException for a JSON null, a boolean, an object or an
                    // array.
                    object.ticket = reader.nextString();
                    break;
                case _setupSignature:
                    object.signature = reader.nextString();
                    break;
                default:
                    // skipValue consumes the whole value, nested objects and arrays included, so
                    // the reader stays aligned on the next key.
                    reader.skipValue();
                    break;
            }
        }
        reader.endObject();
        return object;
    }

    @Override
    public void write(JsonWriter writer, SinglePointTicket obj) throws IOException {
        if (obj == null) {
            writer.nullValue();
            return;
        }

        writer.beginObject();
        // A null field is left out rather than written as JSON null; read leaves an absent key's
        // field null, so a round trip keeps it null.
        if (obj.ticket != null) {
            writer.name("ticket");
            writer.value(obj.ticket);
        }

        if (obj.signature != null) {
            writer.name("signature");
            writer.value(obj.signature);
        }
        writer.endObject();
    }
}
