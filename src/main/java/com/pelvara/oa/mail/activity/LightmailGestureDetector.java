/*
 * Turns touches on the message list screen into horizontal swipe callbacks on MessageListActivity.
 * onDown stores the start event and clears the activity's blCancelTouch flag. onScroll fires a
 * right-to-left swipe as soon as the finger has gone far enough left, then sets that flag so the
 * same touch cannot fire it again. onFling checks vertical drift, horizontal speed and direction
 * before calling the activity. blCancelTouch is the state the two paths share, so onDown must run
 * at the start of each gesture.
 */
package com.pelvara.oa.mail.activity;

import android.view.GestureDetector;
import android.view.MotionEvent;

import com.pelvara.oa.PelvaraOAApplication;
import com.pelvara.oa.sdk.log.AppLogger;

class LightmailGestureDetector extends GestureDetector.SimpleOnGestureListener {
    final MessageListActivity activity;

    public LightmailGestureDetector(MessageListActivity activity) {
        this.activity = activity;
    }

    /**
     * When b is true, flings are handled even if the application-wide gesture setting is off.
     */
    public LightmailGestureDetector(MessageListActivity messageListActivity, boolean b) {
        activity = messageListActivity;
        gesturesEnabled = b;
    }

    /**
     * Converted to pixels with the screen density and rounded. In onScroll it is the leftward
     * distance that triggers a swipe, and in onFling it is the most vertical drift allowed. At
     * density 2.0, 180 * 2 + 0.5 = 360.5 becomes 360 px.
     */
    private static final float SWIPE_MAX_OFF_PATH_DIP = 180;

    // Dips per second
    private static final float SWIPE_THRESHOLD_VELOCITY_DIP = 265;


    private boolean gesturesEnabled = false;

    /**
     * Used as the start point when the framework hands onScroll or onFling a null first event.
     */
    protected MotionEvent mLastOnDownEvent = null;

    @Override
    public boolean onDown(MotionEvent e) {
        mLastOnDownEvent = e;
        // Each new touch starts uncancelled, so a swipe can fire again.
        activity.blCancelTouch = false;
        activity.messagesFragment.onDown(e);
        return super.onDown(e);
    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
                            float distanceY) {
        if (!activity.blCancelTouch) {
            final float density = activity.getResources().getDisplayMetrics().density;
            int minDistance = (int) (SWIPE_MAX_OFF_PATH_DIP * density + 0.5f);
            if (e1 == null)
                e1 = mLastOnDownEvent;
            if (e1 == null)
                return false;
            float deltaX = e2.getX() - e1.getX();
            float deltaY = Math.abs(4 * (e2.getY() - e1.getY()));

            // Only leftward travel counts here: at density 1.0 the finger must be more than 180 px
            // left of the down point.
            if (deltaX < minDistance * -1) {
                activity.onSwipeRightToLeft(e1, e2);
                // From now on, later scroll events of this touch return true without firing, and
                // onFling will not call onSwipeRightToLeft again.
                activity.blCancelTouch = true;
                return true;
            }
            return false;
        }
        // A touch already handled as a swipe keeps consuming scroll events
        return true;
    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
                           float velocityY) {
        // Flings are ignored unless enabled by the constructor flag or by the application setting.
        if (!gesturesEnabled && !PelvaraOAApplication.gesturesEnabled()) {
            return false;
        }

        if (e1 == null)
            e1 = mLastOnDownEvent;

        if (e1 == null || e2 == null)
            return false;

        final float density = activity.getResources().getDisplayMetrics().density;
        int minVelocity = (int) (SWIPE_THRESHOLD_VELOCITY_DIP * density + 0.5f);
        int maxChange = (int) (SWIPE_MAX_OFF_PATH_DIP * density + 0.5f);
        float deltaX = e2.getX() - e1.getX();
        float deltaY = e2.getY() - e1.getY();
        // The sideways travel needed grows with vertical movement. A fling that moved 40 px up or
        // down needs more than 120 px sideways.
        int minDistance = (int) Math.abs(3 * deltaY);

        try {
            // Logging only; it does not change the outcome.
            if (PelvaraOAApplication.DEBUG) {
                // Old algorithm
                boolean movedAcross = Math.abs(deltaX) > Math
                        .abs(4 * deltaY);

                boolean steadyHand = Math
                        .abs(deltaX / deltaY) > 2;
                boolean result = movedAcross && steadyHand;

                AppLogger
                        .debug("ExampleMail",
                                String.format("Old swipe algorithm: movedAcross=%s steadyHand=%s result=%s", movedAcross, steadyHand, result));

                AppLogger.debug("ExampleMail", String.format("New swipe algorithm: deltaX=%.2f deltaY=%.2f minDistance=%d velocity=%.2f (min=%d)",
                        deltaX, deltaY, minDistance, velocityX, minVelocity));
            }

            if (Math.abs(deltaY) > maxChange) {
                AppLogger.debug("ExampleMail", "New swipe algorithm: Swipe too far off horizontal path.");
                return false;
            }
            // At density 2.0 the minimum is 265 * 2 + 0.5 = 530.5, truncated to 530 px per second.
            if (Math.abs(velocityX) < minVelocity) {
                AppLogger.debug("ExampleMail", "New swipe algorithm: Swipe too slow.");
                return false;
            }

            if (deltaX < minDistance * -1) {
                if (!activity.blCancelTouch) {
                    activity.onSwipeRightToLeft(e1, e2);
                }
                AppLogger.info("ExampleMail", "New swipe algorithm: Right to Left swipe OK.");

            } else if (deltaX > minDistance) {
                // Left-to-right swipes are suppressed while the list is in edit mode.
                if (!activity.messagesFragment.isEditMode()) {
                    activity.onSwipeLeftToRight(e1, e2);
                }
                AppLogger.debug("ExampleMail", "New swipe algorithm: Left to Right swipe OK.");
            } else {
                AppLogger.debug("ExampleMail", "New swipe algorithm: Swipe did not meet minimum distance requirements.");
                return false;
            }
            // e2 is the event the activity is dispatching at that moment, because the detector
            // runs before the normal dispatch. Turning it into a cancel means child views get a
            // cancel instead of the finger-up that ended the swipe.
            e2.setAction(MotionEvent.ACTION_CANCEL);
        } catch (Exception e) {
            // Errors while handling the swipe are ignored
        }
        // The result is false on every path, so the detector never reports the fling as consumed.
        return false;
    }

}
