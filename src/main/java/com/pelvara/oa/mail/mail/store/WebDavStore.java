package com.pelvara.oa.mail.mail.store;

public class WebDavStore extends com.pelvara.oa.mail.mail.Store {
}
