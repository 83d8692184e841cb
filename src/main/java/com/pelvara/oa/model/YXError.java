/*
 * Holds an error's code, message and status as strings that default to empty rather than null,
 * each read through a getter.
 */
package com.pelvara.oa.model;

public class YXError {
	private String code = "";
	private String message = "";
	private String data = "";
	private String status = "";


	/**
	 * 获取错误码
	 * 
	 * @return code
	 */
	public String getCode() {
		return code;
	}

	/**
	 * 获取错误的提示信息
	 * 
	 * @return message
	 */
	public String getMessage() {
		return message;
	}

	public String getStatus() {
		return status;
	}
}
