package com.pelvara.app.oa.networkdisk;

import static com.pelvara.app.oa.networkdisk.NetDiskTest.*;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.lanritor.contact.Colleagues;
import com.pelvara.app.oa.R;
import com.pelvara.app.oa.StandIn;
import com.pelvara.app.oa.networkdisk.client.ui.NetWorkDiskActivity;
import com.pelvara.design.widget.refreshRecyclerView.HeaderAndFooterRecyclerViewAdapter;
import com.pelvara.lib.sdk.utils.App;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Collections;

/**
 * The disk's recent files: the files of the user's chats, each naming where it came from.
 */
@RunWith(RobolectricTestRunner.class)
public class RecentFilesTest {

    @Rule
    public final StandIn standIn = new StandIn();

    @Test
    public void aFileSentToTheUserInAChatIsARecentFileThatNamesItsSource() throws Exception {
        standIn.signIn();
        String me = standIn.me().get("id").getAsString();
        String li = Colleagues.join(standIn, "李雷", "13900000011");
        Colleagues.addressBook(li, me);
        // 李雷's app sends a file to the user (content type 4), after its upload
        JsonObject message = new JsonObject();
        message.addProperty("sourceId", li);
        message.addProperty("targetId", me);
        message.addProperty("targetType", "2");
        message.addProperty("contentType", "4");
        message.addProperty("content", "{\"type\":\"4\",\"name\":\"合同.pdf\",\"length\":\"2048\"}");
        server.SocialRoutes.of(standIn.server()).acceptMessage(message);

        NetWorkDiskActivity disk = openDisk();
        awaitNames(disk, "我的文件");
        // the title's menu switches the disk screen to the recent files
        disk.findViewById(R.id.title).performClick();
        android.widget.ListView menu = (android.widget.ListView) shadowOf((Application) App.context).getLatestPopupWindow().getContentView();
        menu.performItemClick(null, 1, 1);
        StandIn.await("the recent files", () -> recentNames(disk).equals(Collections.singletonList("合同.pdf")));
        RecyclerView.Adapter files = ((HeaderAndFooterRecyclerViewAdapter) ((RecyclerView) disk.findViewById(R.id.pull_refresh_list)).getAdapter()).getInnerAdapter();
        RecyclerView.ViewHolder row = files.createViewHolder((RecyclerView) disk.findViewById(R.id.pull_refresh_list), files.getItemViewType(0));
        files.bindViewHolder(row, 0);
        assertEquals("发给王小明的消息", ((TextView) row.itemView.findViewById(R.id.file_source)).getText().toString());
    }
}
