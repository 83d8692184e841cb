/*
 * Converts ExistEntity objects to and from JSON objects with up to four string members: id, name,
 * createdOrUpdatedAt and updatedById. write leaves out null fields. read fills a new ExistEntity
 * from whichever of those keys appear, in any order, and skips all other keys.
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
public class CopyFilesResponseModel$FoldersEntity$ExistEntityTypeAdapter extends TypeAdapter<CopyFilesResponseModel.FoldersEntity.ExistEntity> {
 /**
  * Keeps no state, because every member is a plain string; the Gson instance and type token are
  * not used.
  */
 public CopyFilesResponseModel$FoldersEntity$ExistEntityTypeAdapter(Gson gson,
final TypeToken<CopyFilesResponseModel.FoldersEntity.ExistEntity> type) {
}

@Override
public void write(JsonWriter jsonWriter, CopyFilesResponseModel.FoldersEntity.ExistEntity object) throws
IOException {
if (object == null) {
jsonWriter.nullValue();
return;
}
jsonWriter.beginObject();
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
public CopyFilesResponseModel.FoldersEntity.ExistEntity read(JsonReader jsonReader) throws IOException {
// Only a whole-value JSON null gives a null result. A JSON null inside one of the four keys makes
// nextString throw.
if (jsonReader.peek() == JsonToken.NULL) {
jsonReader.nextNull();
return null;
}
CopyFilesResponseModel.FoldersEntity.ExistEntity object = new CopyFilesResponseModel.FoldersEntity.ExistEntity();
jsonReader.beginObject();
while (jsonReader.hasNext()) {
String name = jsonReader.nextName();
switch (name) {
case "id":{
// nextString also accepts a JSON number and returns it as text, so "id": 42 sets id to "42".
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
jsonReader.skipValue();
break;
}
}
}
jsonReader.endObject();
return object;
}
}
