package com.pelvara.oa.mail.mail.store;

public class UnavailableAccountException extends RuntimeException {
}
