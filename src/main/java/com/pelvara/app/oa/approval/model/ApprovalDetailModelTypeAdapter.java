/*
 * Maps ApprovalDetailModel to and from a JSON object by hand, field by field. The constructor asks
 * the supplied Gson for one delegate adapter per nested or generic field type. read and write pass
 * those fields to the delegates and handle the string, boolean and balance values directly. read
 * accepts keys in any order and skips unknown ones. write emits a fixed key order and leaves out
 * every reference field that is null. The delegates are the only state the two methods share, and
 * they are fixed once the constructor returns.
 */
package com.pelvara.app.oa.approval.model;

import com.google.gson.Gson;
import com.google.gson.TypeAdapter;
import com.google.gson.internal.$Gson$Types;
import com.google.gson.reflect.TypeToken;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;
import com.pelvara.app.oa.associate.model.RelateModel;
import com.lanritor.contact.UserMeta;
import com.lanritor.gson.WbgGsonGenerated;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Gson TypeAdapter for ApprovalDetailModel whose delegates are resolved eagerly; several delegates
 * serve more than one field, so changing one field's declared type means giving that field its own
 * adapter instead of swapping a shared one.
 */
@WbgGsonGenerated
public class ApprovalDetailModelTypeAdapter extends TypeAdapter<ApprovalDetailModel> {
    /**
     * Shared by approvalListInfo and realOperatorListInfo, which both hold lists of UserMeta.
     */
    private final TypeAdapter<List<UserMeta>> userMetaListAdapter;
    private final TypeAdapter<RelateModel> relateModelAdapter;
    /**
     * Shared by project and task, which both hold an IdName.
     */
    private final TypeAdapter<IdName> idNameAdapter;
    private final TypeAdapter<List<String>> stringListAdapter;
    /**
     * Shared by reviewFlow, properties and persistOwner; with Gson's default Object handling,
     * nested values come back as untyped maps and lists, and JSON numbers come back as Double,
     * e.g. 3 becomes 3.0.
     */
    private final TypeAdapter<Map<String, Object>> objectMapAdapter;
    /**
     * Shared by ownerInfo and approverInfo.
     */
    private final TypeAdapter<UserMeta> userMetaAdapter;
    /**
     * Shared by process and scopeList.
     */
    private final TypeAdapter<ArrayList<String>> stringArrayListAdapter;
    private final TypeAdapter<List<ApprovalProcess>> approvalProcessListAdapter;
    private final TypeAdapter<ArrayList<History>> historyListAdapter;
    private final TypeAdapter<ArrayList<ApprovalOptionsModel>> optionsListAdapter;
    /**
     * Shared by containFestivalPeriods and containRestPeriods.
     */
    private final TypeAdapter<ArrayList<TimeValuePair>> timeValuePairListAdapter;
    private final TypeAdapter<List<Long>> longListAdapter;
    /**
     * Handles maps whose values are string lists, e.g. {"k": ["a", "b"]}.
     */
    private final TypeAdapter<Map<String, List<String>>> mrMapAdapter;
    private final TypeAdapter<Meta> metaAdapter;
    private final TypeAdapter<List<HintModel>> hintListAdapter;

    /**
     * Resolves every delegate through gson, so they follow its registered adapters and settings;
     * TypeToken.get on a runtime-built type gives a wildcard token, hence the unchecked casts to
     * the concrete adapter types.
     */
    public ApprovalDetailModelTypeAdapter(Gson gson, TypeToken<ApprovalDetailModel> type) {
        // newParameterizedTypeWithOwner(null, List.class, UserMeta.class) builds the type
        // List<UserMeta> at runtime, with no owner type because List is top level.
        this.userMetaListAdapter = (TypeAdapter<List<UserMeta>>) gson.getAdapter(TypeToken.get($Gson$Types.newParameterizedTypeWithOwner(null, List.class, UserMeta.class)));
        this.relateModelAdapter = gson.getAdapter(TypeToken.get(RelateModel.class));
        this.idNameAdapter = gson.getAdapter(TypeToken.get(IdName.class));
        this.stringListAdapter = (TypeAdapter<List<String>>) gson.getAdapter(TypeToken.get($Gson$Types.newParameterizedTypeWithOwner(null, List.class, String.class)));
        this.objectMapAdapter = (TypeAdapter<Map<String, Object>>) gson.getAdapter(TypeToken.get($Gson$Types.newParameterizedTypeWithOwner(null, Map.class, String.class, Object.class)));
        this.userMetaAdapter = gson.getAdapter(TypeToken.get(UserMeta.class));
        this.stringArrayListAdapter = (TypeAdapter<ArrayList<String>>) gson.getAdapter(TypeToken.get($Gson$Types.newParameterizedTypeWithOwner(null, ArrayList.class, String.class)));
        this.approvalProcessListAdapter = (TypeAdapter<List<ApprovalProcess>>) gson.getAdapter(TypeToken.get($Gson$Types.newParameterizedTypeWithOwner(null, List.class, ApprovalProcess.class)));
        this.historyListAdapter = (TypeAdapter<ArrayList<History>>) gson.getAdapter(TypeToken.get($Gson$Types.newParameterizedTypeWithOwner(null, ArrayList.class, History.class)));
        this.optionsListAdapter = (TypeAdapter<ArrayList<ApprovalOptionsModel>>) gson.getAdapter(TypeToken.get($Gson$Types.newParameterizedTypeWithOwner(null, ArrayList.class, ApprovalOptionsModel.class)));
        this.timeValuePairListAdapter = (TypeAdapter<ArrayList<TimeValuePair>>) gson.getAdapter(TypeToken.get($Gson$Types.newParameterizedTypeWithOwner(null, ArrayList.class, TimeValuePair.class)));
        this.longListAdapter = (TypeAdapter<List<Long>>) gson.getAdapter(TypeToken.get($Gson$Types.newParameterizedTypeWithOwner(null, List.class, Long.class)));
        // The inner call builds List<String> first and passes it as the map's value type, giving
        // Map<String, List<String>>.
        this.mrMapAdapter = (TypeAdapter<Map<String, List<String>>>) gson.getAdapter(TypeToken.get($Gson$Types.newParameterizedTypeWithOwner(null, Map.class, String.class, $Gson$Types.newParameterizedTypeWithOwner(null, List.class, String.class))));
        this.metaAdapter = gson.getAdapter(TypeToken.get(Meta.class));
        this.hintListAdapter = (TypeAdapter<List<HintModel>>) gson.getAdapter(TypeToken.get($Gson$Types.newParameterizedTypeWithOwner(null, List.class, HintModel.class)));
    }

    @Override
    public ApprovalDetailModel read(JsonReader reader) throws IOException {
        // A JSON null must be consumed with nextNull before returning, otherwise the reader stays
        // on that token and the enclosing read fails.
        if (reader.peek() == JsonToken.NULL) {
            reader.nextNull();
            return null;
        }
        // Fields whose key is absent keep whatever ApprovalDetailModel's constructor gives them,
        // so {} returns an untouched model.
        ApprovalDetailModel target = new ApprovalDetailModel();
        reader.beginObject();
        // Keys may come in any order; a repeated key is assigned twice and the last value wins.
        while (reader.hasNext()) {
            String _name = reader.nextName();
            switch (_name) {
                // nextBoolean accepts only a JSON true or false token; a quoted "true" or a null
                // here throws IllegalStateException.
                case "isBlocked":
                    target.isBlocked = reader.nextBoolean();
                    break;
                case "owner":
                    // nextString also accepts a JSON number and returns its text, so "owner": 42
                    // reads as "42", but a JSON null throws IllegalStateException; the same holds
                    // for every nextString field below.
                    target.owner = reader.nextString();
                    break;
                case "approvalListInfo":
                    target.approvalListInfo = this.userMetaListAdapter.read(reader);
                    break;
                case "dealingMark":
                    target.dealingMark = reader.nextBoolean();
                    break;
                // Matching is case-sensitive, so a key spelled "ncComment" falls to the default
                // branch and is skipped.
                case "NCcomment":
                    target.NCcomment = reader.nextString();
                    break;
                case "title":
                    target.title = reader.nextString();
                    break;
                case "relate":
                    target.relate = this.relateModelAdapter.read(reader);
                    break;
                case "project":
                    target.project = this.idNameAdapter.read(reader);
                    break;
                case "realOperatorList":
                    target.realOperatorList = this.stringListAdapter.read(reader);
                    break;
                case "reviewFlow":
                    target.reviewFlow = this.objectMapAdapter.read(reader);
                    break;
                case "ownerInfo":
                    target.ownerInfo = this.userMetaAdapter.read(reader);
                    break;
                case "number":
                    target.number = reader.nextString();
                    break;
                case "process":
                    target.process = this.stringArrayListAdapter.read(reader);
                    break;
                case "task":
                    target.task = this.idNameAdapter.read(reader);
                    break;
                case "advancedProcess":
                    target.advancedProcess = this.approvalProcessListAdapter.read(reader);
                    break;
                case "containFestivalPeriods":
                    target.containFestivalPeriods = this.timeValuePairListAdapter.read(reader);
                    break;
                case "balance":
                    // nextDouble also parses a quoted number, so both 12.5 and "12.5" give 12.5;
                    // write treats balance as nullable.
                    target.balance = reader.nextDouble();
                    break;
                case "approver":
                    target.approver = reader.nextString();
                    break;
                case "approverList":
                    // Each entry is decoded as a Long by the delegate, e.g. [101, 102].
                    target.approverList = this.longListAdapter.read(reader);
                    break;
                case "amount":
                    target.amount = reader.nextString();
                    break;
                case "scopeList":
                    target.scopeList = this.stringArrayListAdapter.read(reader);
                    break;
                case "startTime":
                    target.startTime = reader.nextString();
                    break;
                case "approverInfo":
                    target.approverInfo = this.userMetaAdapter.read(reader);
                    break;
                case "status":
                    target.status = reader.nextString();
                    break;
                case "containRestPeriods":
                    target.containRestPeriods = this.timeValuePairListAdapter.read(reader);
                    break;
                case "mrMap":
                    target.mrMap = this.mrMapAdapter.read(reader);
                    break;
                case "properties":
                    target.properties = this.objectMapAdapter.read(reader);
                    break;
                case "persistOwner":
                    target.persistOwner = this.objectMapAdapter.read(reader);
                    break;
                case "id":
                    target.id = reader.nextString();
                    break;
                case "reviews":
                    target.reviews = this.historyListAdapter.read(reader);
                    break;
                case "hints":
                    target.hints = this.hintListAdapter.read(reader);
                    break;
                case "name":
                    target.name = reader.nextString();
                    break;
                case "realOperatorListInfo":
                    target.realOperatorListInfo = this.userMetaListAdapter.read(reader);
                    break;
                case "type":
                    target.type = reader.nextString();
                    break;
                case "categories":
                    target.categories = this.optionsListAdapter.read(reader);
                    break;
                case "processId":
                    target.processId = reader.nextString();
                    break;
                case "meta":
                    target.meta = this.metaAdapter.read(reader);
                    break;
                // The whole value of an unknown key is skipped, nested objects and arrays
                // included, so the reader lands on the next key.
                default:
                    reader.skipValue();
            }
        }
        // Consumes the closing brace; without it the caller's reader would still be positioned
        // inside this object.
        reader.endObject();
        return target;
    }

    @Override
    public void write(JsonWriter writer, ApprovalDetailModel source) throws IOException {
        // A null model becomes a JSON null, which read's null check turns back into null.
        if (source == null) {
            writer.nullValue();
            return;
        }
        // This key order differs from read's switch order; read does not depend on order, so
        // either side can be reordered on its own.
        writer.beginObject();
        // A field is written only when non-null, so a null field is left out entirely rather than
        // written as null, whatever the writer's serializeNulls setting.
        if (source.id != null) {
            writer.name("id");
            writer.value(source.id);
        }
        if (source.name != null) {
            writer.name("name");
            writer.value(source.name);
        }
        if (source.type != null) {
            writer.name("type");
            writer.value(source.type);
        }
        if (source.status != null) {
            writer.name("status");
            writer.value(source.status);
        }
        // isBlocked has no null check, so this key is present in every output.
        writer.name("isBlocked");
        writer.value(source.isBlocked);
        if (source.owner != null) {
            writer.name("owner");
            writer.value(source.owner);
        }
        // Nested values go through the delegate resolved in the constructor, which writes their
        // whole object or array.
        if (source.ownerInfo != null) {
            writer.name("ownerInfo");
            this.userMetaAdapter.write(writer, source.ownerInfo);
        }
        if (source.approver != null) {
            writer.name("approver");
            writer.value(source.approver);
        }
        if (source.approverList != null) {
            writer.name("approverList");
            this.longListAdapter.write(writer, source.approverList);
        }
        if (source.approverInfo != null) {
            writer.name("approverInfo");
            this.userMetaAdapter.write(writer, source.approverInfo);
        }
        if (source.approvalListInfo != null) {
            writer.name("approvalListInfo");
            this.userMetaListAdapter.write(writer, source.approvalListInfo);
        }
        if (source.advancedProcess != null) {
            writer.name("advancedProcess");
            this.approvalProcessListAdapter.write(writer, source.advancedProcess);
        }
        if (source.realOperatorList != null) {
            writer.name("realOperatorList");
            this.stringListAdapter.write(writer, source.realOperatorList);
        }
        if (source.realOperatorListInfo != null) {
            writer.name("realOperatorListInfo");
            this.userMetaListAdapter.write(writer, source.realOperatorListInfo);
        }
        if (source.mrMap != null) {
            writer.name("mrMap");
            this.mrMapAdapter.write(writer, source.mrMap);
        }
        if (source.title != null) {
            writer.name("title");
            writer.value(source.title);
        }
        if (source.number != null) {
            writer.name("number");
            writer.value(source.number);
        }
        if (source.amount != null) {
            writer.name("amount");
            writer.value(source.amount);
        }
        if (source.startTime != null) {
            writer.name("startTime");
            writer.value(source.startTime);
        }
        if (source.processId != null) {
            writer.name("processId");
            writer.value(source.processId);
        }
        if (source.meta != null) {
            writer.name("meta");
            this.metaAdapter.write(writer, source.meta);
        }
        if (source.process != null) {
            writer.name("process");
            this.stringArrayListAdapter.write(writer, source.process);
        }
        if (source.reviews != null) {
            writer.name("reviews");
            this.historyListAdapter.write(writer, source.reviews);
        }
        if (source.hints != null) {
            writer.name("hints");
            this.hintListAdapter.write(writer, source.hints);
        }
        if (source.reviewFlow != null) {
            writer.name("reviewFlow");
            this.objectMapAdapter.write(writer, source.reviewFlow);
        }
        if (source.containFestivalPeriods != null) {
            writer.name("containFestivalPeriods");
            this.timeValuePairListAdapter.write(writer, source.containFestivalPeriods);
        }
        if (source.containRestPeriods != null) {
            writer.name("containRestPeriods");
            this.timeValuePairListAdapter.write(writer, source.containRestPeriods);
        }
        if (source.scopeList != null) {
            writer.name("scopeList");
            this.stringArrayListAdapter.write(writer, source.scopeList);
        }
        if (source.categories != null) {
            writer.name("categories");
            this.optionsListAdapter.write(writer, source.categories);
        }
        if (source.properties != null) {
            writer.name("properties");
            this.objectMapAdapter.write(writer, source.properties);
        }
        if (source.relate != null) {
            writer.name("relate");
            this.relateModelAdapter.write(writer, source.relate);
        }
        // balance is emitted as a JSON number, which read takes back with nextDouble.
        if (source.balance != null) {
            writer.name("balance");
            writer.value(source.balance);
        }
        // Like isBlocked, dealingMark is written on every call.
        writer.name("dealingMark");
        writer.value(source.dealingMark);
        if (source.NCcomment != null) {
            writer.name("NCcomment");
            writer.value(source.NCcomment);
        }
        // project and task share idNameAdapter, so both serialize with the same IdName shape.
        if (source.project != null) {
            writer.name("project");
            this.idNameAdapter.write(writer, source.project);
        }
        if (source.task != null) {
            writer.name("task");
            this.idNameAdapter.write(writer, source.task);
        }
        if (source.persistOwner != null) {
            writer.name("persistOwner");
            this.objectMapAdapter.write(writer, source.persistOwner);
        }
        // Closes the object opened by beginObject; every field write has to come before this.
        writer.endObject();
    }
}
