/*
 * Styles tagged parts of a string in a TextView. Each registered TagParser names a start tag and
 * an end tag. setRoleText covers every matched section, tags included, with the span the parser
 * builds from the content between the tags. Parsers run in the order they were added, each
 * scanning the whole raw text, and convertViewToBitmap lets a parser render a view into an image.
 */
package com.pelvara.app.oa.approval.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.annotation.Nullable;
import android.support.v7.widget.AppCompatTextView;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.CharacterStyle;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

public class RoleTextView extends AppCompatTextView {
    /**
     * Created in each constructor, so addTagParser can be called right after construction.
     */
    private List<TagParser> tags;

    public RoleTextView(Context context) {
        super(context);
        tags = new ArrayList<>();
    }

    public RoleTextView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        tags = new ArrayList<>();
    }

    public RoleTextView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        tags = new ArrayList<>();
    }

    /**
     * Measures with UNSPECIFIED on both axes so the view takes its natural size, lays it out at
     * that size and returns its drawing cache.
     */
    public static Bitmap convertViewToBitmap(View view) {
        view.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED), MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
        view.buildDrawingCache();
        return view.getDrawingCache();
    }

    public void addTagParser(TagParser tag) {
        tags.add(tag);
    }

    public void setRoleText(String text) {
        // Null or empty text returns early and leaves the current text unchanged.
        if (TextUtils.isEmpty(text)) {
            return;
        }
        // Spans are set on the raw text, so the tags stay in the string and only the span's
        // rendering hides them.
        SpannableString span = new SpannableString(text);
        for (TagParser parser : tags) {
            int start = 0;
            int end = 0;

            // Each start tag pairs with the next end tag after it and after the previous pair's
            // end; a start tag without one ends the search. For "a<red>b</red>", start is 1 and
            // end is 7, the content is "b", and the span covers 1 to 13, hiding both tags.
            while (true) {
                start = text.indexOf(parser.getStartTag(), start);
                if (start < 0) {
                    break;
                }
                end = text.indexOf(parser.getEndTag(), Math.max(end, start + parser.getStartTag().length()));
                if (end < 0) {
                    break;
                }
                String content = text.substring(start + parser.getStartTag().length(), end);
                Log.d(RoleTextView.class.getSimpleName(), content);
                // The span runs from the first character of the start tag to the end of the end
                // tag.
                span.setSpan(parser.createSpan(content), start, end + parser.getEndTag().length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                start++;
                end++;
            }
        }
        setText(span);
        // Gravity is set again on every call with non-empty text.
        setGravity(Gravity.CENTER_VERTICAL);
    }

    public interface TagParser {
        public String getStartTag();

        public String getEndTag();

        public CharacterStyle createSpan(String content);
    }

}
