/*
 * Converts ProjectDiskFolder objects to and from JSON with Gson streaming. The constructor looks
 * up two adapters once: one for the creatorIdInfo user object and one for creatorId. Nullable
 * fields are omitted when null, while creatorId and topMarked are written on every call. Reading
 * accepts keys in any order and skips keys it does not know.
 */
package com.pelvara.app.oa.projects.model;

import com.google.gson.Gson;
import com.google.gson.TypeAdapter;
import com.google.gson.reflect.TypeToken;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;
import com.lanritor.contact.UserMeta;
import com.lanritor.gson.WbgGsonGenerated;

import java.io.IOException;

@WbgGsonGenerated
public class ProjectDiskFolderTypeAdapter extends TypeAdapter<ProjectDiskFolder> {

	private final TypeAdapter<UserMeta> userMetaAdapter;
	private final TypeAdapter<Long> longAdapter;

	public ProjectDiskFolderTypeAdapter(final Gson gson, final TypeToken<ProjectDiskFolder> type) {
		userMetaAdapter = gson.getAdapter(TypeToken.get(UserMeta.class));
		// Fetched for the primitive long class; write passes creatorId through it, while read uses
		// nextLong directly.
		longAdapter = gson.getAdapter(TypeToken.get(long.class));
	}

	public void write(JsonWriter jsonWriter, ProjectDiskFolder projectDiskFolder) throws IOException {
		if (projectDiskFolder == null) {
			jsonWriter.nullValue();
			return;
		}
		jsonWriter.beginObject();
		if (projectDiskFolder.id != null) {
			jsonWriter.name("id");
			jsonWriter.value(projectDiskFolder.id);
		}
		if (projectDiskFolder.name != null) {
			jsonWriter.name("name");
			jsonWriter.value(projectDiskFolder.name);
		}
		// Neither creatorId nor, further down, topMarked has a null check, so both keys appear in
		// every written object.
		jsonWriter.name("creatorId");
		longAdapter.write(jsonWriter, projectDiskFolder.creatorId);
		if (projectDiskFolder.createdOrUpdatedAt != null) {
			jsonWriter.name("createdOrUpdatedAt");
			jsonWriter.value(projectDiskFolder.createdOrUpdatedAt);
		}
		jsonWriter.name("topMarked");
		jsonWriter.value(projectDiskFolder.topMarked);
		if (projectDiskFolder.creatorIdInfo != null) {
			jsonWriter.name("creatorIdInfo");
			userMetaAdapter.write(jsonWriter, projectDiskFolder.creatorIdInfo);
		}
		jsonWriter.endObject();
	}

	public ProjectDiskFolder read(JsonReader jsonReader) throws IOException {
		ProjectDiskFolder projectDiskFolder;
		JsonToken peek = jsonReader.peek();
		if (peek == JsonToken.NULL) {
			projectDiskFolder = null;
			jsonReader.nextNull();
		}
		else {
			// Fields whose keys are absent keep whatever the no-argument constructor leaves in
			// them.
			projectDiskFolder = new ProjectDiskFolder();
			jsonReader.beginObject();
			while (jsonReader.hasNext()) {
				String nextName = jsonReader.nextName();
				switch (nextName) {
					case "id":
						projectDiskFolder.id = jsonReader.nextString();
						break;
					case "name":
						projectDiskFolder.name = jsonReader.nextString();
						break;
					case "creatorId":
						// nextLong also parses a numeric string such as "42"; a fractional or
						// out-of-range value makes it throw NumberFormatException.
						projectDiskFolder.creatorId = jsonReader.nextLong();
						break;
					case "createdOrUpdatedAt":
						projectDiskFolder.createdOrUpdatedAt = jsonReader.nextString();
						break;
					case "topMarked":
						// nextBoolean accepts only a JSON true or false, so a quoted "true" makes
						// it throw.
						projectDiskFolder.topMarked = jsonReader.nextBoolean();
						break;
					case "creatorIdInfo":
						projectDiskFolder.creatorIdInfo = userMetaAdapter.read(jsonReader);
						break;
					default:
						jsonReader.skipValue();
						break;
				}
			}
			jsonReader.endObject();
		}
		return projectDiskFolder;
	}
}
