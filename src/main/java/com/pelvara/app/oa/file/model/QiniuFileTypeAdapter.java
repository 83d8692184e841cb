/*
 * Gson adapter that turns a JSON object into a QiniuFile field by field and writes one back. read
 * matches each key by name and copies string and boolean values directly. It hands the nested
 * sourceIdInfo object to the adapter Gson supplies for CommonFileModel.FileUserMeta. write emits
 * the same keys but leaves out every field that is null.
 */
package com.pelvara.app.oa.file.model;

import com.google.gson.Gson;
import com.google.gson.TypeAdapter;
import com.google.gson.reflect.TypeToken;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;
import com.lanritor.file.model.CommonFileModel;
import com.lanritor.gson.WbgGsonGenerated;

import java.io.IOException;

@WbgGsonGenerated
public class QiniuFileTypeAdapter extends TypeAdapter<QiniuFile> {
  private final TypeAdapter<CommonFileModel.FileUserMeta> fileUserMetaAdapter;

  public QiniuFileTypeAdapter(Gson gson, TypeToken<QiniuFile> type) {
    // Resolved once here so that both read and write can delegate sourceIdInfo; the type argument
    // is not used.
    this.fileUserMetaAdapter = gson.getAdapter(TypeToken.get(CommonFileModel.FileUserMeta.class));
  }

  @Override
  public QiniuFile read(JsonReader in) throws IOException {
    // A JSON null in place of the object is consumed and becomes a null QiniuFile instead of an
    // error.
    if (in.peek() == JsonToken.NULL) {
      in.nextNull();
      return null;
    }

    QiniuFile object = new QiniuFile();
    in.beginObject();
    while (in.hasNext()) {
      // Keys may arrive in any order; each case reads exactly one value, so the reader stays lined
      // up with the next name.
      String name = in.nextName();
      switch (name) {
        case "id":
          object.id = in.nextString();
          break;
        case "name":
          object.name = in.nextString();
          break;
        case "type":
          object.type = in.nextString();
          break;
        case "length":
          // nextString also accepts a JSON number and returns it as text, so a numeric length such
          // as 1024 is stored as "1024"; width and height behave the same way.
          object.length = in.nextString();
          break;
        case "createdAt":
          object.createdAt = in.nextString();
          break;
        case "url":
          object.url = in.nextString();
          break;
        case "editable":
          object.editable = in.nextBoolean();
          break;
        case "sourceIdInfo":
          object.sourceIdInfo = fileUserMetaAdapter.read(in);
          break;
        case "key":
          object.key = in.nextString();
          break;
        case "version":
          object.version = in.nextString();
          break;
        // createAt is a separate key from createdAt and fills its own field.
        case "createAt":
          object.createAt = in.nextString();
          break;
        case "width":
          object.width = in.nextString();
          break;
        case "height":
          object.height = in.nextString();
          break;
        default:
          // Unknown keys are skipped together with their whole value, nested objects included, so
          // extra server fields do not break parsing.
          in.skipValue();
          break;
      }
    }
    in.endObject();
    return object;
  }

  @Override
  public void write(JsonWriter out, QiniuFile object) throws IOException {
    if (object == null) {
      out.nullValue();
      return;
    }

    out.beginObject();
    if (object.id != null) {
      out.name("id");
      out.value(object.id);
    }
    if (object.name != null) {
      out.name("name");
      out.value(object.name);
    }
    if (object.type != null) {
      out.name("type");
      out.value(object.type);
    }
    if (object.length != null) {
      out.name("length");
      out.value(object.length);
    }
    if (object.createdAt != null) {
      out.name("createdAt");
      out.value(object.createdAt);
    }
    if (object.url != null) {
      out.name("url");
      out.value(object.url);
    }

    // editable has no null check and is written on every call, unlike the other fields.
    out.name("editable");
    out.value(object.editable);

    if (object.sourceIdInfo != null) {
      out.name("sourceIdInfo");
      fileUserMetaAdapter.write(out, object.sourceIdInfo);
    }
    if (object.key != null) {
      out.name("key");
      out.value(object.key);
    }
    if (object.version != null) {
      out.name("version");
      out.value(object.version);
    }
    if (object.createAt != null) {
      out.name("createAt");
      out.value(object.createAt);
    }
    if (object.width != null) {
      out.name("width");
      out.value(object.width);
    }
    if (object.height != null) {
      out.name("height");
      out.value(object.height);
    }
    out.endObject();
  }
}
