package com.pelvara.app.oa.zcgl.model;

import java.util.List;

/**
 * One page of stock movement records.
 */
public class HistoryListEntity {

	private List<HistoryEntity> items;

	public List<HistoryEntity> getItems() {
		return items;
	}
}
