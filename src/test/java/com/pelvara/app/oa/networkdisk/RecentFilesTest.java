/*
 * Robolectric tests of the disk's recent-files view. File messages between the user and a
 * colleague go into the server, the disk screen switches to recent files through the title's popup
 * menu, and the list's names and source labels are checked. The second test shows a list that
 * first loaded empty taking in a new file after a manual refresh. fileMessage builds the message
 * JSON that the server accepts; source binds one row of the list's inner adapter to read its
 * source label.
 */
package com.pelvara.app.oa.networkdisk;

import static com.pelvara.app.oa.networkdisk.NetDiskTest.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.lanritor.contact.Colleagues;
import com.pelvara.app.oa.R;
import com.pelvara.app.oa.StandIn;
import com.pelvara.app.oa.networkdisk.client.ui.NetWorkDiskActivity;
import com.pelvara.app.oa.networkdisk.client.ui.recent.RecentFragment;
import com.pelvara.design.widget.refreshRecyclerView.HeaderAndFooterRecyclerViewAdapter;
import com.pelvara.lib.sdk.utils.App;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

/**
 * The disk's recent files: the files of the user's chats, each naming where it came from.
 */
@RunWith(RobolectricTestRunner.class)
public class RecentFilesTest {

    /**
     * A fresh rule for each test, so each test has its own server and sign-in.
     */
    @Rule
    public final StandIn standIn = new StandIn();

    /**
     * A file message (content type 4) of the sender's app to the member, after its upload.
     */
    private void fileMessage(String sourceId, String targetId, String name) {
        JsonObject message = new JsonObject();
        message.addProperty("sourceId", sourceId);
        message.addProperty("targetId", targetId);
        // Target type "2" is the same value the chat message in the upload tests uses for a
        // message to one person.
        message.addProperty("targetType", "2");
        message.addProperty("contentType", "4");
        // The content is itself a JSON string repeating type 4 with the name and a length of
        // "2048"; the name goes in as-is, so it must hold nothing JSON needs escaped.
        message.addProperty("content", "{\"type\":\"4\",\"name\":\"" + name + "\",\"length\":\"2048\"}");
        // Handed to the server's social routes directly, as if the sender's app had already sent
        // it.
        server.SocialRoutes.of(standIn.server()).acceptMessage(message);
    }

    private static String source(NetWorkDiskActivity disk, int position) {
        RecyclerView list = disk.findViewById(R.id.pull_refresh_list);
        // Unwraps the header/footer adapter, so that position counts files and not header rows.
        RecyclerView.Adapter files = ((HeaderAndFooterRecyclerViewAdapter) list.getAdapter()).getInnerAdapter();
        // A fresh holder is created and bound off-screen, so a row can be read even if it has not
        // been laid out.
        RecyclerView.ViewHolder row = files.createViewHolder(list, files.getItemViewType(position));
        files.bindViewHolder(row, position);
        return ((TextView) row.itemView.findViewById(R.id.file_source)).getText().toString();
    }

    @Test
    public void theFilesOfTheUsersChatsAreRecentFilesThatNameWhomTheyWentToOrCameFrom() throws Exception {
        standIn.signIn();
        String me = standIn.me().get("id").getAsString();
        String li = Colleagues.join(standIn, "李雷", "13900000011");
        Colleagues.addressBook(li, me);
        // One file is received from the colleague and one is sent to them, so both source labels
        // can be checked.
        fileMessage(li, me, "合同.pdf");
        fileMessage(me, li, "报价单.xlsx");

        NetWorkDiskActivity disk = openDisk();
        awaitNames(disk, "我的文件");
        // the title's menu switches the disk screen to the recent files
        disk.findViewById(R.id.title).performClick();
        android.widget.ListView menu = (android.widget.ListView) shadowOf((Application) App.context).getLatestPopupWindow().getContentView();
        // Clicks position 1, with id 1, in the title's popup list, the entry for recent files.
        menu.performItemClick(null, 1, 1);
        // The file of the later message, the one sent, must come first.
        StandIn.await("the recent files", () -> recentNames(disk).equals(Arrays.asList("报价单.xlsx", "合同.pdf")));
        assertEquals("发给李雷的消息", source(disk, 0));
        assertEquals("来自李雷的消息", source(disk, 1));
    }

    @Test
    public void aFileSentAfterTheRecentListCameEmptyIsShownWhenTheListIsPulledDown() throws Exception {
        standIn.signIn();
        String me = standIn.me().get("id").getAsString();
        String li = Colleagues.join(standIn, "李雷", "13900000011");
        Colleagues.addressBook(li, me);
        NetWorkDiskActivity disk = openDisk();
        awaitNames(disk, "我的文件");
        disk.findViewById(R.id.title).performClick();
        ((android.widget.ListView) shadowOf((Application) App.context).getLatestPopupWindow().getContentView()).performItemClick(null, 1, 1);
        // Done only once the swipe layout exists and the empty view beside it is shown, so the
        // message below comes after an empty load.
        StandIn.await("the empty recent files", () -> disk.findViewById(R.id.swipe_layout) != null
                && ((android.view.View) disk.findViewById(R.id.swipe_layout).getParent()).findViewById(R.id.empty_view).isShown());

        fileMessage(li, me, "合同.pdf");
        // the user pulls the list down
        ((RecentFragment) disk.getSupportFragmentManager().findFragmentByTag(RecentFragment.class.getName())).onRefresh();
        StandIn.await("the file", () -> recentNames(disk).equals(Arrays.asList("合同.pdf")));
        // After the refresh, the list itself must be visible again rather than the empty view.
        assertTrue(disk.findViewById(R.id.pull_refresh_list).isShown());
    }
}
