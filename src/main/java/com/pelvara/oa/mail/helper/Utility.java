package com.pelvara.oa.mail.helper;

public class Utility {
}
