package com.pelvara.oa.mail;

public class AccountStats {
}
