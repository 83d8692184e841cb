package com.pelvara.oa.mail.mail;

import java.util.List;

/**
 * Keeps a connection open and reports new messages of the given folders to a PushReceiver.
 */
public interface Pusher {
    void start(List<String> folderNames);

    void stop();
}
