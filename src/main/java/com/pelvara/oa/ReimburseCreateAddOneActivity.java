/*
 * Builds one reimbursement line item from the ReimburseOptions passed in the intent. Two wheels
 * pick a first-level category and one of its second-level options, and each finished scroll
 * rebuilds a ReimburseChildren with one item per detail of that option, plus an image item and an
 * attachment item. renderItem overrides the parent's hook and turns each item into an image
 * element, an attachment element or an inflated row. On save, the amount and required rows are
 * checked and local images are uploaded one by one. submit then packs everything into the child
 * and returns it as the "one" extra.
 */
package com.pelvara.oa;

import com.pelvara.oa.model.CommonFileModel;

import com.pelvara.oa.approval.element.event.ImageDataEvent;

import com.pelvara.oa.model.ReimburseOptions$ReimburseCategoryOption2;

import com.pelvara.oa.model.ReimburseOptions$ReimburseOptionDetail;

import com.pelvara.oa.model.ReimburseOptions$ReimburseCategoryOption1;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.pelvara.oa.approval.element.AttachmentsElement;
import com.pelvara.oa.approval.element.ImageElement;
import com.pelvara.oa.approval.element.event.ImagePathEvent;
import com.pelvara.oa.dao.MyFile;
import com.pelvara.oa.model.ReimburseCategory;
import com.pelvara.oa.model.ReimburseChildren;
import com.pelvara.oa.model.ReimburseEditEvent;
import com.pelvara.oa.model.ReimburseOptions;
import com.pelvara.oa.net.UploadFileApi;
import com.pelvara.oa.sdk.event.EventBus;
import com.pelvara.oa.sdk.net.http.PelvaraHttpResponseHandler;
import com.pelvara.oa.sdk.net.http.PelvaraRestClient;
import com.pelvara.oa.sdk.net.http.HttpResponseHandler;
import com.pelvara.oa.sdk.net.http.Response;
import com.pelvara.oa.util.ScreenTextUtils;
import com.pelvara.oa.views.DeletableEditText;
import com.pelvara.oa.views.MyDateAndTimePicker;
import com.pelvara.design.widget.wheel.AbstractWheel;
import com.pelvara.design.widget.wheel.OnWheelChangedListener;
import com.pelvara.design.widget.wheel.OnWheelScrollListener;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

public class ReimburseCreateAddOneActivity extends ReimburseDetailCatogoryChildrenDetailActivity implements
		View.OnClickListener {

	/**
	 * Category tree from the "options" extra. setupWheels and updateOptionWheel index into it, so
	 * it must hold at least one category before they run.
	 */
	ReimburseOptions options;
	AlertDialog dialog;
	AbstractWheel categoryWheel;
	AbstractWheel optionWheel;
	/**
	 * Mirrors the amount field as typed; submit copies its value into child.amount.
	 */
	ReimburseChildren.Items amountItem = null;
	DeletableEditText amountEdit;
	/**
	 * The line item being built. initChild replaces it, and submit returns it to the caller.
	 */
	ReimburseChildren child = null;
	Gson gson = new Gson();
	/**
	 * Current wheel choices. selectedOption is null when the chosen category has no second-level
	 * options, which makes initChild build a child with no items.
	 */
	ReimburseOptions$ReimburseCategoryOption1 selectedCategory;
	ReimburseOptions$ReimburseCategoryOption2 selectedOption;
	/**
	 * Chooses how renderItem decodes saved image and attachment values when editing. 2 means JSON
	 * path lists plus a "url"/"file" property, 3 means JSON CommonFileModel lists, and any other
	 * value leaves the elements empty.
	 */
	protected int intentDisplay = 0;

	@Override
	protected boolean isEditable() {
		// False here, so the edit branch of onCreate and the prefill in renderItem run only when a
		// subclass overrides this.
		return false;
	}

	/**
	 * Sent with the ReimburseEditEvent that submit posts when editing.
	 */
	protected int getEditType() {
		return 0;
	}

	/**
	 * Created by renderItem for items of type img and attachment. While null, submit and
	 * uploadImages skip them.
	 */
	private ImageElement imageElement;
	private AttachmentsElement attachmentsElement;
	// 保持从后台下载的数据，需要展示或编辑界面时显示
	private ReimburseChildren.Items imagesItem, attachmentsItem;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		enableHideKeyboardOnTouch();

		// Created before the text watcher below is attached, so afterTextChanged never writes to a
		// null item.
		amountItem = new ReimburseChildren.Items();

		if (getIntent().hasExtra("options")) {
			options = (ReimburseOptions) getIntent().getSerializableExtra("options");
		}

		if (getIntent().hasExtra("_intent_display")) {
			intentDisplay = getIntent().getIntExtra("_intent_display", 0);
		}

		findViewById(R.id.bottom_menu).setOnClickListener(this);
		findViewById(R.id.bottom_layout).setVisibility(View.VISIBLE);
		findViewById(R.id.amount_layout).setClickable(false);
		findViewById(R.id.checkbox).setVisibility(View.GONE);
		findViewById(R.id.back).setOnClickListener(this);
		findViewById(R.id.bottom_menu).setOnClickListener(this);

		// The wheels, and with them the first child, are built only when at least one category
		// exists; otherwise child stays null.
		if (options != null && options.getCategorys().size() > 0) {
			setupWheels();
		}

		// 此页面是编辑页面，处理数据
		if (isEditable()) {
			// In edit mode the child built by setupWheels is replaced by createChild. Its image
			// and attachment items are then found by id through indexOf with a probe Items, so
			// matching follows Items.equals.
			setupWheels();
			child = createChild();
			int index = child.items.indexOf(new ReimburseChildren.Items("images"));
			if (index >= 0) {
				imagesItem = child.items.get(index);
			}

			index = child.items.indexOf(new ReimburseChildren.Items("attachments"));
			if (index >= 0) {
				attachmentsItem = child.items.get(index);
			}
		}

		amountEdit = (DeletableEditText) findViewById(R.id.amount_editable);
		// With true, setupEditText switches the field to TYPE_CLASS_PHONE input and makes it
		// focusable; the click listener below repeats this on every tap.
		setupEditText(amountEdit, true);
		amountEdit.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
			}

			@Override
			public void beforeTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
			}

			@Override
			public void afterTextChanged(Editable text) {
				// Keeps amountItem in step with every edit of the field.
				amountItem.value = text.toString();
			}

		});
		amountEdit.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				setupEditText(amountEdit, true);
			}
		});

		findViewById(R.id.root_layout).getViewTreeObserver().addOnGlobalLayoutListener(new KeyboardStateObserver(this));
	}

	/**
	 * Returns null here; the edit branch of onCreate needs an override that returns a child with
	 * items.
	 */
	protected ReimburseChildren createChild() {
		return null;
	}

	/**
	 * A first back press closes whichever panel is open, checking the category wheel before the
	 * date wheel, and asks about discarding only when neither is showing. Repeated back events and
	 * all other keys go to the superclass.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean r = true;
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			if (findViewById(R.id.wheel_layout).getVisibility() == View.VISIBLE) {
				hideWheel(null);
			} else if (findViewById(R.id.date_wheel_layout).getVisibility() == View.VISIBLE) {
				hideDateWheel(null);
			} else {
				confirmDiscard();
			}
		} else {
			r = super.onKeyDown(keyCode, event);
		}
		return r;
	}

	/**
	 * Only the SHEET_INDEX_4 choice finishes, and it sets no result; any other choice keeps the
	 * screen open. The sheet is not shown once the activity is finishing.
	 */
	private void confirmDiscard() {
		ActionSheetDialog dialog = new ActionSheetDialog(ReimburseCreateAddOneActivity.this, "放弃此报销项?", "继续编辑",
		        "放弃并返回", new ActionSheetDialog.ItemClickListener() {

			        @Override
			        public void onClick(int index, String content) {
				        switch (index) {
					        case ActionSheetDialog.SHEET_INDEX_4:
						        finish();
						        break;
					        default:
						        break;
				        }
			        }
		        });
		if (!isFinishing()) {
			dialog.show();
		}
	}

	/**
	 * Switches the screen to entry mode with an editable amount and a Save button, then fills the
	 * category wheel and attaches listeners. Finally it opens the wheel panel and builds the first
	 * child. It needs options with at least one category.
	 */
	protected void setupWheels() {
		findViewById(R.id.amount).setVisibility(View.GONE);
		findViewById(R.id.amount_editable).setVisibility(View.VISIBLE);
		((TextView) findViewById(R.id.title)).setText(R.string.new_reimburse_item_title);
		findViewById(R.id.back).setOnClickListener(this);

		((TextView) findViewById(R.id.submit)).setText("保存");
		findViewById(R.id.submit).setVisibility(View.VISIBLE);
		findViewById(R.id.submit).setOnClickListener(this);

		findViewById(R.id.bottom_menu).setOnClickListener(this);

		categoryWheel = findViewById(R.id.category);
		optionWheel = findViewById(R.id.option);
		categoryWheel.setVisibility(View.VISIBLE);
		optionWheel.setVisibility(View.VISIBLE);

		// A category change refills the option wheel. An option change stores the option at the
		// new index, and the bounds check ignores indexes outside the current category's list.
		OnWheelChangedListener wheelChangedListener = new OnWheelChangedListener() {
			public void onChanged(AbstractWheel wheel, int oldValue, int newValue) {
				if (wheel == categoryWheel) {
					updateOptionWheel();
				} else if (wheel == optionWheel && selectedCategory != null && newValue >= 0
				        && newValue < selectedCategory.getOption2s().size()) {
					selectedOption = selectedCategory.getOption2s().get(newValue);
				}
			}
		};

		OnWheelScrollListener scrollListener = new OnWheelScrollListener() {
			public void onScrollingStarted(AbstractWheel wheel) {
			}

			// Every finished scroll on either wheel rebuilds the child and drops the detail values
			// already entered.
			public void onScrollingFinished(AbstractWheel wheel) {
				initChild();
			}
		};

		categoryWheel.addScrollingListener(scrollListener);
		optionWheel.addScrollingListener(scrollListener);

		String[] items = new String[options.getCategorys().size()];
		for (int i = 0; i < options.getCategorys().size(); i++) {
			items[i] = options.getCategorys().get(i).getNameString();
		}
		AdapterWheel adapter = new AdapterWheel(this, this, items);
		categoryWheel.setViewAdapter(adapter);
		categoryWheel.setCurrentItem(0);

		// The changing listeners are added after setCurrentItem(0), so that first selection cannot
		// reach them; updateOptionWheel is called directly below instead.
		categoryWheel.addChangingListener(wheelChangedListener);
		optionWheel.addChangingListener(wheelChangedListener);

		showWheel();
		updateOptionWheel();
		// Sets again what updateOptionWheel just chose for index 0. When the category has no
		// options, selectedOption is already null from there.
		selectedCategory = options.getCategorys().get(0);
		if (selectedCategory.getOption2s().size() > 0)
			selectedOption = selectedCategory.getOption2s().get(0);
		else
			MessageUtil.showToast(this, "缺少二级报销科目");
		initChild();
	}

	/**
	 * Copies the typed amount into the child, marks it with displayflag 2, and writes image and
	 * attachment lists as JSON into their items. It returns the child in the "one" extra and
	 * finishes, and posts a ReimburseEditEvent when editing. When images were uploaded, it runs
	 * only at the end of the upload chain, after ImageDataEvent has updated the image element.
	 */
	final void submit() {
		TextView amountEdit = findViewById(R.id.amount_editable);
		Intent intent = new Intent();
		amountItem.value = amountEdit.getText().toString();
		if (child.properties.get("displayflag") != null) {
			child.properties.remove("displayflag");
		}
		// Whatever was stored before, the returned child always carries displayflag 2.
		child.properties.put("displayflag", 2);
		child.amount = amountItem.value;
		if (attachmentsElement != null && attachmentsItem != null) {

			// Files already present (preFileData) are appended to the newly selected ones. The
			// combined list goes into the "file" property, while value holds the JSON of the
			// paths.
			List<String> pathList = attachmentsElement.getData();
			List fileNameList = attachmentsElement.getSelectFileData();
			List<MyFile> preFileData = attachmentsElement.getPreFileData();
			if (preFileData != null) {
				fileNameList.addAll(preFileData);
			}

			// When the element reports no paths, the item keeps its previous value and properties;
			// the same holds for images below.
			if (pathList != null) {
				attachmentsItem.value = gson.toJson(pathList);
				attachmentsItem.properties.put("file", fileNameList);
			}
		}
		if (imageElement != null && imagesItem != null) {
			List<String> datalist = imageElement.getData();
			List<String> urlList = imageElement.getUrls();
			if (datalist != null) {
				imagesItem.value = gson.toJson(datalist);
				imagesItem.properties.put("url", urlList);
			}
		}
		intent.putExtra("one", child);
		setResult(0, intent);
		finish();
		// finish() does not stop this method, so the edit event is still posted after the result
		// is set.
		if (isEditable()) {
			EventBus.getDefault().post(new ReimburseEditEvent(child, getEditType()));
		}
	}

	private boolean uploadImages() {
		boolean result = false;
		if (imageElement != null) {
			List<String> pathList = imageElement.getPathList();
			List<String> uploadList = new ArrayList<>();
			List<String> title = new ArrayList<>();
			List<String> garbage = new ArrayList<>();
			for (String path : pathList) {
				if (path.startsWith("http://")) {
					String[] temp = path.split("/");
					if (temp.length > 0) {
						title.add(temp[temp.length - 1]);
						garbage.add(path);
					}
					continue;
				}
				if (path.startsWith("file://")) {
					path = path.substring("file://".length());
				}
				uploadList.add(path);
			}
			if (uploadList.size() > 0) {
				uploadFile(imageElement.getKey(), uploadList, 0, title, garbage);
				result = true;
			}
		}
		return result;
	}

	/**
	 * Uploads data[index] and shows progress. For example, with three files it shows 1/3, 2/3 and
	 * 3/3. Each success with a three-entry result appends entries 0 and 2 to title and garbage.
	 * onFinish then starts the next index, and after the last file it sends ImageDataEvent to
	 * imageElement and calls submit. Any failure stops the chain and leaves the screen open
	 * without submitting.
	 */
	final void uploadFile(final String key, final List<String> data, final int index, final List<String> title,
	        final List<String> garbage) {
		showProgress(String.format(getString(R.string.tip_uploading_images), index + 1, data.size()));
		final UploadFileApi api = new UploadFileApi(data.get(index));
		// A one-element array lets the anonymous handler set a flag that onFinish reads.
		final boolean[] failed = new boolean[1];
		new PelvaraHttpResponseHandler(this, api, new HttpResponseHandler<List<String>>() {
			@Override
			public void onFailure(int statusCode, Response<List<String>> responseBody) {
				MessageUtil.showError(ReimburseCreateAddOneActivity.this,
				        responseBody != null ? responseBody.getMeta() : null);
				failed[0] = true;
			}

			@Override
			public void onSuccess(int statusCode, Response<List<String>> responseBody) {
				Response.Meta meta = responseBody != null ? responseBody.getMeta() : null;
				if (meta != null && meta.getCode() == 0) {
					List<String> upload = responseBody.getData();
					// A successful response with any other entry count adds nothing, and the chain
					// still moves on.
					if (upload != null && upload.size() == 3) {
						title.add(upload.get(0));
						garbage.add(upload.get(2));
					}
				} else {
					MessageUtil.showError(ReimburseCreateAddOneActivity.this, meta);
					failed[0] = true;
				}
			}

			@Override
			public void onFinish() {
				dismissProgress();
				if (failed[0])
					return;
				// 逐张上传，全部完成后保存
				if (index + 1 < data.size()) {
					uploadFile(key, data, index + 1, title, garbage);
				} else {
					imageElement.onEvent(new ImageDataEvent(key, title, garbage));
					submit();
				}
			}

		});
		PelvaraRestClient.execute(api);
	}

	private void showWheel() {
		findViewById(R.id.wheel_layout).setVisibility(View.VISIBLE);

	}

	public void hideWheel(View v) {
		findViewById(R.id.wheel_layout).setVisibility(View.GONE);
	}

	/**
	 * The choices of a list item (its "items", a JSON array text or a list): the picked index
	 * becomes the item's value and its text shows in the row.
	 */
	private void showWheelWithEnum(final ReimburseChildren.Items item, final TextView textView) {
		// Choices may be a JSON string or a list; initChild stores a parsed list. In both cases
		// they are collected as strings.
		Object raw = item.properties.get("items");
		final List<String> names = new ArrayList<String>();
		if (raw instanceof String) {
			List<String> parsed = gson.fromJson((String) raw, new TypeToken<List<String>>() {
			}.getType());
			if (parsed != null) {
				names.addAll(parsed);
			}
		} else if (raw instanceof List) {
			for (Object o : (List<?>) raw) {
				names.add(String.valueOf(o));
			}
		}
		// With no choices the row does nothing when tapped.
		if (names.isEmpty()) {
			return;
		}
		int checked = 0;
		// A value that is not an integer opens the chooser on the first choice, and item.value
		// stays unchanged until a choice is made.
		try {
			checked = Integer.parseInt(item.value);
		} catch (NumberFormatException e) {
			checked = 0;
		}
		FieldPrompt.choose(this, item.name, names.toArray(new String[names.size()]), checked,
				new FieldPrompt.ChoiceListener() {
					@Override
					public void onChoice(int which) {
						item.value = String.valueOf(which);
						textView.setText(names.get(which));
					}
				});
	}

	public void hideDateWheel(View v) {
		findViewById(R.id.date_wheel_layout).setVisibility(View.GONE);
	}

	/**
	 * Each change in the picker stores epoch milliseconds in item.value and shows them formatted
	 * as date and time in the row.
	 */
	private void showWheelDate(final ReimburseChildren.Items item, final TextView textView) {
		findViewById(R.id.date_wheel_layout).setVisibility(View.VISIBLE);
		MyDateAndTimePicker picker = findViewById(R.id.date_picker);
		picker.setVisibility(View.VISIBLE);
		picker.setOnDateTimeChangeListener(new com.pelvara.oa.views.DateTimeChangeListener() {
			@Override
			public void onDateTimeChanged(String millis) {
				long time = Long.parseLong(millis);
				item.value = Long.toString(time);
				textView.setText(ScreenTextUtils.formatDateTime(item.value));
			}
		});
		// 未选择过日期时默认使用当前时间
		if (TextUtils.isEmpty(textView.getText())) {
			long now = System.currentTimeMillis();
			item.value = Long.toString(now);
			picker.setDateTime(now);
			textView.setText(ScreenTextUtils.formatDateTime(item.value));
		}
	}

	/**
	 * Builds a fresh child from selectedOption, with amount "0" and the current time as its date.
	 * It adds one item per detail, then appends new image and attachment items last. List items
	 * get their parsed choices and value "0", which is the first choice. Without an option it
	 * shows a toast and leaves the child with no items. The category name comes from
	 * selectedCategory, so that must be set first. Both category and child go to the parent.
	 */
	final void initChild() {
		child = new ReimburseChildren();
		ArrayList<ReimburseChildren.Items> items = child.items;
		if (selectedOption != null) {
			child.id = selectedOption.getIdString();
			child.name = selectedOption.getNameString();
			child.amount = "0";
			// Locale does not change the epoch milliseconds stored; only the current instant is
			// taken.
			Calendar calendar = Calendar.getInstance(Locale.CHINA);
			child.date = "" + calendar.getTime().getTime();
			for (int i = 0; i < selectedOption.getDetails().size(); i++) {
				ReimburseOptions$ReimburseOptionDetail detail = selectedOption.getDetails().get(i);
				ReimburseChildren.Items item = new ReimburseChildren.Items();
				item.name = detail.nameString;
				item.id = detail.idString;
				item.type = detail.typeString;
				item.version = detail.versionString;
				item.value = "";
				if (item.type.equals("list")) {
					String temp = detail.itemsString;
					item.properties.put("items", gson.fromJson(temp, new TypeToken<ArrayList<String>>() {
					}.getType()));
					item.properties.put("required", detail.requiredString);
					item.value = "0";
				} else {
					item.properties.put("required", detail.requiredString);
				}
				items.add(item);
			}

			// Fresh objects replace any previous imagesItem and attachmentsItem, so submit writes
			// into the items of this child.
			imagesItem = new ReimburseChildren.Items();
			attachmentsItem = new ReimburseChildren.Items();

			imagesItem.name = "图片";
			imagesItem.id = "images";
			imagesItem.type = "img";
			imagesItem.version = "1";
			imagesItem.value = "";
			items.add(imagesItem);

			attachmentsItem.name = "附件";
			attachmentsItem.id = "attachments";
			attachmentsItem.type = "attachment";
			attachmentsItem.version = "1";
			attachmentsItem.value = "";
			items.add(attachmentsItem);
		} else {
			MessageUtil.showToast(this, "缺少二级报销科目");
			child.id = "";
			child.name = "";
			child.amount = "0";
			Calendar calendar = Calendar.getInstance(Locale.CHINA);
			child.date = "" + calendar.getTime().getTime();
		}
		ReimburseCategory category = new ReimburseCategory();
		category.setName(selectedCategory.getNameString());
		category.setAmount("0");
		setCategory(category);
		setChild(child);
	}

	/**
	 * Reads the category at the wheel's current index, refills the option wheel and resets the
	 * selection to the first option, or to null when there are none. It does not rebuild the
	 * child; the scroll-finished listener does.
	 */
	final void updateOptionWheel() {
		int index = categoryWheel.getCurrentItem();
		ReimburseOptions$ReimburseCategoryOption1 category = options.getCategorys().get(index);
		selectedCategory = category;

		if (category.getOption2s().size() > 0) {
			selectedOption = category.getOption2s().get(0);
			String[] items = new String[category.getOption2s().size()];
			for (int i = 0; i < category.getOption2s().size(); i++) {
				items[i] = category.getOption2s().get(i).getNameString();
			}

			optionWheel.setViewAdapter(new AdapterWheel(this, this, items));
			optionWheel.setCurrentItem(0);
		} else {
			selectedOption = null;
			optionWheel.setViewAdapter(new AdapterWheel(this, this, new String[0]));
		}
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
			case R.id.back:
				confirmDiscard();
				break;
			case R.id.bottom_menu:
				showWheel();
				break;
			// The amount must be non-empty and parse above zero. For example, "0.00" gives 0 and
			// "abc" gives 0 through parseAmount, and both show the toast.
			case R.id.submit: {
				TextView amountEdit = findViewById(R.id.amount_editable);
				if (TextUtils.isEmpty(amountEdit.getText())) {
					Toast.makeText(this, "请填写报销金额", Toast.LENGTH_SHORT).show();
				} else if (parseAmount(amountEdit.getText().toString()) <= 0) {
					Toast.makeText(this, "请填写报销金额", Toast.LENGTH_SHORT).show();
				} else {
					boolean isComplete = true;
					// Each row's tag is its item's "required" property, set in renderItem. A row
					// tagged "true" blocks saving only when both its fixed text and its edit text
					// are empty, and the first such row names itself in the toast.
					for (int i = 0; i < getItemContainer().getChildCount(); i++) {
						View itemView = getItemContainer().getChildAt(i);
						String required = (String) itemView.getTag();
						TextView fixedTextView = itemView.findViewById(R.id.text);
						EditText editText = itemView.findViewById(R.id.edit);
						if (("true".equals(required) && TextUtils.isEmpty(fixedTextView.getText().toString()))
						        && ("true".equals(required) && TextUtils.isEmpty(editText.getText().toString()))) {
							Toast.makeText(this, "请填写" + ((TextView) itemView.findViewById(R.id.subtitle)).getText().toString(),
							        Toast.LENGTH_SHORT).show();
							isComplete = false;
							break;
						}
					}
					if (isComplete) {
						// Nothing to upload means submit runs at once; otherwise the upload chain
						// calls submit when it ends.
						if (!uploadImages()) {
							submit();
						}
					}
				}
			}
				break;
			case R.id.amount_layout: {
				setupEditText(amountEdit, true);
				break;
			}
			default:
				break;
		}
	}

	/**
	 * Renders img items as an ImageElement and attachment items as an AttachmentsElement. Every
	 * other type becomes an inflated row whose tap opens a chooser, a date picker or an edit
	 * field. When editing, the two elements are first filled from the item's stored value.
	 */
	@Override
	public final void renderItem(final ReimburseChildren.Items item) {
		if ("img".equals(item.type)) {
			imageElement = new ImageElement(context, item.id);
			imageElement.setRequired(false);
			if (isEditable()) {
				if (2 == intentDisplay) {
					List<String> temp = gson.fromJson(item.value, new TypeToken<List<String>>() {
					}.getType());
					imageElement.setDefaultImageData((List<String>) item.properties.get("url"), temp);
				} else if (3 == intentDisplay) {
					List<CommonFileModel> temp = gson.fromJson(item.value, new TypeToken<List<CommonFileModel>>() {
					}.getType());
					imageElement.setDefaultImageData(temp);
				}
			}
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
			        LinearLayout.LayoutParams.WRAP_CONTENT);
			params.setMargins(0, 0, 0, context.getResources().getDimensionPixelOffset(R.dimen.default_divider_margin));
			imageElement.setLayoutParams(params);
			getItemContainer().addView(imageElement);

			// On press the keyboard is hidden; returning false lets the element still handle the
			// touch.
			imageElement.setOnTouchListener(new View.OnTouchListener() {

				@Override
				public boolean onTouch(View v, MotionEvent event) {

					if (event.getAction() == MotionEvent.ACTION_DOWN) {// 按下
						hideKeyboard(getWindow().getDecorView());
					}
					return false;
				}
			});
		} else if ("attachment".equals(item.type)) {
			attachmentsElement = new AttachmentsElement(context, item.id);
			attachmentsElement.setRequired(false);
			if (isEditable()) {
				if (2 == intentDisplay) {
					List<String> temp = gson.fromJson(item.value, new TypeToken<List<String>>() {
					}.getType());
					attachmentsElement.setFileData((List<MyFile>) item.properties.get("file"), temp);
				} else if (3 == intentDisplay) {
					List<CommonFileModel> temp = gson.fromJson(item.value, new TypeToken<List<CommonFileModel>>() {
					}.getType());
					attachmentsElement.setFileData(temp);
				}
			}
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
			        LinearLayout.LayoutParams.WRAP_CONTENT);
			params.setMargins(0, 0, 0, context.getResources().getDimensionPixelOffset(R.dimen.default_divider_margin));
			attachmentsElement.setLayoutParams(params);
			getItemContainer().addView(attachmentsElement);
			attachmentsElement.setOnTouchListener(new View.OnTouchListener() {

				@Override
				public boolean onTouch(View v, MotionEvent event) {

					if (event.getAction() == MotionEvent.ACTION_DOWN) {// 按下
						hideKeyboard(getWindow().getDecorView());
					}
					return false;
				}
			});
		} else {
			View itemView = getLayoutInflater().inflate(R.layout.new_reimburse_option_item, null);
			itemView.findViewById(R.id.arrow).setVisibility(View.GONE);
			// The required flag rides on the view's tag so the save check in onClick can read it
			// back.
			itemView.setTag(item.properties.get("required"));
			TextView subtitle = itemView.findViewById(R.id.subtitle);
			final TextView fixedTextView = itemView.findViewById(R.id.text);
			final EditText editText = itemView.findViewById(R.id.edit);
			String reimburse = item.name;
			String value = "";
			boolean useText = true;
			if ("number".equals(item.type)) {
				// Tapping the row later switches it to TYPE_CLASS_PHONE through setupEditText.
				editText.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
			}
			if ("true".equals(item.properties.get("required"))) {
				subtitle.setText(reimburse);
			} else {
				subtitle.setText(reimburse + "(选填)");
			}
			editText.addTextChangedListener(new TextWatcher() {

				// Every keystroke copies the field text into item.value.
				@Override
				public void onTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
					item.value = editText.getText().toString();
				}

				@Override
				public void beforeTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
				}

				@Override
				public void afterTextChanged(Editable arg0) {
				}
			});
			if (item.type.equals("list")) {
				useText = true;
				ArrayList<String> list = null;
				Object object = item.properties.get("items");
				if (object instanceof String) {
					list = gson.fromJson((String) object, new TypeToken<ArrayList<String>>() {
					}.getType());
				} else if (object instanceof List) {
					list = (ArrayList<String>) item.properties.get("items");
				}

				// The stored value is an index into the choices. For example, value "2" shows the
				// third choice, and a non-integer value falls back to index 0.
				if (list != null) {
					Integer intValue = 0;
					try {
						intValue = Integer.parseInt(item.value);
					}

					catch (NumberFormatException e) {
						e.printStackTrace();
					}
					value = list.get(intValue);
				} else {
					value = "";
				}
			} else if (item.type.equals("date")) {
				useText = true;
				// The row shows only the date part, while the picker in showWheelDate writes date
				// and time.
				value = ScreenTextUtils.formatDate(item.value);
			} else if (item.type.equals("string")) {
				useText = false;
				value = item.value;
			} else if (item.type.equals("number")) {
				useText = false;
				value = item.value;
			} else {
				useText = true;
			}

			// Chooser-style rows show the fixed text; string and number rows show the edit field
			// instead.
			if (useText) {
				fixedTextView.setText(value);
				fixedTextView.setVisibility(View.VISIBLE);
			} else {
				editText.setText(value);
				editText.setVisibility(View.VISIBLE);
				fixedTextView.setVisibility(View.GONE);
			}
			itemView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (item.type.equals("list")) {
						hideKeyboard(getWindow().getDecorView());
						showWheelWithEnum(item, fixedTextView);
					} else if (item.type.equals("date")) {
						hideKeyboard(getWindow().getDecorView());
						showWheelDate(item, fixedTextView);
					} else if ("string".equals(item.type)) {
						fixedTextView.setVisibility(View.GONE);
						editText.setVisibility(View.VISIBLE);
						setupEditText(editText, false);
					} else if ("number".equals(item.type)) {
						fixedTextView.setVisibility(View.GONE);
						editText.setVisibility(View.VISIBLE);
						setupEditText(editText, true);
					}
				}
			});

			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
			        LinearLayout.LayoutParams.WRAP_CONTENT);
			params.setMargins(0, 0, 0, context.getResources().getDimensionPixelOffset(R.dimen.default_divider_margin));
			itemView.setLayoutParams(params);
			getItemContainer().addView(itemView);
		}
	}

	/**
	 * Parses through BigDecimal; any text BigDecimal rejects, including empty text, yields 0,
	 * which the save check treats as missing. For example, "12.5" gives 12.5.
	 */
	private static float parseAmount(String text) {
		try {
			return new BigDecimal(text).floatValue();
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	/**
	 * Number fields get TYPE_CLASS_PHONE input, and text fields are capped at a height of 100 px.
	 * Both become focusable so a tap can start editing.
	 */
	static void setupEditText(EditText editText, Boolean isNumber) {
		if (isNumber) {
			editText.setInputType(InputType.TYPE_CLASS_PHONE);
		} else {
			editText.setMaxHeight(100);
		}

		editText.setFocusable(true);
		editText.setFocusableInTouchMode(true);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		EventBus eventBus = EventBus.getDefault();
		// Request 1 with no returned data posts the image element's own path as both event
		// arguments. Request 2 posts the returned "path" extra when it is non-empty.
		if (Activity.RESULT_OK == resultCode && 1 == requestCode) {
			if (data == null) {
				String path = imageElement.getPath();
				eventBus.post(new ImagePathEvent(path, path));
			}
		} else if (Activity.RESULT_OK == resultCode && 2 == requestCode) {
			if (!TextUtils.isEmpty(data.getStringExtra("path"))) {
				String path = data.getStringExtra("path");
				eventBus.post(new ImagePathEvent(path));
			}
		}
	}
}
