/*
 * Converts the top-level Profile to and from a JSON object with two keys, "profile" and
 * "settings". Each key is handed to the adapter Gson has for its type, fetched once in the
 * constructor. A null Profile is written as JSON null and null members are left out. On read, a
 * JSON null gives null, each known key fills its member in any order, and other keys are skipped.
 */
package com.pelvara.app.oa.account.model;

import com.google.gson.Gson;
import com.google.gson.TypeAdapter;
import com.google.gson.reflect.TypeToken;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;

public class ProfileTypeAdapter extends TypeAdapter<Profile> {
    private final TypeAdapter<Profile.ProfileBean> profileBeanAdapter;
    private final TypeAdapter<AppSetting> appSettingAdapter;

    public ProfileTypeAdapter(Gson gson, TypeToken<Profile> typeToken) {
        // Taking the adapter from gson means whatever adapter Gson has for ProfileBean, such as
        // the hand-written one for it, is used here.
        this.profileBeanAdapter = gson.getAdapter(TypeToken.get(Profile.ProfileBean.class));
        this.appSettingAdapter = gson.getAdapter(TypeToken.get(AppSetting.class));
    }

    @Override
    public void write(JsonWriter jsonWriter, Profile profile) throws IOException {
        if(profile == null) {
            jsonWriter.nullValue();
        } else {
            jsonWriter.beginObject();
            if(profile.profile != null) {
                jsonWriter.name("profile");
                this.profileBeanAdapter.write(jsonWriter, profile.profile);
            }

            if(profile.settings != null) {
                jsonWriter.name("settings");
                this.appSettingAdapter.write(jsonWriter, profile.settings);
            }

            jsonWriter.endObject();
        }
    }

    @Override
    public Profile read(JsonReader jsonReader) throws IOException {
        Profile profile;
        if(jsonReader.peek() == JsonToken.NULL) {
            jsonReader.nextNull();
            // For a JSON null the result is null rather than an empty Profile, so callers of read
            // must check for null.
            profile = null;
        } else {
            profile = new Profile();
            jsonReader.beginObject();

            while(jsonReader.hasNext()) {
                switch(jsonReader.nextName()) {
                    case "profile":
                        // The nested adapter consumes the whole value, including a JSON null,
                        // before the loop reads the next key.
                        profile.profile = this.profileBeanAdapter.read(jsonReader);
                        break;
                    case "settings":
                        profile.settings = this.appSettingAdapter.read(jsonReader);
                        break;
                    default:
                        jsonReader.skipValue();
                }
            }

            jsonReader.endObject();
        }

        return profile;
    }
}
