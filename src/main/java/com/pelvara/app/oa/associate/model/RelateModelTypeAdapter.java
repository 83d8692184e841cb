/*
 * Converts a RelateModel to and from a JSON object whose fourteen keys each hold a list of
 * AssociateData, such as "customer", "report" and "vote". One list adapter, fetched from Gson when
 * the adapter is built, reads and writes every one of those values. On read, keys can come in any
 * order, and keys it does not know are skipped. On write, fields that are null are left out, so
 * the output only carries the lists that are set.
 */
package com.pelvara.app.oa.associate.model;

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

@WbgGsonGenerated
public class RelateModelTypeAdapter extends TypeAdapter<RelateModel> {

    /**
     * Shared by every field, because all fourteen have the same List<AssociateData> type. It is
     * resolved once in the constructor rather than on each read or write.
     */
    private final TypeAdapter<List<AssociateData>> listAdapter;

    public RelateModelTypeAdapter(Gson gson, TypeToken<RelateModel> type) {
        // Builds the parameterized type List<AssociateData> by hand, since a generic type cannot
        // be written as a class literal. The type argument passed in is not used.
        this.listAdapter = gson.getAdapter((TypeToken<List<AssociateData>>) TypeToken.get($Gson$Types.newParameterizedTypeWithOwner(null, List.class, AssociateData.class)));
    }

    @Override
    public RelateModel read(JsonReader reader) throws IOException {
        // A JSON null for the whole object gives a null model. The null token must still be
        // consumed so the reader moves past it.
        if (reader.peek() == JsonToken.NULL) {
            reader.nextNull();
            return null;
        }
        RelateModel result$ = new RelateModel();
        reader.beginObject();
        while (reader.hasNext()) {
            String s$ = reader.nextName();
            // Fields whose keys are absent keep whatever value new RelateModel() gave them. If a
            // key appears twice, the later value overwrites the earlier one.
            switch(s$) {
                case "outdoorPlan":
                result$.outdoorPlan = listAdapter.read(reader);
                break;
                case "outdoor":
                result$.outdoor = listAdapter.read(reader);
                break;
                case "report":
                result$.report = listAdapter.read(reader);
                break;
                case "schedule":
                result$.schedule = listAdapter.read(reader);
                break;
                case "announce":
                result$.announce = listAdapter.read(reader);
                break;
                case "contract":
                result$.contract = listAdapter.read(reader);
                break;
                case "project":
                result$.project = listAdapter.read(reader);
                break;
                case "task":
                result$.task = listAdapter.read(reader);
                break;
                case "vote":
                result$.vote = listAdapter.read(reader);
                break;
                case "share":
                result$.share = listAdapter.read(reader);
                break;
                case "llykcrm":
                result$.llykcrm = listAdapter.read(reader);
                break;
                case "customer":
                result$.customer = listAdapter.read(reader);
                break;
                case "approval":
                result$.approval = listAdapter.read(reader);
                break;
                case "crmContact":
                result$.crmContact = listAdapter.read(reader);
                break;
                default:
                // Unknown keys must have their value consumed, or the next nextName() call would
                // land on a value instead of a name and fail.
                reader.skipValue();
                break;
            }
        }
        reader.endObject();
        return result$;
    }

    @Override
    public void write(JsonWriter writer, RelateModel value) throws IOException {
        // Mirrors read: a null model is written as JSON null, which read turns back into null.
        if (value == null) {
            writer.nullValue();
            return;
        }
        writer.beginObject();
        // Each field is written only when it is non-null, so a null list and an absent key read
        // back the same way. The write order differs from the case order in read, which is
        // harmless because read does not depend on order.
        if (value.customer != null) {
            writer.name("customer");
            listAdapter.write(writer, value.customer);
        }
        if (value.contract != null) {
            writer.name("contract");
            listAdapter.write(writer, value.contract);
        }
        if (value.crmContact != null) {
            writer.name("crmContact");
            listAdapter.write(writer, value.crmContact);
        }
        if (value.approval != null) {
            writer.name("approval");
            listAdapter.write(writer, value.approval);
        }
        if (value.project != null) {
            writer.name("project");
            listAdapter.write(writer, value.project);
        }
        if (value.report != null) {
            writer.name("report");
            listAdapter.write(writer, value.report);
        }
        if (value.task != null) {
            writer.name("task");
            listAdapter.write(writer, value.task);
        }
        if (value.schedule != null) {
            writer.name("schedule");
            listAdapter.write(writer, value.schedule);
        }
        if (value.vote != null) {
            writer.name("vote");
            listAdapter.write(writer, value.vote);
        }
        if (value.outdoor != null) {
            writer.name("outdoor");
            listAdapter.write(writer, value.outdoor);
        }
        if (value.outdoorPlan != null) {
            writer.name("outdoorPlan");
            listAdapter.write(writer, value.outdoorPlan);
        }
        if (value.share != null) {
            writer.name("share");
            listAdapter.write(writer, value.share);
        }
        if (value.announce != null) {
            writer.name("announce");
            listAdapter.write(writer, value.announce);
        }
        if (value.llykcrm != null) {
            writer.name("llykcrm");
            listAdapter.write(writer, value.llykcrm);
        }
        writer.endObject();
    }
}
