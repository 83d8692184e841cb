/*
 * Converts DocumentsList objects to and from JSON: items as a list of RecentFileModel through a
 * list adapter from Gson, total as a whole number, and updatedAt as a string. Unlike the other
 * members, total is written on every call, even when it is zero.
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
public class DocumentsListTypeAdapter extends TypeAdapter<DocumentsList> {
 private final TypeAdapter<List<RecentFileModel>> itemsAdapter;

 public DocumentsListTypeAdapter(Gson gson, final TypeToken<DocumentsList> type) {
itemsAdapter = (TypeAdapter<List<RecentFileModel>>) gson.getAdapter(TypeToken.get($Gson$Types.newParameterizedTypeWithOwner(null, List.class, RecentFileModel.class)));
}

@Override
public void write(JsonWriter jsonWriter, DocumentsList object) throws IOException {
if (object == null) {
jsonWriter.nullValue();
return;
}
jsonWriter.beginObject();
if (object.items != null) {
jsonWriter.name("items");
itemsAdapter.write(jsonWriter, object.items);
}
jsonWriter.name("total");
jsonWriter.value(object.total);
if (object.updatedAt != null) {
jsonWriter.name("updatedAt");
jsonWriter.value(object.updatedAt);
}
jsonWriter.endObject();
}

@Override
public DocumentsList read(JsonReader jsonReader) throws IOException {
if (jsonReader.peek() == JsonToken.NULL) {
jsonReader.nextNull();
return null;
}
DocumentsList object = new DocumentsList();
jsonReader.beginObject();
while (jsonReader.hasNext()) {
String name = jsonReader.nextName();
switch (name) {
case "items":{
object.items = itemsAdapter.read(jsonReader);
continue;
}
case "total":{
// nextLong also accepts a numeric string. The int cast keeps only the low 32 bits, so 4294967297
// becomes 1. A fractional value such as 2.5 makes nextLong throw NumberFormatException.
object.total = (int) jsonReader.nextLong();
continue;
}
case "updatedAt":{
// updatedAt is read as text; a numeric value arrives as its decimal string.
object.updatedAt = jsonReader.nextString();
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
