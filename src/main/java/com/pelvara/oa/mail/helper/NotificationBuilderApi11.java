/*
 * Adapts the app's NotificationBuilder API onto the platform Notification.Builder. The constructor
 * creates one builder for the context, and each setter forwards its value to it. getNotification
 * builds the notification from whatever was set before it, so callers set every field first and
 * call it last.
 */
package com.pelvara.oa.mail.helper;

import android.annotation.TargetApi;
import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.media.AudioManager;
import android.net.Uri;

/**
 * Implementation of {@link NotificationBuilder} for devices running API version
 * 11 and higher
 * 
 * 
 */
@TargetApi(11)
public class NotificationBuilderApi11 extends NotificationBuilder {

	/**
	 * Accumulates every setting until getNotification; each adapter has its own.
	 */
	private Notification.Builder mBuilder;

	@SuppressWarnings("deprecation")
	protected NotificationBuilderApi11(Context context) {
		super(context);
		mBuilder = new Notification.Builder(context);
	}

	@Override
	public void setSmallIcon(int resourceId) {
		mBuilder.setSmallIcon(resourceId);
	}

	@Override
	public void setWhen(long when) {
		mBuilder.setWhen(when);
	}

	@Override
	public void setTicker(CharSequence ticker) {
		mBuilder.setTicker(ticker);
	}

	@Override
	public void setContentTitle(CharSequence title) {
		mBuilder.setContentTitle(title);
	}

	@Override
	public void setContentText(CharSequence text) {
		mBuilder.setContentText(text);
	}

	@Override
	public void setContentIntent(PendingIntent intent) {
		mBuilder.setContentIntent(intent);
	}

	@Override
	public void setNumber(int number) {
		mBuilder.setNumber(number);
		// The count also appears as content info text, so setNumber(3) shows "3" beside the count.
		mBuilder.setContentInfo(String.valueOf(number));
	}

	@Override
	public void setOngoing(boolean ongoing) {
		mBuilder.setOngoing(ongoing);
	}

	@Override
	public void setAutoCancel(boolean autoCancel) {
		mBuilder.setAutoCancel(autoCancel);
	}

	@Override
	public void setSound(Uri sound) {
		// Sound is always routed to the notification audio stream.
		mBuilder.setSound(sound, AudioManager.STREAM_NOTIFICATION);
	}

	@Override
	public void setVibrate(long[] vibrate) {
		mBuilder.setVibrate(vibrate);
	}

	@Override
	public void setLights(int argbColor, int onMs, int offMs) {
		mBuilder.setLights(argbColor, onMs, offMs);
	}

	@SuppressWarnings("deprecation")
	@Override
	public Notification getNotification() {
		// Deprecated build call, hence the suppression.
		return mBuilder.getNotification();
	}

}
