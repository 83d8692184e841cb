/*
 * A plain JUnit test with no Android runner. It checks that Convert.createGson hands out
 * ApprovalListItemTypeAdapter for ApprovalListItem, parses REPLY into
 * WbgResponse<List<ApprovalListItem>> and checks scalar, nested, list, map and review fields. It
 * then writes the item out and requires that reading and rewriting the output gives the identical
 * string.
 */
package com.lanritor.gson;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.pelvara.app.oa.approval.model.ApprovalListItem;
import com.pelvara.app.oa.approval.model.ApprovalListItemTypeAdapter;
import com.pelvara.lib.sdk.convert.Convert;
import com.pelvara.lib.sdk.net.http.WbgResponse;

import org.junit.Test;

import java.util.List;

/**
 * A model of the approval list read and written through its generated adapter, the way a
 * WbgResponseCallback reads a reply.
 */
public class WbgTypeAdapterFactoryTest {

    /**
     * Mixes JSON numbers, booleans, a nested owner, a list, a map of lists and a reviews array,
     * plus notInTheModel, which must not survive a write.
     */
    private static final String REPLY = "{\"status\":\"0\",\"data\":[{\"id\":\"a1\",\"type\":\"leave\",\"status\":2,"
            + "\"title\":\"Leave 3 days\",\"startTime\":1700000000000,\"lastUpdateTime\":1700000500000,\"dealingMark\":true,"
            + "\"ownerInfo\":{\"id\":\"7\",\"fullname\":\"Li Lei\",\"type\":1},"
            + "\"approvalListInfo\":[{\"id\":\"8\",\"fullname\":\"Wang\"},{\"id\":\"9\",\"fullname\":\"Zhao\"}],"
            + "\"mrMap\":{\"8\":[\"a\",\"b\"]},\"reviews\":[{\"cause\":\"ok\",\"result\":\"1\"}],\"notInTheModel\":{\"x\":[1]}}]}";

    @Test
    public void aReplyRoundTripsThroughTheGeneratedAdapter() {
        // A Gson built from a fresh GsonBuilder must already use the generated adapter for this
        // model.
        assertTrue(Convert.createGson(new GsonBuilder()).getAdapter(ApprovalListItem.class) instanceof ApprovalListItemTypeAdapter);

        WbgResponse<List<ApprovalListItem>> reply = Convert.fromJson(REPLY, new TypeToken<WbgResponse<List<ApprovalListItem>>>() {
        }.getType());
        ApprovalListItem item = reply.data.get(0);
        // Joins the checked fields with spaces so one comparison covers them all.
        assertEquals("a1 leave 2 1700000000000 true Li Lei", item.id + " " + item.type + " " + item.status + " "
                + item.startTime + " " + item.dealingMark + " " + item.ownerInfo.fullname);
        assertEquals("Wang Zhao [a, b] ok", item.approvalListInfo.get(0).fullname + " " + item.approvalListInfo.get(1).fullname
                + " " + item.mrMap.get("8") + " " + item.reviews.get(0).getCause());

        String written = Convert.toJson(item);
        // The first approver had no type in the input but is written with type 0, and
        // notInTheModel is dropped.
        assertTrue(written, written.contains("\"approvalListInfo\":[{\"id\":\"8\",\"fullname\":\"Wang\",\"type\":0},")
                && written.contains("\"mrMap\":{\"8\":[\"a\",\"b\"]}") && !written.contains("notInTheModel"));
        ApprovalListItem again = Convert.fromJson(written, ApprovalListItem.class);
        // Writing again gives the same text, so the written form loses nothing on a second read.
        assertEquals(written, Convert.toJson(again));
        // Fields not checked above, the second approver's id and lastUpdateTime, also survive the
        // round trip.
        assertEquals("9 1700000500000", again.approvalListInfo.get(1).id + " " + again.lastUpdateTime);
    }
}
