/*
 * Converts ToMoveOrCopyEntity objects to and from JSON with the same four string keys as the exist
 * entry: id, name, createdOrUpdatedAt and updatedById. Null fields are omitted on write. read
 * accepts the keys in any order, ignores unknown ones, and leaves the fields of absent keys at
 * their defaults.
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
public class CopyFilesResponseModel$FoldersEntity$ToMoveOrCopyEntityTypeAdapter extends TypeAdapter<CopyFilesResponseModel.FoldersEntity.ToMoveOrCopyEntity> {
 public CopyFilesResponseModel$FoldersEntity$ToMoveOrCopyEntityTypeAdapter(Gson gson,
final TypeToken<CopyFilesResponseModel.FoldersEntity.ToMoveOrCopyEntity> type) {
}

@Override
public void write(JsonWriter jsonWriter, CopyFilesResponseModel.FoldersEntity.ToMoveOrCopyEntity object) throws
IOException {
if (object == null) {
jsonWriter.nullValue();
return;
}
jsonWriter.beginObject();
// Because null fields are omitted rather than written as null, a reader cannot tell an absent
// field from one that was null.
if (object.id != null) {
jsonWriter.name("id");
jsonWriter.value(object.id);
}
if (object.name != null) {
jsonWriter.name("name");
jsonWriter.value(object.name);
}
if (object.createdOrUpdatedAt != null) {
jsonWriter.name("createdOrUpdatedAt");
jsonWriter.value(object.createdOrUpdatedAt);
}
if (object.updatedById != null) {
jsonWriter.name("updatedById");
jsonWriter.value(object.updatedById);
}
jsonWriter.endObject();
}

@Override
public CopyFilesResponseModel.FoldersEntity.ToMoveOrCopyEntity read(JsonReader jsonReader) throws IOException {
if (jsonReader.peek() == JsonToken.NULL) {
jsonReader.nextNull();
return null;
}
CopyFilesResponseModel.FoldersEntity.ToMoveOrCopyEntity object = new CopyFilesResponseModel.FoldersEntity.ToMoveOrCopyEntity();
jsonReader.beginObject();
// Both continue and the default's break return to this loop, which runs until the object's closing
// brace; endObject below then consumes that brace.
while (jsonReader.hasNext()) {
String name = jsonReader.nextName();
switch (name) {
case "id":{
object.id = jsonReader.nextString();
continue;
}
case "name":{
object.name = jsonReader.nextString();
continue;
}
case "createdOrUpdatedAt":{
object.createdOrUpdatedAt = jsonReader.nextString();
continue;
}
case "updatedById":{
object.updatedById = jsonReader.nextString();
continue;
}
default:{
// skipValue discards the whole value, including nested objects and arrays, so the next nextName
// starts at the following key.
jsonReader.skipValue();
break;
}
}
}
jsonReader.endObject();
return object;
}
}
