/*
 * A list screen for choosing among string options passed in the intent, either several (checkbox)
 * or one (radio). The chosen positions live in selectedIds, seeded from the previous selection.
 * postSelectResult posts them with the key as a SelectDataEvent.
 */
package com.pelvara.oa.approval.element.activity;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.pelvara.oa.BaseActivity;
import com.pelvara.oa.R;
import com.pelvara.oa.approval.element.event.SelectDataEvent;
import com.pelvara.oa.sdk.event.EventBus;

import java.util.ArrayList;
import java.util.List;

public class GeneralSelectActivity extends BaseActivity {

	private ListView listView;
	private View okView;
	private View cancelView;
	BaseAdapter adapter;
	LayoutInflater inflater;
	List<String> selectData;
	private List<Integer> lastSelectData;
	String selectType;
	String selectKey;
	List<Integer> selectedIds = new ArrayList<Integer>();

	private Context context;

	// 发送选择结果
	static void postSelectResult(GeneralSelectActivity activity) {
		EventBus.getDefault().post(new SelectDataEvent(activity.selectKey, activity.selectedIds));
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_select_data);

		context = this;
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		selectData = (List<String>) getIntent().getSerializableExtra("_selectdata");
		selectKey = getIntent().getStringExtra("_key");
		lastSelectData = (List<Integer>) getIntent().getSerializableExtra("_lastselectData");
		if (lastSelectData == null) {
			lastSelectData = new ArrayList<Integer>();
		}

		// An empty previous selection becomes [0], so the first option starts selected.
		if (lastSelectData != null && lastSelectData.size() == 0) {
			lastSelectData.add(0);
		}

		// selectedIds is a separate list, so later changes to it leave lastSelectData unchanged.
		selectedIds.addAll(lastSelectData);

		selectType = getIntent().getStringExtra("_TYPE");

		// Without options or a non-empty key nothing is wired, and the screen stays empty.
		boolean vbalidData = selectData != null && !selectData.isEmpty() && selectKey != null && !TextUtils.isEmpty(selectKey);

		if (vbalidData) {
			listView = findViewById(R.id.listView);

			// The back button acts as confirm here, and the cancel button is shown and relabelled
			// as a remove action.
			okView = findViewById(R.id.button_back);
			cancelView = findViewById(R.id.button_cancel);
			cancelView.setVisibility(View.VISIBLE);

			((TextView) cancelView).setText(getResources().getString(R.string.remove));
			adapter = new SelectDataAdapter(this);
			listView.setAdapter(adapter);

			// selectType must be non-null once the data is valid. Any value other than "checkbox"
			// or "radio" leaves the rows without a click listener.
			if (selectType.equals("checkbox")) {
				listView.setOnItemClickListener(new CheckboxItemClickListener(this));
			} else if (selectType.equals("radio")) {
				listView.setOnItemClickListener(new RadioItemClickListener(this));
			}

			okView.setOnClickListener(new SelectConfirmListener(this));

			cancelView.setOnClickListener(new SelectCancelListener(this));

		}
	}

}
