/*
 * Converts DeleteParameter objects to and from JSON objects holding a parentId string, a folderIds
 * array of strings and a files array of IdMeta. Both arrays go through list adapters fetched from
 * Gson once in the constructor, so each IdMeta element uses whatever adapter this Gson instance
 * has for it. write omits null fields, and read skips unknown keys.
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
public class DeleteParameterTypeAdapter extends TypeAdapter<DeleteParameter> {
 private final TypeAdapter<List<String>> folderIdsAdapter;

 private final TypeAdapter<List<IdMeta>> filesAdapter;

 public DeleteParameterTypeAdapter(Gson gson, final TypeToken<DeleteParameter> type) {
// The List<String> adapter reads elements as text, so numeric ids in the array arrive as strings;
// for example, [7] gives ["7"].
folderIdsAdapter = (TypeAdapter<List<String>>) gson.getAdapter(TypeToken.get($Gson$Types.newParameterizedTypeWithOwner(null, List.class, String.class)));
filesAdapter = (TypeAdapter<List<IdMeta>>) gson.getAdapter(TypeToken.get($Gson$Types.newParameterizedTypeWithOwner(null, List.class, IdMeta.class)));
}

@Override
public void write(JsonWriter jsonWriter, DeleteParameter object) throws IOException {
if (object == null) {
jsonWriter.nullValue();
return;
}
jsonWriter.beginObject();
if (object.parentId != null) {
jsonWriter.name("parentId");
jsonWriter.value(object.parentId);
}
if (object.folderIds != null) {
jsonWriter.name("folderIds");
folderIdsAdapter.write(jsonWriter, object.folderIds);
}
if (object.files != null) {
jsonWriter.name("files");
// An empty files list is still written, as []; only a null list is left out.
filesAdapter.write(jsonWriter, object.files);
}
jsonWriter.endObject();
}

@Override
public DeleteParameter read(JsonReader jsonReader) throws IOException {
if (jsonReader.peek() == JsonToken.NULL) {
jsonReader.nextNull();
return null;
}
DeleteParameter object = new DeleteParameter();
jsonReader.beginObject();
while (jsonReader.hasNext()) {
String name = jsonReader.nextName();
switch (name) {
case "parentId":{
object.parentId = jsonReader.nextString();
continue;
}
case "folderIds":{
object.folderIds = folderIdsAdapter.read(jsonReader);
continue;
}
case "files":{
object.files = filesAdapter.read(jsonReader);
continue;
}
default:{
jsonReader.skipValue();
break;
}
}
}
jsonReader.endObject();
// Keys missing from the input leave their fields as the new DeleteParameter set them.
return object;
}
}
