/*
 * A read-only form element that shows a single line of text in the approval form, cannot be edited
 * and always passes validation. The view is inflated once in the constructor. Only setDefaultData
 * puts text on screen, and the other form hooks do nothing or return fixed answers.
 */
package com.pelvara.oa.approval.element;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelvara.oa.R;

public class ReadTextElement extends AbsElementImpl<String> {

	private TextView mTextView;
	private String mKey;
	private String mData;
	private Context mContext;

	public ReadTextElement(Context context, String key) {
		super(context);
		mKey = key;
		mContext = context;
		initView();
	}

	/**
	 * Called from the constructor after mContext is set, because inflation needs it. The inflated
	 * row spans the parent's width and gets a small bottom margin before it is added to this
	 * element.
	 */
	private void initView() {
		LayoutInflater inflater = (LayoutInflater) mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View contentView = inflater.inflate(
				R.layout.view_read_text, null);
		mTextView = contentView.findViewById(R.id.tv_read_text);

		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		params.setMargins(0, 0, 0, mContext.getResources()
				.getDimensionPixelOffset(R.dimen.element_margin_small));
		contentView.setLayoutParams(params);
		addView(contentView);
	}

	@Override
	public void onClick(View v) {
	}

	@Override
	public String getType() {
		return "textView";
	}

	@Override
	protected void setViewData(String data) {
		// show nothing
	}

	@Override
	public void setTitle(String title) {
		// do nothing
	}

	@Override
	public boolean isElementLegal(String value) {
		return true;
	}

	@Override
	public String getData() {
		return "";
	}

	@Override
	public void setData(String data) {
		// Only stores the value; the text view is not updated here.
		mData = data;
	}

	@Override
	public String getKey() {
		return mKey;
	}

	@Override
	public void setDefaultData(String data) {
		mData = data;
		mTextView.setText(mData);
	}

	@Override
	public void setConditionner(Conditionner conditionner) {
	}

	@Override
	public void setRequired(boolean required) {
	}
	
	@Override
	public String checkElement() {
		return mContext.getString(R.string.element_legal);
	}

}
