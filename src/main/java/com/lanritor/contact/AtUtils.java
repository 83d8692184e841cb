/*
 * Colours the names of mentioned people in message text by adding ForegroundColorSpan ranges to a
 * SpannableStringBuilder. Mentions arrive either as contact ids, which Contact.fromId resolves to
 * full names, or as UserMeta entries that carry a fullname. Every highlighter passes through
 * highlightMention, which colours each occurrence of the notify_prefix string followed by the
 * name. The show methods then hand the coloured builder to CommonFunc.linkifySpannable for a
 * TextView.
 */
package com.lanritor.contact;

import com.pelvara.app.oa.R;
import android.content.Context;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.widget.TextView;

import com.pelvara.app.oa.core.util.CommonFunc;
import com.pelvara.app.oa.core.util.UserMetaUtils;

import java.util.ArrayList;
import java.util.List;

public class AtUtils {
    /**
     * Scans the builder's text and colours every occurrence, not just the first. Resuming at end
     * avoids matching the same range again: a 4-character target found at 2 gets the span 2 to 6,
     * and the next search starts at 6.
     */
    private static void highlightMention(Context context, int color, SpannableStringBuilder builder, String value) {
        String target = context.getString(com.pelvara.oa.R.string.notify_prefix) + value;
        int index = 0;
        while ((index = builder.toString().indexOf(target, index)) != -1) {
            int end = index + target.length();
            builder.setSpan(new ForegroundColorSpan(color), index, end, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
            index = end;
        }
    }

    public static SpannableStringBuilder highlightContacts(Context context, int color, SpannableStringBuilder builder, List<Long> atContacts, List<Long> atMiniUsers) {
        // Null lists are allowed and skipped, and ids with no contact or an empty full name add no
        // span. The builder passed in is changed in place and returned.
        if (atContacts != null) {
            for (Long atUserId : atContacts) {
                Contact fromSDK = Contact.fromId(atUserId);
                if (fromSDK == null) {
                    continue;
                }
                String fullName = fromSDK.getFullName();
                if (TextUtils.isEmpty(fullName)) {
                    continue;
                }
                highlightMention(context, color, builder, fullName);
            }
        }

        if (atMiniUsers != null) {
            for (Long atUserId : atMiniUsers) {
                Contact fromSDK = Contact.fromId(atUserId);
                if (fromSDK == null) {
                    continue;
                }
                String fullName = fromSDK.getFullName();
                if (TextUtils.isEmpty(fullName)) {
                    continue;
                }
                highlightMention(context, color, builder, fullName);
            }
        }


        return builder;
    }

    public static SpannableStringBuilder createContactText(Context context, int color, String text, List<Long> atContacts, List<Long> atMiniUsers) {
        SpannableStringBuilder builder = new SpannableStringBuilder(text);
        return highlightContacts(context, color, builder, atContacts, atMiniUsers);
    }

    public static SpannableStringBuilder formatWithUserMetas(int color, String template, ArrayList<UserMeta> list) {
        // A null template yields null rather than a builder.
        if (template==null) {
            return null;
        }

        // The offset comes from the template before formatting, so it matches the formatted text
        // only while nothing ahead of %1$s changes length. For "Hi %1$s!" with names "A, B", the
        // span runs from 3 to 7.
        int namePosition = template.indexOf("%1$s");
        String names = UserMetaUtils.joinNames(list);
        String text = String.format(template, names);
        SpannableStringBuilder builder = new SpannableStringBuilder(text);
        // With no %1$s in the template, the formatted text is returned without any span.
        if (namePosition==-1) {
            return builder;
        }
        builder.setSpan(new ForegroundColorSpan(color), namePosition, namePosition+names.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        return builder;
    }

    public static SpannableStringBuilder highlightUserMetas(Context context, int color, SpannableStringBuilder builder, List<UserMeta> atUsers, List<UserMeta> atMiniUsers) {
        if (atUsers != null) {
            for (UserMeta user : atUsers) {
                // Null entries count as an empty name and are skipped, like entries whose fullname
                // is empty.
                String fullname = user == null ? "" : user.fullname;
                if (!TextUtils.isEmpty(fullname)) {
                    highlightMention(context, color, builder, fullname);
                }
            }
        }

        if (atMiniUsers != null) {
            for (UserMeta user : atMiniUsers) {
                String fullname = user == null ? "" : user.fullname;
                if (!TextUtils.isEmpty(fullname)) {
                    highlightMention(context, color, builder, fullname);
                }
            }
        }
        return builder;
    }

    public static void showHighlightedUserMetas(Context context, TextView textView, int color, SpannableStringBuilder text, List<UserMeta> atUsers, List<UserMeta> atMiniUsers) {
        text = highlightUserMetas(context, color, text, atUsers, atMiniUsers);
        // The builder that gets displayed is the same object that was passed in, now carrying the
        // spans.
        CommonFunc.linkifySpannable(textView, context, text);
    }

    public static void showUserMetaText(Context context, TextView textView, int color, String text, List<UserMeta> atUsers, List<UserMeta> atMiniUsers) {
        SpannableStringBuilder builder = new SpannableStringBuilder(text);
        showHighlightedUserMetas(context, textView, color, builder, atUsers, atMiniUsers);
    }
}
