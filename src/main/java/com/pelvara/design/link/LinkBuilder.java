package com.pelvara.design.link;

import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.method.MovementMethod;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;

/**
 * Turns the text of a TextView (or a given spannable) into clickable links: every occurrence of a
 * text link, every match of a pattern link and the range of a range link gets a TouchableSpan
 * whose click reports the linked text.
 */
public class LinkBuilder {

    private final TextView textView;
    private final Spannable spannable;
    private final List<Link> links = new ArrayList<>();

    private LinkBuilder(TextView textView, Spannable spannable) {
        this.textView = textView;
        this.spannable = spannable;
    }

    public static LinkBuilder on(TextView textView) {
        return new LinkBuilder(textView, null);
    }

    public static LinkBuilder forTextView(TextView textView) {
        return on(textView);
    }

    /**
     * Links are added to the spannable, which is then shown in the text view.
     */
    public static LinkBuilder forSpannable(TextView textView, Spannable spannable) {
        return new LinkBuilder(textView, spannable);
    }

    public LinkBuilder addLinks(List<Link> links) {
        this.links.addAll(links);
        return this;
    }

    /**
     * Puts the links into the text and shows it; returns the linked text, or null (leaving the
     * text view alone) when no link matched.
     */
    public CharSequence build() {
        Spannable text = spannable != null ? spannable : new SpannableString(textView.getText());
        String string = text.toString();
        boolean linked = false;
        for (Link link : links) {
            if (link.isRangeSet()) {
                int start = Math.max(0, link.getRangeStart());
                int end = Math.min(string.length(), link.getRangeEnd());
                if (start < end) {
                    applyLink(text, new Link(link).setText(string.substring(start, end)), start, end);
                    linked = true;
                }
            } else if (link.getPattern() != null) {
                Matcher matcher = link.getPattern().matcher(string);
                while (matcher.find()) {
                    if (matcher.end() > matcher.start()) {
                        applyLink(text, new Link(link).setText(matcher.group()), matcher.start(), matcher.end());
                        linked = true;
                    }
                }
            } else if (link.getText() != null && !link.getText().isEmpty()) {
                int start = string.indexOf(link.getText());
                while (start >= 0) {
                    applyLink(text, link, start, start + link.getText().length());
                    linked = true;
                    start = string.indexOf(link.getText(), start + link.getText().length());
                }
            }
        }
        if (!linked) {
            return null;
        }
        textView.setText(text);
        MovementMethod movementMethod = textView.getMovementMethod();
        if (!(movementMethod instanceof TouchableMovementMethod)) {
            textView.setMovementMethod(TouchableMovementMethod.getInstance());
        }
        return text;
    }

    private void applyLink(Spannable text, Link link, int start, int end) {
        text.setSpan(new TouchableSpan(textView.getContext(), link), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
    }
}
