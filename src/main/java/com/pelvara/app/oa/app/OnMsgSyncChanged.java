/*
 * Carries whether a message pull is in progress. getInst and getInstMsg share one static instance,
 * so the flag given to getInstMsg takes effect only when that call creates the instance.
 */
package com.pelvara.app.oa.app;

public class OnMsgSyncChanged {
    public boolean isPullingMsg;
    private static OnMsgSyncChanged inst;
    public OnMsgSyncChanged() {
    }

    public OnMsgSyncChanged(boolean isPullingMsg) {
        this.isPullingMsg = isPullingMsg;
    }

    public static OnMsgSyncChanged getInst() {
        if(inst == null) {
            inst = new OnMsgSyncChanged();
        }
        return inst;
    }
    public static OnMsgSyncChanged getInstMsg(boolean isPullingMsg) {
        if(inst == null) {
            inst = new OnMsgSyncChanged(isPullingMsg);
        }
        return inst;
    }
}
