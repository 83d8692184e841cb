package com.pelvara.lib.account.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import com.pelvara.app.oa.StandIn;
import com.pelvara.lib.account.R;
import com.pelvara.lib.account.net.NetConstants;
import com.pelvara.lib.sdk.utils.App;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The hidden debug screen (no entry in a production build: started directly) that keeps custom
 * addresses as the saved environment (3); a production build goes on with its own addresses.
 */
@RunWith(RobolectricTestRunner.class)
public class DebugChangeEnvActivityTest {

    @Rule
    public final StandIn standIn = new StandIn();

    @Test
    public void theCustomAddressesAreKept() throws Exception {
        Activity debug = StandIn.open(new Intent(App.context, DebugChangeEnvActivity.class));
        ((EditText) debug.findViewById(R.id.api_server_port)).setText(standIn.server().url());
        ((EditText) debug.findViewById(R.id.mqtt_ip)).setText(standIn.server().mqtt().uri());
        debug.findViewById(R.id.gobtn).performClick();

        assertTrue(debug.isFinishing());
        assertEquals(3, NetConstants.getSavedEnv());
    }
}
