package com.pelvara.oa.mail;

public class Identity {
}
