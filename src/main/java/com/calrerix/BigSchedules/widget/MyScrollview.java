/*
 * Scroll view that leaves some gestures to its children by tracking finger travel since
 * ACTION_DOWN. It declines to intercept a downward drag at the top and any gesture that has moved
 * more horizontally than vertically.
 */
package com.calrerix.BigSchedules.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ScrollView;

public class MyScrollview extends ScrollView {

  public float lastX;
  public float lastY;

  public float totalDeltaX;
  public float totalDeltaY;

  public MyScrollview(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  @Override
  public boolean onInterceptTouchEvent(MotionEvent ev) {
    switch (ev.getAction()) {
      case MotionEvent.ACTION_DOWN:
        totalDeltaY = 0;
        totalDeltaX = 0;
        lastX = ev.getX();
        lastY = ev.getY();
        break;
      case MotionEvent.ACTION_MOVE:
        final float x = ev.getX();
        final float y = ev.getY();
        // Absolute steps are summed, so back-and-forth motion still adds up.
        totalDeltaX += Math.abs(x - lastX);
        totalDeltaY += Math.abs(y - lastY);
        // At the top, a downward drag (y growing) is not intercepted. lastX and lastY are not
        // updated on this early return.
        if (getScrollY() == 0 && lastY - y < 0) {
          return false;
        }
        lastX = x;
        lastY = y;
        // Horizontal travel exceeding vertical, say 30 px against 12 px, leaves the gesture to the
        // children.
        if (totalDeltaX > totalDeltaY) {
          return false;
        }
        break;
    }
    return super.onInterceptTouchEvent(ev);
  }

}
