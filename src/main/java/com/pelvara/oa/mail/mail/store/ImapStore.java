package com.pelvara.oa.mail.mail.store;

public class ImapStore extends com.pelvara.oa.mail.mail.Store {
}
