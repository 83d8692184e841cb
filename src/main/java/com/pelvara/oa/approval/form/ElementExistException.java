/*
 * Checked exception thrown by BaseForm.addElement when a key is already taken.
 */
package com.pelvara.oa.approval.form;

/**
 * 表单元素存在异常
 */
public class ElementExistException extends Exception {
	private static final String MSG = "This element exist";

	public ElementExistException(String name) {
		super("\"" + name + "\"-->" + MSG);

	}

}
