package com.pelvara.oa.mail.utils;

public class DragButton {
}
