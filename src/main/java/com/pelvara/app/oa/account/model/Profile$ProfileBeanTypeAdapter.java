/*
 * Converts Profile.ProfileBean to and from a JSON object by hand, field by field. Primitive fields
 * (updatedAt, status, birthday, sex, root, defaultAvatar) are written on every call. Reference
 * fields are written only when non-null. Nested organization and list fields go to adapters
 * fetched from Gson in the constructor. read starts from a fresh bean, sets each field whose key
 * appears, in any order, and skips unknown keys. Most string fields go through readNullableString,
 * which maps a JSON null to a null field; id and industry read with nextString directly.
 */
package com.pelvara.app.oa.account.model;

import com.google.gson.Gson;
import com.google.gson.TypeAdapter;
import com.google.gson.internal.$Gson$Types;
import com.google.gson.reflect.TypeToken;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class Profile$ProfileBeanTypeAdapter extends TypeAdapter<Profile.ProfileBean> {
    /**
     * List adapters are built from parameterized types so each element type (Integer, String,
     * CompanyBean) is converted by Gson's own adapter for that type.
     */
    private final TypeAdapter<List<Integer>> integerListAdapter;
    private final TypeAdapter<List<String>> stringListAdapter;
    private final TypeAdapter<ArrayList<Profile.CompanyBean>> companyListAdapter;
    private final TypeAdapter<Profile.OrganizationBean> organizationAdapter;
    private final TypeAdapter<Long> longAdapter;

    public Profile$ProfileBeanTypeAdapter(Gson gson, TypeToken<Profile.ProfileBean> typeToken) {
        // getAdapter with a runtime Type returns a wildcard adapter, so the cast to the list type
        // is unchecked.
        this.integerListAdapter = (TypeAdapter<List<Integer>>) gson.getAdapter(TypeToken.get($Gson$Types.newParameterizedTypeWithOwner(null, List.class, Integer.class)));
        this.stringListAdapter = (TypeAdapter<List<String>>) gson.getAdapter(TypeToken.get($Gson$Types.newParameterizedTypeWithOwner(null, List.class, String.class)));
        // Built for ArrayList rather than List to match the field type of allProfiles, so the
        // value read can be stored there directly.
        this.companyListAdapter = (TypeAdapter<ArrayList<Profile.CompanyBean>>) gson.getAdapter(TypeToken.get($Gson$Types.newParameterizedTypeWithOwner(null, ArrayList.class, Profile.CompanyBean.class)));
        this.organizationAdapter = gson.getAdapter(TypeToken.get(Profile.OrganizationBean.class));
        // The adapter for primitive long; updatedAt and birthday are autoboxed when passed to it.
        this.longAdapter = gson.getAdapter(TypeToken.get(long.class));
    }

    @Override
    public void write(JsonWriter jsonWriter, Profile.ProfileBean profileBean) throws IOException {
        if(profileBean == null) {
            jsonWriter.nullValue();
        } else {
            jsonWriter.beginObject();
            if(profileBean.id != null) {
                jsonWriter.name("id");
                jsonWriter.value(profileBean.id);
            }

            // updatedAt is a primitive long, so it is always present in the output, as 0 when
            // never set.
            jsonWriter.name("updatedAt");
            this.longAdapter.write(jsonWriter, profileBean.updatedAt);
            jsonWriter.name("status");
            jsonWriter.value(profileBean.status);
            if(profileBean.fullname != null) {
                jsonWriter.name("fullname");
                jsonWriter.value(profileBean.fullname);
            }

            if(profileBean.avatar != null) {
                jsonWriter.name("avatar");
                jsonWriter.value(profileBean.avatar);
            }

            if(profileBean.access_token != null) {
                jsonWriter.name("access_token");
                jsonWriter.value(profileBean.access_token);
            }

            if(profileBean.loginAccount != null) {
                jsonWriter.name("loginAccount");
                jsonWriter.value(profileBean.loginAccount);
            }

            if(profileBean.mobile != null) {
                jsonWriter.name("mobile");
                jsonWriter.value(profileBean.mobile);
            }

            if(profileBean.email != null) {
                jsonWriter.name("email");
                jsonWriter.value(profileBean.email);
            }

            if(profileBean.jobTitle != null) {
                jsonWriter.name("jobTitle");
                jsonWriter.value(profileBean.jobTitle);
            }

            if(profileBean.phone != null) {
                jsonWriter.name("phone");
                jsonWriter.value(profileBean.phone);
            }

            if(profileBean.qq != null) {
                jsonWriter.name("qq");
                jsonWriter.value(profileBean.qq);
            }

            if(profileBean.sn != null) {
                jsonWriter.name("sn");
                jsonWriter.value(profileBean.sn);
            }

            if(profileBean.plan != null) {
                jsonWriter.name("plan");
                jsonWriter.value(profileBean.plan);
            }

            // birthday is always written, like updatedAt, through the shared long adapter.
            jsonWriter.name("birthday");
            this.longAdapter.write(jsonWriter, profileBean.birthday);
            if(profileBean.joinedAt != null) {
                jsonWriter.name("joinedAt");
                jsonWriter.value(profileBean.joinedAt);
            }

            // sex, root and defaultAvatar are primitives and are likewise written on every call.
            jsonWriter.name("sex");
            jsonWriter.value(profileBean.sex);
            if(profileBean.organization != null) {
                jsonWriter.name("organization");
                this.organizationAdapter.write(jsonWriter, profileBean.organization);
            }

            jsonWriter.name("root");
            jsonWriter.value(profileBean.root);
            // Each collection goes through its adapter, which writes the elements as a JSON array.
            if(profileBean.roles != null) {
                jsonWriter.name("roles");
                this.stringListAdapter.write(jsonWriter, profileBean.roles);
            }

            if(profileBean.allProfiles != null) {
                jsonWriter.name("allProfiles");
                this.companyListAdapter.write(jsonWriter, profileBean.allProfiles);
            }

            if(profileBean.featureRoles != null) {
                jsonWriter.name("featureRoles");
                this.integerListAdapter.write(jsonWriter, profileBean.featureRoles);
            }

            jsonWriter.name("defaultAvatar");
            jsonWriter.value(profileBean.defaultAvatar);
            if(profileBean.industry != null) {
                jsonWriter.name("industry");
                jsonWriter.value(profileBean.industry);
            }

            jsonWriter.endObject();
        }
    }

    @Override
    public Profile.ProfileBean read(JsonReader jsonReader) throws IOException {
        Profile.ProfileBean profileBean;
        // A top-level JSON null is consumed and returns null instead of an empty bean.
        if(jsonReader.peek() == JsonToken.NULL) {
            jsonReader.nextNull();
            profileBean = null;
        } else {
            profileBean = new Profile.ProfileBean();
            jsonReader.beginObject();

            while(jsonReader.hasNext()) {
                switch(jsonReader.nextName()) {
                    case "id":
                        profileBean.id = jsonReader.nextString();
                        break;
                    case "updatedAt":
                        // nextLong throws on a JSON null, so updatedAt and birthday must carry a
                        // number when present.
                        profileBean.updatedAt = jsonReader.nextLong();
                        break;
                    case "status":
                        // Narrowed from long; values outside int range keep only their low 32
                        // bits.
                        profileBean.status = (int)jsonReader.nextLong();
                        break;
                    case "fullname":
                        profileBean.fullname = readNullableString(jsonReader);
                        break;
                    case "avatar":
                        profileBean.avatar = readNullableString(jsonReader);
                        break;
                    case "access_token":
                        // A JSON null leaves the field null; otherwise the value must be a
                        // string or a number.
                        profileBean.access_token = readNullableString(jsonReader);
                        break;
                    case "loginAccount":
                        profileBean.loginAccount = readNullableString(jsonReader);
                        break;
                    case "mobile":
                        profileBean.mobile = readNullableString(jsonReader);
                        break;
                    case "email":
                        profileBean.email = readNullableString(jsonReader);
                        break;
                    case "jobTitle":
                        profileBean.jobTitle = readNullableString(jsonReader);
                        break;
                    case "phone":
                        profileBean.phone = readNullableString(jsonReader);
                        break;
                    case "qq":
                        profileBean.qq = readNullableString(jsonReader);
                        break;
                    case "sn":
                        profileBean.sn = readNullableString(jsonReader);
                        break;
                    case "plan":
                        profileBean.plan = readNullableString(jsonReader);
                        break;
                    case "birthday":
                        profileBean.birthday = jsonReader.nextLong();
                        break;
                    case "joinedAt":
                        profileBean.joinedAt = readNullableString(jsonReader);
                        break;
                    case "sex":
                        profileBean.sex = (int)jsonReader.nextLong();
                        break;
                    case "organization":
                        profileBean.organization = this.organizationAdapter.read(jsonReader);
                        break;
                    case "root":
                        // nextBoolean needs a true or false literal; a quoted "true" or a number
                        // makes it throw.
                        profileBean.root = jsonReader.nextBoolean();
                        break;
                    case "roles":
                        profileBean.roles = this.stringListAdapter.read(jsonReader);
                        break;
                    case "allProfiles":
                        // Gson's collection adapter yields a new ArrayList of CompanyBean, each
                        // element read by the adapter Gson has for CompanyBean.
                        profileBean.allProfiles = this.companyListAdapter.read(jsonReader);
                        break;
                    case "featureRoles":
                        profileBean.featureRoles = this.integerListAdapter.read(jsonReader);
                        break;
                    case "defaultAvatar":
                        profileBean.defaultAvatar = jsonReader.nextBoolean();
                        break;
                    case "industry":
                        // Read with nextString directly, so a JSON null industry throws instead of
                        // leaving the field null.
                        profileBean.industry = jsonReader.nextString();
                        break;
                    default:
                        // Unrecognized keys are skipped whole, so extra server fields don't break
                        // parsing.
                        jsonReader.skipValue();
                }
            }

            jsonReader.endObject();
        }

        return profileBean;
    }

    /**
     * Peeks first: a JSON null is consumed and null returned. Anything else goes to nextString,
     * which also returns number tokens as text, e.g. a mobile of 12345 becomes "12345", and throws
     * on objects, arrays and booleans.
     */
    private static String readNullableString(JsonReader jsonReader) throws IOException {
        if(jsonReader.peek() == JsonToken.NULL) {
            jsonReader.nextNull();
            return null;
        }
        return jsonReader.nextString();
    }
}
