/*
 * Converts Profile.OrganizationBean to and from a JSON object with three string fields, id,
 * fullname and status. A null bean is written as JSON null, and each null field is left out of the
 * object. On read, a JSON null returns null; otherwise each known key fills its field and others
 * are skipped.
 */
package com.pelvara.app.oa.account.model;

import com.google.gson.Gson;
import com.google.gson.TypeAdapter;
import com.google.gson.reflect.TypeToken;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;

public class Profile$OrganizationBeanTypeAdapter extends TypeAdapter<Profile.OrganizationBean> {
    /**
     * The adapter needs no nested adapters, so both arguments go unused.
     */
    public Profile$OrganizationBeanTypeAdapter(Gson gson, TypeToken<Profile.OrganizationBean> typeToken) {
    }

    @Override
    public void write(JsonWriter jsonWriter, Profile.OrganizationBean organizationBean) throws IOException {
        if(organizationBean == null) {
            jsonWriter.nullValue();
        } else {
            jsonWriter.beginObject();
            if(organizationBean.id != null) {
                jsonWriter.name("id");
                jsonWriter.value(organizationBean.id);
            }

            if(organizationBean.fullname != null) {
                jsonWriter.name("fullname");
                jsonWriter.value(organizationBean.fullname);
            }

            // Unlike CompanyBean, status here is a String, so it is dropped from the output when
            // null.
            if(organizationBean.status != null) {
                jsonWriter.name("status");
                jsonWriter.value(organizationBean.status);
            }

            jsonWriter.endObject();
        }
    }

    @Override
    public Profile.OrganizationBean read(JsonReader jsonReader) throws IOException {
        Profile.OrganizationBean organizationBean;
        if(jsonReader.peek() == JsonToken.NULL) {
            jsonReader.nextNull();
            organizationBean = null;
        } else {
            organizationBean = new Profile.OrganizationBean();
            jsonReader.beginObject();

            while(jsonReader.hasNext()) {
                switch(jsonReader.nextName()) {
                    case "id":
                        organizationBean.id = jsonReader.nextString();
                        break;
                    case "fullname":
                        organizationBean.fullname = jsonReader.nextString();
                        break;
                    case "status":
                        // nextString also accepts a number token and returns its text, so a status
                        // of 1 or "1" both read as "1"; a JSON null throws.
                        organizationBean.status = jsonReader.nextString();
                        break;
                    default:
                        // Skipping unknown keys keeps the reader aligned when the payload has more
                        // fields than the bean.
                        jsonReader.skipValue();
                }
            }

            jsonReader.endObject();
        }

        return organizationBean;
    }
}
