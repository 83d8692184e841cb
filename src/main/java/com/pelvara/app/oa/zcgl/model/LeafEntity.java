package com.pelvara.app.oa.zcgl.model;

import java.io.Serializable;
import java.util.List;

/**
 * One node of a category tree or one option of a picker. A node with children opens one more level
 * in SelectStrucActivity; a node without is a final pick.
 */
public class LeafEntity implements Serializable{

	private String id;
	private String name;
	private List<LeafEntity> children;

	public LeafEntity(String name) {
		this.name = name;
	}

	public LeafEntity(String id, String name) {
		this.id = id;
		this.name = name;
	}

	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public List<LeafEntity> getChildren() {
		return children;
	}
}
