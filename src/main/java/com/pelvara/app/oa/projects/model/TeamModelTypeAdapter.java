/*
 * Converts a TeamModel to and from a JSON object with Gson's streaming API, handling each field by
 * hand. The constructor looks up three delegate adapters once: an ArrayList<ProjectModel> adapter
 * for projects, a String[] adapter shared by leaders and participators, and a long adapter. read
 * accepts keys in any order and skips unknown ones. write always emits id and ownerId and drops
 * reference fields that are null.
 */
package com.pelvara.app.oa.projects.model;

import com.google.gson.Gson;
import com.google.gson.TypeAdapter;
import com.google.gson.internal.$Gson$Types;
import com.google.gson.reflect.TypeToken;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;
import com.lanritor.gson.WbgGsonGenerated;

import java.io.IOException;
import java.util.ArrayList;

@WbgGsonGenerated
public class TeamModelTypeAdapter extends TypeAdapter<TeamModel> {

  private final TypeAdapter<ArrayList<ProjectModel>> projectsAdapter;
  private final TypeAdapter<String[]> stringArrayAdapter;
  private final TypeAdapter<Long> longAdapter;

  public TeamModelTypeAdapter(Gson gson, TypeToken<TeamModel> token) {
    // The runtime-built ArrayList<ProjectModel> type lets Gson pick an adapter that also converts
    // each ProjectModel; the cast only restates that generic type.
    projectsAdapter = (TypeAdapter<ArrayList<ProjectModel>>) gson.getAdapter(TypeToken.get($Gson$Types.newParameterizedTypeWithOwner(
        null,
        ArrayList.class,
        ProjectModel.class
    )));
    // One String[] adapter serves both leaders and participators, because both fields have the
    // same type.
    stringArrayAdapter = gson.getAdapter(TypeToken.get(String[].class));
    longAdapter = gson.getAdapter(TypeToken.get(long.class));
  }
  @Override
  public TeamModel read(JsonReader in) throws IOException {
    if (in.peek() == JsonToken.NULL) {
      in.nextNull();
      return null;
    }
    TeamModel instance = new TeamModel();
    in.beginObject();
    // A key missing from the input leaves the field at whatever the new TeamModel holds; a value
    // of the wrong JSON type makes the reader throw.
    while (in.hasNext()) {
      String _name = in.nextName();
      switch (_name) {
        case "participators": {
          instance.participators = stringArrayAdapter.read(in);
          break;
        }
        case "ownerId": {
          // The two long fields are read with nextLong directly, while write sends them through
          // longAdapter.
          instance.ownerId = in.nextLong();
          break;
        }
        case "projects": {
          instance.projects = projectsAdapter.read(in);
          break;
        }
        case "id": {
          instance.id = in.nextLong();
          break;
        }
        case "leaders": {
          instance.leaders = stringArrayAdapter.read(in);
          break;
        }
        case "title": {
          instance.title = in.nextString();
          break;
        }
        default: {
          in.skipValue();
          break;
        }
      }
    }
    in.endObject();
    return instance;
  }

  @Override
  public void write(JsonWriter out, TeamModel instance) throws IOException {
    if (instance == null) {
      out.nullValue();
      return;
    }
    out.beginObject();
    out.name("id");
    longAdapter.write(out, instance.id);
    // title, leaders, participators and projects are omitted when null, so a round trip leaves
    // them null rather than writing JSON nulls.
    if (instance.title != null) {  // skip null
      out.name("title");
      out.value(instance.title);
    }
    if (instance.leaders != null) {  // skip null
      out.name("leaders");
      stringArrayAdapter.write(out, instance.leaders);
    }
    if (instance.participators != null) {  // skip null
      out.name("participators");
      stringArrayAdapter.write(out, instance.participators);
    }
    out.name("ownerId");
    longAdapter.write(out, instance.ownerId);
    if (instance.projects != null) {  // skip null
      out.name("projects");
      projectsAdapter.write(out, instance.projects);
    }
    out.endObject();
  }
}
