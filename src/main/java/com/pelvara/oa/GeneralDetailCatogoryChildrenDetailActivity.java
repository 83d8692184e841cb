/*
 * Shows one approval record read-only. onCreate takes the child at the "index" extra from the
 * "reimburseCategory" extra and draws one labelled row per item into itemsContainer. setChildren
 * stores a record and redraws it, and because addItemView can be overridden, a subclass can supply
 * its own record and its own row layout.
 */
package com.pelvara.oa;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelvara.oa.model.ReimburseCategory;
import com.pelvara.oa.model.ReimburseChildren;
import com.pelvara.oa.model.ReimburseChildren.Items;
import com.pelvara.oa.util.ScreenTextUtils;

import org.json.JSONArray;
import org.json.JSONException;

public class GeneralDetailCatogoryChildrenDetailActivity extends BaseActivity {


	private TextView titleView;
	private ReimburseCategory category;
	private ReimburseChildren currentChildren;
	private LinearLayout headerLayout;
	/**
	 * Row host that renderItems clears and addItemView appends to; subclasses reach it through
	 * getItemsContainer.
	 */
	protected LinearLayout itemsContainer;
	private int index;

	protected TextView breadcrumbView;
	
	
	/**
	 * @return the itemsContainer
	 */
	public final LinearLayout getItemsContainer() {
		return itemsContainer;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_reimburse_modify);
		
		TextView title = (TextView) findViewById (R.id.title_text);
		
		title.setText(R.string.reimburse_details);

		findViewById(R.id.back_btn).setOnClickListener(new GeneralDetailCatogoryChildrenDetailBackListener(this));
		headerLayout = findViewById(R.id.header_layout);
		itemsContainer = findViewById(R.id.items_container);
		titleView = findViewById(R.id.reimburse_items_title);
		
		breadcrumbView = findViewById(R.id.reimburse_category_breadcrumb);
		category = (ReimburseCategory) getIntent().getSerializableExtra(
				"reimburseCategory");
		index = getIntent().getIntExtra("index", -1);
		// Rows load only for a valid index; the default of -1 or an out-of-range index leaves
		// currentChildren null, so no rows are drawn.
		if(category != null && index >= 0
				&& category.getChildren().size() > index){
		setChildren((ReimburseChildren) category.getChildren().get(index));
		}
		// Runs again even when setChildren has already drawn the rows; renderItems clears the
		// container first, so the rows are not doubled.
		refreshTitle();

	}

	
	/**
	 * Private, so a subclass method with the same name does not replace it; it draws only once a
	 * record has been set.
	 */
	private void refreshTitle() {
		if (currentChildren != null) {
			breadcrumbView.setText("审批 > " + currentChildren.name);
			renderItems();
		}
	}

	private void renderItems() {
		itemsContainer.removeAllViewsInLayout();
		for (int i = 0; i < currentChildren.items.size(); i++) {
			// addItemView can be overridden, so a subclass's version builds each row here.
			addItemView(currentChildren.items.get(i), i);
		}
	}

	public void addItemView(Items item, int index) {
		View v = getLayoutInflater().inflate(R.layout.view_item_accounting,
				null);
		TextView labelView = (TextView) v
				.findViewById(R.id.accounting_label);
		TextView valueView = (TextView) v
				.findViewById(R.id.accounting_value);
		String key = item.name;
		labelView.setText(key);
		String value = "";
		if (item.type.equals("list")) {
			String str = (String) item.properties.get("items");
			try {
				JSONArray array = new JSONArray(str);
				// A list value is an index into the JSON option array stored under "items".
				value = array.get(Integer.parseInt(item.value)).toString();
			} catch (JSONException jex) {
				jex.printStackTrace();
			}
		} else if (item.type.equals("date")) {
			value = ScreenTextUtils.formatDateForDisplay(item.value);
		} else if (item.type.equals("string")) {
			value = item.value;
		} else if (item.type.equals("number")) {
			value = item.value;
		}
		// Attach rows lose the next arrow.
		if(item.type.equals("attach")){
			v.findViewById(R.id.icon_next).setVisibility(View.GONE);
		}
		valueView.setText(value);
		getItemsContainer().addView(v);
	}

	public final void setChildren(ReimburseChildren currentChildren2) {
		this.currentChildren = currentChildren2;
		refreshTitle();
	}

	public final void setCategory(ReimburseCategory category) {
		// Only stores the category and does not redraw anything.
		this.category = category;
	}

}
