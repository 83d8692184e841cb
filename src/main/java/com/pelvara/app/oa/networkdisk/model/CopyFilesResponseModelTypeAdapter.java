/*
 * Converts the copy-files response to and from JSON: hasDuplicate and to as strings, files as a
 * list of BaseFileOperationResponse.FilesEntity, and folders as a list of FoldersEntity. The list
 * members go through list adapters taken from Gson in the constructor, so each FoldersEntity
 * element is in turn handled by whatever adapter Gson holds for that type. Null fields are omitted
 * on write, and unknown keys are skipped on read.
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
public class CopyFilesResponseModelTypeAdapter extends TypeAdapter<CopyFilesResponseModel> {
 private final TypeAdapter<List<BaseFileOperationResponse.FilesEntity>> filesAdapter;

 private final TypeAdapter<List<CopyFilesResponseModel.FoldersEntity>> foldersAdapter;

 public CopyFilesResponseModelTypeAdapter(Gson gson,
final TypeToken<CopyFilesResponseModel> type) {
filesAdapter = (TypeAdapter<List<BaseFileOperationResponse.FilesEntity>>) gson.getAdapter(TypeToken.get($Gson$Types.newParameterizedTypeWithOwner(null, List.class, BaseFileOperationResponse.FilesEntity.class)));
foldersAdapter = (TypeAdapter<List<CopyFilesResponseModel.FoldersEntity>>) gson.getAdapter(TypeToken.get($Gson$Types.newParameterizedTypeWithOwner(null, List.class, CopyFilesResponseModel.FoldersEntity.class)));
}

@Override
public void write(JsonWriter jsonWriter, CopyFilesResponseModel object) throws IOException {
if (object == null) {
jsonWriter.nullValue();
return;
}
jsonWriter.beginObject();
if (object.hasDuplicate != null) {
jsonWriter.name("hasDuplicate");
jsonWriter.value(object.hasDuplicate);
}
if (object.to != null) {
jsonWriter.name("to");
jsonWriter.value(object.to);
}
if (object.files != null) {
jsonWriter.name("files");
filesAdapter.write(jsonWriter, object.files);
}
if (object.folders != null) {
jsonWriter.name("folders");
foldersAdapter.write(jsonWriter, object.folders);
}
jsonWriter.endObject();
}

@Override
public CopyFilesResponseModel read(JsonReader jsonReader) throws IOException {
if (jsonReader.peek() == JsonToken.NULL) {
jsonReader.nextNull();
return null;
}
CopyFilesResponseModel object = new CopyFilesResponseModel();
jsonReader.beginObject();
while (jsonReader.hasNext()) {
String name = jsonReader.nextName();
switch (name) {
case "hasDuplicate":{
// Read with nextString, so either a JSON string or a number is accepted; a boolean or null value
// makes it throw.
object.hasDuplicate = jsonReader.nextString();
continue;
}
case "to":{
object.to = jsonReader.nextString();
continue;
}
case "files":{
// The list adapter reads the whole JSON array. An empty array gives an empty list, and a JSON null
// gives null.
object.files = filesAdapter.read(jsonReader);
continue;
}
case "folders":{
object.folders = foldersAdapter.read(jsonReader);
continue;
}
default:{
jsonReader.skipValue();
break;
}
}
}
jsonReader.endObject();
return object;
}
}
