package com.pelvara.app.oa.zcgl.model;

import java.util.List;

/**
 * One page of the asset store queries with its totals: the "all" query fills materials, the
 * return query items, and the item query stores together with the item itself (itemInfo).
 */
public class MaterialListEntity {

	private String amount;
	private String inAmount;
	private String outAmount;
	private List<MaterialEntity> materials;
	private List<MaterialEntity> items;
	private List<StoreEntity> stores;
	private MaterialEntity itemInfo;

	public String getAmount() {
		return amount;
	}

	public String getInAmount() {
		return inAmount;
	}

	public String getOutAmount() {
		return outAmount;
	}

	public List<MaterialEntity> getMaterials() {
		return materials;
	}

	public List<MaterialEntity> getItems() {
		return items;
	}

	public List<StoreEntity> getStores() {
		return stores;
	}

	public MaterialEntity getItemInfo() {
		return itemInfo;
	}
}
