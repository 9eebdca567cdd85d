package com.calrerix.BigSchedules.widget.watchlistwidget.watchlistlistview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.animation.Interpolator;
import android.widget.ListAdapter;

import app.widget.swipemenu.SwipeMenu;
import app.widget.swipemenu.SwipeMenuAdapter;
import app.widget.swipemenu.SwipeMenuCreator;
import app.widget.swipemenu.SwipeMenuLayout;

import com.calrerix.BigSchedules.widget.XListView;

/**
 * XListView whose rows have a swipe menu: a row dragged to the left shows the buttons that the
 * SwipeMenuCreator made for it. Item clicks count the pull header (data index = position - 1);
 * menu clicks and the swipe listener give the data index itself.
 */
public class PullToRefreshSwipeMenuListView extends XListView {

  public SwipeMenuCreator menuCreator;
  public OnMenuItemClickListener menuItemClickListener;
  public OnSwipeListener swipeListener;
  public Interpolator closeInterpolator;
  /**
   * The lists show no load-more footer; the flag is only kept.
   */
  public boolean pullLoadEnabled;
  public int touchSlop;
  public float downX;
  public float downY;
  public int downScrollX;
  /**
   * The row under the finger (null on the header), and the row left open by the last swipe.
   */
  public SwipeMenuLayout touchRow;
  public SwipeMenuLayout openRow;
  public boolean swiping;
  /**
   * Set when a touch only closes the open row; the rest of that gesture is dropped.
   */
  public boolean ignoreGesture;

  public PullToRefreshSwipeMenuListView(Context context, AttributeSet attrs) {
    super(context, attrs);
    touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
  }

  @Override
  public void setAdapter(ListAdapter adapter) {
    super.setAdapter(new SwipeMenuAdapter(adapter, this));
  }

  public void setPullLoadEnable(boolean enabled) {
    pullLoadEnabled = enabled;
  }

  public void setMenuCreator(SwipeMenuCreator menuCreator) {
    this.menuCreator = menuCreator;
  }

  public void setOnMenuItemClickListener(OnMenuItemClickListener menuItemClickListener) {
    this.menuItemClickListener = menuItemClickListener;
  }

  public void setOnSwipeListener(OnSwipeListener swipeListener) {
    this.swipeListener = swipeListener;
  }

  public void setCloseInterpolator(Interpolator closeInterpolator) {
    this.closeInterpolator = closeInterpolator;
  }

  @Override
  public boolean dispatchTouchEvent(MotionEvent ev) {
    switch (ev.getActionMasked()) {
      case MotionEvent.ACTION_DOWN:
        downX = ev.getX();
        downY = ev.getY();
        swiping = false;
        View row = getChildAt(pointToPosition((int) downX, (int) downY) - getFirstVisiblePosition());
        touchRow = row instanceof SwipeMenuLayout ? (SwipeMenuLayout) row : null;
        // While a row is open, a touch anywhere but on its buttons closes it and does nothing else.
        ignoreGesture = openRow != null && openRow.getScrollX() > 0
            && !(touchRow == openRow && downX - openRow.getLeft() >= openRow.getWidth() - openRow.getScrollX());
        if (ignoreGesture) {
          openRow.smoothScrollTo(0);
          openRow = null;
          return true;
        }
        downScrollX = touchRow == null ? 0 : touchRow.getScrollX();
        break;
      case MotionEvent.ACTION_MOVE:
        if (ignoreGesture) {
          return true;
        }
        float dx = ev.getX() - downX;
        if (!swiping && touchRow != null && touchRow.getMenuWidth() > 0
            && Math.abs(dx) > touchSlop && Math.abs(dx) > Math.abs(ev.getY() - downY)) {
          swiping = true;
          // The list stops tracking the gesture: no press, long press, click or header pull.
          cancelTouch(ev);
          if (swipeListener != null) {
            swipeListener.onSwipeStart(touchRow.position);
          }
        }
        if (swiping) {
          getParent().requestDisallowInterceptTouchEvent(true);
          touchRow.swipeTo(downScrollX - (int) dx);
          return true;
        }
        break;
      case MotionEvent.ACTION_UP:
      case MotionEvent.ACTION_CANCEL:
        if (ignoreGesture) {
          return true;
        }
        if (swiping) {
          swiping = false;
          // Released past half the menu's width the row opens, otherwise it closes.
          if (touchRow.getScrollX() > touchRow.getMenuWidth() / 2) {
            touchRow.smoothScrollTo(touchRow.getMenuWidth());
            openRow = touchRow;
          } else {
            touchRow.smoothScrollTo(0);
          }
          if (swipeListener != null) {
            swipeListener.onSwipeEnd(touchRow.position);
          }
          return true;
        }
        break;
    }
    return super.dispatchTouchEvent(ev);
  }

  public final void cancelTouch(MotionEvent ev) {
    MotionEvent cancel = MotionEvent.obtain(ev);
    cancel.setAction(MotionEvent.ACTION_CANCEL);
    super.dispatchTouchEvent(cancel);
    cancel.recycle();
  }

  public interface OnMenuItemClickListener {
    void onMenuItemClick(int position, SwipeMenu menu, int index);
  }

  public interface OnSwipeListener {
    void onSwipeStart(int position);

    void onSwipeEnd(int position);
  }

}
