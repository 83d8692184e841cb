package com.pelvara.oa.mail.mail;

public abstract class Store {
}
