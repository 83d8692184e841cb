/*
 * Drives the network disk screens against the rule's server. Lists are read from the adapter's
 * items rather than from laid-out rows, and a single row is checked by binding a fresh holder for
 * it. Screens started by a tap are opened from the start they recorded. Results from a create or
 * rename screen are handed back to the disk by hand, since Robolectric does not pass them between
 * activities. Waits poll the list until it matches exactly, so each check also covers the order of
 * the items.
 */
package com.pelvara.app.oa.networkdisk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.widget.EditText;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.backends.pipeline.PipelineDraweeController;
import com.facebook.drawee.view.SimpleDraweeView;
import com.google.gson.JsonObject;
import com.pelvara.app.oa.R;
import com.pelvara.app.oa.StandIn;
import com.pelvara.app.oa.networkdisk.client.base.BaseRecyclerAdapter;
import com.pelvara.app.oa.networkdisk.client.base.NetDiskBaseTitleActivity;
import com.pelvara.app.oa.networkdisk.client.base.NetDiskBaseToolBarActivity;
import com.pelvara.app.oa.networkdisk.client.ui.NetWorkDiskActivity;
import com.pelvara.app.oa.networkdisk.client.ui.disk.modify.create.CreateFolderActivity;
import com.pelvara.app.oa.networkdisk.model.FolderModel;
import com.pelvara.lib.account.model.Account;

import android.app.Application;
import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lanritor.file.model.CommonFileModel;
import com.lanritor.file.utils.SDCardUtils;
import com.pelvara.app.oa.networkdisk.client.ui.disk.tranmission.TransmissionListActivity;
import com.pelvara.app.oa.networkdisk.client.ui.disk.upload.UploadService;
import com.pelvara.app.oa.file.download.DownloadNotificationService;
import com.pelvara.app.oa.attendance.Screen;
import com.pelvara.lib.sdk.utils.App;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import server.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class NetDiskTest {

    @Rule
    public final StandIn standIn = new StandIn();

    static NetWorkDiskActivity openDisk() {
        // The disk is opened through a view intent on the app's own scheme, and it starts at the
        // root.
        return (NetWorkDiskActivity) StandIn.open(new Intent(Intent.ACTION_VIEW, Uri.parse("wbg://netdisk")));
    }

    /**
     * Each item is a folder model or a file model and contributes its name; any other type would
     * fail the cast. A null item list reads as empty, so waits can poll before the folder has
     * loaded.
     */
    static List<String> names(Activity disk) {
        RecyclerView list = disk.findViewById(R.id.recycler_view);
        List<String> names = new ArrayList<>();
        List<?> items = ((BaseRecyclerAdapter<?, ?>) list.getAdapter()).getItems();
        for (Object item : items == null ? Collections.emptyList() : items) {
            names.add(item instanceof FolderModel ? ((FolderModel) item).name : ((com.lanritor.file.model.CommonFileModel) item).name);
        }
        return names;
    }

    /**
     * The wait needs exactly these names in exactly this order. For example, after a pin the root
     * must list the personal folder, then the pinned folder, then the other one.
     */
    static void awaitNames(Activity disk, String... expected) {
        List<String> want = java.util.Arrays.asList(expected);
        StandIn.await("the list " + want, () -> names(disk).equals(want));
    }

    /**
     * Waits until the folder that the disk screen shows has come from the server (its empty view
     * is then made).
     */
    static void awaitLoaded(NetWorkDiskActivity disk) {
        StandIn.await("the folder loaded", () -> disk.findViewById(R.id.view_stub) == null);
    }

    /**
     * Creates a shared folder at the root through the disk's menu and the create screen, visible
     * to the given member.
     */
    static void createSharedFolder(NetWorkDiskActivity disk, String name, long memberId) {
        // The create entry starts the create screen. Its intent is kept so the result can be
        // handed back against it.
        Screen.tap(disk, R.id.create_folder);
        Intent create = StandIn.startedBy(disk);
        CreateFolderActivity screen = (CreateFolderActivity) StandIn.open(create);
        ((EditText) screen.findViewById(R.id.folder_name_et)).setText(name);
        // onSelect is called directly with a list of one member and 0, in place of picking in the
        // contact book.
        screen.onSelect(Collections.singletonList(memberId), 0);
        Screen.tap(screen, R.id.ok);
        // The create screen finishing marks the server call done.
        StandIn.await("the folder created", screen::isFinishing);
        // The result goes back to the disk by hand, so the disk can show the new folder.
        shadowOf(disk).receiveResult(create, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
    }


    /**
     * The disk screen with two shared folders that the user created at its root, in this order.
     */
    static NetWorkDiskActivity diskWith(String first, String second) {
        NetWorkDiskActivity disk = openDisk();
        // The root is waited on first, so the folders are created on a loaded list.
        awaitNames(disk, "我的文件");
        // The signed-in user's id is the only member given to both folders.
        long me = Long.parseLong(Account.getInstance().getUserId());
        createSharedFolder(disk, first, me);
        createSharedFolder(disk, second, me);
        return disk;
    }

    /**
     * Taps the entry of the action sheet (or dialog) shown last whose text is the label.
     */
    static void tapSheetItem(String label) {
        // The sheet is the dialog shown last. The assertions name what is missing when a step
        // failed to show it.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertNotNull("no sheet shown", dialog);
        View item = find(dialog.getWindow().getDecorView(), label);
        assertNotNull("no entry " + label, item);
        item.performClick();
    }

    static View find(View view, String text) {
        // Text is compared with contentEquals, which also matches styled text. Views are searched
        // depth-first and the first match wins; null means no view has this text.
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * Binds the row of the item named so and gives its view.
     */
    static View row(Activity disk, String name) {
        RecyclerView list = disk.findViewById(R.id.recycler_view);
        // The position is the item's index in names. A name that is not listed gives -1, and the
        // bind then fails.
        int position = names(disk).indexOf(name);
        // The holder is made and bound outside the RecyclerView, so rows off screen can be checked
        // and clicked too. The raw cast below lets bindViewHolder take the wildcard adapter.
        RecyclerView.ViewHolder holder = list.getAdapter().createViewHolder(list, list.getAdapter().getItemViewType(position));
        ((RecyclerView.Adapter) list.getAdapter()).bindViewHolder(holder, position);
        return holder.itemView;
    }

    /**
     * Whether the picture view loads the drawable resource.
     */
    public static boolean shows(View picture, int drawable) {
        // Compares the view's current image request with one built for the drawable's resource
        // URI. The result is true only when the two requests match.
        return ((PipelineDraweeController) ((SimpleDraweeView) picture).getController())
                .isSameImageRequest(Fresco.newDraweeControllerBuilder().setUri(Uri.parse("res:///" + drawable)).build());
    }

    /**
     * Taps a row of the list and opens the screen that starts.
     */
    static Activity openRow(Activity disk, String name) {
        row(disk, name).performClick();
        return StandIn.open(StandIn.startedBy(disk));
    }

    static File localFile(String name, String content) throws Exception {
        // The file goes under the cache path of SDCardUtils, its parent made first. The try block
        // closes the stream even if the write fails.
        File file = new File(SDCardUtils.getCachePath(), name);
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(content.getBytes(StandardCharsets.UTF_8));
        }
        return file;
    }

    /**
     * Uploads the local file into the folder the disk screen shows, the way the upload button
     * does: the phone-file picker hands its choice back and the upload service runs.
     */
    static void upload(NetWorkDiskActivity folder, File file) {
        // The upload button shows a sheet, and its phone-files entry starts the picker.
        folder.findViewById(R.id.fab_upload).performClick();
        tapSheetItem("手机文件");
        Intent picker = StandIn.startedBy(folder);
        ArrayList<CommonFileModel> chosen = new ArrayList<>();
        chosen.add(CommonFileModel.fromLocalPath(file.getAbsolutePath()));
        // The picker's reply is given by hand: result code 1002 and a fileList extra holding one
        // model made from the file's path.
        shadowOf(folder).receiveResult(picker, 1002, new Intent().putExtra("fileList", chosen));
        Application app = (Application) App.context;
        // The disk then starts the upload service. The test checks that it is that service and
        // runs it itself.
        Intent start = shadowOf(app).getNextStartedService();
        assertEquals(UploadService.class.getName(), start.getComponent().getClassName());
        // Robolectric does not run started services, so the service is built, created and given
        // one start command with flags 0 and start id 1.
        UploadService service = Robolectric.buildService(UploadService.class, start).create().startCommand(0, 1).get();
        // the transfer list binds the running service, as the system hands it over
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(new Intent(app, UploadService.class), start.getComponent(), service.onBind(start));
    }

    /**
     * The names of the files that the "recent" list of the disk screen shows.
     */
    static List<String> recentNames(Activity disk) {
        List<String> names = new ArrayList<>();
        android.view.View list = disk.findViewById(R.id.pull_refresh_list);
        // The list may be absent, and then the names are empty. When present, its adapter is a
        // header-and-footer wrapper around the recent-files adapter.
        if (list != null) {
            RecyclerView.Adapter<?> adapter = ((com.pelvara.design.widget.refreshRecyclerView.HeaderAndFooterRecyclerViewAdapter) ((RecyclerView) list).getAdapter()).getInnerAdapter();
            for (com.pelvara.app.oa.networkdisk.model.RecentFileModel file : ((BaseRecyclerAdapter<com.pelvara.app.oa.networkdisk.model.RecentFileModel, ?>) adapter).getItems()) {
                names.add(file.fileMetaDataDTO.name);
            }
        }
        return names;
    }

    @Test
    public void theFilesSentInAChatAreItsDocuments() throws Exception {
        standIn.signIn();
        String li = com.lanritor.contact.Colleagues.join(standIn, "李雷", "13900000011");
        // 李雷's app sends a file into the chat with the user (content type 4), after its upload
        JsonObject file = new JsonObject();
        file.addProperty("type", "4");
        file.addProperty("name", "周报.pdf");
        file.addProperty("length", "2048");
        JsonObject message = new JsonObject();
        message.addProperty("sourceId", li);
        message.addProperty("sourceType", "2");
        message.addProperty("targetId", standIn.me().get("id").getAsString());
        message.addProperty("targetType", "2");
        message.addProperty("contentType", "4");
        message.addProperty("content", file.toString());
        server.SocialRoutes.of(standIn.server()).acceptMessage(message);

        // The chat info screen opens for the single chat with the colleague, and its documents
        // entry opens the list of files.
        Activity info = StandIn.open(new Intent(App.context, com.pelvara.app.oa.chat.ChatInfoActivity.class).putExtra("chat_user_id", li));
        info.findViewById(R.id.document_layout).performClick();
        Activity documents = StandIn.open(StandIn.startedBy(info));
        StandIn.await("the chat's files", () -> recentNames(documents).equals(Collections.singletonList("周报.pdf")));
        // The documents request names the colleague in its singleChat query.
        assertEquals(li, standIn.server().lastCall("GET", "documents/list/chat").query("singleChat"));
    }

    @Test
    public void theDiskListsNewSharedFoldersNewestFirstAndOneIsPinnedAndDeletedFromItsRowMenu() throws Exception {
        standIn.signIn();
        NetWorkDiskActivity disk = openDisk();
        awaitNames(disk, "我的文件");
        long me = Long.parseLong(Account.getInstance().getUserId());
        createSharedFolder(disk, "合同", me);
        awaitNames(disk, "我的文件", "合同");
        // The personal folder and the shared folder each show their own folder icon.
        assertTrue(shows(row(disk, "我的文件").findViewById(R.id.icon), R.drawable.disk_folder_personal));
        assertTrue(shows(row(disk, "合同").findViewById(R.id.icon), R.drawable.disk_folder_common));
        createSharedFolder(disk, "制度", me);
        awaitNames(disk, "我的文件", "制度", "合同");
        JsonObject created = standIn.server().find("diskFolders", "name", "合同");
        // A folder made at the root is stored at level 1, and the creator's id appears in its
        // authority groups.
        assertEquals("1", StandInServer.str(created, "level"));
        assertTrue(StandInServer.str(created, "authorityGroups").contains(String.valueOf(me)));
        // The root is read through the tenant call.
        assertNotNull(standIn.server().lastCall("GET", "onlinedisk/show/tenant"));

        // The row's right button opens that folder's action sheet.
        row(disk, "合同").findViewById(R.id.right_button).performClick();
        tapSheetItem("置顶文件夹");
        // The pin counts as done once its toast shows. The server then marks the folder as top.
        StandIn.await("the pin", () -> "已置顶".equals(org.robolectric.shadows.ShadowToast.getTextOfLatestToast()));
        assertEquals("true", StandInServer.str(standIn.server().find("diskFolders", "name", "合同"), "topMarked"));
        // A disk opened afresh lists the pinned folder right after the personal folder.
        awaitNames(openDisk(), "我的文件", "合同", "制度");

        row(disk, "合同").findViewById(R.id.right_button).performClick();
        tapSheetItem("删除");
        // Delete asks for confirmation in a second dialog.
        tapSheetItem("确定");
        awaitNames(disk, "我的文件", "制度");
        assertEquals(null, standIn.server().find("diskFolders", "name", "合同"));
    }

    @Test
    public void aSharedFolderIsCreatedWithTenAuthorityGroups() throws Exception {
        standIn.signIn();
        NetWorkDiskActivity disk = openDisk();
        awaitNames(disk, "我的文件");
        Screen.tap(disk, R.id.create_folder);
        CreateFolderActivity screen = (CreateFolderActivity) StandIn.open(StandIn.startedBy(disk));
        ((EditText) screen.findViewById(R.id.folder_name_et)).setText("制度");
        RecyclerView groups = screen.findViewById(R.id.recycler_view);
        // each group gets its member from the contact book before the next one is added
        for (int i = 0; i < 10; i++) {
            // Group 0 exists from the start, and each later group is added with the button.
            if (i > 0) {
                screen.findViewById(R.id.add_item_btn).performClick();
                // the button takes the next tap once the main thread has run on
                org.robolectric.shadows.ShadowLooper.idleMainLooper();
            }
            // The group row is bound at position i, so its scope button acts on that group.
            RecyclerView.ViewHolder group = groups.getAdapter().createViewHolder(groups, 0);
            ((RecyclerView.Adapter) groups.getAdapter()).bindViewHolder(group, i);
            group.itemView.findViewById(R.id.scope).performClick();
            // The signed-in user is given as the group's member in place of a pick in the contact
            // book.
            screen.onSelect(Collections.singletonList(Long.parseLong(Account.getInstance().getUserId())), 0);
        }
        Screen.tap(screen, R.id.ok);
        StandIn.await("the folder created", screen::isFinishing);
        // authorityGroups is stored as JSON array text, and its length counts the groups: 10 here.
        assertEquals(10, new com.google.gson.JsonParser().parse(StandInServer.str(standIn.server().find("diskFolders", "name", "制度"), "authorityGroups")).getAsJsonArray().size());
    }

    @Test
    public void theSortMenuOrdersTheDiskByTime() throws Exception {
        standIn.signIn();
        NetWorkDiskActivity disk = diskWith("乙", "甲");
        awaitNames(disk, "我的文件", "乙", "甲");

        Screen.tap(disk, R.id.rank);
        // The sort button opens a popup whose content view is the list of sort choices. The wait
        // holds until both rows are laid out.
        android.widget.ListView menu = (android.widget.ListView) shadowOf((Application) App.context).getLatestPopupWindow().getContentView();
        StandIn.await("the sort menu", () -> menu.getChildCount() == 2);
        assertEquals("按时间排序", ((TextView) menu.getChildAt(1)).getText().toString());
        // Choosing the second row, sort by time, puts the folder created last first. The two
        // folders swap places.
        menu.performItemClick(menu.getChildAt(1), 1, 1);
        awaitNames(disk, "我的文件", "甲", "乙");
        assertEquals("2", standIn.server().lastCall("GET", "onlinedisk/show/tenant").query("sortType"));

        // The disk opened again lists by the sort the user chose.
        awaitNames(openDisk(), "我的文件", "甲", "乙");
        assertEquals("2", standIn.server().lastCall("GET", "onlinedisk/show/tenant").query("sortType"));
    }

    @Test
    public void aKeywordFindsTheFoldersWhoseNameHasIt() throws Exception {
        standIn.signIn();
        NetWorkDiskActivity disk = diskWith("销售合同", "制度");
        awaitNames(disk, "我的文件", "制度", "销售合同");

        // Typing in the search field sends the keyword query. Only the folder whose name contains
        // the keyword is listed.
        Screen.tap(disk, R.id.netdisk_search);
        Activity search = StandIn.open(StandIn.startedBy(disk));
        ((EditText) search.findViewById(R.id.search_view)).setText("合同");
        awaitNames(search, "销售合同");
        assertEquals("合同", standIn.server().lastCall("GET", "onlinedisk/queryKeyword").query("keyword"));
    }

    @Test
    public void theFileChoosersSearchListsTheUsersFolderAndAFileInIt() throws Exception {
        standIn.signIn();
        // The personal folder gets one text file through the upload test's helper.
        NetDiskUploadTest.myFolderWith("文件清单.txt", "周报".getBytes(StandardCharsets.UTF_8));
        Activity workbench = Robolectric.buildActivity(Activity.class).setup().get();
        // The chooser is started from a bare activity with an empty list and null. Like the disk,
        // it lists the root.
        com.pelvara.app.oa.networkdisk.NetDiskModule.getInstance().startFileChooserWithFolder(workbench, new ArrayList<>(), null, 8);
        NetWorkDiskActivity chooser = (NetWorkDiskActivity) StandIn.open(StandIn.startedBy(workbench));
        awaitNames(chooser, "我的文件");

        Screen.tap(chooser, R.id.netdisk_search);
        Activity search = StandIn.open(StandIn.startedBy(chooser));
        ((EditText) search.findViewById(R.id.search_view)).setText("文件");
        awaitNames(search, "我的文件", "文件清单.txt");
        // A folder row in the search list shows its name in its folder_name field.
        assertEquals("我的文件", ((TextView) row(search, "我的文件").findViewById(R.id.folder_name)).getText().toString());
    }

    @Test
    public void aPictureOfTheDiskOpensInThePreview() throws Exception {
        standIn.signIn();
        NetWorkDiskActivity mine = NetDiskUploadTest.myFolderWith("现场.png", NetDiskUploadTest.PNG);
        // The returned start is discarded, so the next lookup on this screen is the one made by
        // the row's tap.
        StandIn.startedBy(mine);
        Activity preview = openRow(mine, "现场.png");
        // The picture opens in the image preview, which shows one page and a download button.
        assertEquals(com.pelvara.app.oa.file.activity.ScanImagesActivity.class, preview.getClass());
        assertEquals(1, ((android.support.v4.view.ViewPager) preview.findViewById(R.id.viewPager)).getChildCount());
        assertEquals("下载", ((TextView) preview.findViewById(R.id.imagedownload)).getText().toString());
    }

    @Test
    public void aSubFolderIsRenamedFromItsRowMenu() throws Exception {
        standIn.signIn();
        NetWorkDiskActivity disk = openDisk();
        awaitNames(disk, "我的文件");
        long me = Long.parseLong(Account.getInstance().getUserId());
        createSharedFolder(disk, "项目", me);
        awaitNames(disk, "我的文件", "项目");
        // Opening a folder's row gives another disk screen for that folder. It is waited on until
        // loaded before anything is created inside it.
        NetWorkDiskActivity project = (NetWorkDiskActivity) openRow(disk, "项目");
        awaitLoaded(project);
        createSharedFolder(project, "草稿", me);
        awaitNames(project, "草稿");

        row(project, "草稿").findViewById(R.id.right_button).performClick();
        // The rename entry's label is looked up from the app's strings.
        tapSheetItem(App.context.getString(R.string.folder_actionsheet_rename));
        Intent rename = StandIn.startedBy(project);
        Activity screen = StandIn.open(rename);
        ((EditText) screen.findViewById(R.id.folder_name_et)).setText("定稿");
        Screen.tap(screen, R.id.ok);
        StandIn.await("the folder renamed", screen::isFinishing);
        // The rename result goes back to the folder screen by hand, as the create result does.
        shadowOf(project).receiveResult(rename, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
        awaitNames(project, "定稿");
        // The renamed subfolder is stored at level 2.
        assertEquals("2", StandInServer.str(standIn.server().find("diskFolders", "name", "定稿"), "level"));
    }

    @Test
    public void aSubFolderOpenedFromSearchIsShownWhenItsPathCannotBeHad() throws Exception {
        standIn.signIn();
        NetWorkDiskActivity disk = openDisk();
        awaitNames(disk, "我的文件");
        long me = Long.parseLong(Account.getInstance().getUserId());
        createSharedFolder(disk, "合同", me);
        awaitNames(disk, "我的文件", "合同");
        NetWorkDiskActivity contracts = (NetWorkDiskActivity) openRow(disk, "合同");
        awaitLoaded(contracts);
        createSharedFolder(contracts, "草稿", me);
        awaitNames(contracts, "草稿");
        // The subfolder's model is taken from the adapter before going deeper. This is the folder
        // opened from search below.
        FolderModel draft = (FolderModel) ((BaseRecyclerAdapter<?, ?>) ((RecyclerView) contracts.findViewById(R.id.recycler_view)).getAdapter()).getItems().get(0);
        NetWorkDiskActivity drafts = (NetWorkDiskActivity) openRow(contracts, "草稿");
        awaitLoaded(drafts);
        createSharedFolder(drafts, "初稿", me);
        awaitNames(drafts, "初稿");
        // From here on, the folder-path call fails with an error, so the screen opened from search
        // cannot get its path.
        standIn.server().on("GET", "onlinedisk/getFolderPath", call -> {
            throw new StandInServer.Fail("1", "网络不给力");
        });

        com.pelvara.app.oa.networkdisk.NetDiskModule.getInstance().openFolderFromSearch(contracts, draft);
        NetWorkDiskActivity found = (NetWorkDiskActivity) StandIn.open(StandIn.startedBy(contracts));
        // The folder's page still appears and lists the folder's own subfolder.
        StandIn.await("the folder's page", () -> found.findViewById(R.id.recycler_view) != null);
        awaitNames(found, "初稿");
    }

    @Test
    public void aTitledDiskScreenOpensWithItsTitleBarAboveItsPage() throws Exception {
        standIn.signIn();
        // The titled base screen is opened on its own with a plain view as its page. Both the
        // title bar and the page must show.
        NetDiskBaseTitleActivity screen = (NetDiskBaseTitleActivity) StandIn.open(new Intent(App.context, NetDiskBaseTitleActivity.class));
        TextView page = new TextView(screen);
        screen.setContentView(page);
        assertTrue(screen.mTitlebar.isShown());
        assertTrue(page.isShown());
    }

    /**
     * Counts every shown Toolbar in the tree, checking a view before its children. For example, a
     * shown toolbar inside another shown toolbar counts as 2.
     */
    static int shownToolbars(View view) {
        int count = view instanceof Toolbar && view.isShown() ? 1 : 0;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                count += shownToolbars(((ViewGroup) view).getChildAt(i));
            }
        }
        return count;
    }

    @Test
    public void aToolbarDiskScreenShowsOneToolbarAboveItsPage() throws Exception {
        standIn.signIn();
        NetDiskBaseToolBarActivity screen = (NetDiskBaseToolBarActivity) StandIn.open(new Intent(App.context, NetDiskBaseToolBarActivity.class));
        TextView page = new TextView(screen);
        screen.setContentView(page);
        assertTrue(page.isShown());
        // Exactly one toolbar shows, so the base layout adds no second bar above the page.
        assertEquals(1, shownToolbars(screen.getWindow().getDecorView()));
    }

    @Test
    public void aTitledDiskScreenShowsNoToolbarAboveItsTitleBar() throws Exception {
        standIn.signIn();
        NetDiskBaseTitleActivity screen = (NetDiskBaseTitleActivity) StandIn.open(new Intent(App.context, NetDiskBaseTitleActivity.class));
        assertTrue(screen.mTitlebar.isShown());
        // The titled screen shows its own title bar and no Toolbar at all.
        assertEquals(0, shownToolbars(screen.getWindow().getDecorView()));
    }
}
