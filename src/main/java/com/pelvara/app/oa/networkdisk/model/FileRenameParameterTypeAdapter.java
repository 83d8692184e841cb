/*
 * Converts FileRenameParameter to and from JSON with Gson streaming, passing the nested fileId
 * object to the IdMeta adapter taken from the Gson context. Reading fills only the recognised keys
 * and skips the rest; writing leaves out any null field.
 */
package com.pelvara.app.oa.networkdisk.model;

import com.google.gson.Gson;
import com.google.gson.TypeAdapter;
import com.google.gson.reflect.TypeToken;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;
import com.lanritor.gson.WbgGsonGenerated;

import java.io.IOException;

@WbgGsonGenerated
public class FileRenameParameterTypeAdapter extends TypeAdapter<FileRenameParameter> {
    private final TypeAdapter<IdMeta> idMetaAdapter;
    
    public FileRenameParameterTypeAdapter(final Gson context, final TypeToken<FileRenameParameter> type) {
        // Fetched once at construction, so every read and write reuses the same IdMeta adapter.
        this.idMetaAdapter = context.getAdapter(TypeToken.get(IdMeta.class));
    }
    
    @Override
    public FileRenameParameter read(final JsonReader reader) throws IOException {
        // A JSON null decodes to a null object, not an empty FileRenameParameter.
        if (reader.peek() == JsonToken.NULL) {
            reader.nextNull();
            return null;
        }
        final FileRenameParameter result = new FileRenameParameter();
        reader.beginObject();
        while (reader.hasNext()) {
            final String name = reader.nextName();
            switch (name) {
                case "folderId": {
                    // JsonReader.nextString also accepts a number token and returns its text, so a
                    // numeric folderId still arrives as a string.
                    result.folderId = reader.nextString();
                    continue;
                }
                case "fileId": {
                    result.fileId = this.idMetaAdapter.read(reader);
                    continue;
                }
                case "newFileName": {
                    result.newFileName = reader.nextString();
                    continue;
                }
                // An unknown key is skipped together with its value, so extra fields do not break
                // parsing; keys missing from the JSON leave their fields null.
                default: {
                    reader.skipValue();
                    continue;
                }
            }
        }
        reader.endObject();
        return result;
    }
    
    @Override
    public void write(final JsonWriter writer, final FileRenameParameter value) throws IOException {
        if (value == null) {
            writer.nullValue();
            return;
        }
        writer.beginObject();
        // Null fields are left out rather than written as JSON null, so reading the output back
        // leaves them null again.
        if (value.folderId != null) {
            writer.name("folderId");
            writer.value(value.folderId);
        }
        if (value.fileId != null) {
            writer.name("fileId");
            this.idMetaAdapter.write(writer, value.fileId);
        }
        if (value.newFileName != null) {
            writer.name("newFileName");
            writer.value(value.newFileName);
        }
        writer.endObject();
    }
}
