/*
 * Wraps one message string behind the final getmsg and setmsg accessors.
 */
package com.pelvara.oa.model;

public class Discuss {

    private String privatemsg;

    public final String getmsg() {
        return this.privatemsg;
    }
    public final void setmsg(String msg) {
        privatemsg = msg;
    }
}
