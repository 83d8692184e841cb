/*
 * EditText that, on each non-empty setText, finds every emotion showName from the application-wide
 * emotionList. Each match with a drawable id in emotionResIds is covered with an ImageSpan of that
 * decoded bitmap. The name characters stay in the text, so EmoteInputView's cursor and delete
 * arithmetic still counts them.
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
import android.widget.EditText;

import com.pelvara.oa.PelvaraOAApplication;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class EmoticonsEditText extends EditText {

	public EmoticonsEditText(Context context) {
		super(context);
	}

	public EmoticonsEditText(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public EmoticonsEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public void setText(CharSequence text, BufferType type) {
		// Null or empty text skips the regex work.
		if (!TextUtils.isEmpty(text)) {
			super.setText(replace(text), type);
		} else {
			super.setText(text, type);
		}
	}
	
	/**
	 * Builds one alternation group such as "(\QA\E|\QB\E)" for names A and B. Quoting makes
	 * characters like "[" match literally, and the trailing "|" is swapped for ")". Earlier names
	 * win when two names match at the same position.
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
	 * The pattern is rebuilt on every call, so changes to emotionList take effect on the next
	 * setText. With an empty list the pattern is just ")", compile throws, and the catch returns
	 * the text unchanged.
	 */
	private CharSequence replace(CharSequence text) {
		try {
			SpannableStringBuilder builder = new SpannableStringBuilder(text);
			Pattern p = buildPattern();
			Matcher m = p.matcher(text);
			while (m.find()) {
				// Matches without a resource id stay as plain text.
				if (PelvaraOAApplication.emotionResIds.containsKey(m.group())) {
					int resId = PelvaraOAApplication.emotionResIds.get(m.group());
					Bitmap bitmap = BitmapFactory.decodeResource(getResources(),
							resId);
					// A resource that fails to decode leaves that match as text.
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
