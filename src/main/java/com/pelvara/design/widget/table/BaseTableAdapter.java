package com.pelvara.design.widget.table;

// SHELL
public abstract class BaseTableAdapter {
}
