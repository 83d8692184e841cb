/*
 * Holds one shared instance, created on the first getInst call and returned on every later call.
 */
package com.pelvara.app.oa.app;

public class OnChatlistChanged {
    private static OnChatlistChanged inst;

    public static OnChatlistChanged getInst() {
        if (inst == null) {
            inst = new OnChatlistChanged();
        }
        return inst;
    }
}
