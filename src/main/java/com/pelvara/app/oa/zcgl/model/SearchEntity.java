package com.pelvara.app.oa.zcgl.model;

import java.util.List;

/**
 * One row of the asset filter panel. type names the picker the row opens; name is the text shown,
 * and the pick itself lands in leafEntity, selecteIds or the time range.
 */
public class SearchEntity {

	private String title;
	private String name;
	private String type;
	private LeafEntity leafEntity;
	private List<Long> selecteIds;
	private long startTime;
	private long endTime;

	public SearchEntity(String title, String name, String type) {
		this.title = title;
		this.name = name;
		this.type = type;
	}

	public String getTitle() {
		return title;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getType() {
		return type;
	}

	public LeafEntity getLeafEntity() {
		return leafEntity;
	}

	public void setLeafEntity(LeafEntity leafEntity) {
		this.leafEntity = leafEntity;
	}

	public List<Long> getSelecteIds() {
		return selecteIds;
	}

	public void setSelecteIds(List<Long> selecteIds) {
		this.selecteIds = selecteIds;
	}

	public long getStartTime() {
		return startTime;
	}

	public void setStartTime(long startTime) {
		this.startTime = startTime;
	}

	public long getEndTime() {
		return endTime;
	}

	public void setEndTime(long endTime) {
		this.endTime = endTime;
	}
}
