/*
 * Converts FoldersEntity objects, which pair an exist entry with a toMoveOrCopy entry, to and from
 * JSON. Each nested object is handed to the adapter Gson supplies for its type. The two nested
 * adapters are fetched once in the constructor and reused on every call. write emits exist before
 * toMoveOrCopy, while read accepts either order.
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
public class CopyFilesResponseModel$FoldersEntityTypeAdapter extends TypeAdapter<CopyFilesResponseModel.FoldersEntity> {
 private final TypeAdapter<CopyFilesResponseModel.FoldersEntity.ToMoveOrCopyEntity> toMoveOrCopyEntityAdapter;

 private final TypeAdapter<CopyFilesResponseModel.FoldersEntity.ExistEntity> existEntityAdapter;

 public CopyFilesResponseModel$FoldersEntityTypeAdapter(Gson gson,
final TypeToken<CopyFilesResponseModel.FoldersEntity> type) {
// Asking Gson for these adapters uses whatever adapter this Gson instance resolves for each entity
// type, and Gson caches the lookups.
toMoveOrCopyEntityAdapter = gson.getAdapter(TypeToken.get(CopyFilesResponseModel.FoldersEntity.ToMoveOrCopyEntity.class));
existEntityAdapter = gson.getAdapter(TypeToken.get(CopyFilesResponseModel.FoldersEntity.ExistEntity.class));
}

@Override
public void write(JsonWriter jsonWriter, CopyFilesResponseModel.FoldersEntity object) throws IOException {
if (object == null) {
jsonWriter.nullValue();
return;
}
jsonWriter.beginObject();
if (object.exist != null) {
jsonWriter.name("exist");
// The nested adapter writes the value that must follow the name just emitted. Without that value,
// the writer would reject the next name or endObject.
existEntityAdapter.write(jsonWriter, object.exist);
}
if (object.toMoveOrCopy != null) {
jsonWriter.name("toMoveOrCopy");
toMoveOrCopyEntityAdapter.write(jsonWriter, object.toMoveOrCopy);
}
jsonWriter.endObject();
}

@Override
public CopyFilesResponseModel.FoldersEntity read(JsonReader jsonReader) throws IOException {
if (jsonReader.peek() == JsonToken.NULL) {
jsonReader.nextNull();
return null;
}
CopyFilesResponseModel.FoldersEntity object = new CopyFilesResponseModel.FoldersEntity();
jsonReader.beginObject();
while (jsonReader.hasNext()) {
String name = jsonReader.nextName();
switch (name) {
case "toMoveOrCopy":{
object.toMoveOrCopy = toMoveOrCopyEntityAdapter.read(jsonReader);
continue;
}
case "exist":{
// A JSON null here gives a null exist, because the nested read checks for NULL first.
object.exist = existEntityAdapter.read(jsonReader);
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
