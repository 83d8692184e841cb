package com.pelvara.oa.mail.mail.store;

public class UnavailableStorageException extends com.pelvara.oa.mail.mail.MessagingException {
}
