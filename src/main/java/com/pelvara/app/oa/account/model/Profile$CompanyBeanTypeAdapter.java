/*
 * Converts Profile.CompanyBean to and from a JSON object with Gson's streaming API, handling each
 * field explicitly. write emits a JSON null for a null bean. Otherwise it opens an object and
 * writes each non-null string field, the int status, and the nested organization through an
 * adapter fetched from Gson. read reverses this: a JSON null gives null, and any other value fills
 * a fresh bean from the keys it meets, in any order. Unknown keys are skipped. The organization
 * adapter is looked up once in the constructor and shared by both directions.
 */
package com.pelvara.app.oa.account.model;

import com.google.gson.Gson;
import com.google.gson.TypeAdapter;
import com.google.gson.reflect.TypeToken;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;

public class Profile$CompanyBeanTypeAdapter extends TypeAdapter<Profile.CompanyBean> {
    private final TypeAdapter<Profile.OrganizationBean> organizationAdapter;

    public Profile$CompanyBeanTypeAdapter(Gson gson, TypeToken<Profile.CompanyBean> typeToken) {
        // Resolved once so nested organizations use whatever adapter Gson has for
        // OrganizationBean; the typeToken argument is not consulted.
        this.organizationAdapter = gson.getAdapter(TypeToken.get(Profile.OrganizationBean.class));
    }

    @Override
    public void write(JsonWriter jsonWriter, Profile.CompanyBean companyBean) throws IOException {
        if(companyBean == null) {
            jsonWriter.nullValue();
        } else {
            jsonWriter.beginObject();
            if(companyBean.id != null) {
                jsonWriter.name("id");
                jsonWriter.value(companyBean.id);
            }

            if(companyBean.fullname != null) {
                jsonWriter.name("fullname");
                jsonWriter.value(companyBean.fullname);
            }

            if(companyBean.avatar != null) {
                jsonWriter.name("avatar");
                jsonWriter.value(companyBean.avatar);
            }

            // status is a primitive int, so it is written on every call, as 0 when never set,
            // while the string and object fields are left out when null.
            jsonWriter.name("status");
            jsonWriter.value(companyBean.status);
            if(companyBean.organization != null) {
                jsonWriter.name("organization");
                this.organizationAdapter.write(jsonWriter, companyBean.organization);
            }

            if(companyBean.jobtitle != null) {
                jsonWriter.name("jobtitle");
                jsonWriter.value(companyBean.jobtitle);
            }

            jsonWriter.endObject();
        }
    }

    @Override
    public Profile.CompanyBean read(JsonReader jsonReader) throws IOException {
        Profile.CompanyBean companyBean;
        // A JSON null has to be consumed with nextNull; calling beginObject on it would throw.
        if(jsonReader.peek() == JsonToken.NULL) {
            jsonReader.nextNull();
            companyBean = null;
        } else {
            companyBean = new Profile.CompanyBean();
            jsonReader.beginObject();

            while(jsonReader.hasNext()) {
                switch(jsonReader.nextName()) {
                    case "id":
                        // nextString throws on a JSON null, so a null id, fullname, avatar or
                        // jobtitle fails the read instead of leaving the field null.
                        companyBean.id = jsonReader.nextString();
                        break;
                    case "fullname":
                        companyBean.fullname = jsonReader.nextString();
                        break;
                    case "avatar":
                        companyBean.avatar = jsonReader.nextString();
                        break;
                    case "status":
                        // The value is read as a long and narrowed, so anything outside int range
                        // keeps only its low 32 bits, e.g. 4294967297 becomes 1.
                        companyBean.status = (int)jsonReader.nextLong();
                        break;
                    case "organization":
                        companyBean.organization = this.organizationAdapter.read(jsonReader);
                        break;
                    case "jobtitle":
                        companyBean.jobtitle = jsonReader.nextString();
                        break;
                    default:
                        // skipValue consumes the whole value, nested objects and arrays included,
                        // so the loop lands on the next key.
                        jsonReader.skipValue();
                }
            }

            jsonReader.endObject();
        }

        return companyBean;
    }
}
