/*
 * Converts AttendanceSpan to and from JSON for Gson. The constructor resolves one adapter for each
 * nested type: the date-keyed map of time-entry lists, the place list, the time-entry list, the
 * WiFi list and long. read and write hand nested values to these adapters and handle strings and
 * longs directly. read fills any known key it meets and skips the rest; write always emits
 * last_punch and timestamp and emits the other six fields only when non-null.
 */
package com.pelvara.app.oa.attendance.model;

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
import java.util.Map;

@WbgGsonGenerated
public class AttendanceSpanTypeAdapter extends TypeAdapter<AttendanceSpan> {

  private final TypeAdapter<Map<String, List<AttendanceTimeInfo>>> timeInfoDictAdapter;
  private final TypeAdapter<List<AttendancePlaceModel>> placeListAdapter;
  private final TypeAdapter<List<AttendanceTimeInfo>> timeInfoListAdapter;
  private final TypeAdapter<List<AttendanceWIFIModel>> wifiListAdapter;
  private final TypeAdapter<Long> longAdapter;

  public AttendanceSpanTypeAdapter(Gson gson, TypeToken<AttendanceSpan> typeToken) {
    // The map type is built as a nested parameterized type, with the inner List type passed as the
    // value argument; the cast is unchecked but matches the type built.
    timeInfoDictAdapter = (TypeAdapter<Map<String, List<AttendanceTimeInfo>>>) gson.getAdapter(TypeToken.get($Gson$Types.newParameterizedTypeWithOwner(null, Map.class, String.class, $Gson$Types.newParameterizedTypeWithOwner(null, List.class, AttendanceTimeInfo.class))));
    placeListAdapter = (TypeAdapter<List<AttendancePlaceModel>>) gson.getAdapter(TypeToken.get($Gson$Types.newParameterizedTypeWithOwner(null, List.class, AttendancePlaceModel.class)));
    timeInfoListAdapter = (TypeAdapter<List<AttendanceTimeInfo>>) gson.getAdapter(TypeToken.get($Gson$Types.newParameterizedTypeWithOwner(null, List.class, AttendanceTimeInfo.class)));
    wifiListAdapter = (TypeAdapter<List<AttendanceWIFIModel>>) gson.getAdapter(TypeToken.get($Gson$Types.newParameterizedTypeWithOwner(null, List.class, AttendanceWIFIModel.class)));
    // The primitive long token selects Gson's adapter for long values; write boxes each field to
    // pass it in.
    longAdapter = gson.getAdapter(TypeToken.get(long.class));
  }

  @Override
  @SuppressWarnings("unchecked")
  public AttendanceSpan read(JsonReader reader) throws IOException {
    if (reader.peek() == JsonToken.NULL) {
      reader.nextNull();
      return null;
    }
    AttendanceSpan result = new AttendanceSpan();
    reader.beginObject();
    while (reader.hasNext()) {
      String fieldName = reader.nextName();
      switch (fieldName) {
        case "wifi_list":
          result.wifi_list = wifiListAdapter.read(reader);
          break;
        case "last_punch":
          // nextLong takes a JSON number or a quoted integer; a value such as 1.5 throws
          // NumberFormatException.
          result.last_punch = reader.nextLong();
          break;
        case "wifi_or_gps":
          result.wifi_or_gps = reader.nextString();
          break;
        case "time_info":
          // Both time_info and time_info_dict may arrive, and each is stored as is;
          // AttendanceSpan.getTimeInfo prefers time_info when it is non-null.
          result.time_info = timeInfoListAdapter.read(reader);
          break;
        case "code":
          result.code = reader.nextString();
          break;
        case "site_list":
          result.site_list = placeListAdapter.read(reader);
          break;
        case "time_info_dict":
          result.time_info_dict = timeInfoDictAdapter.read(reader);
          break;
        case "timestamp":
          result.timestamp = reader.nextLong();
          break;
        default:
          reader.skipValue();
      }
    }
    reader.endObject();
    return result;
  }

  @Override
  public void write(JsonWriter writer, AttendanceSpan value) throws IOException {
    if (value == null) {
      writer.nullValue();
      return;
    }
    writer.beginObject();
    // These are primitive fields, so they are written even at 0; JSON that lacked last_punch comes
    // back out with "last_punch":0.
    writer.name("last_punch");
    longAdapter.write(writer, value.last_punch);
    writer.name("timestamp");
    longAdapter.write(writer, value.timestamp);
    if (null != value.code) {
      writer.name("code");
      writer.value(value.code);
    }
    if (null != value.wifi_or_gps) {
      writer.name("wifi_or_gps");
      writer.value(value.wifi_or_gps);
    }
    if (null != value.wifi_list) {
      writer.name("wifi_list");
      wifiListAdapter.write(writer, value.wifi_list);
    }
    if (null != value.site_list) {
      writer.name("site_list");
      placeListAdapter.write(writer, value.site_list);
    }
    // If getTimeInfo ran before writing, time_info may hold the list it took from the map or an
    // empty list, and then both time keys are written.
    if (null != value.time_info) {
      writer.name("time_info");
      timeInfoListAdapter.write(writer, value.time_info);
    }
    if (null != value.time_info_dict) {
      writer.name("time_info_dict");
      timeInfoDictAdapter.write(writer, value.time_info_dict);
    }
    writer.endObject();
  }
}
