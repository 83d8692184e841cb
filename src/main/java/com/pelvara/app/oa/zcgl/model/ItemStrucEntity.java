/*
 * Record of one specific-attribute structure: its LeafEntity list plus tenant, type, creator and
 * update metadata. Only getters exist, and the list getter returns the held reference, which is
 * null when the field was never filled.
 */
package com.pelvara.app.oa.zcgl.model;

import java.io.Serializable;
import java.util.List;

public class ItemStrucEntity implements Serializable{

	private String createdAt;
	private String createdById;
	private String id;
	private List<LeafEntity> itemSpecificStruc;
	/**
	 * Typed as TimeEntity, the same as objectId in MaterialEntity and StoreEntity.
	 */
	private TimeEntity objectId;
	private String tenantId;
	private String type;
	private String updatedAt;
	private String updatedById;

	public String getCreatedAt() {
		return createdAt;
	}

	public String getCreatedById() {
		return createdById;
	}

	public String getId() {
		return id;
	}

	public List<LeafEntity> getItemSpecificStruc() {
		return itemSpecificStruc;
	}

	public TimeEntity getObjectId() {
		return objectId;
	}

	public String getTenantId() {
		return tenantId;
	}

	public String getType() {
		return type;
	}

	public String getUpdatedAt() {
		return updatedAt;
	}

	public String getUpdatedById() {
		return updatedById;
	}
}
