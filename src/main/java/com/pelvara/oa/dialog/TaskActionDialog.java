package com.pelvara.oa.dialog;

public class TaskActionDialog {
}
