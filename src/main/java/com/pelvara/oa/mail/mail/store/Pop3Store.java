package com.pelvara.oa.mail.mail.store;

public class Pop3Store extends com.pelvara.oa.mail.mail.Store {
}
