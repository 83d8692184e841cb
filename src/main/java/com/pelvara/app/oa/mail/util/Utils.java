/*
 * Small stateless helpers shared by the mail screens for address text, JSON array conversion and
 * the soft keyboard.
 */
package com.pelvara.app.oa.mail.util;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.pelvara.app.oa.mail.model.PersonalContact;

import org.json.JSONArray;

import java.util.List;

/**
 * 邮件模块的工具方法
 */
public class Utils {

    /**
     * 发信时的地址格式："名字" &lt;地址&gt;
     */
    public static String buildAddress(String name, String email) {
        if (TextUtils.isEmpty(name)) {
            return email;
        }
        // Double quotes are removed from the name so they can't close the quoted part early. For
        // example, name Li "Lei" with address x gives "Li Lei" <x>.
        return "\"" + name.replace("\"", "") + "\" <" + email + ">";
    }

    /**
     * 显示用的地址：名字&lt;地址&gt;，没有名字时只显示地址
     */
    public static String formatAddress(String name, String email) {
        // A name equal to the address is dropped so the address isn't shown twice. A null address
        // becomes empty text.
        if (TextUtils.isEmpty(name) || TextUtils.equals(name, email)) {
            return email == null ? "" : email;
        }
        // For example, ("Li", "x") gives Li<x>, and ("Li", "") gives Li.
        return TextUtils.isEmpty(email) ? name : name + "<" + email + ">";
    }

    /**
     * 联系人名字用 separator 连接，没有名字的用地址
     */
    public static String joinNames(List<PersonalContact> contacts, String separator) {
        StringBuilder sb = new StringBuilder();
        if (contacts != null) {
            for (PersonalContact contact : contacts) {
                // The separator goes before every entry but the first. A null or empty list gives
                // empty text.
                if (sb.length() > 0) {
                    sb.append(separator);
                }
                sb.append(TextUtils.isEmpty(contact.getContactName()) ? contact.getEmailAddr() : contact.getContactName());
            }
        }
        return sb.toString();
    }

    /**
     * null 得到空数组
     */
    public static String[] toStringArray(JSONArray array) {
        if (array == null) {
            return new String[0];
        }
        String[] result = new String[array.length()];
        for (int i = 0; i < array.length(); i++) {
            result[i] = array.optString(i);
        }
        return result;
    }

    public static long[] toLongArray(JSONArray array) {
        if (array == null) {
            return new long[0];
        }
        long[] result = new long[array.length()];
        for (int i = 0; i < array.length(); i++) {
            // optLong gives 0 for an entry that can't be read as a number instead of throwing.
            result[i] = array.optLong(i);
        }
        return result;
    }

    public static void showKeyboard(Context context, View view) {
        // Focus comes first because showSoftInput acts on the focused view.
        view.requestFocus();
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        // With no input method service, the keyboard is simply not shown.
        if (imm != null) {
            imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
        }
    }
}
