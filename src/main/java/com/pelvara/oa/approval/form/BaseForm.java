/*
 * A vertical LinearLayout that serves as an approval form, holding element views under unique
 * string keys. addElement stores each element in an insertion-ordered map and appends it as a
 * child view, so the map order matches the order on screen. The lookup methods read only that map.
 * They fetch by key, list all elements, filter by type, or build a key-to-data map for submission
 * that skips notify-person elements, whose ids are read separately through getNotifyPersionId.
 */
package com.pelvara.oa.approval.form;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.pelvara.oa.R;
import com.pelvara.oa.approval.element.AbsElementImpl;
import com.pelvara.oa.approval.element.NotifyPersonElement;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * 表单基类
 */
public class BaseForm extends LinearLayout {
	private Context mContext;
	/**
	 * Insertion-ordered, so every list built from it follows the order in which elements were
	 * added and shown.
	 */
	private Map<String, AbsElementImpl> mElements = new LinkedHashMap<String, AbsElementImpl>();
	private int mHeight = 50;

	private float mDensity;

	public BaseForm(Context context) {
		super(context);
		mDensity = context.getResources().getDisplayMetrics().density;
		initView(context);
	}

	/**
	 * 初始化
	 */
	private void initView(Context context) {
		this.mContext = context;
		setOrientation(LinearLayout.VERTICAL);
	}

	/**
	 * 给表单增加一个元素
	 *
	 * @throws ElementExistException 该key已存在时
	 */
	public void addElement(AbsElementImpl element, String key)
			throws ElementExistException {
		// Keys must be unique; a repeated key throws before anything is stored or added, leaving
		// the form unchanged.
		if (mElements.containsKey(key)) {
			throw new ElementExistException(key);
		} else {
			mElements.put(key, element);
			LayoutParams layoutParams = new LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.MATCH_PARENT);
			// Each element gets a bottom margin equal to the element_height dimension, which
			// spaces consecutive elements apart.
			layoutParams.setMargins(0, 0, 0,
					mContext.getResources().getDimensionPixelOffset(
							R.dimen.element_height));
			element.setLayoutParams(layoutParams);
			addView(element);
		}
	}

	/**
	 * 根据name获取Element,如果不存在抛出异常{@link ElementNotExistException}
	 *
	 * @throws ElementNotExistException
	 */
	public AbsElementImpl getElementByName(String name)
			throws ElementNotExistException {
		if (!mElements.containsKey(name)) {
			throw new ElementNotExistException(name);
		} else {
			return mElements.get(name);
		}
	}

	/**
	 * 获取所有的Element
	 *
	 * @return 如果不存在,则返回空列表
	 */
	public List<AbsElementImpl> getAllElements() {
		List<AbsElementImpl> allElements = new ArrayList<AbsElementImpl>();
		Set<String> keySet = mElements.keySet();
		for (String name : keySet) {
			AbsElementImpl elementImpl = mElements.get(name);
			if (elementImpl != null) {
				allElements.add(elementImpl);
			}
		}
		return allElements;
	}

	/**
	 * 获取表单中所有元素的键值对(不含知会人元素)
	 */
	public Map<String, Object> getFormMap() {
		Map<String, Object> map = new HashMap<String, Object>();
		Set<String> keySet = mElements.keySet();
		for (String name : keySet) {
			AbsElementImpl elementImpl = mElements.get(name);
			// Entries are keyed by each element's own getKey, not by the key it was registered
			// under; if two elements share a getKey, the later-added one's data wins.
			if (elementImpl != null && !(elementImpl instanceof NotifyPersonElement)) {
				String elementName = elementImpl.getKey();
				Object data = elementImpl.getData();
				map.put(elementName, data);
			}
		}
		return map;

	}

	public List<String> getNotifyPersionId() {
		List<String> notifyPersionId = null;
		// Returns null when no element has type notifyperson or the first match is not a
		// NotifyPersonElement. Only that first match is read, and its data is cast to a list of
		// ids.
		List<AbsElementImpl> elementByType = getElementByType("notifyperson");
		if (elementByType != null && elementByType.size() != 0) {
			AbsElementImpl absElement = elementByType.get(0);
			if (absElement instanceof NotifyPersonElement) {
				notifyPersionId = (List<String>) ((NotifyPersonElement) absElement).getData();
			}

		}
		return notifyPersionId;
	}

	/**
	 * 获取表单中指定类型的所有元素
	 */
	public List<AbsElementImpl> getElementByType(String type) {
		List<AbsElementImpl> elementViews = new ArrayList<AbsElementImpl>();
		Set<String> keySet = mElements.keySet();
		for (String name : keySet) {
			AbsElementImpl elementImpl = mElements.get(name);
			// Matching uses exact, case-sensitive equals on the element's type; an empty list
			// comes back when nothing matches.
			if (elementImpl!=null&&elementImpl.getType().equals(type)) {
				elementViews.add(elementImpl);
			}
		}
		return elementViews;
	}

	public boolean hasElmentByType(String type) {
		List<AbsElementImpl> elementViews = getElementByType(type);
		if (elementViews == null || elementViews.size() == 0) {
			return false;
		}
		return true;
	}

	/**
	 * 获取表单中包含的元素的个数
	 */
	public int getCount() {
		return mElements.size();
	}

}
