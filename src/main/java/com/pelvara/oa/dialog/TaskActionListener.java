package com.pelvara.oa.dialog;

public interface TaskActionListener {
}
