/*
 * Reads and writes FolderModel as JSON with Gson streaming, passing each collection and nested
 * object field to an adapter looked up from the Gson context. The constructor resolves these six
 * adapters once. read fills fields by key and skips unknown keys. write emits reference fields
 * only when they are non-null, and always emits level, topMarked and isProjectFolderRoot. read
 * does not link children to their parent; FolderModel.initChildren does that for one level.
 */
package com.pelvara.app.oa.networkdisk.model;

import com.google.gson.Gson;
import com.google.gson.TypeAdapter;
import com.google.gson.internal.$Gson$Types;
import com.google.gson.reflect.TypeToken;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;
import com.lanritor.contact.UserMeta;
import com.lanritor.gson.WbgGsonGenerated;

import java.io.IOException;
import java.util.List;
import java.util.Set;

@WbgGsonGenerated
public class FolderModelTypeAdapter extends TypeAdapter<FolderModel> {
    /**
     * Kept in fields so each read or write skips the context lookup.
     */
    private final TypeAdapter<List<NetDiskFileModel>> netDiskFileListAdapter;
    private final TypeAdapter<List<AuthorityGroup>> authorityGroupListAdapter;
    private final TypeAdapter<List<Integer>> integerListAdapter;
    private final TypeAdapter<UserMeta> userMetaAdapter;
    private final TypeAdapter<List<FolderModel>> folderListAdapter;
    private final TypeAdapter<Set<Integer>> integerSetAdapter;
    
    @SuppressWarnings("unchecked")
    public FolderModelTypeAdapter(final Gson context, final TypeToken<FolderModel> type) {
        // $Gson$Types builds the runtime type List<NetDiskFileModel> with no owner type, because a
        // generic type argument cannot be written as a class literal; the unchecked cast matches
        // that built type.
        this.netDiskFileListAdapter = (TypeAdapter<List<NetDiskFileModel>>) context.getAdapter(TypeToken.get($Gson$Types.newParameterizedTypeWithOwner(null, List.class, NetDiskFileModel.class)));
        this.authorityGroupListAdapter = (TypeAdapter<List<AuthorityGroup>>) context.getAdapter(TypeToken.get($Gson$Types.newParameterizedTypeWithOwner(null, List.class, AuthorityGroup.class)));
        this.integerListAdapter = (TypeAdapter<List<Integer>>) context.getAdapter(TypeToken.get($Gson$Types.newParameterizedTypeWithOwner(null, List.class, Integer.class)));
        this.userMetaAdapter = context.getAdapter(TypeToken.get(UserMeta.class));
        this.folderListAdapter = (TypeAdapter<List<FolderModel>>) context.getAdapter(TypeToken.get($Gson$Types.newParameterizedTypeWithOwner(null, List.class, FolderModel.class)));
        // currentUserAuthorities is declared as a Set and needs a Set<Integer> adapter, while
        // access is a List and uses integerListAdapter; repeated numbers in the JSON collapse into
        // one set entry.
        this.integerSetAdapter = (TypeAdapter<Set<Integer>>) context.getAdapter(TypeToken.get($Gson$Types.newParameterizedTypeWithOwner(null, Set.class, Integer.class)));
    }
    
    @Override
    public FolderModel read(final JsonReader reader) throws IOException {
        // JSON null gives a null FolderModel, not an empty one. Keys missing from the object leave
        // their fields at defaults, so collections stay null, unlike those from
        // FolderModel.emptyInstance.
        if (reader.peek() == JsonToken.NULL) {
            reader.nextNull();
            return null;
        }
        final FolderModel result = new FolderModel();
        reader.beginObject();
        while (reader.hasNext()) {
            final String name = reader.nextName();
            switch (name) {
                case "id": {
                    result.id = reader.nextString();
                    continue;
                }
                case "name": {
                    result.name = reader.nextString();
                    continue;
                }
                case "authorityGroups": {
                    result.authorityGroups = this.authorityGroupListAdapter.read(reader);
                    continue;
                }
                case "access": {
                    result.access = this.integerListAdapter.read(reader);
                    continue;
                }
                case "currentUserAuthorities": {
                    result.currentUserAuthorities = this.integerSetAdapter.read(reader);
                    continue;
                }
                case "type": {
                    result.type = reader.nextString();
                    continue;
                }
                case "level": {
                    // level is read as a long and narrowed to int, so a value outside the int
                    // range wraps; for example 4294967297 becomes 1. A fractional value such as
                    // 2.5 makes nextLong throw NumberFormatException.
                    result.level = (int)reader.nextLong();
                    continue;
                }
                case "fileMetaDataDTOs": {
                    result.fileMetaDataDTOs = this.netDiskFileListAdapter.read(reader);
                    continue;
                }
                case "children": {
                    // Elements are read through the adapter the context holds for FolderModel, so
                    // nested children are decoded to any depth in one read.
                    result.children = this.folderListAdapter.read(reader);
                    continue;
                }
                case "parentId": {
                    result.parentId = reader.nextString();
                    continue;
                }
                case "creatorIdInfo": {
                    result.creatorIdInfo = this.userMetaAdapter.read(reader);
                    continue;
                }
                case "createdOrUpdatedAt": {
                    result.createdOrUpdatedAt = reader.nextString();
                    continue;
                }
                case "parentName": {
                    result.parentName = reader.nextString();
                    continue;
                }
                case "topMarked": {
                    result.topMarked = reader.nextBoolean();
                    continue;
                }
                case "isProjectFolderRoot": {
                    result.isProjectFolderRoot = reader.nextBoolean();
                    continue;
                }
                // Unknown keys are skipped, nested objects and arrays included, which keeps the
                // reader positioned at the next key.
                default: {
                    reader.skipValue();
                    continue;
                }
            }
        }
        reader.endObject();
        return result;
    }
    
    @Override
    public void write(final JsonWriter writer, final FolderModel value) throws IOException {
        if (value == null) {
            writer.nullValue();
            return;
        }
        writer.beginObject();
        if (value.id != null) {
            writer.name("id");
            writer.value(value.id);
        }
        if (value.name != null) {
            writer.name("name");
            writer.value(value.name);
        }
        if (value.authorityGroups != null) {
            writer.name("authorityGroups");
            this.authorityGroupListAdapter.write(writer, value.authorityGroups);
        }
        if (value.access != null) {
            writer.name("access");
            this.integerListAdapter.write(writer, value.access);
        }
        if (value.currentUserAuthorities != null) {
            writer.name("currentUserAuthorities");
            this.integerSetAdapter.write(writer, value.currentUserAuthorities);
        }
        if (value.type != null) {
            writer.name("type");
            writer.value(value.type);
        }
        // level is a primitive with no null state, so it is always written; a folder left at
        // defaults outputs "level":0.
        writer.name("level");
        writer.value(value.level);
        if (value.fileMetaDataDTOs != null) {
            writer.name("fileMetaDataDTOs");
            this.netDiskFileListAdapter.write(writer, value.fileMetaDataDTOs);
        }
        if (value.children != null) {
            writer.name("children");
            this.folderListAdapter.write(writer, value.children);
        }
        if (value.parentId != null) {
            writer.name("parentId");
            writer.value(value.parentId);
        }
        if (value.creatorIdInfo != null) {
            writer.name("creatorIdInfo");
            this.userMetaAdapter.write(writer, value.creatorIdInfo);
        }
        if (value.createdOrUpdatedAt != null) {
            writer.name("createdOrUpdatedAt");
            writer.value(value.createdOrUpdatedAt);
        }
        if (value.parentName != null) {
            writer.name("parentName");
            writer.value(value.parentName);
        }
        // Both booleans are always written, as false when never set.
        writer.name("topMarked");
        writer.value(value.topMarked);
        writer.name("isProjectFolderRoot");
        writer.value(value.isProjectFolderRoot);
        writer.endObject();
    }
}
