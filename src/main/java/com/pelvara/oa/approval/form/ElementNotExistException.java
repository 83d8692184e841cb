/*
 * Checked exception thrown by BaseForm.getElementByName when no element has the requested key.
 */
package com.pelvara.oa.approval.form;

/**
 * 获取的表单元素不存在时抛出的异常
 */
public class ElementNotExistException extends Exception {
	private static final String MSG = "This element doesn't exist";

	public ElementNotExistException(String name) {
		super("\"" + name + "\"-->" + MSG);

	}
}
