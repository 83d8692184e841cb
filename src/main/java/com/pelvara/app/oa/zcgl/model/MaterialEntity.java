package com.pelvara.app.oa.zcgl.model;

import java.io.Serializable;
import java.util.List;

/**
 * Java serialization of this object fails unless FieldValueEntity, SpecificFieldEntity and
 * TimeEntity are Serializable too. StoreEntity and the nested MaterialEntity already are.
 */
public class MaterialEntity implements Serializable{

	/**
	 *  createdAt: datetime，
	 *  createdById: string，创建人id
	 *  fatherId: string，爷爷物品id，副物品情况下使用
	 *  id: string
	 *  itemInfo: object，副物品物品信息内容
	 *  itemSpecificId: string，特定属性组id
	 *  itemSpecificName: string，特定属性组名称
	 *  model: string，型号
	 *  name: string
	 *  needReturn: int，是否需要归还  0-不需要  1-需要
	 *  objectId: object
	 *  remark: string，备注
	 *  selfDefineField:[{
	 *  		key: string,
	 *  		type: string ,
	 *  		value: string
	 *  }]，自定义字段
	 *  specificField:[
	 *  	{key:string,
	 *  	type: string,
	 *  	value: string
	 *  	}]，特殊属性集合
	 *  status：int，-2:借用中 -1:停用 0:正常 1:待入库 2:在库 3:不在库
	 *  store: object，库存框
	 *
	 *  tenantId: string
	 *  unit: string
	 *  updatedAt: datetime
	 *  updatedById: string
	 *  version: string
	 */

	private String createdAt;
	private String createdById;
	private String fatherId;
	private String id;
	/**
	 * A sub-item carries its item's info in this nested MaterialEntity, while fatherId points one
	 * level further up.
	 */
	private MaterialEntity itemInfo;
	private String itemSpecificId;
	private String itemSpecificName;
	private String model;
	private String name;
	/**
	 * An unset value stays 0, which reads as "no return needed".
	 */
	private int needReturn;
	private TimeEntity objectId;
	private String remark;
	private List<FieldValueEntity> selfDefineField;
	private List<SpecificFieldEntity> specificField;
	/**
	 * An unset status stays 0, which reads as "normal".
	 */
	private int status;
	private StoreEntity store;
	private String tenantId;
	private String unit;
	private String updatedAt;
	private String updatedById;
	private String version;

	public String getCreatedAt() {
		return createdAt;
	}

	public String getCreatedById() {
		return createdById;
	}

	public String getFatherId() {
		return fatherId;
	}

	public String getId() {
		return id;
	}

	public MaterialEntity getItemInfo() {
		return itemInfo;
	}

	public String getItemSpecificId() {
		return itemSpecificId;
	}

	public String getItemSpecificName() {
		return itemSpecificName;
	}

	public String getModel() {
		return model;
	}

	public String getName() {
		return name;
	}

	public int getNeedReturn() {
		return needReturn;
	}

	public TimeEntity getObjectId() {
		return objectId;
	}

	public String getRemark() {
		return remark;
	}

	public List<FieldValueEntity> getSelfDefineField() {
		return selfDefineField;
	}

	public List<SpecificFieldEntity> getSpecificField() {
		return specificField;
	}

	public int getStatus() {
		return status;
	}

	public StoreEntity getStore() {
		return store;
	}

	public String getTenantId() {
		return tenantId;
	}

	public String getUnit() {
		return unit;
	}

	public String getUpdatedAt() {
		return updatedAt;
	}

	public String getUpdatedById() {
		return updatedById;
	}

	public String getVersion() {
		return version;
	}
}
