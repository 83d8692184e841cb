/*
 * Converts a keyword search result to and from JSON, with folders as a list of FolderModel and
 * fileMetaDataDTOs as a list of NetDiskFileModel. The two list adapters are taken from Gson once
 * in the constructor and reused for every read and write. write emits folders first, then
 * fileMetaDataDTOs, omitting whichever is null. read accepts the keys in any order.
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
public class DiskKeywordSearchResponseModelTypeAdapter extends TypeAdapter<DiskKeywordSearchResponseModel> {
 /**
  * Named after its element type, but bound to the JSON key fileMetaDataDTOs in both write and
  * read.
  */
 private final TypeAdapter<List<NetDiskFileModel>> netDiskFileModelsAdapter;

 private final TypeAdapter<List<FolderModel>> foldersAdapter;

 public DiskKeywordSearchResponseModelTypeAdapter(Gson gson,
final TypeToken<DiskKeywordSearchResponseModel> type) {
netDiskFileModelsAdapter = (TypeAdapter<List<NetDiskFileModel>>) gson.getAdapter(TypeToken.get($Gson$Types.newParameterizedTypeWithOwner(null, List.class, NetDiskFileModel.class)));
foldersAdapter = (TypeAdapter<List<FolderModel>>) gson.getAdapter(TypeToken.get($Gson$Types.newParameterizedTypeWithOwner(null, List.class, FolderModel.class)));
}

@Override
public void write(JsonWriter jsonWriter, DiskKeywordSearchResponseModel object) throws IOException {
if (object == null) {
jsonWriter.nullValue();
return;
}
jsonWriter.beginObject();
if (object.folders != null) {
jsonWriter.name("folders");
foldersAdapter.write(jsonWriter, object.folders);
}
if (object.fileMetaDataDTOs != null) {
jsonWriter.name("fileMetaDataDTOs");
netDiskFileModelsAdapter.write(jsonWriter, object.fileMetaDataDTOs);
}
jsonWriter.endObject();
}

@Override
public DiskKeywordSearchResponseModel read(JsonReader jsonReader) throws IOException {
if (jsonReader.peek() == JsonToken.NULL) {
jsonReader.nextNull();
return null;
}
DiskKeywordSearchResponseModel object = new DiskKeywordSearchResponseModel();
jsonReader.beginObject();
// If a key appears twice, the later array replaces the earlier one, because each case assigns the
// field rather than appending to it.
while (jsonReader.hasNext()) {
String name = jsonReader.nextName();
switch (name) {
case "folders":{
object.folders = foldersAdapter.read(jsonReader);
continue;
}
case "fileMetaDataDTOs":{
object.fileMetaDataDTOs = netDiskFileModelsAdapter.read(jsonReader);
continue;
}
default:{
// Unknown keys are skipped together with their nested values, so extra members in the input do not
// stop parsing.
jsonReader.skipValue();
break;
}
}
}
jsonReader.endObject();
return object;
}
}
