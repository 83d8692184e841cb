package com.pelvara.app.oa.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.lanritor.contact.Colleagues;
import com.lanritor.contact.ContactDoc;
import com.lanritor.contact.GroupObj;
import com.pelvara.app.oa.R;
import com.pelvara.app.oa.StandIn;
import com.pelvara.app.oa.work.ZXingScanUtils;
import com.pelvara.lib.account.model.Account;
import com.pelvara.lib.sdk.utils.App;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ChatApplyGroupActivityTest {

    @Rule
    public final StandIn standIn = new StandIn();

    @Test
    public void aScannedGroupCodeSendsAnApplicationThatTheOwnerLetsIn() throws Exception {
        standIn.signIn();
        String me = standIn.me().get("id").getAsString();
        String li = Colleagues.join(standIn, "李雷", "13900000011");
        String han = Colleagues.join(standIn, "韩梅梅", "13900000012");
        String owner = Colleagues.logIn(standIn, "13900000011");
        // The group is created with the owner's token, so the signed-in user is not yet a member.
        String groupId = Colleagues.api(standIn, owner, "POST", "chats", "{\"fullname\":\"读书会\",\"userIds\":[" + han + "]}")
                .getAsJsonObject().get("groupId").getAsString();
        // the code the owner's group QR page shows
        JsonObject code = Colleagues.api(standIn, owner, "GET", "chat-QRCode/join/" + groupId, null).getAsJsonObject();
        // The scanned text joins the account's HTTPS base URL, the code's id and the group id as a
        // query parameter, as base + "chat-QRCode/" + id + "?groupId=" + groupId.
        String scanned = Account.getInstance().getSslHttpUrl() + "chat-QRCode/" + code.get("id").getAsString() + "?groupId=" + groupId;
        Colleagues.addressBook(li, han);
        Activity main = StandIn.open(new Intent(App.context, ChatListActivity.class));

        new ZXingScanUtils().onScanQRCodeSuccess(main, scanned);
        Activity apply = StandIn.open(StandIn.startedBy(main));
        TextView name = apply.findViewById(R.id.tv_group_name);
        StandIn.await("the group's name", () -> "读书会".equals(name.getText().toString()));
        apply.findViewById(R.id.btn_apply).performClick();
        StandIn.await("the application sent", () -> "已发送入群申请".equals(((TextView) apply.findViewById(R.id.tv_apply_group)).getText().toString()));
        JsonObject application = standIn.server().find("groupApplications", "groupId", groupId);
        assertEquals(me, application.get("applicantId").getAsString());

        // The owner answers the application through the API, with a path that carries the group id
        // and the applicant's id.
        Colleagues.api(standIn, owner, "POST", "group/handle/" + groupId + "/" + me + "/0/1", null);
        // Membership is read from the local contact store, so that store is synced from the server
        // before the await.
        ContactDoc.getInstance().syncFromServer();
        StandIn.await("the user in the group", () -> GroupObj.isInGroup(groupId, me));
        assertTrue(standIn.server().find("groups", "id", groupId).getAsJsonArray("userIds").toString().contains(li));
    }
}
