// Small replacement for the unserved AndroidSwipeLayout library, written from the app's callers
// (SharedSchedulesAdapter, FilterAdapterBase); only the members the app uses.
package com.daimajia.swipe;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * A row of two layers: the last child (the surface) lies over the first (the bottom view, placed
 * at the right edge, e.g. layout_gravity="right"). Dragging the surface to the left shows the
 * bottom view; released past half its width the row opens, otherwise it closes. While open, a tap
 * on the surface closes it.
 */
public class SwipeLayout extends FrameLayout {

  public enum Status { Middle, Open, Close }

  public interface SwipeListener {
    void onStartOpen(SwipeLayout layout);

    void onOpen(SwipeLayout layout);

    void onStartClose(SwipeLayout layout);

    void onClose(SwipeLayout layout);

    void onUpdate(SwipeLayout layout, int leftOffset, int topOffset);

    void onHandRelease(SwipeLayout layout, float xvel, float yvel);
  }

  private final List<SwipeListener> swipeListeners = new ArrayList<>();
  private final int touchSlop;
  private float downX;
  private float downY;
  private float downOffset;
  private boolean dragging;
  private VelocityTracker velocityTracker;
  private ValueAnimator animator;

  public SwipeLayout(Context context, AttributeSet attrs) {
    super(context, attrs);
    touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
  }

  public void addSwipeListener(SwipeListener listener) {
    swipeListeners.add(listener);
  }

  public void removeSwipeListener(SwipeListener listener) {
    swipeListeners.remove(listener);
  }

  public Status getOpenStatus() {
    float offset = getSurfaceView().getTranslationX();
    if (offset == 0) {
      return Status.Close;
    }
    // Unlike AndroidSwipeLayout, which supports left, right, top and bottom edges and two show
    // modes, this stub only drags the last child leftward over the first child.
    return offset <= -getChildAt(0).getWidth() ? Status.Open : Status.Middle;
  }

  public void close() {
    close(true);
  }

  public void close(boolean smooth) {
    if (getOpenStatus() != Status.Close) {
      settle(false, smooth);
    }
  }

  private View getSurfaceView() {
    return getChildAt(getChildCount() - 1);
  }

  private void setOffset(float offset) {
    View surface = getSurfaceView();
    surface.setTranslationX(Math.max(-getChildAt(0).getWidth(), Math.min(0, offset)));
    for (SwipeListener l : swipeListeners) {
      l.onUpdate(this, surface.getLeft() + (int) surface.getTranslationX(), surface.getTop());
    }
  }

  private void settle(final boolean open, boolean smooth) {
    if (animator != null) {
      animator.cancel();
    }
    if (!open && getOpenStatus() == Status.Open) {
      for (SwipeListener l : swipeListeners) {
        l.onStartClose(this);
      }
    }
    float target = open ? -getChildAt(0).getWidth() : 0;
    if (!smooth) {
      setOffset(target);
      settled();
      return;
    }
    animator = ValueAnimator.ofFloat(getSurfaceView().getTranslationX(), target).setDuration(200);
    animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
      @Override
      public void onAnimationUpdate(ValueAnimator animation) {
        setOffset((Float) animation.getAnimatedValue());
      }
    });
    animator.addListener(new AnimatorListenerAdapter() {
      @Override
      public void onAnimationEnd(Animator animation) {
        settled();
      }
    });
    animator.start();
  }

  private void settled() {
    // A cancelled animation stops half way and reports nothing.
    Status status = getOpenStatus();
    for (SwipeListener l : swipeListeners) {
      if (status == Status.Open) {
        l.onOpen(this);
      } else if (status == Status.Close) {
        l.onClose(this);
      }
    }
  }

  /**
   * Tracks a horizontal drag; true while the event belongs to it.
   */
  private boolean drag(MotionEvent ev) {
    switch (ev.getActionMasked()) {
      case MotionEvent.ACTION_DOWN:
        downX = ev.getX();
        downY = ev.getY();
        downOffset = getSurfaceView().getTranslationX();
        dragging = false;
        velocityTracker = VelocityTracker.obtain();
        velocityTracker.addMovement(ev);
        return false;
      case MotionEvent.ACTION_MOVE:
        velocityTracker.addMovement(ev);
        float dx = ev.getX() - downX;
        if (!dragging && Math.abs(dx) > touchSlop && Math.abs(dx) > Math.abs(ev.getY() - downY)) {
          dragging = true;
          getParent().requestDisallowInterceptTouchEvent(true);
          Status status = getOpenStatus();
          for (SwipeListener l : swipeListeners) {
            if (status == Status.Open) {
              l.onStartClose(this);
            } else {
              l.onStartOpen(this);
            }
          }
        }
        if (dragging) {
          setOffset(downOffset + dx);
        }
        return dragging;
      case MotionEvent.ACTION_UP:
      case MotionEvent.ACTION_CANCEL:
        if (!dragging) {
          return false;
        }
        dragging = false;
        velocityTracker.addMovement(ev);
        velocityTracker.computeCurrentVelocity(1000);
        for (SwipeListener l : swipeListeners) {
          l.onHandRelease(this, velocityTracker.getXVelocity(), velocityTracker.getYVelocity());
        }
        // Opens or closes by position alone; the velocity is passed to listeners but does not
        // affect the outcome.
        settle(getSurfaceView().getTranslationX() < -getChildAt(0).getWidth() / 2f, true);
        return true;
      default:
        return dragging;
    }
  }

  @Override
  public boolean onInterceptTouchEvent(MotionEvent ev) {
    return drag(ev);
  }

  @Override
  public boolean onTouchEvent(MotionEvent ev) {
    boolean wasDragging = dragging;
    if (drag(ev)) {
      if (!wasDragging) {
        // The drag takes over: the row's own press and click are cancelled.
        MotionEvent cancel = MotionEvent.obtain(ev);
        cancel.setAction(MotionEvent.ACTION_CANCEL);
        super.onTouchEvent(cancel);
        cancel.recycle();
      }
      return true;
    }
    if (ev.getActionMasked() == MotionEvent.ACTION_UP && getOpenStatus() == Status.Open) {
      close();
    }
    super.onTouchEvent(ev);
    return true;
  }

}
