/*
 * Robolectric tests drive the network-disk screens end to end against the server held by the
 * StandIn rule. They upload a local file and download it back, save a previewed attachment into a
 * folder, send a disk file in a chat, and attach a disk file to a mail. myFolderWith is the shared
 * setup: it opens the disk root, enters "我的文件" and uploads a file there. handedOver sends an
 * intent through a Parcel, so a screen gets a rebuilt copy as it would from the system. Each test
 * signs in first, then waits with StandIn.await on screen or server state, because the app's work
 * finishes asynchronously.
 */
package com.pelvara.app.oa.networkdisk;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import com.google.gson.JsonObject;
import com.lanritor.file.utils.SDCardUtils;
import com.pelvara.app.oa.R;
import com.lanritor.file.model.CommonFileModel;
import com.pelvara.app.oa.StandIn;
import com.pelvara.app.oa.file.download.DownloadNotificationService;
import com.pelvara.app.oa.networkdisk.client.ui.NetWorkDiskActivity;
import com.pelvara.app.oa.networkdisk.client.ui.disk.tranmission.TransmissionListActivity;
import com.pelvara.app.oa.attendance.Screen;
import com.pelvara.lib.sdk.utils.App;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import server.StandInServer;

import static com.pelvara.app.oa.networkdisk.NetDiskTest.*;

@RunWith(RobolectricTestRunner.class)
public class NetDiskUploadTest {

    /**
     * JUnit builds a fresh test object for each method, so each test gets its own rule, and with
     * it its own server and sign-in.
     */
    @Rule
    public final StandIn standIn = new StandIn();

    /**
     * A picture of one red pixel, as a PNG file holds it (bytes that are no UTF-8 text).
     */
    public static final byte[] PNG = java.util.Base64.getDecoder().decode(
            "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAIAAACQd1PeAAAADElEQVR4nGP4z8AAAAMBAQDJ/pLvAAAAAElFTkSuQmCC");

    @Test
    public void aLocalFileUploadsIntoTheFolderAndDownloadsBackIntoTheTransferListByteForByte() throws Exception {
        standIn.signIn();
        NetWorkDiskActivity mine = myFolderWith("报价单.png", PNG);
        // After the upload, the folder screen's latest started intent must lead to the transfer
        // list, which the next line checks by class name.
        Intent transfers = StandIn.startedBy(mine);
        assertEquals(TransmissionListActivity.class.getName(), transfers.getComponent().getClassName());
        android.app.Activity list = StandIn.open(transfers);
        // The transfer list may only show the file after the upload has run, so this polls its
        // views instead of checking once.
        StandIn.await("the upload listed", () -> find(list.getWindow().getDecorView(), "报价单.png") != null);
        // Confirms that the app really posted to onlinedisk/upload, not only that the file
        // appeared in the list.
        assertNotNull(standIn.server().lastCall("POST", "onlinedisk/upload"));

        // the user has let the app write to the storage, which has room for the download
        shadowOf((Application) App.context).grantPermissions(android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // The download path needs mounted external storage, and the free space registered next,
        // before saving to local is tapped.
        org.robolectric.shadows.ShadowEnvironment.setExternalStorageState(android.os.Environment.MEDIA_MOUNTED);
        // Registers 100000 blocks as total, free and available for the external storage directory,
        // so any free-space check sees room.
        org.robolectric.shadows.ShadowStatFs.registerStats(android.os.Environment.getExternalStorageDirectory(), 100000, 100000, 100000);
        row(mine, "报价单.png").findViewById(R.id.right_button).performClick();
        tapSheetItem(App.context.getString(R.string.folder_actionsheet_save_to_local));
        Application app = (Application) App.context;
        Intent download = null;
        // Drains every started service intent and keeps the last one whose action is the download
        // start, skipping services started for other reasons.
        for (Intent next; (next = shadowOf(app).getNextStartedService()) != null; ) {
            if ("com.pelvara.oa.intent.action.ACTION_DOWNLOAD_START".equals(next.getAction())) {
                download = next;
            }
        }
        assertNotNull(download);
        // Robolectric does not run started services on its own, so the service is built with that
        // intent, created, and given onStartCommand with flags 0 and start id 1.
        DownloadNotificationService downloads = Robolectric.buildService(DownloadNotificationService.class, download).create().startCommand(0, 1).get();
        // Makes any bindService call for DownloadNotificationService connect to the instance just
        // built, through its own binder.
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(new Intent(app, DownloadNotificationService.class), download.getComponent(), downloads.onBind(download));
        File saved = new File(SDCardUtils.getDownloadPath(), "报价单.png");
        StandIn.await("the download", () -> saved.exists() && saved.length() > 0);
        // The PNG bytes are not UTF-8 text, so this byte-for-byte comparison would fail if the
        // transfer handled the body as text anywhere.
        assertArrayEquals(PNG, Files.readAllBytes(saved.toPath()));
        ((android.support.design.widget.TabLayout) list.findViewById(R.id.tab_layout)).getTabAt(1).select();
        StandIn.await("the download listed", () -> find(list.findViewById(R.id.recycler_view), "报价单.png") != null);
        // The server's diskFiles record for the file must read a downloadTimes of exactly "1".
        StandIn.await("the download counted", () -> "1".equals(StandInServer.str(standIn.server().find("diskFiles", "name", "报价单.png"), "downloadTimes")));
    }

    /**
     * The user's folder "我的文件" with the file uploaded into it.
     */
    static NetWorkDiskActivity myFolderWith(String name, byte[] content) throws Exception {
        NetWorkDiskActivity root = openDisk();
        awaitNames(root, "我的文件");
        NetWorkDiskActivity mine = (NetWorkDiskActivity) openRow(root, "我的文件");
        awaitLoaded(mine);
        // The local file is made first and then overwritten with content, so the upload carries
        // exactly these bytes.
        File file = localFile(name, "");
        Files.write(file.toPath(), content);
        upload(mine, file);
        awaitNames(mine, name);
        return mine;
    }

    @Test
    public void aPreviewedAttachmentIsSavedIntoAFolderOfTheDisk() throws Exception {
        standIn.signIn();
        // an attachment that a colleague put in cloud storage from the web
        JsonObject token = standIn.call(com.pelvara.lib.account.model.Account.getInstance().getAccessToken(), "POST", "files/qiniu/token", "{\"fileName\":\"纪要.docx\"}");
        // Multipart form with the token, the key and the file part; create(null, ...) gives the
        // file part no content type.
        okhttp3.RequestBody form = new okhttp3.MultipartBody.Builder().setType(okhttp3.MultipartBody.FORM)
                .addFormDataPart("token", token.get("uptoken").getAsString()).addFormDataPart("key", token.get("key").getAsString())
                .addFormDataPart("file", "纪要.docx", okhttp3.RequestBody.create(null, "周会纪要".getBytes(StandardCharsets.UTF_8))).build();
        JsonObject stored;
        // Posted straight to the server's upload/ path with its own OkHttpClient, outside the app,
        // as the web would do; try-with-resources closes the response.
        try (okhttp3.Response reply = new okhttp3.OkHttpClient().newCall(new okhttp3.Request.Builder()
                .url(standIn.server().url() + "upload/").post(form).build()).execute()) {
            stored = new com.google.gson.JsonParser().parse(reply.body().string()).getAsJsonObject();
        }
        // The model is filled from the stored reply's id, url and length, so the preview opens the
        // file that was really uploaded.
        CommonFileModel file = new CommonFileModel();
        file.id = stored.get("id").getAsString();
        file.name = "纪要.docx";
        file.url = stored.get("url").getAsString();
        file.length = stored.get("length").getAsString();
        // A bare activity serves only as the context that previewFile starts the preview screen
        // from.
        android.app.Activity caller = Robolectric.buildActivity(android.app.Activity.class).setup().get();
        com.pelvara.app.oa.file.utils.OpenFiles.previewFile(caller, com.lanritor.file.model.PreviewParam.create().addFile(file).setIndex(0));
        android.app.Activity preview = StandIn.open(StandIn.startedBy(caller));

        Screen.tap(preview, R.id.save_to_net_disk);
        NetWorkDiskActivity root = (NetWorkDiskActivity) StandIn.open(StandIn.startedBy(preview));
        awaitNames(root, "我的文件");
        row(root, "我的文件").performClick();
        NetWorkDiskActivity folder = (NetWorkDiskActivity) StandIn.open(StandIn.startedBy(root));
        awaitLoaded(folder);
        // The bottom-right button of the folder screen saves the previewed file into that folder;
        // the server then gains a diskFiles record for it.
        folder.findViewById(R.id.folder_bottom_right).performClick();
        StandIn.await("the file saved", () -> standIn.server().find("diskFiles", "name", "纪要.docx") != null);
        // The saved disk record must carry the same url as the uploaded attachment.
        assertEquals(file.url, StandInServer.str(standIn.server().find("diskFiles", "name", "纪要.docx"), "url"));
    }

    /**
     * The intent as the screen it goes to gets it: the system hands it over in a parcel.
     */
    @Test
    public void aDiskFileIsSentToAColleague() throws Exception {
        standIn.signIn();
        // Returns the new colleague's id, which the message, the address book and the final server
        // query all use.
        String li = com.lanritor.contact.Colleagues.join(standIn, "李雷", "13900000011");
        // A message from the colleague to the user, with target type "2", gives the user a recent
        // chat with them.
        com.lanritor.contact.Colleagues.say(standIn, li, standIn.me().get("id").getAsString(), "2", "合同发我一份");
        // connected, the app syncs its chat list: the picker offers the recent chats
        Robolectric.buildService(com.pelvara.app.oa.app.MQTTService.class).create();
        StandIn.await("the MQTT connection", () -> com.pelvara.app.oa.app.MQTTAction.getMQTTActionInstance().isMqttConnect());
        com.lanritor.contact.Colleagues.addressBook(li);
        NetWorkDiskActivity mine = myFolderWith("合同.txt", "第一版".getBytes(StandardCharsets.UTF_8));

        row(mine, "合同.txt").findViewById(R.id.right_button).performClick();
        tapSheetItem(App.context.getString(R.string.folder_actionsheet_sendmessage));
        android.app.Activity book = StandIn.open(StandIn.startedBy(mine));
        com.lanritor.contact.Colleagues.pick(book, "李雷");
        com.afollestad.materialdialogs.MaterialDialog confirm = null;
        // Each shown MaterialDialog overwrites confirm, so the last one shown, the send
        // confirmation, is the one kept.
        for (android.app.Dialog shown : org.robolectric.shadows.ShadowDialog.getShownDialogs()) {
            confirm = shown instanceof com.afollestad.materialdialogs.MaterialDialog ? (com.afollestad.materialdialogs.MaterialDialog) shown : confirm;
        }
        confirm.getActionButton(com.afollestad.materialdialogs.DialogAction.POSITIVE).performClick();
        StandIn.await("the file sent to 李雷", () -> {
            for (JsonObject message : standIn.server().findAll("messages", "targetId", li)) {
                // Content type "4" marks a file message, and its content must name the file sent.
                if ("4".equals(StandInServer.str(message, "contentType")) && StandInServer.str(message, "content").contains("合同.txt")) {
                    return true;
                }
            }
            return false;
        });
    }

    @Test
    public void aMailAttachesAFilePickedFromTheDisk() throws Exception {
        standIn.signIn();
        myFolderWith("合同.txt", "第一版".getBytes(StandardCharsets.UTF_8));
        // A mail compose screen opened through EditEmailActivityTest's helper, already tied to the
        // signed-in account.
        android.app.Activity compose = com.pelvara.app.oa.mail.activity.EditEmailActivityTest.compose(standIn);

        // the attachment button offers the disk, whose picker hands back the files checked
        compose.findViewById(R.id.file_button).performClick();
        // without all-files access the app first sends the user to the system's setting for it
        assertEquals(android.provider.Settings.ACTION_MANAGE_APP_ALL_FILES_ACCESS_PERMISSION, StandIn.startedBy(compose).getAction());
        com.afollestad.materialdialogs.MaterialDialog sources = null;
        // As above, the last MaterialDialog shown, here the list of attachment sources, is kept.
        for (android.app.Dialog shown : org.robolectric.shadows.ShadowDialog.getShownDialogs()) {
            sources = shown instanceof com.afollestad.materialdialogs.MaterialDialog ? (com.afollestad.materialdialogs.MaterialDialog) shown : sources;
        }
        // Calls the dialog's item callback straight away for position 1 with a throwaway view, as
        // a tap on the second source would.
        sources.onItemSelected(sources, new android.view.View(compose), 1, sources.getItems().get(1), false);
        Intent pick = StandIn.startedBy(compose);
        // Robolectric keys request codes by Intent.filterEquals: the folder's start (209) would
        // overwrite the picker's, so the compose screen gets its result by the code it used
        org.robolectric.shadows.ShadowActivity.IntentForResult forResult;
        // The empty loop takes the started-for-result entries in order until one's intent
        // filter-equals the picker intent; forResult then holds that entry's request code.
        while (!(forResult = shadowOf(compose).getNextStartedActivityForResult()).intent.filterEquals(pick)) {
        }
        // Opened from a parcelled copy, so the picker reads extras as the system would deliver
        // them.
        NetWorkDiskActivity picker = (NetWorkDiskActivity) StandIn.open(handedOver(pick));
        awaitNames(picker, "我的文件");
        row(picker, "我的文件").performClick();
        Intent inFolder = StandIn.startedBy(picker);
        NetWorkDiskActivity folder = (NetWorkDiskActivity) StandIn.open(handedOver(inFolder));
        awaitNames(folder, "合同.txt");
        row(folder, "合同.txt").findViewById(R.id.checkbox).performClick();
        folder.findViewById(R.id.submit_btn).performClick();
        assertEquals(android.app.Activity.RESULT_OK, shadowOf(folder).getResultCode());
        // Results are not passed between activities here, so the folder's result goes to the
        // picker by hand, and the picker then sets its own result.
        shadowOf(picker).receiveResult(inFolder, shadowOf(folder).getResultCode(), handedOver(shadowOf(folder).getResultIntent()));
        assertEquals(android.app.Activity.RESULT_OK, shadowOf(picker).getResultCode());
        // The compose screen gets the picker's result under the request code it started the picker
        // with.
        shadowOf(compose).callOnActivityResult(forResult.requestCode, shadowOf(picker).getResultCode(), handedOver(shadowOf(picker).getResultIntent()));
        StandIn.await("the attachment shown", () -> find(compose.getWindow().getDecorView(), "合同.txt") != null);
        // Besides the on-screen attachment, the server must hold a mailAttachments record with
        // that file name.
        StandIn.await("the mail host's copy", () -> standIn.server().find("mailAttachments", "fileName", "合同.txt") != null);
    }

    /**
     * Writes the intent into a Parcel and reads a new Intent back from it, so extras that do not
     * survive parcelling show up in the test.
     */
    static Intent handedOver(Intent intent) {
        android.os.Parcel parcel = android.os.Parcel.obtain();
        intent.writeToParcel(parcel, 0);
        // Rewinds to the start, or createFromParcel would read from past the written data.
        parcel.setDataPosition(0);
        Intent copy = Intent.CREATOR.createFromParcel(parcel);
        // Returns the parcel to its pool once the copy has been read.
        parcel.recycle();
        return copy;
    }
}
