/*
 * Read-only record of one stock movement: batch, item, model, amount, remark, direction and the
 * time it was made or updated, with user metadata for the responsible person and the operator.
 * Only getters exist, so nothing in this class sets its fields.
 */
package com.pelvara.app.oa.zcgl.model;

import com.lanritor.contact.UserMeta;

import java.io.Serializable;

public class HistoryEntity implements Serializable{


	/**
	 * batch:  string，批次号
	 * belongTo: string，责任人id
	 * belongToInfo: object，员工元数据
	 * createdAt: datetime，新增或更新时间
	 * createdById: string，新增操作id
	 * createdByInfo: object，操作者元数据
	 * itemInfoId: string，物品id，外联
	 * itemInfoName: string，物品名称
	 * itemSpecificName: string，特定属性组名称
	 * model: string，型号
	 * quantity: double, 数量
	 * remark: string，出库种植/领用说明
	 * sn: string，库存id
	 * type: int，-1:出库 1:入库
	 * unit: string
	 */
	private String batch;
	private String belongTo;
	private UserMeta belongToInfo;
	/**
	 * Held as text here, while StoreEntity keeps createdAt as a long, so convert before comparing
	 * the two.
	 */
	private String createdAt;
	private String createdById;
	private UserMeta createdByInfo;
	private String itemInfoId;
	private String itemInfoName;
	private String itemSpecificName;
	private String model;
	/**
	 * A double, so fractional amounts fit, unlike the int quantity in BatchParamEntity.
	 */
	private double quantity;
	private String remark;
	private String sn;
	private int type;
	private String unit;

	public String getBatch() {
		return batch;
	}

	public String getBelongTo() {
		return belongTo;
	}

	public UserMeta getBelongToInfo() {
		return belongToInfo;
	}

	public String getCreatedAt() {
		return createdAt;
	}

	public String getCreatedById() {
		return createdById;
	}

	public UserMeta getCreatedByInfo() {
		return createdByInfo;
	}

	public String getItemInfoId() {
		return itemInfoId;
	}

	public String getItemInfoName() {
		return itemInfoName;
	}

	public String getItemSpecificName() {
		return itemSpecificName;
	}

	public String getModel() {
		return model;
	}

	public double getQuantity() {
		return quantity;
	}

	public String getRemark() {
		return remark;
	}

	public String getSn() {
		return sn;
	}

	public int getType() {
		return type;
	}

	public String getUnit() {
		return unit;
	}
}
