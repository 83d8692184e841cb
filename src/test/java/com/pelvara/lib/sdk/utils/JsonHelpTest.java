/*
 * Checks that JsonHelp follows slash-separated paths through org.json objects and arrays, where
 * numeric segments index arrays. Absent or mismatched values give defaults instead of exceptions.
 */
package com.pelvara.lib.sdk.utils;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * How the screens that read replies as org.json find values by paths.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class JsonHelpTest {

    @Test
    public void pathsThroughObjectsAndArrays() throws Exception {
        JSONObject reply = new JSONObject("{\"sourceUser\":{\"fullname\":\"Li\",\"avatar\":null},\"count\":\"12\","
                + "\"remind\":{\"mailSwitchTap\":true},\"a/b\":\"slash\",\"list\":[{\"id\":7}]}");
        JSONArray accounts = new JSONArray("[{\"username\":\"a@x.cn\",\"inboxNewCnt\":3},{\"username\":\"b@x.cn\",\"inboxNewCnt\":\"5\"}]");
        // A JSON null reads as an empty string, not "null". The quoted "12" still reads as the int
        // 12, and a key that itself holds a slash is still found.
        assertEquals("Li||slash|7|12|true", JsonHelp.getString(reply, "sourceUser/fullname") + "|"
                + JsonHelp.getString(reply, "sourceUser/avatar") + "|" + JsonHelp.getString(reply, "a/b") + "|"
                + JsonHelp.getLong(reply, "list/0/id") + "|" + JsonHelp.getInt(reply, "count") + "|"
                + JsonHelp.getBoolean(reply, "remind/mailSwitchTap"));
        // The first segment can index a top-level array, and the String overload parses the text
        // before walking the path.
        assertEquals("b@x.cn 5 3", JsonHelp.getString(accounts, "1/username") + " " + JsonHelp.getInt(accounts, 1 + "/inboxNewCnt")
                + " " + JsonHelp.getInt(accounts.toString(), "0/inboxNewCnt"));
        // A missing branch, an out-of-range index, a null root, an object asked for as an array,
        // and unparseable text give "", 0, false, null and null.
        assertEquals("|0|false|null|null", JsonHelp.getString(reply, "targetUser/fullname") + "|" + JsonHelp.getInt(accounts, "5/inboxNewCnt")
                + "|" + JsonHelp.getBoolean(null, "x") + "|" + JsonHelp.getJSONArray(reply, "sourceUser") + "|"
                + JsonHelp.getJSONObject("not json", "a"));
    }
}
