/*
 * Feeds every touch event into a GestureDetector and sorts each fling by its dominant axis into
 * right, left, bottom or top. The detector is created lazily from the first touched view's
 * context. The four hooks return false here; a subclass overrides the ones it needs, and their
 * return value becomes onFling's. onTouch itself never consumes the event.
 */
package com.soltatec.components;

import android.annotation.SuppressLint;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

/**
 * Reports flings in the four directions; subclasses override the onSwipe… methods.
 */
public class OnSwipeTouchListener implements View.OnTouchListener {
    /**
     * Minimum travel along the dominant axis, in raw pixels not scaled by density. It is paired
     * with a minimum speed in pixels per second.
     */
    private static final int SWIPE_THRESHOLD = 100;
    private static final int SWIPE_VELOCITY_THRESHOLD = 100;

    private GestureDetector gestureDetector;

    public OnSwipeTouchListener() {}

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (gestureDetector == null) {
            // Built on the first touch because the constructor has no Context. The detector is
            // then reused for every later event, even from another view.
            gestureDetector = new GestureDetector(v.getContext(), new GestureListener());
        }
        // The event is not consumed, so the view (e.g. a WebView) still scrolls.
        gestureDetector.onTouchEvent(event);
        return false;
    }

    private final class GestureListener extends GestureDetector.SimpleOnGestureListener {
        @Override
        public boolean onDown(MotionEvent e) {
            // Returning true from onDown is what lets GestureDetector go on to report a fling for
            // this gesture.
            return true;
        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            // The down event can be missing, for example when this detector did not see the start
            // of the gesture.
            if (e1 == null || e2 == null) return false;
            final float diffY = e2.getY() - e1.getY();
            final float diffX = e2.getX() - e1.getX();
            // The larger displacement picks the axis, and a tie goes to the vertical branch. For
            // example, diffX = -150 and diffY = 40 at velocityX = -800 is a left swipe; diffX = 80
            // fails the 100-pixel threshold and reports nothing.
            if (Math.abs(diffX) > Math.abs(diffY)) {
                if (Math.abs(diffX) > SWIPE_THRESHOLD && Math.abs(velocityX) > SWIPE_VELOCITY_THRESHOLD) {
                    return diffX > 0 ? onSwipeRight() : onSwipeLeft();
                }
            } else if (Math.abs(diffY) > SWIPE_THRESHOLD && Math.abs(velocityY) > SWIPE_VELOCITY_THRESHOLD) {
                // Screen Y grows downward, so a positive diffY is a swipe toward the bottom.
                return diffY > 0 ? onSwipeBottom() : onSwipeTop();
            }
            return false;
        }
    }

    public boolean onSwipeRight() {
        return false;
    }

    public boolean onSwipeLeft() {
        return false;
    }

    public boolean onSwipeTop() {
        return false;
    }

    public boolean onSwipeBottom() {
        return false;
    }
}
