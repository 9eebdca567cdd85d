/*
 * Scroll view with two optional hooks: a touch filter consulted before each event is dispatched,
 * and a callback on every over-scroll. With neither set, it behaves like a plain ScrollView.
 */
package com.calrerix.BigSchedules.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ScrollView;

public class ExtendScrollView extends ScrollView {

  public OnDispatchTouchListener dispatchTouchListener;
  public OnOverScrolledListener overScrollListener;

  public ExtendScrollView(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  // The listener, if set, decides whether the touch event is dispatched.
  @Override
  public boolean dispatchTouchEvent(MotionEvent ev) {
    if (dispatchTouchListener != null) {
      if (dispatchTouchListener.dispatchTouchEvent(ev)) {
        return super.dispatchTouchEvent(ev);
      } else {
        // Returning false reports the event as unhandled. For a rejected ACTION_DOWN, the rest of
        // that gesture is not delivered to this view.
        return false;
      }
    } else {
      return super.dispatchTouchEvent(ev);
    }
  }

  public void setOnDispatchTouchEvent(OnDispatchTouchListener l) {
    dispatchTouchListener = l;
  }

  public void setOnOverScrolledInterface(OnOverScrolledListener overScrollListener) {
    this.overScrollListener = overScrollListener;
  }

  @Override
  public void onOverScrolled(int scrollX, int scrollY, boolean clampedX, boolean clampedY) {
    // The callback fires before the superclass handles the over-scroll and receives none of its
    // arguments.
    if (overScrollListener != null) {
      overScrollListener.onOverScroll();
    }
    super.onOverScrolled(scrollX, scrollY, clampedX, clampedY);
  }

  public interface OnDispatchTouchListener {

    /**
     * Return true to let the event go through normal ScrollView dispatch, or false to drop it.
     */
    boolean dispatchTouchEvent(MotionEvent ev);

  }

  public interface OnOverScrolledListener {
    void onOverScroll();
  }

}
