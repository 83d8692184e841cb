/*
 * Creates two drafts through the API, opens the draft box from its link and waits for both rows.
 * It then checks that opening the share draft starts ShareActivity carrying that draft. Finally,
 * deleting the draft from the long-press menu must remove it from the server table and from the
 * reloaded list.
 */
package com.pelvara.app.oa.draft;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.afollestad.materialdialogs.MaterialDialog;
import com.pelvara.app.oa.R;
import com.pelvara.app.oa.StandIn;
import com.pelvara.app.oa.draft.model.DraftModel;
import com.pelvara.app.oa.share.activity.ShareActivity;
import com.lanritor.contact.Colleagues;
import com.pelvara.lib.account.model.Account;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class DraftBoxActivityTest {

    @Rule
    public final StandIn standIn = new StandIn();

    @Test
    public void theDraftBoxListsOpensAndDeletesTheUsersDrafts() throws Exception {
        standIn.signIn();
        String token = Account.getInstance().getAccessToken();
        // what the share and announcement screens save as drafts (DraftUtil.createDraftRequest)
        Colleagues.api(standIn, token, "POST", "draftBox/create", "{\"workType\":\"105\",\"content\":\"下周团建去哪\",\"userScope\":[]}");
        // workType 105 is the share draft and 104 the titled one, as the later check of the
        // started ShareActivity and its content shows.
        Colleagues.api(standIn, token, "POST", "draftBox/create", "{\"workType\":\"104\",\"title\":\"年会安排\",\"content\":\"草稿\"}");

        Activity box = StandIn.open(new Intent(Intent.ACTION_VIEW, Uri.parse("wbg://setting/draft")));
        RecyclerView list = box.findViewById(R.id.recycler_view);
        StandIn.await("both drafts", () -> list.getAdapter() != null && list.getAdapter().getItemCount() == 2);
        // newest first: the share draft is the second row
        int share = 1;
        row(list, share).performClick();
        Intent open = StandIn.startedBy(box);
        assertEquals(ShareActivity.class.getName(), open.getComponent().getClassName());
        assertEquals("下周团建去哪", ((DraftModel) open.getSerializableExtra("draft")).content);

        // The long press opens a MaterialDialog menu, and onItemSelected is called directly with
        // position 0 and its text to choose the delete item; the new View only fills the
        // parameter.
        row(list, share).performLongClick();
        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        dialog.onItemSelected(dialog, new View(dialog.getContext()), 0, "删除", false);
        StandIn.await("the draft deleted", () -> standIn.server().table("drafts").size() == 1);
        StandIn.await("the list reloaded", () -> list.getAdapter().getItemCount() == 1);
    }

    /**
     * Measures the list at exactly 1080 by 4000 pixels and lays it out so that view holders exist
     * for its rows. Without that pass, findViewHolderForAdapterPosition can return null for an
     * unlaid position, and reading itemView would then throw.
     */
    private static View row(RecyclerView list, int position) {
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 4000);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }
}
