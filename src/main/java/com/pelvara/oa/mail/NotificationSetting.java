/*
 * Holds how a new-mail notification rings, lights and vibrates, each setting read and written
 * under the object's lock. getVibration turns the chosen pattern number and repeat count into a
 * timing array.
 */
package com.pelvara.oa.mail;

/**
 * How a new-mail notification rings, vibrates and lights.
 */
public class NotificationSetting {
    private boolean mRing;
    private String mRingtoneUri;
    private boolean mLed;
    private int mLedColor;
    private boolean mVibrate;
    private int mVibratePattern;
    private int mVibrateTimes;

    public synchronized void setRing(boolean ring) {
        mRing = ring;
    }

    public synchronized boolean shouldRing() {
        return mRing;
    }

    public synchronized String getRingtone() {
        return mRingtoneUri;
    }

    public synchronized void setRingtone(String ringtoneUri) {
        mRingtoneUri = ringtoneUri;
    }

    public synchronized boolean isLed() {
        return mLed;
    }

    public synchronized void setLed(final boolean led) {
        mLed = led;
    }

    public synchronized int getLedColor() {
        return mLedColor;
    }

    public synchronized void setLedColor(int color) {
        mLedColor = color;
    }

    public synchronized boolean shouldVibrate() {
        return mVibrate;
    }

    public synchronized void setVibrate(boolean vibrate) {
        mVibrate = vibrate;
    }

    public synchronized int getVibratePattern() {
        return mVibratePattern;
    }

    public synchronized int getVibrateTimes() {
        return mVibrateTimes;
    }

    public synchronized void setVibratePattern(int pattern) {
        mVibratePattern = pattern;
    }

    public synchronized void setVibrateTimes(int times) {
        mVibrateTimes = times;
    }

    /**
     * The vibration pattern (off and on times in ms), the chosen pattern repeated
     * getVibrateTimes times.
     */
    public long[] getVibration() {
        // Pattern 1 to 5 picks a pair; 0 or any other number gets {300, 200}.
        long[] pattern;
        switch (mVibratePattern) {
            case 1:
                pattern = new long[] {100, 200};
                break;
            case 2:
                pattern = new long[] {100, 500};
                break;
            case 3:
                pattern = new long[] {200, 200};
                break;
            case 4:
                pattern = new long[] {200, 500};
                break;
            case 5:
                pattern = new long[] {500, 500};
                break;
            default:
                pattern = new long[] {300, 200};
                break;
        }
        // A count of 0 or less still gives one round, so the array is never empty and index 0
        // exists.
        int times = Math.max(1, mVibrateTimes);
        long[] repeated = new long[pattern.length * times];
        for (int i = 0; i < times; i++) {
            System.arraycopy(pattern, 0, repeated, i * pattern.length, pattern.length);
        }
        // The first entry is the delay before vibrating starts, so it begins at once: pattern 2
        // repeated 3 times gives {100, 500, 100, 500, 100, 500}, then {0, 500, 100, 500, 100,
        // 500}.
        repeated[0] = 0;
        return repeated;
    }
}
