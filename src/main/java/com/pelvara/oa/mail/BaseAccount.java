package com.pelvara.oa.mail;

public interface BaseAccount {
}
