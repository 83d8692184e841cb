/*
 * One batch row with its stock id, available amount and price held as text, plus a selection flag
 * that starts false and is the only field with a setter.
 */
package com.pelvara.app.oa.zcgl.model;

import java.io.Serializable;

public class BatchSnEntity implements Serializable{

	private String batch;
	private String sn;
	private String available;
	private String price;
	private boolean isSelect;

	public String getAvailable() {
		return available;
	}

	public String getBatch() {
		return batch;
	}

	public String getPrice() {
		return price;
	}

	public String getSn() {
		return sn;
	}

	public boolean isSelect() {
		return isSelect;
	}

	public void setSelect(boolean select) {
		isSelect = select;
	}
}
