/*
 * Converts AppSetting objects to and from JSON by hand with Gson's streaming reader and writer,
 * one named key per field. write emits string fields and the disabledFeatures array only when they
 * are non-null, but always writes the six flags that read takes with nextBoolean. read walks the
 * keys of one object in any order and fills a fresh AppSetting. The String[] adapter is fetched
 * from Gson once in the constructor and used in both directions, so the array format matches.
 * Unknown keys are skipped, and keys that never appear keep whatever a new AppSetting holds.
 */
package com.pelvara.app.oa.account.model;

import com.google.gson.Gson;
import com.google.gson.TypeAdapter;
import com.google.gson.reflect.TypeToken;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;

public class AppSettingTypeAdapter extends TypeAdapter<AppSetting> {
    /**
     * Looked up once so every write and read reuses the same array adapter instead of asking Gson
     * each time.
     */
    private final TypeAdapter<String[]> stringArrayAdapter;

    public AppSettingTypeAdapter(Gson gson, TypeToken<AppSetting> type) {
        stringArrayAdapter = gson.getAdapter(TypeToken.get(String[].class));
    }

    @Override
    public void write(JsonWriter writer, AppSetting value) throws IOException {
        // A null setting becomes a JSON null, which read maps back to a null result.
        if (value == null) {
            writer.nullValue();
            return;
        }

        writer.beginObject();
        // String fields are guarded so a null never reaches the output; read calls nextString on
        // these keys, and nextString throws on a JSON null, so writing null here would produce
        // output this class cannot read back.
        if (value.sslHttpApi != null) {
            writer.name("sslHttpApi");
            writer.value(value.sslHttpApi);
        }
        if (value.fileUri != null) {
            writer.name("fileUri");
            writer.value(value.fileUri);
        }
        if (value.qiniuUri != null) {
            writer.name("qiniuUri");
            writer.value(value.qiniuUri);
        }
        if (value.upMaster != null) {
            writer.name("upMaster");
            writer.value(value.upMaster);
        }
        if (value.upBackup != null) {
            writer.name("upBackup");
            writer.value(value.upBackup);
        }
        if (value.sslMqttUri != null) {
            writer.name("sslMqttUri");
            writer.value(value.sslMqttUri);
        }
        if (value.mqttTopic != null) {
            writer.name("mqttTopic");
            writer.value(value.mqttTopic);
        }
        // Flags have no null check and are emitted on every call, so each written object carries
        // these six keys whatever the string fields hold.
        writer.name("reviewEnabled");
        writer.value(value.reviewEnabled);
        writer.name("crmEnabled");
        writer.value(value.crmEnabled);
        writer.name("mailEnabled");
        writer.value(value.mailEnabled);
        writer.name("agoraEnabled");
        writer.value(value.agoraEnabled);
        if (value.marketingUrl != null) {
            writer.name("marketingUrl");
            writer.value(value.marketingUrl);
        }
        if (value.host != null) {
            writer.name("host");
            writer.value(value.host);
        }
        if (value.mobileUrl != null) {
            writer.name("mobileUrl");
            writer.value(value.mobileUrl);
        }
        if (value.sdkUrl != null) {
            writer.name("sdkUrl");
            writer.value(value.sdkUrl);
        }
        // 写入数组属性
        if (value.disabledFeatures != null) {
            // Delegated to the shared String[] adapter, which writes a JSON array such as
            // ["7","12"]; an empty array still produces [] because only null is skipped.
            writer.name("disabledFeatures");
            stringArrayAdapter.write(writer, value.disabledFeatures);
        }
        if (value.mqttUri != null) {
            writer.name("mqttUri");
            writer.value(value.mqttUri);
        }
        writer.name("safeWaterMark");
        writer.value(value.safeWaterMark);
        if (value.HZUID != null) {
            writer.name("HZUID");
            writer.value(value.HZUID);
        }
        if (value.mailBaseUrl != null) {
            writer.name("mailBaseUrl");
            writer.value(value.mailBaseUrl);
        }
        if (value.kaoqinHost != null) {
            writer.name("kaoqinHost");
            writer.value(value.kaoqinHost);
        }
        if (value.siriHost != null) {
            writer.name("siriHost");
            writer.value(value.siriHost);
        }
        if (value.docViewHost != null) {
            writer.name("docViewHost");
            writer.value(value.docViewHost);
        }
        writer.name("subAccess");
        writer.value(value.subAccess);
        writer.endObject();
    }

    @Override
    public AppSetting read(JsonReader reader) throws IOException {
        // peek is checked first so a JSON null is consumed with nextNull; calling beginObject on
        // it would throw.
        if (reader.peek() == JsonToken.NULL) {
            reader.nextNull();
            return null;
        }

        // Keys absent from the input leave this instance's initial values in place.
        AppSetting appSetting = new AppSetting();
        reader.beginObject();
        while (reader.hasNext()) {
            String name = reader.nextName();
            // Keys match exactly and case-sensitively; if a key repeats, the later value
            // overwrites the earlier one.
            switch (name) {
                case "sslHttpApi":
                    appSetting.sslHttpApi = reader.nextString();
                    break;
                case "fileUri":
                    appSetting.fileUri = reader.nextString();
                    break;
                case "qiniuUri":
                    appSetting.qiniuUri = reader.nextString();
                    break;
                case "upMaster":
                    appSetting.upMaster = reader.nextString();
                    break;
                case "upBackup":
                    appSetting.upBackup = reader.nextString();
                    break;
                case "sslMqttUri":
                    appSetting.sslMqttUri = reader.nextString();
                    break;
                case "mqttTopic":
                    appSetting.mqttTopic = reader.nextString();
                    break;
                case "reviewEnabled":
                    // Flags need a bare JSON true or false; nextBoolean throws on a quoted "true"
                    // or on a number.
                    appSetting.reviewEnabled = reader.nextBoolean();
                    break;
                case "crmEnabled":
                    appSetting.crmEnabled = reader.nextBoolean();
                    break;
                case "mailEnabled":
                    appSetting.mailEnabled = reader.nextBoolean();
                    break;
                case "agoraEnabled":
                    appSetting.agoraEnabled = reader.nextBoolean();
                    break;
                case "marketingUrl":
                    appSetting.marketingUrl = reader.nextString();
                    break;
                case "host":
                    appSetting.host = reader.nextString();
                    break;
                case "mobileUrl":
                    appSetting.mobileUrl = reader.nextString();
                    break;
                case "sdkUrl":
                    appSetting.sdkUrl = reader.nextString();
                    break;
                case "disabledFeatures":
                    // Read with the same adapter that wrote it, so write output reads back as an
                    // array with the same elements.
                    appSetting.disabledFeatures = stringArrayAdapter.read(reader);
                    break;
                case "mqttUri":
                    appSetting.mqttUri = reader.nextString();
                    break;
                case "safeWaterMark":
                    appSetting.safeWaterMark = reader.nextBoolean();
                    break;
                case "HZUID":
                    appSetting.HZUID = reader.nextString();
                    break;
                case "mailBaseUrl":
                    appSetting.mailBaseUrl = reader.nextString();
                    break;
                case "kaoqinHost":
                    appSetting.kaoqinHost = reader.nextString();
                    break;
                case "siriHost":
                    appSetting.siriHost = reader.nextString();
                    break;
                case "docViewHost":
                    appSetting.docViewHost = reader.nextString();
                    break;
                case "subAccess":
                    appSetting.subAccess = reader.nextBoolean();
                    break;
                default:
                    // Consumes the whole value of an unknown key, nested objects and arrays
                    // included, so extra keys do not break parsing.
                    reader.skipValue();
                    break;
            }
        }
        // Consumes the closing brace, leaving the reader just past this object for the caller.
        reader.endObject();
        return appSetting;
    }
}
