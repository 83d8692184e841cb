package com.pelvara.oa.mail.mail;

import java.util.List;

public interface PushReceiver {
    void messagesArrived(Folder folder, List<Message> messages);

    void syncFolder(Folder folder);

    void pushError(String errorMessage, Exception e);
}
