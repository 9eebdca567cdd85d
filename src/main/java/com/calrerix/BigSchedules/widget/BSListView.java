package com.calrerix.BigSchedules.widget;

import android.content.Context;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ScrollView;

import app.widget.swipemenu.SwipeMenuLayout;

import com.calrerix.BigSchedules.widget.watchlistwidget.watchlistlistview.PullToRefreshSwipeMenuListView;

/**
 * The favourites list of the search page: pull to refresh, swipe menus, and a long press that lets
 * a row be dragged to another place (OnDropListener gets the data indexes). It sits inside a
 * ScrollView, so it is measured to its full height and the page scrolls for it.
 */
public class BSListView extends PullToRefreshSwipeMenuListView {

  /**
   * The page's ScrollView; while a row is dragged near its edges it scrolls.
   */
  public ScrollView scrollView;
  public OnDropListener dropListener;
  public boolean dragging;
  public SwipeMenuLayout dragRow;

  public final Runnable startDrag = new Runnable() {
    @Override
    public void run() {
      if (touchRow == null) {
        return;
      }
      dragging = true;
      dragRow = touchRow;
      long now = SystemClock.uptimeMillis();
      MotionEvent ev = MotionEvent.obtain(now, now, MotionEvent.ACTION_CANCEL, downX, downY, 0);
      cancelTouch(ev);
      ev.recycle();
    }
  };

  public BSListView(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  /**
   * As in ListViewForScrollView: every row is measured and shown, the ScrollView does the scrolling.
   */
  @Override
  public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
    int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
    super.onMeasure(widthMeasureSpec, expandSpec);
  }

  public void setDropListener(OnDropListener dropListener) {
    this.dropListener = dropListener;
  }

  @Override
  public boolean dispatchTouchEvent(MotionEvent ev) {
    switch (ev.getActionMasked()) {
      case MotionEvent.ACTION_DOWN:
        dragging = false;
        postDelayed(startDrag, ViewConfiguration.getLongPressTimeout());
        break;
      case MotionEvent.ACTION_MOVE:
        if (dragging) {
          getParent().requestDisallowInterceptTouchEvent(true);
          // The dragged row follows the finger.
          dragRow.setTranslationY(ev.getY() - downY);
          if (scrollView != null) {
            int[] location = new int[2];
            scrollView.getLocationOnScreen(location);
            float y = ev.getRawY() - location[1];
            int edge = dragRow.getHeight();
            if (y < edge) {
              scrollView.scrollBy(0, -edge / 4);
            } else if (y > scrollView.getHeight() - edge) {
              scrollView.scrollBy(0, edge / 4);
            }
          }
          return true;
        }
        // A finger that moves before the long press scrolls, swipes or pulls instead.
        if (Math.abs(ev.getX() - downX) > touchSlop || Math.abs(ev.getY() - downY) > touchSlop) {
          removeCallbacks(startDrag);
        }
        break;
      case MotionEvent.ACTION_UP:
      case MotionEvent.ACTION_CANCEL:
        removeCallbacks(startDrag);
        if (dragging) {
          dragging = false;
          dragRow.setTranslationY(0);
          // The drop goes to the row under the finger: the last one whose top is above it.
          int to = 0;
          for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child instanceof SwipeMenuLayout && ev.getY() >= child.getTop()) {
              to = ((SwipeMenuLayout) child).position;
            }
          }
          if (dropListener != null) {
            dropListener.onDrop(dragRow.position, to);
          }
          return true;
        }
        break;
    }
    boolean handled = super.dispatchTouchEvent(ev);
    if (swiping || ignoreGesture) {
      removeCallbacks(startDrag);
    }
    return handled;
  }

  public interface OnRefreshAndLoadMoreListener extends OnRefreshListener {
    void onLoadMore();
  }

  public interface OnDropListener {
    void onDrop(int from, int to);
  }

}
