/*
 * Builds a new expense reimbursement from entries grouped by category, then submits it or saves
 * it. onCreate requests the available options (GetOptionsCallback) and registers on EventBus,
 * which onDestroy undoes. An entry returned from ReimburseCreateAddOneActivity (request 10002)
 * goes into the category found through childCategoryMap; if no category matches, a new one is
 * built from categoryOptionMap. Deletions (request 1013 with result 101131) go through
 * removeChild, and ReimburseEditEvent edits remove and then re-add the entry. After each change
 * refreshCategories rebuilds the views and the total. submitReimburse flattens all entries into
 * one JSON array, with type "1" from the submit button and "0" from the save choice on exit.
 */
package com.pelvara.oa;

import com.pelvara.oa.model.ReimburseOptions$ReimburseCategoryOption1;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.method.ScrollingMovementMethod;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.pelvara.oa.model.CommonFileModel;
import com.pelvara.oa.model.Reimburse;
import com.pelvara.oa.model.ReimburseCategory;
import com.pelvara.oa.model.ReimburseChildren;
import com.pelvara.oa.model.ReimburseEditEvent;
import com.pelvara.oa.model.ReimburseOptions;
import com.pelvara.oa.net.GetReimburseOptionsApi;
import com.pelvara.oa.net.ReimburseSumbitApi;
import com.pelvara.oa.sdk.event.EventBus;
import com.pelvara.oa.sdk.net.http.PelvaraHttpResponseHandler;
import com.pelvara.oa.sdk.net.http.PelvaraRestClient;
import com.pelvara.oa.util.ScreenTextUtils;
import com.pelvara.oa.views.ReimburseCatogoryEditView;
import com.pelvara.uicomp.widget.dialog.LoadingDialog;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ReimburseCreateActivity extends BaseActivity implements
		OnClickListener {

	protected Reimburse reimburse;

	protected boolean isModified;

	public final Reimburse getReimburse() {
		return reimburse;
	}

	public final void setReimburse(Reimburse reimburse2) {
		reimburse = reimburse2;
	}

	protected int displayFlag = 0;

	RelativeLayout totalLayout;
	private LoadingDialog loadingDialog;
	ReimburseOptions options;
	JSONObject childCategoryMap;
	JSONObject categoryOptionMap;

	ActionSheetDialog actionDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		if (getIntent().hasExtra("_intent_display")) {
			// displayFlag defaults to 0 and is passed to every category view that
			// refreshCategories creates.
			displayFlag = getIntent().getIntExtra("_intent_display", 0);
		}

		// 显示界面
		setContentView(R.layout.reimburse_create);
		enableHideKeyboardOnTouch();
		loadingDialog = new LoadingDialog(this);

		((TextView) findViewById(R.id.title_name_view))
				.setText(R.string.reimburse_create);
		((TextView) findViewById(R.id.save_view)).setText("提交");
		findViewById(R.id.save_view).setVisibility(View.VISIBLE);
		findViewById(R.id.save_view).setOnClickListener(this);
		findViewById(R.id.return_layout).setOnClickListener(this);

		categoryContainer = findViewById(R.id.reimburse_category_container);
		totalLayout = findViewById(R.id.total_layout);
		totalLayout.setOnClickListener(new TotalClickListener(this));
		// The listener is attached but the total row starts non-clickable.
		totalLayout.setClickable(false);
		TextView tv = findViewById(R.id.reimburse_total_amount);
		tv.setMovementMethod(new ScrollingMovementMethod());

		// This runs before reimburse is assigned. The null guard in refreshCategories then only
		// clears the container and shows "¥ " with a total of 0.
		refreshCategories();

		reimburse = new Reimburse();

		// 获取报销现有选项, 展开报销申请界面.
		showLoading();
		GetReimburseOptionsApi api = new GetReimburseOptionsApi();
		new PelvaraHttpResponseHandler(this, api, new GetOptionsCallback(this));
		PelvaraRestClient.execute(api);

		// Registration is what delivers CloseEvent and ReimburseEditEvent to the onEvent methods
		// below.
		EventBus.getDefault().register(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.return_layout:
			// With no entries, back just closes the screen. Otherwise an action sheet opens: the
			// first choice saves as type "0", the third closes without saving, and the second does
			// nothing.
			if (!hasCategories()) {
				finish();
			} else {
				actionDialog = new ActionSheetDialog(ReimburseCreateActivity.this, "请选择", "保存报销单", "删除报销单", new ActionSheetDialog.ADialogListener() {
					
					@Override
					public void back1Click() {
						try {
							submitReimburse("0");
						} catch (JSONException e) {
							e.printStackTrace();
						}
						
					}
					
					@Override
					public void back3Click() {
						finish();
						
					}

					@Override
					public void back2Click() {
					}
				});
				actionDialog.show();
			}
			break;
		case R.id.save_view:
			try {
				submitReimburse("1");
			} catch (JSONException e) {
				e.printStackTrace();
			}
			break;
		default:
			break;
		}
	}

	/**
	 * 保存报销单
	 */
	private void submitReimburse(String type) throws JSONException {
		boolean b = true;
		// With no categories, a message is shown and nothing is sent.
		if (reimburse.getCategories().size() == 0) {
			MessageUtil.showMessage(ReimburseCreateActivity.this, "请添加报销项");
			b = false;
		}

		if (b) {
			showLoading();

			JSONArray services = new JSONArray();

			ArrayList<ReimburseCategory> reimburseCategories = reimburse
					.getCategories();
			// Each entry becomes one object holding id, amount, date and properties, and the
			// category grouping is dropped. For example, two categories holding 2 and 1 entries
			// give a 3-element array. Properties map each item id to its value, with file lists
			// reduced to their ids.
			for (int i = 0; i < reimburseCategories.size(); i++) {
				ArrayList<ReimburseChildren> children = reimburseCategories
						.get(i).getChildren();
				for (int j = 0; j < children.size(); j++) {
					ReimburseChildren children1 = children.get(j);

					JSONObject service = new JSONObject();
					service.put("id", children1.id);
					service.put("amount", children1.amount);
					service.put("date", children1.date);

					JSONObject property = new JSONObject();
					for (int k = 0; k < children1.items.size(); k++) {
						ReimburseChildren.Items obj = children1.items.get(k);
						property.put(obj.id, extractFileIds(obj.value));
					}

					service.put("properties", property);
					services.put(service);
				}
			}

			submitToServer(type, services);
		}
	}

	/**
	 * 上传后的字段，改成 id 拼成的数组
	 */
	private String extractFileIds(String data) {
		// The value is parsed both as a list of strings and as a list of file models. It is
		// rewritten only when the first parse fails and the second succeeds. For example,
		// [{"id":"a",...},{"id":"b",...}] becomes ["a","b"]. A string array is returned unchanged,
		// and so is a null or empty value, because both parses yield null.
		String result = data;
		List<String> strs = null;
		try {
			strs = gson.fromJson(data, new TypeToken<List<String>>() {
			}.getType());
		} catch (JsonSyntaxException je) {
		}
		List<CommonFileModel> files = null;
		try {
			files = gson
					.fromJson(data, new TypeToken<List<CommonFileModel>>() {
					}.getType());
		} catch (JsonSyntaxException je) {

		}

		if ((strs == null) && (files != null)) {
			List<String> jsonList = new ArrayList<String>();
			for (CommonFileModel fm : files) {
				jsonList.add(fm.id);
			}
			result = gson.toJson(jsonList);
		}
		return result;
	}

	/**
	 * 是否有报销项
	 */
	protected boolean hasCategories() {
		ArrayList<ReimburseCategory> reimburseCategories = reimburse
				.getCategories();
		// True once at least one category exists.
		return reimburseCategories.isEmpty() ? false : true;
	}

	/**
	 * 提交到服务器
	 */
	protected void submitToServer(String type, JSONArray services) {
		ReimburseSumbitApi api = new ReimburseSumbitApi(services,type);
		new PelvaraHttpResponseHandler(this, api, new SubmitCallback(this));
		PelvaraRestClient.execute(api);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The result code is not checked for new entries; any result with data is processed.
		if (requestCode == 10002 && data != null) {
			if (data.getExtras() != null) {
				ReimburseChildren child = (ReimburseChildren) data
						.getSerializableExtra("one");
				try {
					// childCategoryMap maps an entry id to its category id. If the id is missing,
					// getString throws and the catch below drops the entry.
					String ccc = childCategoryMap.getString(child.id);
					ArrayList<ReimburseCategory> forms = reimburse
							.getCategories();
					Boolean flag = false;
					// The loop does not stop at a match. The entry is appended, and calAmount
					// recomputes that category's amount.
					for (int i = 0; i < forms.size(); i++) {
						ReimburseCategory cateN = forms.get(i);
						if (cateN.getId().equals(ccc)) {
							flag = true;
							ArrayList<ReimburseChildren> list = cateN
									.getChildren();
							list.add(child);
							cateN.setChildren(list);
							cateN.calAmount();
						}
					}
					if (!flag) {
						// No category matched. A new one takes its id and name from the option and
						// its amount from this single entry.
						ReimburseCategory cateN = null;
						ReimburseOptions$ReimburseCategoryOption1 cate = (ReimburseOptions$ReimburseCategoryOption1) categoryOptionMap
								.get(ccc);
						cateN = new ReimburseCategory();
						cateN.setId(cate.getIdString());
						cateN.setName(cate.getNameString());
						cateN.setAmount(child.amount);
						ArrayList<ReimburseChildren> list = new ArrayList<ReimburseChildren>();
						list.add(child);
						cateN.setChildren(list);
						forms.add(cateN);
					}
					refreshCategories();
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		} else if (requestCode == 1013
				&& data != null
				&& resultCode == 101131) {
			if (data.getExtras() != null) {
				ReimburseChildren child = (ReimburseChildren) data
						.getSerializableExtra("delete");
				removeChild(child);
			}
		}
	}

	private void removeChild(ReimburseChildren child) {
		try {
			// Entries are matched by category id first and then by date, not by entry id.
			String ccc = childCategoryMap.getString(child.id);
			ArrayList<ReimburseCategory> forms = reimburse.getCategories();
			Boolean flag = false;
			for (int i = 0; i < forms.size(); i++) {
				if (!flag) {
					ReimburseCategory cateN = forms.get(i);
					if (cateN.getId().equals(ccc)) {
						ArrayList<ReimburseChildren> list = cateN
								.getChildren();
						// A category holding one entry is removed whole, whatever that entry's
						// date. Otherwise only the first entry whose date equals the child's is
						// removed. For example, with entries dated d1 and d2 and a child dated d2,
						// the second entry goes.
						if (list.size() == 1) {
							forms.remove(i);
							flag = true;
						} else {
							for (int j = 0; j < list.size(); j++) {
								if (flag == true) {
									break;
								}
								ReimburseChildren children1 = list.get(j);
								if (children1.date != null
										&& children1.date
												.equals(child.date)) {
									list.remove(j);
									flag = true;
								}
							}
						}
						cateN.calAmount();
					}
				}
			}
			// The views are rebuilt only when something was actually removed.
			if (flag) {
				refreshCategories();
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	private LinearLayout categoryContainer;

	protected final void refreshCategories() {
		// 总金额
		BigDecimal total = new BigDecimal(0);
		categoryContainer.removeAllViews();
		if (reimburse != null) {
			ArrayList<ReimburseCategory> categories = reimburse.getCategories();
			for (int i = 0; i < categories.size(); i++) {
				ReimburseCategory cc = categories.get(i);
				if (!TextUtils.isEmpty(cc.getAmount())) {
					total = total.add(new BigDecimal(cc.getAmount()));
				}
				// Each category gets a fresh view carrying its position, because the container was
				// cleared above.
				ReimburseCatogoryEditView view = new ReimburseCatogoryEditView(
						ReimburseCreateActivity.this, i);
				view.setOrientation(LinearLayout.VERTICAL);
				view.setDisplayFlag(displayFlag);
				view.setCatogory(cc);
				categoryContainer.addView(view, LayoutParams.MATCH_PARENT,
						LayoutParams.WRAP_CONTENT);
			}
		}
		((TextView) findViewById(R.id.reimburse_total_amount)).setText("¥ "
				+ ScreenTextUtils.formatAmount(total));
	}

	private void showLoading() {
		if (loadingDialog != null && !loadingDialog.isShowing()) {
			loadingDialog.show();
		}
	}

	protected final void hideLoading() {
		if (loadingDialog != null && loadingDialog.isShowing()) {
			loadingDialog.dismiss();
		}
	}

	public final void openAddChildActivity() {
		Intent intent = new Intent(this, ReimburseCreateAddOneActivity.class);
		// The available options are handed to the add screen, and its reply returns under request
		// code 10002.
		intent.putExtra("options", options);
		startActivityForResult(intent, 10002);
	}

	public void onEvent(CloseEvent event) {
		finish();
	}

	public void onEvent(ReimburseEditEvent event) {
		// An edit is handled as removing the matching entry and re-adding the edited one, placed
		// the same way as a new entry from request 10002.
		removeChild(event.data);
		ReimburseChildren child = event.data;
		try {
			String ccc = childCategoryMap.getString(child.id);
			ArrayList<ReimburseCategory> forms = reimburse.getCategories();
			Boolean flag = false;
			for (int i = 0; i < forms.size(); i++) {
				ReimburseCategory cateN = forms.get(i);
				if (cateN.getId().equals(ccc)) {
					flag = true;
					ArrayList<ReimburseChildren> list = cateN.getChildren();
					list.add(child);
					cateN.setChildren(list);
					cateN.calAmount();
				}
			}
			if (!flag) {
				ReimburseCategory cateN = null;
				ReimburseOptions$ReimburseCategoryOption1 cate = (ReimburseOptions$ReimburseCategoryOption1) categoryOptionMap
						.get(ccc);
				cateN = new ReimburseCategory();
				cateN.setId(cate.getIdString());
				cateN.setName(cate.getNameString());
				cateN.setAmount(child.amount);
				ArrayList<ReimburseChildren> list = new ArrayList<ReimburseChildren>();
				list.add(child);
				cateN.setChildren(list);
				forms.add(cateN);
			}
			refreshCategories();
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	protected void onDestroy() {
		EventBus.getDefault().unregister(this);
		super.onDestroy();
	}

	@Override
	public void finish() {
		super.finish();
		// Both finish and finishActivity play the slide-down exit animation.
		overridePendingTransition(0, R.anim.slide_down_out);
	}

	public void finishActivity(int request) {
		super.finishActivity(request);
		overridePendingTransition(0, R.anim.slide_down_out);
	}

}
