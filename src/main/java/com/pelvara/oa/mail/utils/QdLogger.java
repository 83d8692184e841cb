/*
 * Wraps android.util.Log at five levels, writing a message only when GlobalField.DEBUG is true and
 * the message is non-null. The tag is passed through unchanged.
 */
package com.pelvara.oa.mail.utils;

import android.util.Log;

import com.pelvara.oa.mail.global.GlobalField;

public class QdLogger{
	
	public static void i(String tag, String info) {
		if(GlobalField.DEBUG&&null!=info){
			Log.i(tag, info);
		}
	}
	public static void d(String tag, String info) {
		if(GlobalField.DEBUG&&null!=info){
			Log.d(tag, info);
		}
	}
	
	public static void w(String tag, String info) {
		if(GlobalField.DEBUG&&null!=info){
			Log.w(tag, info);
		}
	}
	
	public static void v(String tag, String info) {
		if(GlobalField.DEBUG&&null!=info){
			Log.v(tag, info);
		}
	}
	public static void e(String tag, String info) {
		if(GlobalField.DEBUG&&null!=info){
			Log.e(tag, info);
		}
	}
}
