/*
 * Converts ProjectCreateRootFolder objects to and from JSON objects with Gson streaming. The
 * constructor resolves one list adapter, and both write and read reuse it for rolesRelations. The
 * four string fields go straight through JsonWriter and JsonReader. On write, null fields are left
 * out. On read, keys may come in any order and unknown keys are skipped.
 */
package com.pelvara.app.oa.projects.model;

import com.google.gson.Gson;
import com.google.gson.TypeAdapter;
import com.google.gson.internal.$Gson$Types;
import com.google.gson.reflect.TypeToken;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;
import com.pelvara.app.oa.networkdisk.model.AuthorityGroup;
import com.lanritor.gson.WbgGsonGenerated;

import java.io.IOException;
import java.util.List;

@WbgGsonGenerated
public class ProjectCreateRootFolderTypeAdapter extends TypeAdapter<ProjectCreateRootFolder> {

	/**
	 * Built once per adapter and shared by write and read, so each rolesRelations element goes
	 * through Gson's adapter for AuthorityGroup.
	 */
	private final TypeAdapter<List<AuthorityGroup>> authorityGroupListAdapter;

	public ProjectCreateRootFolderTypeAdapter(final Gson gson, final TypeToken<ProjectCreateRootFolder> type) {
		// A runtime parameterized type List<AuthorityGroup> is built because a class literal
		// cannot carry the element type; the cast only restores the generic type that the token
		// already describes.
		authorityGroupListAdapter = gson.getAdapter((TypeToken<List<AuthorityGroup>>) TypeToken.get($Gson$Types.newParameterizedTypeWithOwner(null, List.class, AuthorityGroup.class)));
	}

	public void write(JsonWriter jsonWriter, ProjectCreateRootFolder projectCreateRootFolder) throws IOException {
		// A null folder becomes a JSON null rather than an empty object.
		if (projectCreateRootFolder == null) {
			jsonWriter.nullValue();
			return;
		}
		jsonWriter.beginObject();
		if (projectCreateRootFolder.projectId != null) {
			jsonWriter.name("projectId");
			jsonWriter.value(projectCreateRootFolder.projectId);
		}
		if (projectCreateRootFolder.parentId != null) {
			jsonWriter.name("parentId");
			jsonWriter.value(projectCreateRootFolder.parentId);
		}
		if (projectCreateRootFolder.folderName != null) {
			jsonWriter.name("folderName");
			jsonWriter.value(projectCreateRootFolder.folderName);
		}
		if (projectCreateRootFolder.rolesRelations != null) {
			jsonWriter.name("rolesRelations");
			this.authorityGroupListAdapter.write(jsonWriter, projectCreateRootFolder.rolesRelations);
		}
		if (projectCreateRootFolder.folderId != null) {
			jsonWriter.name("folderId");
			jsonWriter.value(projectCreateRootFolder.folderId);
		}
		jsonWriter.endObject();
	}

	public ProjectCreateRootFolder read(JsonReader jsonReader) throws IOException {
		ProjectCreateRootFolder projectCreateRootFolder;
		JsonToken peek = jsonReader.peek();
		if (peek == JsonToken.NULL) {
			projectCreateRootFolder = null;
			jsonReader.nextNull();
		}
		else {
			projectCreateRootFolder = new ProjectCreateRootFolder();
			jsonReader.beginObject();
			while (jsonReader.hasNext()) {
				// If a key appears twice, the later value overwrites the earlier one.
				String nextName = jsonReader.nextName();
				switch (nextName) {
					case "projectId":
						// nextString also accepts a JSON number and returns its text, so a numeric
						// projectId is kept as a string; a JSON null here makes it throw.
						projectCreateRootFolder.projectId = jsonReader.nextString();
						break;
					case "parentId":
						projectCreateRootFolder.parentId = jsonReader.nextString();
						break;
					case "folderName":
						projectCreateRootFolder.folderName = jsonReader.nextString();
						break;
					case "rolesRelations":
						projectCreateRootFolder.rolesRelations = authorityGroupListAdapter.read(jsonReader);
						break;
					case "folderId":
						projectCreateRootFolder.folderId = jsonReader.nextString();
						break;
					default:
						jsonReader.skipValue();
						break;
				}
			}
			jsonReader.endObject();
		}
		return projectCreateRootFolder;
	}
}
