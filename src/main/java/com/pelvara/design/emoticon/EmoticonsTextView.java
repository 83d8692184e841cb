package com.pelvara.design.emoticon;

import android.app.Application;
import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ImageSpan;
import android.util.AttributeSet;
import android.widget.TextView;

import com.pelvara.lib.design.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Text view that shows each emotion name in its text (such as "[微笑]") as the emotion's picture.
 * The emotions are the names of R.array.emotion_names with the drawables of R.array.emotion_icons,
 * read once by init.
 */
public class EmoticonsTextView extends TextView {

    private static final List<String> emotionNames = new ArrayList<>();
    private static final Map<String, Integer> emotionResIds = new HashMap<>();
    private static Pattern emotionPattern;

    public EmoticonsTextView(Context context) {
        super(context);
    }

    public EmoticonsTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Reads the emotion table from the resources; the two arrays pair up by index.
     */
    public static void init(Application application) {
        Resources resources = application.getResources();
        String[] names = resources.getStringArray(R.array.emotion_names);
        TypedArray icons = resources.obtainTypedArray(R.array.emotion_icons);
        emotionNames.clear();
        emotionResIds.clear();
        StringBuilder patternString = new StringBuilder();
        for (int i = 0; i < names.length && i < icons.length(); i++) {
            int resId = icons.getResourceId(i, 0);
            if (resId != 0) {
                emotionNames.add(names[i]);
                emotionResIds.put(names[i], resId);
                patternString.append(patternString.length() == 0 ? "" : "|").append(Pattern.quote(names[i]));
            }
        }
        icons.recycle();
        emotionPattern = patternString.length() == 0 ? null : Pattern.compile(patternString.toString());
    }

    /**
     * Names of the emotions, in the order of the table.
     */
    public static List<String> getEmotionNames() {
        return emotionNames;
    }

    /**
     * Drawable id of the emotion, or 0 for a name that is none.
     */
    public static int getEmotionResId(String name) {
        Integer resId = emotionResIds.get(name);
        return resId == null ? 0 : resId;
    }

    /**
     * The text with every emotion name covered by its picture, sized to the text.
     */
    static CharSequence replace(TextView view, CharSequence text) {
        if (TextUtils.isEmpty(text) || emotionPattern == null) {
            return text;
        }
        SpannableStringBuilder builder = new SpannableStringBuilder(text);
        Matcher m = emotionPattern.matcher(text);
        int size = (int) (view.getTextSize() * 1.3f);
        while (m.find()) {
            Drawable drawable = view.getResources().getDrawable(getEmotionResId(m.group()));
            drawable.setBounds(0, 0, size, size);
            builder.setSpan(new ImageSpan(drawable), m.start(), m.end(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return builder;
    }

    @Override
    public void setText(CharSequence text, BufferType type) {
        super.setText(replace(this, text), type);
    }
}
