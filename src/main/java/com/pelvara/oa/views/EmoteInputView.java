/*
 * Emoticon picker panel. It inflates a grid backed by an EmoteAdapter over the emotion list.
 * Tapping a cell inserts that emotion's showName text at the cursor of the attached
 * EmoticonsEditText, and the last cell deletes backwards instead. Taps do nothing to text until
 * setEditText has been called. Re-setting the text through EmoticonsEditText.setText is what turns
 * inserted names into images.
 */
package com.pelvara.oa.views;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.Editable;
import android.text.Selection;
import android.text.Spannable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;

import com.pelvara.oa.R;
import com.pelvara.oa.adapter.EmoteAdapter;
import com.pelvara.oa.model.Emotions;

import java.util.ArrayList;
import java.util.List;

/**
 * 表情输入面板
 */
public class EmoteInputView extends LinearLayout implements AdapterView.OnItemClickListener {

	private GridView mGvDisplay;
	private EmoteAdapter mDefaultAdapter;
	/**
	 * The list constructor replaces this default before init runs, so the adapter is built over
	 * the caller's list. The XML constructors keep this empty list.
	 */
	private List<Emotions> mEmoticons_Zem = new ArrayList<Emotions>();
	private EmoticonsEditText mEEtView;
	private boolean mIsSelectedDefault;

	public EmoteInputView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	@SuppressLint("NewApi")
	public EmoteInputView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	public EmoteInputView(Context context, List<Emotions> mEmoticons_Zem) {
		super(context);
		this.mEmoticons_Zem = mEmoticons_Zem;
		init();
	}

	public void init() {
		inflate(getContext(), R.layout.emote_panel, this);
		mGvDisplay = findViewById(R.id.gv_displayer);
		mGvDisplay.setOnItemClickListener(this);
		
		mDefaultAdapter = new EmoteAdapter(getContext(), mEmoticons_Zem);
		mGvDisplay.setAdapter(mDefaultAdapter);

		// Set to true in init and never changed here, so inserts always read from the default
		// list.
		mIsSelectedDefault = true;
	}
	
	/**
	 * 最后一项为删除, 其余项在光标处插入表情
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// The last position acts as the delete key, so the list is expected to end with an entry
		// used for deletion.
		if (position == mEmoticons_Zem.size() -1) {
			deleteEmotions();
		} else {
			String emotext = null;
			if (mIsSelectedDefault) {
				emotext = mEmoticons_Zem.get(position).showName;
			}
			
			// A null or empty showName inserts nothing.
			if (mEEtView != null && !TextUtils.isEmpty(emotext)) {
				int start = mEEtView.getSelectionStart();
				Editable et = mEEtView.getText();
				Editable edit = et.insert(start, emotext);
				// Setting the text again makes EmoticonsEditText rebuild its image spans. The
				// cursor is then placed after the insert: a 4-character name inserted at 3 leaves
				// the cursor at 7.
				mEEtView.setText(edit);
				edit = mEEtView.getText();
				if (edit instanceof Spannable) {
					Selection.setSelection((Spannable) edit, start + emotext.length());
				}
			}
		}

	}

	public void setEditText(EmoticonsEditText et) {
		mEEtView = et;
	}
	
	/**
	 * Removes a whole bracketed name when the character before the cursor is "]", otherwise a
	 * single character. Nothing happens without an edit text, with empty text, or with the cursor
	 * at 0.
	 */
	public void deleteEmotions(){
		if (mEEtView != null) {
			int selectionStart = mEEtView.getSelectionStart();// 获取光标位置
			String edit = mEEtView.getText().toString();// 获取输入的内容
			if (!TextUtils.isEmpty(edit) && selectionStart > 0 && selectionStart <= edit.length()) {
				String start = edit.substring(0, selectionStart);// 光标前的内容
				String end = edit.substring(selectionStart, edit.length());// 光标后的内容
				
				String option = edit.substring(selectionStart - 1, selectionStart);// 光标前的一个字符
				
				int http = start.lastIndexOf("[");
				// The search skips the "]" just before the cursor. If another "]" comes after the
				// last "[", the brackets do not form one token.
				int www = start.substring(0, start.length() -1).lastIndexOf("]");
				
				// Example: "ab[xy]" with the cursor at 6 gives http 2 and www -1. The text becomes
				// "ab" with the cursor at 2. "a]b" with the cursor at 2 has no "[", so only "]" is
				// removed.
				if(("]".equals(option)) && (http > www) && http != -1){
					mEEtView.setText(start.substring(0, http) + end);
					Editable text = mEEtView.getText();
					if (text instanceof Spannable) {Selection.setSelection((Spannable) text, http);}
				} else{
					// Fallback: drop one character and move the cursor back by one.
					mEEtView.setText(start.substring(0, selectionStart - 1) + end);
					Editable text = mEEtView.getText();
					if (text instanceof Spannable) {Selection.setSelection((Spannable) text, selectionStart - 1);}
				}
			}
		}
	}

}
