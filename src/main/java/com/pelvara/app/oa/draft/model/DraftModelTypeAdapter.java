/*
 * Converts DraftModel objects to and from JSON objects for Gson, with one named member per field.
 * The constructor asks the Gson instance once for a delegate adapter for each nested object or
 * list type and stores it, and both read and write reuse those stored adapters. read takes the
 * members in whatever order they arrive, fills a fresh DraftModel and skips names it does not
 * recognise. write always emits the int and long fields but leaves out any reference field that is
 * null. Both methods use the same set of member names.
 */
package com.pelvara.app.oa.draft.model;

import com.google.gson.Gson;
import com.google.gson.TypeAdapter;
import com.google.gson.internal.$Gson$Types;
import com.google.gson.reflect.TypeToken;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;
import com.pelvara.app.oa.associate.model.RelateModel;
import com.pelvara.app.oa.calendar.model.ScheduleInvited;
import com.pelvara.app.oa.core.elements.models.LabelModel;
import com.pelvara.app.oa.core.model.BasicDetailModel;
import com.pelvara.app.oa.projects.model.ParentId;
import com.pelvara.app.oa.report.model.ElementModel;
import com.pelvara.app.oa.report.templates.model.Template;
import com.lanritor.file.model.CommonFileModel;
import com.lanritor.gson.WbgGsonGenerated;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

@WbgGsonGenerated
public class DraftModelTypeAdapter extends TypeAdapter<DraftModel> {
    /**
     * Delegate adapters resolved once in the constructor and shared by read and write. Each one
     * handles a single nested object or list type, so how those types look in JSON is decided by
     * the Gson instance, not by this class.
     */
    private final TypeAdapter<List<ElementModel>> elementModelListAdapter;
    private final TypeAdapter<Template> templateAdapter;
    private final TypeAdapter<RelateModel> relateModelAdapter;
    private final TypeAdapter<List<CommonFileModel>> commonFileListAdapter;
    private final TypeAdapter<ParentId> parentIdAdapter;
    private final TypeAdapter<List<Long>> longListAdapter;
    /**
     * Used for userScope, atUser, atGroup, principalIds, groupScope and reportToIds. It is
     * resolved for ArrayList rather than List, so the collections it reads back are ArrayList
     * instances. notifyIds goes through the List-typed adapter instead.
     */
    private final TypeAdapter<ArrayList<Long>> longArrayListAdapter;
    private final TypeAdapter<BasicDetailModel.ElementsObject> elementsObjectAdapter;
    private final TypeAdapter<List<LabelModel>> labelModelListAdapter;
    /**
     * Resolved for the primitive long type and used only by write, for publicPeriodUntil, startAt,
     * endAt, alertTime, repeatEnd and repeatEndAt. Because these six go through this adapter, the
     * Gson instance's long serialization settings apply to them. The int fields are written with
     * jsonWriter.value directly and are not affected.
     */
    private final TypeAdapter<Long> longAdapter;
    private final TypeAdapter<ScheduleInvited> scheduleInvitedAdapter;

    /**
     * Each list adapter needs its element type, so a parameterized Type is built with $Gson$Types
     * and the untyped result of getAdapter is cast to the matching generic adapter. With a raw
     * List, Gson would not know to build ElementModel, CommonFileModel, LabelModel or Long
     * elements.
     */
    public DraftModelTypeAdapter(Gson gson, TypeToken<DraftModel> typeToken) {
        this.elementModelListAdapter = (TypeAdapter<List<ElementModel>>) gson.getAdapter(TypeToken.get($Gson$Types.newParameterizedTypeWithOwner(null, List.class, ElementModel.class)));
        this.templateAdapter = gson.getAdapter(TypeToken.get(Template.class));
        this.relateModelAdapter = gson.getAdapter(TypeToken.get(RelateModel.class));
        this.commonFileListAdapter = (TypeAdapter<List<CommonFileModel>>) gson.getAdapter(TypeToken.get($Gson$Types.newParameterizedTypeWithOwner(null, List.class, CommonFileModel.class)));
        this.parentIdAdapter = gson.getAdapter(TypeToken.get(ParentId.class));
        this.longListAdapter = (TypeAdapter<List<Long>>) gson.getAdapter(TypeToken.get($Gson$Types.newParameterizedTypeWithOwner(null, List.class, Long.class)));
        this.longArrayListAdapter = (TypeAdapter<ArrayList<Long>>) gson.getAdapter(TypeToken.get($Gson$Types.newParameterizedTypeWithOwner(null, ArrayList.class, Long.class)));
        this.elementsObjectAdapter = gson.getAdapter(TypeToken.get(BasicDetailModel.ElementsObject.class));
        this.labelModelListAdapter = (TypeAdapter<List<LabelModel>>) gson.getAdapter(TypeToken.get($Gson$Types.newParameterizedTypeWithOwner(null, List.class, LabelModel.class)));
        this.longAdapter = gson.getAdapter(TypeToken.get(long.class));
        this.scheduleInvitedAdapter = gson.getAdapter(TypeToken.get(ScheduleInvited.class));

    }

    /**
     * Accepts either a JSON null, which is consumed and returns null, or a JSON object; any other
     * token makes beginObject throw. Fields whose names never appear keep whatever value new
     * DraftModel() gives them. If a name appears twice, the later value wins, because each case
     * simply assigns.
     */
    @Override
    public DraftModel read(JsonReader jsonReader) throws IOException {
        // The null token has to be consumed with nextNull. Otherwise the reader stays on it, and
        // whatever reads next would see the same null again.
        if (jsonReader.peek() == JsonToken.NULL) {
            jsonReader.nextNull();
            return null;
        }
        DraftModel recordModel = new DraftModel();
        jsonReader.beginObject();
        while (jsonReader.hasNext()) {
            // Every name must be followed by exactly one consumed value. A case that read too
            // little or too much would leave the reader out of step with the object's members.
            String name = jsonReader.nextName();

            switch (name) {
                case "startDate":
                    // nextString also accepts a JSON number and returns its text. A JSON null in
                    // one of these string members makes it throw, so the string fields are
                    // expected as strings or numbers only.
                    recordModel.startDate = jsonReader.nextString();
                    break;
                case "updatedAt":
                    recordModel.updatedAt = jsonReader.nextString();
                    break;
                case "startAt":
                    // nextLong accepts a plain integer or a quoted one such as "42". It throws
                    // NumberFormatException for a fractional value like 1.5 or for a number
                    // outside the long range.
                    recordModel.startAt = jsonReader.nextLong();
                    break;
                case "elementsObject":
                    // The delegate adapter consumes the whole nested value, including its inner
                    // members, before control returns to this loop.
                    recordModel.elementsObject = elementsObjectAdapter.read(jsonReader);
                    break;
                case "tagList":
                    recordModel.tagList = labelModelListAdapter.read(jsonReader);
                    break;
                case "alertTime":
                    recordModel.alertTime = jsonReader.nextLong();
                    break;
                case "reportTemplateDTO":
                    recordModel.reportTemplateDTO = templateAdapter.read(jsonReader);
                    break;
                case "atUser":
                    // atUser and the other ArrayList id lists all read through the same stored
                    // adapter, so each field receives its own newly built list.
                    recordModel.atUser = longArrayListAdapter.read(jsonReader);
                    break;
                case "priority":
                    // The value is read as a long and then narrowed, so out-of-range numbers wrap
                    // instead of failing: 2147483648 becomes -2147483648, and 4294967297 becomes
                    // 1. contentType, alert, repeatFrequency, forbidComment, repeatType and
                    // repeatStatus use the same cast.
                    recordModel.priority = (int) jsonReader.nextLong();
                    break;
                case "repeatFrequencyDetail":
                    recordModel.repeatFrequencyDetail = jsonReader.nextString();
                    break;
                case "parent":
                    recordModel.parent = parentIdAdapter.read(jsonReader);
                    break;
                case "relate":
                    recordModel.relate = relateModelAdapter.read(jsonReader);
                    break;
                case "conferenceId":
                    recordModel.conferenceId = jsonReader.nextString();
                    break;
                case "attachments":
                    recordModel.attachments = commonFileListAdapter.read(jsonReader);
                    break;
                case "atGroup":
                    recordModel.atGroup = longArrayListAdapter.read(jsonReader);
                    break;
                case "repeatEnd":
                    recordModel.repeatEnd = jsonReader.nextLong();
                    break;
                case "createdById":
                    recordModel.createdById = jsonReader.nextString();
                    break;
                case "contentType":
                    recordModel.contentType = (int) jsonReader.nextLong();
                    break;
                case "reportToIds":
                    recordModel.reportToIds = longArrayListAdapter.read(jsonReader);
                    break;
                case "newAttachments":
                    recordModel.newAttachments = commonFileListAdapter.read(jsonReader);
                    break;
                case "annTypeName":
                    recordModel.annTypeName = jsonReader.nextString();
                    break;
                case "id":
                    recordModel.id = jsonReader.nextString();
                    break;
                case "loc":
                    recordModel.loc = jsonReader.nextString();
                    break;
                case "note":
                    recordModel.note = jsonReader.nextString();
                    break;
                case "tags":
                    recordModel.tags = jsonReader.nextString();
                    break;
                case "type":
                    recordModel.type = jsonReader.nextString();
                    break;
                case "workType":
                    recordModel.workType = jsonReader.nextString();
                    break;
                case "alert":
                    recordModel.alert = (int) jsonReader.nextLong();
                    break;
                case "endAt":
                    recordModel.endAt = jsonReader.nextLong();
                    break;
                case "title":
                    recordModel.title = jsonReader.nextString();
                    break;
                case "publicPeriodUntil":
                    recordModel.publicPeriodUntil = jsonReader.nextLong();
                    break;
                case "coordinate":
                    recordModel.coordinate = jsonReader.nextString();
                    break;
                case "repeatFrequency":
                    recordModel.repeatFrequency = (int) jsonReader.nextLong();
                    break;
                case "userScope":
                    recordModel.userScope = longArrayListAdapter.read(jsonReader);
                    break;
                case "repeatExclude":
                    recordModel.repeatExclude = jsonReader.nextString();
                    break;
                case "annTypeId":
                    recordModel.annTypeId = jsonReader.nextString();
                    break;
                case "createdAt":
                    recordModel.createdAt = jsonReader.nextString();
                    break;
                case "forbidComment":
                    recordModel.forbidComment = (int) jsonReader.nextLong();
                    break;
                case "principalIds":
                    recordModel.principalIds = longArrayListAdapter.read(jsonReader);
                    break;
                case "content":
                    recordModel.content = jsonReader.nextString();
                    break;
                case "repeatType":
                    recordModel.repeatType = (int) jsonReader.nextLong();
                    break;
                case "groupScope":
                    recordModel.groupScope = longArrayListAdapter.read(jsonReader);
                    break;
                case "templateId":
                    recordModel.templateId = jsonReader.nextString();
                    break;
                case "templateFormattedContent":
                    // templateFormattedContent holds ElementModel items and uses the list adapter
                    // built from the parameterized List type in the constructor.
                    recordModel.templateFormattedContent = elementModelListAdapter.read(jsonReader);
                    break;
                case "chamberId":
                    recordModel.chamberId = jsonReader.nextString();
                    break;
                case "repeatEndAt":
                    recordModel.repeatEndAt = jsonReader.nextLong();
                    break;
                case "notifyIds":
                    // notifyIds is the one id list read through the List<Long> adapter instead of
                    // the ArrayList<Long> one.
                    recordModel.notifyIds = longListAdapter.read(jsonReader);
                    break;
                case "reportDate":
                    recordModel.reportDate = jsonReader.nextString();
                    break;
                case "repeatStatus":
                    recordModel.repeatStatus = (int) jsonReader.nextLong();
                    break;
                case "receiptRequired":
                    recordModel.receiptRequired = jsonReader.nextString();
                    break;
                case "invited":
                    // invited is a single nested ScheduleInvited object, not a list, and is handed
                    // whole to its delegate adapter.
                    recordModel.invited = scheduleInvitedAdapter.read(jsonReader);
                    break;
                case "dueDate":
                    recordModel.dueDate = jsonReader.nextString();
                    break;
                default:
                    // skipValue discards the unknown member's whole value, including nested
                    // objects and arrays, so extra members in the input do not break parsing.
                    jsonReader.skipValue();
            }
        }
        // endObject expects the closing brace next. That holds here because the loop only exits
        // once hasNext reports no more members.
        jsonReader.endObject();
        return recordModel;
    }

    /**
     * A null model is written as a JSON null. Otherwise one object is written in a fixed member
     * order that differs from the order of the cases in read; that is harmless because read
     * matches members by name. The int and long fields are written every time, even if never set.
     * Reference fields are omitted when null, and read then leaves them at whatever DraftModel's
     * constructor sets.
     */
    @Override
    public void write(JsonWriter jsonWriter, DraftModel recordModel) throws IOException {
        if (recordModel == null) {
            jsonWriter.nullValue();
            return;
        }
        jsonWriter.beginObject();
        jsonWriter.name("contentType");
        jsonWriter.value(recordModel.contentType);

        // The null guard means an absent value produces no member at all rather than a JSON null.
        // The matching nextString call in read could not accept a JSON null.
        if (recordModel.workType != null) {
            jsonWriter.name("workType");
            jsonWriter.value(recordModel.workType);
        }

        if (recordModel.id != null) {
            jsonWriter.name("id");
            jsonWriter.value(recordModel.id);
        }

        if (recordModel.createdById != null) {
            jsonWriter.name("createdById");
            jsonWriter.value(recordModel.createdById);
        }

        if (recordModel.createdAt != null) {
            jsonWriter.name("createdAt");
            jsonWriter.value(recordModel.createdAt);
        }

        if (recordModel.title != null) {
            jsonWriter.name("title");
            jsonWriter.value(recordModel.title);
        }

        if (recordModel.content != null) {
            jsonWriter.name("content");
            jsonWriter.value(recordModel.content);
        }

        if (recordModel.receiptRequired != null) {
            jsonWriter.name("receiptRequired");
            jsonWriter.value(recordModel.receiptRequired);
        }

        // The member name is written here because the delegate adapter writes only the value.
        if (recordModel.userScope != null) {
            jsonWriter.name("userScope");
            longArrayListAdapter.write(jsonWriter, recordModel.userScope);
        }

        if (recordModel.atUser != null) {
            jsonWriter.name("atUser");
            longArrayListAdapter.write(jsonWriter, recordModel.atUser);
        }

        if (recordModel.atGroup != null) {
            jsonWriter.name("atGroup");
            longArrayListAdapter.write(jsonWriter, recordModel.atGroup);
        }

        if (recordModel.attachments != null) {
            jsonWriter.name("attachments");
            commonFileListAdapter.write(jsonWriter, recordModel.attachments);
        }

        if (recordModel.newAttachments != null) {
            jsonWriter.name("newAttachments");
            commonFileListAdapter.write(jsonWriter, recordModel.newAttachments);
        }

        if (recordModel.tags != null) {
            jsonWriter.name("tags");
            jsonWriter.value(recordModel.tags);
        }

        if (recordModel.tagList != null) {
            jsonWriter.name("tagList");
            labelModelListAdapter.write(jsonWriter, recordModel.tagList);
        }
        // publicPeriodUntil is boxed and passed to longAdapter. If the Gson instance writes longs
        // as strings, this member comes out quoted, for example "42". read still accepts it,
        // because nextLong parses quoted integers.
        jsonWriter.name("publicPeriodUntil");
        longAdapter.write(jsonWriter, recordModel.publicPeriodUntil);

        if (recordModel.annTypeId != null) {
            jsonWriter.name("annTypeId");
            jsonWriter.value(recordModel.annTypeId);
        }

        if (recordModel.annTypeName != null) {
            jsonWriter.name("annTypeName");
            jsonWriter.value(recordModel.annTypeName);
        }

        // forbidComment is an int and is written unconditionally, so a zero appears in the output
        // as 0 rather than being left out.
        jsonWriter.name("forbidComment");
        jsonWriter.value(recordModel.forbidComment);

        if (recordModel.relate != null) {
            jsonWriter.name("relate");
            relateModelAdapter.write(jsonWriter, recordModel.relate);
        }

        if (recordModel.dueDate != null) {
            jsonWriter.name("dueDate");
            jsonWriter.value(recordModel.dueDate);
        }

        if (recordModel.startDate != null) {
            jsonWriter.name("startDate");
            jsonWriter.value(recordModel.startDate);
        }

        if (recordModel.principalIds != null) {
            jsonWriter.name("principalIds");
            longArrayListAdapter.write(jsonWriter, recordModel.principalIds);
        }
        // startAt, endAt and alertTime have no null guard, so they appear in every object this
        // method writes.
        jsonWriter.name("startAt");
        longAdapter.write(jsonWriter, recordModel.startAt);
        jsonWriter.name("endAt");
        longAdapter.write(jsonWriter, recordModel.endAt);
        jsonWriter.name("alertTime");
        longAdapter.write(jsonWriter, recordModel.alertTime);

        jsonWriter.name("alert");
        jsonWriter.value(recordModel.alert);

        if (recordModel.note != null) {
            jsonWriter.name("note");
            jsonWriter.value(recordModel.note);
        }

        if (recordModel.loc != null) {
            jsonWriter.name("loc");
            jsonWriter.value(recordModel.loc);
        }

        if (recordModel.coordinate != null) {
            jsonWriter.name("coordinate");
            jsonWriter.value(recordModel.coordinate);
        }

        if (recordModel.invited != null) {
            jsonWriter.name("invited");
            scheduleInvitedAdapter.write(jsonWriter, recordModel.invited);
        }

        // The three repeat ints are always written. read narrows each one back from a long, so any
        // int written here comes back unchanged.
        jsonWriter.name("repeatStatus");
        jsonWriter.value(recordModel.repeatStatus);

        jsonWriter.name("repeatType");
        jsonWriter.value(recordModel.repeatType);

        jsonWriter.name("repeatFrequency");
        jsonWriter.value(recordModel.repeatFrequency);

        if (recordModel.repeatFrequencyDetail != null) {
            jsonWriter.name("repeatFrequencyDetail");
            jsonWriter.value(recordModel.repeatFrequencyDetail);
        }
        // repeatEnd and repeatEndAt go through longAdapter like the other long fields, so the same
        // Gson long setting decides whether they are quoted.
        jsonWriter.name("repeatEnd");
        longAdapter.write(jsonWriter, recordModel.repeatEnd);
        jsonWriter.name("repeatEndAt");
        longAdapter.write(jsonWriter, recordModel.repeatEndAt);

        if (recordModel.repeatExclude != null) {
            jsonWriter.name("repeatExclude");
            jsonWriter.value(recordModel.repeatExclude);
        }

        // notifyIds is written with longListAdapter, mirroring the List<Long> adapter that read
        // uses for the same member.
        if (recordModel.notifyIds != null) {
            jsonWriter.name("notifyIds");
            longListAdapter.write(jsonWriter, recordModel.notifyIds);
        }

        if (recordModel.chamberId != null) {
            jsonWriter.name("chamberId");
            jsonWriter.value(recordModel.chamberId);
        }

        if (recordModel.conferenceId != null) {
            jsonWriter.name("conferenceId");
            jsonWriter.value(recordModel.conferenceId);
        }

        if (recordModel.type != null) {
            jsonWriter.name("type");
            jsonWriter.value(recordModel.type);
        }

        if (recordModel.reportDate != null) {
            jsonWriter.name("reportDate");
            jsonWriter.value(recordModel.reportDate);
        }

        if (recordModel.groupScope != null) {
            jsonWriter.name("groupScope");
            longArrayListAdapter.write(jsonWriter, recordModel.groupScope);
        }

        if (recordModel.reportToIds != null) {
            jsonWriter.name("reportToIds");
            longArrayListAdapter.write(jsonWriter, recordModel.reportToIds);
        }

        if (recordModel.templateId != null) {
            jsonWriter.name("templateId");
            jsonWriter.value(recordModel.templateId);
        }

        if (recordModel.templateFormattedContent != null) {
            jsonWriter.name("templateFormattedContent");
            elementModelListAdapter.write(jsonWriter, recordModel.templateFormattedContent);
        }

        // reportTemplateDTO is written through the Template adapter, the same delegate read uses
        // for this name.
        if (recordModel.reportTemplateDTO != null) {
            jsonWriter.name("reportTemplateDTO");
            templateAdapter.write(jsonWriter, recordModel.reportTemplateDTO);
        }

        if (recordModel.updatedAt != null) {
            jsonWriter.name("updatedAt");
            jsonWriter.value(recordModel.updatedAt);
        }
        // priority is written even when zero. read narrows it back with the same int cast as the
        // other int fields.
        jsonWriter.name("priority");
        jsonWriter.value(recordModel.priority);

        if (recordModel.parent != null) {
            jsonWriter.name("parent");
            parentIdAdapter.write(jsonWriter, recordModel.parent);
        }

        if (recordModel.elementsObject != null) {
            jsonWriter.name("elementsObject");
            elementsObjectAdapter.write(jsonWriter, recordModel.elementsObject);
        }
        // endObject closes the object opened at the start. Every member above must be written
        // between these two calls, and each name call must be followed by exactly one value, or
        // JsonWriter throws.
        jsonWriter.endObject();
    }
}
