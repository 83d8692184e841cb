/*
 * Reads and writes OutdoorDetail as JSON through Gson's streaming API, mapping each JSON key
 * straight to the field of the same name instead of using reflection. The constructor asks the
 * given Gson for one adapter per nested type and keeps them in final fields, so read and write
 * share them and the Gson configuration they came from. read walks the object's keys and switches
 * on each name, parsing plain values itself and handing nested objects, arrays and lists to the
 * cached adapters. write emits the same keys in the same order, leaving out null reference fields
 * while writing the primitive-valued ones every time.
 */
package com.pelvara.app.oa.outdoor.model;

import com.google.gson.Gson;
import com.google.gson.TypeAdapter;
import com.google.gson.internal.$Gson$Types;
import com.google.gson.reflect.TypeToken;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;
import com.pelvara.app.oa.associate.model.RelateModel;
import com.pelvara.app.oa.core.elements.models.LabelModel;
import com.pelvara.app.oa.core.model.BasicDetailModel;
import com.pelvara.app.oa.report.model.EModel;
import com.lanritor.contact.UserMeta;
import com.lanritor.file.model.CommonFileModel;
import com.lanritor.gson.WbgGsonGenerated;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Keeps no state beyond the adapters resolved at construction, so read and write calls do not
 * change the instance and can be repeated on it.
 */
@WbgGsonGenerated
public class OutdoorDetailTypeAdapter extends TypeAdapter<OutdoorDetail> {

    /**
     * Nested adapters, each fetched once in the constructor; several serve more than one field,
     * e.g. userMetaListAdapter handles all seven list-valued *Info fields and longArrayAdapter
     * handles scope, atScope, userScope and reportToIds.
     */
    private final TypeAdapter<RelateModel> relateModelAdapter;

    private final TypeAdapter<List<CommonFileModel>> commonFileListAdapter;

    private final TypeAdapter<ArrayList<BasicDetailModel.Liker>> likerListAdapter;

    private final TypeAdapter<UserMeta> userMetaAdapter;

    private final TypeAdapter<ArrayList<String>> stringListAdapter;

    private final TypeAdapter<List<EModel>> eModelListAdapter;

    private final TypeAdapter<String[]> stringArrayAdapter;

    /**
     * Used only by write, for startAt and endAt.
     */
    private final TypeAdapter<Long> longAdapter;

    private final TypeAdapter<Long[]> longArrayAdapter;

    private final TypeAdapter<ArrayList<Long>> longListAdapter;

    private final TypeAdapter<BasicDetailModel.ElementsObject> elementsObjectAdapter;

    private final TypeAdapter<ArrayList<UserMeta>> userMetaListAdapter;

    private final TypeAdapter<List<LabelModel>> labelModelListAdapter;

    /**
     * Resolves every adapter up front so read and write never look one up per call. Parameterized
     * types are built with $Gson$Types.newParameterizedTypeWithOwner, passing a null owner because
     * List and ArrayList are top-level classes. TypeToken.get(Type) then yields an untyped token,
     * which is why each list adapter needs an unchecked cast.
     */
    public OutdoorDetailTypeAdapter(Gson gson, TypeToken<OutdoorDetail> typeToken) {
        this.relateModelAdapter = gson.getAdapter(TypeToken.get(RelateModel.class));
        this.commonFileListAdapter = (TypeAdapter<List<CommonFileModel>>) gson.getAdapter(TypeToken.get($Gson$Types.newParameterizedTypeWithOwner(null, List.class, CommonFileModel.class)));
        this.likerListAdapter = (TypeAdapter<ArrayList<BasicDetailModel.Liker>>) gson.getAdapter(TypeToken.get($Gson$Types.newParameterizedTypeWithOwner(null, ArrayList.class, BasicDetailModel.Liker.class)));
        this.userMetaAdapter = gson.getAdapter(TypeToken.get(UserMeta.class));
        this.stringListAdapter = (TypeAdapter<ArrayList<String>>) gson.getAdapter(TypeToken.get($Gson$Types.newParameterizedTypeWithOwner(null, ArrayList.class, String.class)));
        this.eModelListAdapter = (TypeAdapter<List<EModel>>) gson.getAdapter(TypeToken.get($Gson$Types.newParameterizedTypeWithOwner(null, List.class, EModel.class)));
        this.stringArrayAdapter = gson.getAdapter(TypeToken.get(String[].class));
        // long.class selects Gson's adapter for the primitive long; it is typed TypeAdapter<Long>
        // because the adapter API works on boxed values.
        this.longAdapter = gson.getAdapter(TypeToken.get(long.class));
        this.longArrayAdapter = gson.getAdapter(TypeToken.get(Long[].class));
        this.longListAdapter = (TypeAdapter<ArrayList<Long>>) gson.getAdapter(TypeToken.get($Gson$Types.newParameterizedTypeWithOwner(null, ArrayList.class, Long.class)));
        this.elementsObjectAdapter = gson.getAdapter(TypeToken.get(BasicDetailModel.ElementsObject.class));
        this.userMetaListAdapter = (TypeAdapter<ArrayList<UserMeta>>) gson.getAdapter(TypeToken.get($Gson$Types.newParameterizedTypeWithOwner(null, ArrayList.class, UserMeta.class)));
        this.labelModelListAdapter = (TypeAdapter<List<LabelModel>>) gson.getAdapter(TypeToken.get($Gson$Types.newParameterizedTypeWithOwner(null, List.class, LabelModel.class)));
    }

    @Override
    public OutdoorDetail read(JsonReader in) throws IOException {
        // A JSON null becomes a null OutdoorDetail; the token must be consumed with nextNull so
        // the reader advances, and calling beginObject on it instead would throw
        // IllegalStateException.
        if (in.peek() == JsonToken.NULL) {
            in.nextNull();
            return null;
        }

        // Fields whose keys are absent keep whatever new OutdoorDetail() assigns, so a partial
        // object still reads without error.
        OutdoorDetail outdoorDetail = new OutdoorDetail();
        in.beginObject();
        // Keys may arrive in any order; if a key repeats, the later value overwrites the earlier
        // one because each case simply assigns.
        while (in.hasNext()) {
            switch (in.nextName()) {
                case "id" :
                    // nextString accepts a JSON string or number and returns its text, but throws
                    // IllegalStateException on a JSON null, so every key read this way must carry
                    // a string or number.
                    outdoorDetail.id = in.nextString();
                    break;
                case "createdById" :
                    outdoorDetail.createdById = in.nextString();
                    break;
                case "createdByIdInfo" :
                    outdoorDetail.createdByIdInfo = userMetaAdapter.read(in);
                    break;
                case "createdAt" :
                    outdoorDetail.createdAt = in.nextString();
                    break;
                case "title" :
                    outdoorDetail.title = in.nextString();
                    break;
                case "content" :
                    outdoorDetail.content = in.nextString();
                    break;
                case "type" :
                    outdoorDetail.type = in.nextString();
                    break;
                // Counts are kept as strings; a numeric value such as 12 is read through
                // nextString as the text "12".
                case "commentCount" :
                    outdoorDetail.commentCount = in.nextString();
                    break;
                case "likeCount" :
                    outdoorDetail.likeCount = in.nextString();
                    break;
                case "attachments" :
                    // Delegated reads leave the value's shape, including any null, to the nested
                    // adapter, which consumes the whole array or object so the next nextName lines
                    // up.
                    outdoorDetail.attachments = stringArrayAdapter.read(in);
                    break;
                case "scope" :
                    outdoorDetail.scope = longArrayAdapter.read(in);
                    break;
                case "scopeInfo" :
                    outdoorDetail.scopeInfo = userMetaListAdapter.read(in);
                    break;
                case "atScope" :
                    outdoorDetail.atScope = longArrayAdapter.read(in);
                    break;
                case "atScopeInfo" :
                    outdoorDetail.atScopeInfo = userMetaListAdapter.read(in);
                    break;
                case "userScope" :
                    outdoorDetail.userScope = longArrayAdapter.read(in);
                    break;
                case "atUser" :
                    outdoorDetail.atUser = longListAdapter.read(in);
                    break;
                case "atUserInfo" :
                    outdoorDetail.atUserInfo = userMetaListAdapter.read(in);
                    break;
                case "atGroup" :
                    outdoorDetail.atGroup = longListAdapter.read(in);
                    break;
                case "atGroupInfo" :
                    outdoorDetail.atGroupInfo = userMetaListAdapter.read(in);
                    break;
                case "likeList" :
                    outdoorDetail.likeList = likerListAdapter.read(in);
                    break;
                case "readReceipt" :
                    outdoorDetail.readReceipt = stringListAdapter.read(in);
                    break;
                case "readReceiptInfo" :
                    outdoorDetail.readReceiptInfo = userMetaListAdapter.read(in);
                    break;
                case "unreadReceipt" :
                    outdoorDetail.unreadReceipt = stringListAdapter.read(in);
                    break;
                case "unreadReceiptInfo" :
                    outdoorDetail.unreadReceiptInfo = userMetaListAdapter.read(in);
                    break;
                case "newAttachments" :
                    outdoorDetail.newAttachments = commonFileListAdapter.read(in);
                    break;
                case "reportToIds" :
                    outdoorDetail.reportToIds = longArrayAdapter.read(in);
                    break;
                case "reportToIdsInfo" :
                    outdoorDetail.reportToIdsInfo = userMetaListAdapter.read(in);
                    break;
                case "elementsObject" :
                    outdoorDetail.elementsObject = elementsObjectAdapter.read(in);
                    break;
                case "relate" :
                    outdoorDetail.relate = relateModelAdapter.read(in);
                    break;
                case "templateId" :
                    outdoorDetail.templateId = in.nextString();
                    break;
                case "returnFormatedContent" :
                    outdoorDetail.returnFormatedContent = eModelListAdapter.read(in);
                    break;
                case "tags" :
                    outdoorDetail.tags = in.nextString();
                    break;
                case "tagList" :
                    outdoorDetail.tagList = labelModelListAdapter.read(in);
                    break;
                case "autoOpen" :
                    // nextLong also parses quoted numbers and integral doubles, e.g. "3" or 3.0
                    // both give 3, and the cast then keeps only the low 32 bits, so 4294967297
                    // becomes 1; a fraction such as 3.5 throws NumberFormatException.
                    outdoorDetail.autoOpen = (int) in.nextLong();
                    break;
                case "coordinate" :
                    outdoorDetail.coordinate = in.nextString();
                    break;
                case "poi" :
                    outdoorDetail.poi = in.nextString();
                    break;
                case "place" :
                    outdoorDetail.place = in.nextString();
                    break;
                case "mapServiceVendor" :
                    outdoorDetail.mapServiceVendor = in.nextString();
                    break;
                case "rootStatus" :
                    outdoorDetail.rootStatus = (int) in.nextLong();
                    break;
                case "startAt" :
                    // startAt and endAt take nextLong without a cast, so they keep the full 64-bit
                    // range.
                    outdoorDetail.startAt = in.nextLong();
                    break;
                case "endAt" :
                    outdoorDetail.endAt = in.nextLong();
                    break;
                case "startToEnd" :
                    outdoorDetail.startToEnd = in.nextString();
                    break;
                case "uuid" :
                    outdoorDetail.uuid = in.nextString();
                    break;
                case "leavePlace" :
                    outdoorDetail.leavePlace = in.nextString();
                    break;
                case "leaveCoordinate" :
                    outdoorDetail.leaveCoordinate = in.nextString();
                    break;
                case "leaveException" :
                    outdoorDetail.leaveException = (int) in.nextLong();
                    break;
                case "leaveExceptionDistance" :
                    outdoorDetail.leaveExceptionDistance = in.nextString();
                    break;
                case "deviceAvailable" :
                    // nextBoolean takes only the literals true or false; a quoted "true" or a
                    // number throws IllegalStateException.
                    outdoorDetail.deviceAvailable = in.nextBoolean();
                    break;
                case "outdoorType" :
                    outdoorDetail.outdoorType = (int) in.nextLong();
                    break;
                default :
                    // Any other key has its value skipped, nested structures included, so extra
                    // keys do not stop parsing and the reader stays positioned on the next name.
                    in.skipValue();
                    break;
            }
        }
        // Consumes the closing brace so a caller reading an enclosing array or object resumes at
        // the right token.
        in.endObject();
        return outdoorDetail;
    }

    @Override
    public void write(JsonWriter out, OutdoorDetail object) throws IOException {
        // Mirrors read: a null OutdoorDetail is written as JSON null, which read turns back into
        // null.
        if (object == null) {
            out.nullValue();
            return;
        }

        out.beginObject();
        // Null reference fields are left out rather than written as null; reading that output then
        // leaves the field at the value new OutdoorDetail() assigns.
        if (object.id != null) {
            out.name("id");
            out.value(object.id);
        }

        if (object.createdById != null) {
            out.name("createdById");
            out.value(object.createdById);
        }

        if (object.createdByIdInfo != null) {
            out.name("createdByIdInfo");
            userMetaAdapter.write(out, object.createdByIdInfo);
        }

        if (object.createdAt != null) {
            out.name("createdAt");
            out.value(object.createdAt);
        }

        if (object.title != null) {
            out.name("title");
            out.value(object.title);
        }

        if (object.content != null) {
            out.name("content");
            out.value(object.content);
        }

        if (object.type != null) {
            out.name("type");
            out.value(object.type);
        }

        if (object.commentCount != null) {
            out.name("commentCount");
            out.value(object.commentCount);
        }

        if (object.likeCount != null) {
            out.name("likeCount");
            out.value(object.likeCount);
        }

        if (object.attachments != null) {
            out.name("attachments");
            stringArrayAdapter.write(out, object.attachments);
        }

        if (object.scope != null) {
            out.name("scope");
            longArrayAdapter.write(out, object.scope);
        }

        if (object.scopeInfo != null) {
            out.name("scopeInfo");
            userMetaListAdapter.write(out, object.scopeInfo);
        }

        if (object.atScope != null) {
            out.name("atScope");
            longArrayAdapter.write(out, object.atScope);
        }

        if (object.atScopeInfo != null) {
            out.name("atScopeInfo");
            userMetaListAdapter.write(out, object.atScopeInfo);
        }

        if (object.userScope != null) {
            out.name("userScope");
            longArrayAdapter.write(out, object.userScope);
        }

        if (object.atUser != null) {
            out.name("atUser");
            longListAdapter.write(out, object.atUser);
        }

        if (object.atUserInfo != null) {
            out.name("atUserInfo");
            userMetaListAdapter.write(out, object.atUserInfo);
        }

        if (object.atGroup != null) {
            out.name("atGroup");
            longListAdapter.write(out, object.atGroup);
        }

        if (object.atGroupInfo != null) {
            out.name("atGroupInfo");
            userMetaListAdapter.write(out, object.atGroupInfo);
        }

        if (object.likeList != null) {
            out.name("likeList");
            likerListAdapter.write(out, object.likeList);
        }

        if (object.readReceipt != null) {
            out.name("readReceipt");
            stringListAdapter.write(out, object.readReceipt);
        }

        if (object.readReceiptInfo != null) {
            out.name("readReceiptInfo");
            userMetaListAdapter.write(out, object.readReceiptInfo);
        }

        if (object.unreadReceipt != null) {
            out.name("unreadReceipt");
            stringListAdapter.write(out, object.unreadReceipt);
        }

        if (object.unreadReceiptInfo != null) {
            out.name("unreadReceiptInfo");
            userMetaListAdapter.write(out, object.unreadReceiptInfo);
        }

        if (object.newAttachments != null) {
            out.name("newAttachments");
            commonFileListAdapter.write(out, object.newAttachments);
        }

        if (object.reportToIds != null) {
            out.name("reportToIds");
            longArrayAdapter.write(out, object.reportToIds);
        }

        if (object.reportToIdsInfo != null) {
            out.name("reportToIdsInfo");
            userMetaListAdapter.write(out, object.reportToIdsInfo);
        }

        if (object.elementsObject != null) {
            out.name("elementsObject");
            elementsObjectAdapter.write(out, object.elementsObject);
        }

        if (object.relate != null) {
            out.name("relate");
            relateModelAdapter.write(out, object.relate);
        }

        if (object.templateId != null) {
            out.name("templateId");
            out.value(object.templateId);
        }

        if (object.returnFormatedContent != null) {
            out.name("returnFormatedContent");
            eModelListAdapter.write(out, object.returnFormatedContent);
        }

        if (object.tags != null) {
            out.name("tags");
            out.value(object.tags);
        }

        if (object.tagList != null) {
            out.name("tagList");
            labelModelListAdapter.write(out, object.tagList);
        }

        // autoOpen is written without a null check, so the key always appears; a 0 value is
        // written as "autoOpen":0 even when the JSON it was read from never had the key.
        out.name("autoOpen");
        out.value(object.autoOpen);
        if (object.coordinate != null) {
            out.name("coordinate");
            out.value(object.coordinate);
        }

        if (object.poi != null) {
            out.name("poi");
            out.value(object.poi);
        }

        if (object.place != null) {
            out.name("place");
            out.value(object.place);
        }

        if (object.mapServiceVendor != null) {
            out.name("mapServiceVendor");
            out.value(object.mapServiceVendor);
        }

        // rootStatus, startAt, endAt, leaveException, deviceAvailable and outdoorType are likewise
        // written unconditionally; startAt and endAt go through longAdapter, so their output
        // follows the Gson instance's handling of long values, while the others go straight to
        // out.value.
        out.name("rootStatus");
        out.value(object.rootStatus);
        out.name("startAt");
        longAdapter.write(out, object.startAt);
        out.name("endAt");
        longAdapter.write(out, object.endAt);
        if (object.startToEnd != null) {
            out.name("startToEnd");
            out.value(object.startToEnd);
        }

        if (object.uuid != null) {
            out.name("uuid");
            out.value(object.uuid);
        }

        if (object.leavePlace != null) {
            out.name("leavePlace");
            out.value(object.leavePlace);
        }

        if (object.leaveCoordinate != null) {
            out.name("leaveCoordinate");
            out.value(object.leaveCoordinate);
        }

        out.name("leaveException");
        out.value(object.leaveException);
        if (object.leaveExceptionDistance != null) {
            out.name("leaveExceptionDistance");
            out.value(object.leaveExceptionDistance);
        }

        out.name("deviceAvailable");
        out.value(object.deviceAvailable);
        out.name("outdoorType");
        out.value(object.outdoorType);
        // Closes the object opened above; every block in between writes a name immediately
        // followed by exactly one value, which JsonWriter requires.
        out.endObject();
    }
}
