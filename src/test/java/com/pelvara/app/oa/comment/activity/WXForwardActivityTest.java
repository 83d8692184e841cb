/*
 * Drives the forward sheet with the intent the project statistics page builds and checks two grid
 * choices. Position 0 has no WeChat to hand off to, so it shows the not-installed toast and
 * finishes the sheet. Position 2 puts the forwarded URL on the system clipboard.
 */
package com.pelvara.app.oa.comment.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.widget.GridView;

import com.pelvara.app.oa.R;
import com.pelvara.app.oa.StandIn;
import com.pelvara.lib.sdk.utils.App;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/**
 * WeChat is another app: without it on the phone the share says so; the link can be copied.
 */
@RunWith(RobolectricTestRunner.class)
public class WXForwardActivityTest {

    @Rule
    public final StandIn standIn = new StandIn();

    @Test
    public void aLinkGoesToWeChatWhenItIsThereOrIsCopied() throws Exception {
        standIn.signIn();
        String url = standIn.server().url() + "h5/project/statistic.html?id=1";
        // the intent the project statistics page builds (WXForwardActivity.actionStart)
        Intent intent = new Intent(App.context, WXForwardActivity.class).putExtra("forwardTitle", "【工作台】项目统计")
                .putExtra("forwardUrl", url).putExtra("forwardDec", "本月进度");

        Activity sheet = StandIn.open(intent);
        GridView choices = sheet.findViewById(R.id.gridView);
        // With a null view, only position 0 and id 0 reach the grid's item listener.
        choices.performItemClick(null, 0, 0);
        assertEquals(sheet.getString(R.string.not_install_weichat_tip), ShadowToast.getTextOfLatestToast());
        assertTrue(sheet.isFinishing());

        // A fresh sheet is opened because the first one finishes after the WeChat choice fails.
        Activity again = StandIn.open(intent);
        ((GridView) again.findViewById(R.id.gridView)).performItemClick(null, 2, 2);
        ClipboardManager clipboard = (ClipboardManager) App.context.getSystemService(Context.CLIPBOARD_SERVICE);
        // The first clip item must equal the whole URL, not just its path.
        assertEquals(url, clipboard.getPrimaryClip().getItemAt(0).getText().toString());
    }
}
