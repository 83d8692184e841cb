/*
 * Holds the state for a batch selection: candidate lists (items, models, batch rows, key-values),
 * the current picks, and the fields meant for serialization. Only the @Expose fields (item id,
 * responsible person, batch, quantity, remark and stock id set) are written when Gson is built to
 * exclude fields without @Expose; the rest are left out of such output. Getters and setters pass
 * references straight through, so a list taken from a getter is the very list held here, and
 * changes to it show up in this entity.
 */
package com.pelvara.app.oa.zcgl.model;

import com.google.gson.annotations.Expose;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class BatchParamEntity implements Serializable{

	private String batchSn;
	 /**
	  * These lists start empty, so their getters return non-null until a setter replaces them,
	  * possibly with null.
	  */
	 private List<BatchSnEntity> batchSnList = new ArrayList<>();
	private List<Integer> selects = new ArrayList<>();
	/**
	 * Starts at -1, which is not a valid list index, unlike the multi-pick list above, which
	 * starts empty.
	 */
	private int select = -1;
	private List<LeafEntity> items = new ArrayList<>();
	private List<LeafEntity> models = new ArrayList<>();
	private List<KeyValue> datas = new ArrayList<>();
	private String model;
	@Expose
	private String itemInfoId;
	@Expose
	private String belongTo;//责任人id
	@Expose
	private String batch;//批次号
	/**
	 * An int, so only whole amounts fit here, while HistoryEntity records quantity as a double.
	 */
	@Expose
	private int quantity;//当前选择数量
	@Expose
	private String outRemark;//出库备注
	/**
	 * Unlike the lists above, this starts as null, so check it or set it before reading.
	 */
	@Expose
	private List<String> snSet;//库存id集合
	private LeafEntity selectModel;//当前选中的型号
	private LeafEntity selectItem;//当前选择物品
	private String name;//姓名

	/**
	 * Also starts as null, unlike items and models.
	 */
	private List<LeafEntity> itemSpecificStruc;
	private LeafEntity selectStruc;
	private MaterialEntity specificFields;
	private MaterialEntity itemInfo;

	public String getBatch() {
		return batch;
	}

	public String getBatchSn() {
		return batchSn;
	}

	public List<BatchSnEntity> getBatchSnList() {
		return batchSnList;
	}

	public String getBelongTo() {
		return belongTo;
	}

	public List<KeyValue> getDatas() {
		return datas;
	}

	public MaterialEntity getItemInfo() {
		return itemInfo;
	}

	public String getItemInfoId() {
		return itemInfoId;
	}

	public List<LeafEntity> getItemSpecificStruc() {
		return itemSpecificStruc;
	}

	public List<LeafEntity> getItems() {
		return items;
	}

	public String getModel() {
		return model;
	}

	public List<LeafEntity> getModels() {
		return models;
	}

	public String getName() {
		return name;
	}

	public String getOutRemark() {
		return outRemark;
	}

	public int getQuantity() {
		return quantity;
	}

	public int getSelect() {
		return select;
	}

	public LeafEntity getSelectItem() {
		return selectItem;
	}

	public LeafEntity getSelectModel() {
		return selectModel;
	}

	public LeafEntity getSelectStruc() {
		return selectStruc;
	}

	public List<Integer> getSelects() {
		return selects;
	}

	public List<String> getSnSet() {
		return snSet;
	}

	public MaterialEntity getSpecificFields() {
		return specificFields;
	}

	public void setBatch(String batch) {
		this.batch = batch;
	}

	public void setBatchSn(String batchSn) {
		this.batchSn = batchSn;
	}

	public void setBatchSnList(List<BatchSnEntity> batchSnList) {
		this.batchSnList = batchSnList;
	}

	public void setBelongTo(String belongTo) {
		this.belongTo = belongTo;
	}

	public void setDatas(List<KeyValue> datas) {
		this.datas = datas;
	}

	public void setItemInfo(MaterialEntity itemInfo) {
		this.itemInfo = itemInfo;
	}

	public void setItemInfoId(String itemInfoId) {
		this.itemInfoId = itemInfoId;
	}

	public void setItemSpecificStruc(List<LeafEntity> itemSpecificStruc) {
		this.itemSpecificStruc = itemSpecificStruc;
	}

	public void setItems(List<LeafEntity> items) {
		this.items = items;
	}

	public void setModel(String model) {
		this.model = model;
	}

	public void setModels(List<LeafEntity> models) {
		this.models = models;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setOutRemark(String outRemark) {
		this.outRemark = outRemark;
	}

	public void setQuantity(int quantity) {
		this.quantity = quantity;
	}

	public void setSelect(int select) {
		this.select = select;
	}

	public void setSelectItem(LeafEntity selectItem) {
		this.selectItem = selectItem;
	}

	public void setSelectModel(LeafEntity selectModel) {
		this.selectModel = selectModel;
	}

	public void setSelectStruc(LeafEntity selectStruc) {
		this.selectStruc = selectStruc;
	}

	public void setSelects(List<Integer> selects) {
		this.selects = selects;
	}

	public void setSnSet(List<String> snSet) {
		this.snSet = snSet;
	}

	public void setSpecificFields(MaterialEntity specificFields) {
		this.specificFields = specificFields;
	}
}
