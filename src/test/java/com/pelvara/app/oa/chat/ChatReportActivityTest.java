/*
 * Follows a report from the chat room through its info page, the list of reasons and the detail
 * screen. The test attaches a picture from the album and a text, submits, and checks that the
 * server's complaints table holds the colleague's id, the text and a picture path.
 */
package com.pelvara.app.oa.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;

import com.google.gson.JsonObject;
import com.lanritor.contact.Colleagues;
import com.pelvara.app.oa.R;
import com.pelvara.app.oa.StandIn;
import com.pelvara.app.oa.attendance.Screen;
import com.pelvara.lib.sdk.utils.App;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class ChatReportActivityTest {

    @Rule
    public final StandIn standIn = new StandIn();

    @Test
    public void aReportWithItsReasonTextAndPictureReachesTheServer() throws Exception {
        standIn.signIn();
        String li = Colleagues.join(standIn, "李雷", "13900000011");
        // Read-storage permission is granted before the album is used.
        shadowOf((Application) App.context).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        Colleagues.addressBook(li);
        Activity room = StandIn.open(new Intent(Intent.ACTION_VIEW, Uri.parse("wbg://chat/chatroom?id=" + li + "&type=2&title=李雷")));
        Screen.tap(room, R.id.chat_info);
        Activity info = StandIn.open(StandIn.startedBy(room));
        info.findViewById(R.id.linearReport).performClick();
        Activity reasons = StandIn.open(StandIn.startedBy(info));
        RecyclerView list = reasons.findViewById(R.id.recycler);
        StandIn.await("the reasons", () -> list.getAdapter() != null && list.getAdapter().getItemCount() > 0);
        // Measuring and laying out 1080 by 4000 pixels makes the RecyclerView create view holders;
        // without this, findViewHolderForAdapterPosition finds none.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 4000);
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        Activity detail = StandIn.open(StandIn.startedBy(reasons));

        detail.findViewById(R.id.image).performClick();
        // the chooser (take a photo, pick one): pick one from the album
        android.support.v7.app.AlertDialog chooser = null;
        // The last AlertDialog among those shown is taken as the chooser.
        for (android.app.Dialog shown : ShadowDialog.getShownDialogs()) {
            chooser = shown instanceof android.support.v7.app.AlertDialog ? (android.support.v7.app.AlertDialog) shown : chooser;
        }
        chooser.getListView().performItemClick(null, 1, 1);
        Intent album = StandIn.startedBy(detail);
        File picture = new File(App.context.getCacheDir(), "evidence.png");
        try (FileOutputStream out = new FileOutputStream(picture)) {
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        ArrayList<String> paths = new ArrayList<>();
        paths.add(picture.getPath());
        // The album's result returns the PNG's path in the pathList extra.
        shadowOf(detail).receiveResult(album, Activity.RESULT_OK, new Intent().putStringArrayListExtra("pathList", paths));
        ((EditText) detail.findViewById(R.id.etContent)).setText("多次发送广告");
        // Submit is clicked again on each check until a complaint row exists, so the test does not
        // depend on when the picture upload finishes.
        StandIn.await("the picture uploaded and the report sent", () -> {
            detail.findViewById(R.id.btSubmit).performClick();
            return !standIn.server().table("complaints").isEmpty();
        });
        JsonObject complaint = standIn.server().table("complaints").get(0);
        assertEquals(li, complaint.get("beReportedId").getAsString());
        assertEquals("多次发送广告", complaint.get("detailedDescription").getAsString());
        // Only a non-empty picture path is checked, not its value.
        assertTrue(complaint.get("picturePath").getAsString().length() > 0);
    }
}
