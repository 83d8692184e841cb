package com.pelvara.oa.mail.fragments;

public class ContentFragment {
}
