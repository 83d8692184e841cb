/*
 * Streaming Gson adapter that maps UserMeta to and from a flat JSON object by field name. read
 * returns null for a JSON null, fills a new UserMeta from the known keys and skips any other key.
 * write omits null string fields but always writes type, so reading back leaves an omitted field
 * null and an absent type gives 0.
 */
package com.lanritor.contact;

import com.google.gson.Gson;
import com.google.gson.TypeAdapter;
import com.google.gson.reflect.TypeToken;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;
import com.lanritor.gson.WbgGsonGenerated;

import java.io.IOException;

@WbgGsonGenerated
public class UserMetaTypeAdapter extends TypeAdapter<UserMeta> {

	/**
	 * The Gson instance and type token are not needed, since every field is a string or an int.
	 */
	public UserMetaTypeAdapter(Gson gson, TypeToken<UserMeta> typeToken) {
	}

	@Override
	public UserMeta read(JsonReader jsonReader) throws IOException {
		if (jsonReader.peek() == JsonToken.NULL) {
			jsonReader.nextNull();
			return null;
		}
		UserMeta value = new UserMeta();
		jsonReader.beginObject();
		while (jsonReader.hasNext()) {
			String name = jsonReader.nextName();
			switch (name) {
				case "id": {
					// Gson's nextString also accepts a JSON number and returns its text, so an id
					// sent as a number still reads.
					value.id = jsonReader.nextString();
					break;
				}
				case "fullname": {
					value.fullname = jsonReader.nextString();
					break;
				}
				case "avatar": {
					value.avatar = jsonReader.nextString();
					break;
				}
				case "status": {
					value.status = jsonReader.nextString();
					break;
				}
				case "tenantId": {
					value.tenantId = jsonReader.nextString();
					break;
				}
				case "access": {
					value.access = jsonReader.nextString();
					break;
				}
				case "type": {
					// Read as a long and narrowed to int; Gson's nextLong also accepts a numeric
					// string.
					value.type = (int) jsonReader.nextLong();
					break;
				}
				default: {
					// Unknown keys are skipped, nested values included, so extra server fields do
					// not break parsing.
					jsonReader.skipValue();
				}
			}
		}
		jsonReader.endObject();
		return value;
	}

	@Override
	public void write(JsonWriter jsonWriter, UserMeta value) throws IOException {
		if (value == null) {
			jsonWriter.nullValue();
			return;
		}
		jsonWriter.beginObject();
		if (value.id != null) {
			jsonWriter.name("id");
			jsonWriter.value(value.id);
		}
		if (value.fullname != null) {
			jsonWriter.name("fullname");
			jsonWriter.value(value.fullname);
		}
		if (value.avatar != null) {
			jsonWriter.name("avatar");
			jsonWriter.value(value.avatar);
		}
		if (value.status != null) {
			jsonWriter.name("status");
			jsonWriter.value(value.status);
		}
		if (value.tenantId != null) {
			jsonWriter.name("tenantId");
			jsonWriter.value(value.tenantId);
		}
		if (value.access != null) {
			jsonWriter.name("access");
			jsonWriter.value(value.access);
		}
		jsonWriter.name("type");
		jsonWriter.value(value.type);
		jsonWriter.endObject();
	}
}
