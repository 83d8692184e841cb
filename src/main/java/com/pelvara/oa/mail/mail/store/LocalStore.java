package com.pelvara.oa.mail.mail.store;

public class LocalStore extends com.pelvara.oa.mail.mail.Store {
    public static class LocalFolder {}
    public static class LocalMessage {}
    public static class PendingCommand {}
    public static class LocalAttachmentBodyPart {}
    public static class AttachmentInfo {}
}
