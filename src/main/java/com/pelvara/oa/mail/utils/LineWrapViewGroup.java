package com.pelvara.oa.mail.utils;

public class LineWrapViewGroup extends android.view.ViewGroup {
}
