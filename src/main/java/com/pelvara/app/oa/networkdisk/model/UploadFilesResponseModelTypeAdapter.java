/*
 * Serialises UploadFilesResponseModel with Gson's streaming API. Its two string fields are handled
 * directly, while the list of file entries and the nested folder are handed to adapters that Gson
 * supplies. Those delegate adapters are looked up once in the constructor and reused for every
 * read and write. The adapter must therefore be built with a Gson instance that can handle
 * FilesEntity and FolderModel. Unknown keys are skipped, and null fields are left out on output.
 */
package com.pelvara.app.oa.networkdisk.model;

import com.google.gson.Gson;
import com.google.gson.TypeAdapter;
import com.google.gson.internal.$Gson$Types;
import com.google.gson.reflect.TypeToken;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;
import com.lanritor.gson.WbgGsonGenerated;

import java.io.IOException;
import java.util.List;

@WbgGsonGenerated
public class UploadFilesResponseModelTypeAdapter extends TypeAdapter<UploadFilesResponseModel> {

  /**
   * Adapter for the whole List of FilesEntity values, not for a single entry; it reads and writes
   * the JSON array itself.
   */
  private final TypeAdapter<List<BaseFileOperationResponse.FilesEntity>> filesAdapter;

  private final TypeAdapter<FolderModel> folderModelAdapter;

  public UploadFilesResponseModelTypeAdapter(Gson gson, TypeToken<UploadFilesResponseModel> typeToken) {
    // Builds the runtime type List<BaseFileOperationResponse.FilesEntity> with no owner type so
    // Gson resolves a list adapter that knows the element type. The cast is unchecked because a
    // token made from a Type yields a wildcard-typed adapter.
    this.filesAdapter = (TypeAdapter<List<BaseFileOperationResponse.FilesEntity>>) gson.getAdapter(TypeToken.get($Gson$Types.newParameterizedTypeWithOwner(null, List.class, BaseFileOperationResponse.FilesEntity.class)));
    this.folderModelAdapter = gson.getAdapter(TypeToken.get(FolderModel.class));
  }

  @Override
  public UploadFilesResponseModel read(JsonReader reader) throws IOException {
    if (reader.peek() == JsonToken.NULL) {
      reader.nextNull();
      return null;
    }
    UploadFilesResponseModel result = new UploadFilesResponseModel();
    reader.beginObject();
    while (reader.hasNext()) {
      String name = reader.nextName();
      switch (name) {
      case "hasDuplicate":
        // hasDuplicate is stored as text, so the JSON must carry a string or number here; a JSON
        // boolean makes nextString throw.
        result.hasDuplicate = reader.nextString();
        break;
      case "to":
        result.to = reader.nextString();
        break;
      case "files":
        // The delegate consumes the entire array value, which leaves the reader on the next key as
        // the loop expects.
        result.files = filesAdapter.read(reader);
        break;
      case "newFolder":
        result.newFolder = folderModelAdapter.read(reader);
        break;
      default:
        reader.skipValue();
        break;
      }
    }
    reader.endObject();
    return result;
  }

  @Override
  public void write(JsonWriter writer, UploadFilesResponseModel value) throws IOException {
    if (value == null) {
      writer.nullValue();
      return;
    }
    writer.beginObject();
    if (value.hasDuplicate != null) {
      writer.name("hasDuplicate");
      writer.value(value.hasDuplicate);
    }
    if (value.to != null) {
      writer.name("to");
      writer.value(value.to);
    }
    if (value.files != null) {
      writer.name("files");
      filesAdapter.write(writer, value.files);
    }
    if (value.newFolder != null) {
      writer.name("newFolder");
      folderModelAdapter.write(writer, value.newFolder);
    }
    writer.endObject();
  }
}
