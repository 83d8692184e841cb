/*
 * Holds one or more picked tree nodes as maps of id, name and extras, and shows their names joined
 * by "、". Tapping it opens TreeSelectActivity with the tree and the current ids; the confirmed ids
 * are turned back into maps by searching the tree. The tree comes from LinkageEvents with the
 * refresh flag, and other matching LinkageEvents set the value directly. Events are handled only
 * between init and onDetachedFromWindow.
 */
package com.pelvara.app.oa.approval.nc.element;

import android.content.Context;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.widget.TextView;

import com.pelvara.app.oa.approval.base.BaseElement;
import com.pelvara.app.oa.approval.core.IChangeDataListener;
import com.pelvara.app.oa.approval.model.ApprovalOptionsModel;
import com.pelvara.app.oa.approval.nc.activity.TreeSelectActivity;
import com.pelvara.app.oa.approval.nc.event.LinkageEvent;
import com.pelvara.app.oa.approval.nc.model.TreeModel;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TreeSelectionElement extends BaseElement<List<Map<String, Object>>, TextView> {

	/**
	 * Empty until a refresh LinkageEvent arrives; it is refilled in place and given to the picker
	 * as originData.
	 */
	private List<TreeModel> treeModels = new ArrayList<>();

	/**
	 * 构造一个Element的实例
	 */
	public TreeSelectionElement(Context context, ApprovalOptionsModel optionsModel, boolean editable) {
		super(context, optionsModel, editable);
	}

	/**
	 * Depth-first search that matches an id at any depth.
	 */
	private boolean containsId(List<TreeModel> treeModels, String id) {
		for (TreeModel treeModel : treeModels) {
			if (id.equals(treeModel.getId()))
				return true;
			if (treeModel.hasChildren() && containsId(treeModel.getChildren(), id))
				return true;
		}
		return false;
	}

	/**
	 * Depth-first search; a match gives its id and name, then its extras, which can overwrite
	 * those two keys. A missing id gives an empty map, because a failed subtree search replaces
	 * data with an empty one.
	 */
	private Map<String, Object> findTreeItem(List<TreeModel> treeModels, String id) {
		Map<String, Object> data = new HashMap<>();
		for (TreeModel treeModel : treeModels) {
			if (id.equals(treeModel.getId())) {
				data.put("id", treeModel.getId());
				data.put("name", treeModel.getName());
				for (Map.Entry<String, Object> entry : treeModel.getExtras().entrySet()) {
					data.put(entry.getKey(), entry.getValue());
				}
				break;
			}
			if (treeModel.hasChildren()) {
				data = findTreeItem(treeModel.getChildren(), id);
				if (!data.isEmpty()) {
					break;
				}
			}
		}
		return data;
	}

	/**
	 * Items without "name" are skipped, and the separator only goes between names, so
	 * [{name:A},{id:x},{name:B}] gives "A、B".
	 */
	private String joinNames(List<Map<String, Object>> items) {
		if (items == null) {
			return "";
		}
		StringBuilder builder = new StringBuilder();
		String separator = "";
		for (Map<String, Object> item : items) {
			if (item.containsKey("name")) {
				builder.append(separator).append(item.get("name"));
				separator = "、";
			}
		}
		return builder.toString();
	}

	/**
	 * Ids not found in the tree become empty maps; they make the element non-empty but show no
	 * name.
	 */
	private List<Map<String, Object>> idsToItems(List<String> selectedIds) {
		List<Map<String, Object>> newData = new ArrayList<>();
		for (String selectedId : selectedIds) {
			newData.add(findTreeItem(treeModels, selectedId));
		}
		return newData;
	}

	/**
	 * Only String ids are collected; items with other id types are not preselected in the picker.
	 */
	private List<String> collectSelectedIds() {
		List<String> ids = new ArrayList<>();
		List<Map<String, Object>> data = getData();
		if (data != null) {
			for (Map<String, Object> item : data) {
				if (item.get("id") instanceof String) {
					ids.add((String) item.get("id"));
				}
			}
		}
		return ids;
	}

	/**
	 * Clears the selection and notifies when any item lacks a String id found in the tree, and
	 * also whenever the data or the tree is empty.
	 */
	private void validateSelection() {
		if (data != null && !data.isEmpty() && !treeModels.isEmpty()) {
			for (Map<String, Object> item : data) {
				if (!item.containsKey("id") || !(item.get("id") instanceof String) || !containsId(treeModels, (String) item.get("id"))) {
					setDataAndNotify(new ArrayList<Map<String, Object>>(), true);
					break;
				}
			}
		} else {
			setDataAndNotify(new ArrayList<Map<String, Object>>(), true);
		}
	}


	@Override
	protected TextView createContentView(final Context context, LayoutInflater inflater) {
		return createTextView(context);
	}

	@Override
	protected void bindContent(TextView contentView, @Nullable List<Map<String, Object>> data) {
		if (data == null) {
			contentView.setText("");
		} else {
			contentView.setText(joinNames(data));
		}
	}

	@Override
	protected void bindPlaceholder(TextView contentView, String placeholder) {
		contentView.setHint(placeholder);
	}

	@Override
	public boolean isEmpty() {
		return data == null || data.isEmpty();
	}

	@Override
	protected IChangeDataListener<List<Map<String, Object>>> createChangeListener() {
		return new IChangeDataListener<List<Map<String, Object>>>() {
			@Override
			public void onDataChanged(List<Map<String, Object>> newT) {
				// Single choice only when the select type is exactly "0".
				boolean isSingle = options != null && options.propertiesSelectType() != null && "0".equals(options.propertiesSelectType());
				TreeSelectActivity.Param param = new TreeSelectActivity.Param();
				param.singleCheck = isSingle;
				param.title = options.getName();
				param.originData = treeModels;
				param.selectedData = collectSelectedIds();
				param.callback = new TreeSelectActivity.ISelectData() {
					@Override
					public boolean confirmSelection(List<String> selectedIds) {
						setDataAndNotify(idsToItems(selectedIds), true);
						return true;
					}
				};
				TreeSelectActivity.runActivity(context, param);
			}
		};
	}

	@Override
	protected void bindOptions(ApprovalOptionsModel model) {
		if (model == null) {
			return;
		}
		// From a list only the Map elements are kept, and a single Map is wrapped in a list.
		// Otherwise the current data is re-set without opening the picker.
		if (model.getValue() != null && model.getValue() instanceof List) {
			List value = (List) model.getValue();
			List<Map<String, Object>> items = new ArrayList<>();
			for (Object _value : value) {
				if (_value instanceof Map) {
					items.add((Map<String, Object>) _value);
				}
			}
			setDataAndNotify(items, false);
		} else if (model.getValue() instanceof Map) {
			Map<String, Object> value = (Map<String, Object>) model.getValue();
			List<Map<String, Object>> items = new ArrayList<>();
			items.add(value);
			setDataAndNotify(items, false);
		} else {
			if (data != null) {
				setDataAndNotify(data, false);
			}
		}
	}

	@Override
	public void init() {
		EventBus.getDefault().register(this);
	}

	@Override
	public void onDetachedFromWindow() {
		EventBus.getDefault().unregister(this);
	}

	@SuppressWarnings("unused")
	public void onEvent(LinkageEvent event) {
		// Matches when the event targets this label, or when it uses the
		// "linkage_key_from_position" key with this element's position.
		if (event.getValue().equals(getLabel())
				|| (event.getValue().equals("linkage_key_from_position")
				&& event.getPosition().equals(options.propertiesPosition()))) {
			Object value = event.getPayload();
			if (event.isRefresh()) {
				try {
					// The unchecked cast only fails while iterating. Any failure leaves the tree
					// empty, and validateSelection then clears the selection.
					List<Map<String, Object>> maps = (List<Map<String, Object>>) value;
					treeModels.clear();
					for (Map<String, Object> map : maps) {
						treeModels.add(TreeModel.fromMap(map));
					}
				} catch (Exception e) {
					treeModels.clear();
				}
				validateSelection();
			} else {
				try {
					if (value instanceof List) {
						List<Map<String, Object>> newValue = (List<Map<String, Object>>) value;
						setDataAndNotify(newValue, false);
					} else if (value instanceof Map) {
						Map<String, Object> map = (Map<String, Object>) value;
						List<Map<String, Object>> newData = new ArrayList<>();
						newData.add(map);
						setDataAndNotify(newData, false);
					} else if (value instanceof String) {
						List<Map<String, Object>> newData = new ArrayList<>();
						// A bare id is looked up in the current tree; before any refresh this
						// yields an empty map.
						Map<String, Object> treeItem = findTreeItem(treeModels, (String) value);
						newData.add(treeItem);
						setDataAndNotify(newData, false);
					}
				} catch (ClassCastException e) {
				}
			}
		}
	}

	@Override
	protected boolean shouldShowArrow() {
		// The arrow is shown only when the element is editable.
		return editable;
	}
}
