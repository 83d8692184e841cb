/*
 * Tests the local file explorer started through FileExplorer.launchDefault. browse signs in,
 * writes an 8-byte file under SDCardUtils.getRootPath(), grants storage read, starts the explorer
 * from a bare activity and opens its all-files view. The first test picks the file and reads the
 * result back with FileExplorer.getFileList. The second opens a folder, returns to the categories
 * through the first breadcrumb, and checks that all files reopens in the same folder. position
 * maps a file name to its list row.
 */
package com.lanritor.fileexplorer;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.support.v7.widget.RecyclerView;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.lanritor.file.model.CommonFileModel;
import com.lanritor.file.utils.SDCardUtils;
import com.pelvara.app.oa.R;
import com.pelvara.app.oa.StandIn;
import com.pelvara.lib.sdk.utils.App;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class FileExplorerActivityTest {

    @Rule
    public final StandIn standIn = new StandIn();

    /**
     * Adapter items are Files, matched by getName. It returns -1 when absent, so the awaits test
     * for >= 0.
     */
    static int position(ListView list, String name) {
        ListAdapter files = list.getAdapter();
        for (int i = 0; i < files.getCount(); i++) {
            if (name.equals(((File) files.getItem(i)).getName())) {
                return i;
            }
        }
        return -1;
    }

    /**
     * The explorer opened on all files, with the file stored at path under the storage's root.
     */
    private Activity browse(String path) throws Exception {
        standIn.signIn();
        File file = new File(SDCardUtils.getRootPath(), path);
        // mkdirs creates any folders in the path, such as 资料 for a nested file.
        file.getParentFile().mkdirs();
        // "%PDF-1.4" is 8 bytes in UTF-8, the length the first test expects.
        Files.write(file.toPath(), "%PDF-1.4".getBytes(StandardCharsets.UTF_8));
        // the user has let the app read the storage
        shadowOf((Application) App.context).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        // A plain Activity used only to start the explorer from.
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        FileExplorer.launchDefault(caller);
        Activity explorer = StandIn.open(StandIn.startedBy(caller));
        // The explorer opens on its categories; this click shows the storage listing.
        explorer.findViewById(R.id.file_all_layout).performClick();
        return explorer;
    }

    @Test
    public void aLocalFileIsPickedByBrowsingTheStorage() throws Exception {
        Activity explorer = browse("方案.pdf");
        ListView list = explorer.findViewById(R.id.list_view);
        StandIn.await("the files listed", () -> position(list, "方案.pdf") >= 0);
        // The click goes to the row view built by the adapter for that position.
        list.getAdapter().getView(position(list, "方案.pdf"), null, list).performClick();
        explorer.findViewById(R.id.submit_btn).performClick();

        // The explorer finishes with result code 1002 and the picked files in its result intent.
        assertEquals(1002, shadowOf(explorer).getResultCode());
        List<CommonFileModel> picked = FileExplorer.getFileList(shadowOf(explorer).getResultIntent());
        assertEquals(1, picked.size());
        assertEquals("方案.pdf", picked.get(0).name);
        // The length comes back as text and parses to the 8 bytes written.
        assertEquals(8, Long.parseLong(picked.get(0).length));
    }

    @Test
    public void theStorageBrowserIsKeptWhileTheUserLooksAtTheCategories() throws Exception {
        Activity explorer = browse("资料/报告.pdf");
        ListView list = explorer.findViewById(R.id.list_view);
        StandIn.await("the folder listed", () -> position(list, "资料") >= 0);
        list.getAdapter().getView(position(list, "资料"), null, list).performClick();
        // Opening the folder replaces the listing with its contents.
        StandIn.await("the folder opened", () -> position(list, "报告.pdf") >= 0);

        // the first crumb goes back to the categories; All opens the browser where it was
        RecyclerView crumbs = explorer.findViewById(R.id.recycler_view);
        // Builds and binds a holder for position 0 by hand and clicks its item view, running
        // whatever the adapter bound for the first crumb.
        RecyclerView.ViewHolder first = crumbs.getAdapter().createViewHolder(crumbs, crumbs.getAdapter().getItemViewType(0));
        crumbs.getAdapter().bindViewHolder(first, 0);
        first.itemView.performClick();
        explorer.findViewById(R.id.file_all_layout).performClick();
        // The list is fetched again instead of reusing the earlier reference.
        ListView again = explorer.findViewById(R.id.list_view);
        // 报告.pdf showing means the listing is still inside 资料.
        StandIn.await("the opened folder shown again", () -> position(again, "报告.pdf") >= 0);
    }
}
