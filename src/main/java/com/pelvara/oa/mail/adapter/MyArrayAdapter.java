package com.pelvara.oa.mail.adapter;

public class MyArrayAdapter {
}
