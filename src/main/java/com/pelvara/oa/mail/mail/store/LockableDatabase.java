package com.pelvara.oa.mail.mail.store;

public class LockableDatabase {
    public interface DbCallback {}
}
