/*
 * Read-only counterpart of EmoticonsEditText. Non-empty text has every known emotion name overlaid
 * with an ImageSpan of its bitmap before display. Null or empty text goes straight to
 * HandyTextView, which shows null as "".
 */
package com.pelvara.oa.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ImageSpan;
import android.util.AttributeSet;

import com.pelvara.oa.PelvaraOAApplication;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class EmoticonsTextView extends HandyTextView {

	public EmoticonsTextView(Context context) {
		super(context);
	}

	public EmoticonsTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public EmoticonsTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public void setText(CharSequence text, BufferType type) {
		if (!TextUtils.isEmpty(text)) {
			super.setText(replace(text), type);
		} else {
			super.setText(text, type);
		}

	}

	/**
	 * Alternation of all quoted showNames in emotionList order, so the first listed name wins on
	 * overlapping matches. An empty list yields an uncompilable pattern.
	 */
	private Pattern buildPattern() {
		StringBuilder patternString = new StringBuilder(
				PelvaraOAApplication.emotionList.size() * 3);
		patternString.append('(');
		for (int i = 0; i < PelvaraOAApplication.emotionList.size(); i++) {
			patternString.append(Pattern
					.quote(PelvaraOAApplication.emotionList.get(i).showName));
			patternString.append('|');
		}
		patternString.replace(patternString.length() - 1,
				patternString.length(), ")");
		return Pattern.compile(patternString.toString());
	}

	/**
	 * Spans cover the exact match range and do not extend when text is typed at their edges. Any
	 * exception, including a pattern compile failure, returns the input unchanged.
	 */
	private CharSequence replace(CharSequence text) {
		try {
			SpannableStringBuilder builder = new SpannableStringBuilder(text);
			Pattern p = buildPattern();
			Matcher m = p.matcher(text);
			while (m.find()) {
				// Names missing from emotionResIds are left unchanged.
				if (PelvaraOAApplication.emotionResIds.containsKey(m.group())) {
					int resId = PelvaraOAApplication.emotionResIds.get(m.group());
					Bitmap bitmap = BitmapFactory.decodeResource(getResources(),
							resId);
					if (bitmap != null) {
						builder.setSpan(new ImageSpan(getContext(), bitmap), m.start(),
								m.end(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
					}
				}
			}
			return builder;
		} catch (Exception e) {
			return text;
		}
	}

}
