/*
 * Describes one filter condition: a type code, a display title and desc, a key and value, and the
 * full and selected option lists. The setters and copy copy list contents into the filter's own
 * lists, so those lists are never replaced. clear resets only the chosen state, and isEmpty treats
 * a hidden filter as empty.
 */
package com.pelvara.app.oa.crm.model;

import android.text.TextUtils;

import com.pelvara.app.oa.crm.utils.ArrayUtils;
import com.pelvara.lib.sdk.utils.CollectionUtils;

import java.util.ArrayList;
import java.util.List;

public class Filter {

	/**
	 * Values for type; the code here stores the type but does not branch on it.
	 */
	public static final int TYPE_SCENE = 1;
	public static final int TYPE_CONTACT = 2;
	public static final int TYPE_TEXT = 3;
	public static final int TYPE_TIME = 4;
	public static final int TYPE_SELECT = 5;
	public int type;
	public String title;
	public String desc;
	public String key;
	public String value;
	public boolean hidden;//是否隐藏
	public List<DictItem> allItems = new ArrayList<>();
	public List<DictItem> selectedItems = new ArrayList<>();

	public Filter() {
	}

	/**
	 * Keeps type, title, key, hidden and allItems, and drops only the chosen desc, value and
	 * selection.
	 */
	public void clear() {
		desc = null;
		value = null;
		if (ArrayUtils.isNotEmpty(selectedItems)) {
			selectedItems.clear();
		}
	}

	/**
	 * The copy gets new lists holding the same DictItem references, so adding or removing items in
	 * one filter does not change the other, but changes to a shared item show in both.
	 */
	public Filter copy() {
		Filter filter = new Filter();
		filter.type = this.type;
		filter.title = this.title;
		filter.desc = this.desc;
		filter.key = this.key;
		filter.value = this.value;
		filter.hidden = this.hidden;
		filter.setAllItems(allItems);
		filter.setSelectedItems(selectedItems);
		return filter;
	}

	/**
	 * True for any hidden filter, and for a visible one whose desc is null or empty, whatever its
	 * selection.
	 */
	public boolean isEmpty() {
		return hidden || TextUtils.isEmpty(desc);
	}

	/**
	 * Refills the existing list rather than replacing it, so references handed out earlier stay
	 * valid.
	 */
	public void setAllItems(List<DictItem> allItems) {
		this.allItems.clear();
		CollectionUtils.addAll(this.allItems, allItems);
	}

	public void setSelectedItems(List<DictItem> selectedItems) {
		this.selectedItems.clear();
		CollectionUtils.addAll(this.selectedItems, selectedItems);
	}

	public Filter(int type, String title, String key, List<DictItem> allItems, boolean hidden) {
		this.type = type;
		this.title = title;
		this.key = key;
		setAllItems(allItems);
		this.hidden = hidden;
	}
}
