/*
 * List view with a pull-down header that stretches as the user drags at the top, and starts a
 * refresh when released past the header's natural height. onTouchEvent grows the header through
 * updateHeaderHeight. On release it may start a refresh, then calls resetHeaderHeight, which
 * animates the header back with a Scroller that computeScroll steps frame by frame. refreshing
 * stays true until stopRefresh is called. The list registers itself as its own scroll listener and
 * forwards events to an external one, which also hears header movement if it implements
 * OnHeaderScrollListener.
 */
package com.calrerix.BigSchedules.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.animation.DecelerateInterpolator;
import android.widget.AbsListView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Scroller;
import android.widget.TextView;

import app.widget.XListViewHeader;

import com.calrerix.BigSchedules.R;

public class XListView extends ListView implements AbsListView.OnScrollListener {

  /**
   * -1 marks that no gesture is in progress. onTouchEvent resets it on any action other than down
   * or move.
   */
  public float lastTouchY = -1f;
  public RelativeLayout headerContent;
  /**
   * Natural height of the header content, read once after the first layout. Until then it is 0, so
   * any pull counts as past the threshold.
   */
  public int headerHeight;
  public Scroller scroller;
  /**
   * Only mode 0 is set or checked here. In that mode, computeScroll copies scroller positions into
   * the header height.
   */
  public int scrollMode;
  public AbsListView.OnScrollListener externalScrollListener;
  public XListViewHeader header;
  public TextView headerTime;
  public TextView headerTimeTitle;
  public OnRefreshListener refreshListener;
  public boolean pullRefreshEnabled = true;
  public boolean refreshing = false;

  public XListView(Context context, AttributeSet attrs) {
    super(context, attrs);
    initView(context);
  }

  public final void initView(Context context) {
    scroller = new Scroller(context, new DecelerateInterpolator());
    // super is used because this class's setOnScrollListener only stores an external listener.
    super.setOnScrollListener(this);
    header = new XListViewHeader(context);
    headerContent = (RelativeLayout) header.findViewById(R.id.xlistview_header_content);
    headerTime = (TextView) header.findViewById(R.id.xlistview_header_time);
    addHeaderView(header);
    headerTimeTitle = (TextView) header.findViewById(R.id.xlistview_header_time_title);
    // The header's height is unknown until layout, so it is captured in the first global layout
    // pass, and the listener then removes itself.
    header.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
      @SuppressWarnings("deprecation")
      @Override
      public void onGlobalLayout() {
        headerHeight = headerContent.getHeight();
        getViewTreeObserver().removeGlobalOnLayoutListener(this);
      }
    });
  }

  public final void dispatchHeaderScroll() {
    if (externalScrollListener instanceof OnHeaderScrollListener) {
      ((OnHeaderScrollListener) externalScrollListener).onHeaderScrolled(this);
    }
  }

  public final void resetHeaderHeight() {
    int curHeight = header.getVisiableHeight();
    if (curHeight == 0) {
      // Not visible.
      return;
    }
    // While refreshing, a header at or below its natural height is left where it is.
    if (refreshing && curHeight <= headerHeight) {
      return;
    }
    int finalHeight = 0;
    // A refreshing header pulled further goes back to headerHeight, and otherwise it collapses to
    // 0. For example, curHeight 250 and headerHeight 100 while refreshing scrolls by -150 over 400
    // ms.
    if (refreshing && curHeight > headerHeight) {
      finalHeight = headerHeight;
    }
    scrollMode = 0;
    scroller.startScroll(0, curHeight, 0, finalHeight - curHeight, 400);
    invalidate();
  }

  public final void updateHeaderHeight(float delta) {
    // delta is added to the current visible height, so negative deltas shrink the header.
    header.setVisiableHeight((int) delta + header.getVisiableHeight());
    // State 1 is set above headerHeight and 0 at or below it. States are left alone while
    // refreshing or with pull refresh off.
    if (pullRefreshEnabled && !refreshing) {
      if (header.getVisiableHeight() > headerHeight) {
        header.setState(1);
      } else {
        header.setState(0);
      }
    }
    // Keeps the list pinned to its top while the header changes size.
    setSelection(0);
  }

  @Override
  public void computeScroll() {
    // computeScrollOffset returns true while the animation runs. postInvalidate schedules another
    // frame, so this repeats until it ends.
    if(scroller.computeScrollOffset()) {
      if(scrollMode == 0) {
        header.setVisiableHeight(scroller.getCurrY());
      }
      postInvalidate();
      dispatchHeaderScroll();
    }
    super.computeScroll();
  }

  @Override
  public void setAdapter(ListAdapter adapter) {
    super.setAdapter(adapter);
  }

  @Override
  public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
    if (externalScrollListener != null) {
      externalScrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
    }
  }

  @Override
  public void setOnScrollListener(AbsListView.OnScrollListener l) {
    // Only stored, because the list stays the registered listener and forwards both callbacks to
    // this one.
    externalScrollListener = l;
  }

  @Override
  public void onScrollStateChanged(AbsListView view, int scrollState) {
    if (externalScrollListener != null) {
      externalScrollListener.onScrollStateChanged(view, scrollState);
    }
  }

  @Override
  public boolean onTouchEvent(MotionEvent ev) {
    // Covers a gesture whose down event was not seen here, so the first delta is 0 instead of
    // being measured from -1.
    if (lastTouchY == -1f) {
      lastTouchY = ev.getRawY();
    }
    switch (ev.getAction()) {
      case MotionEvent.ACTION_DOWN:
        lastTouchY = ev.getRawY();
        break;
      case MotionEvent.ACTION_MOVE:
        // Raw coordinates are screen-based, so the delta is not affected by the list moving as the
        // header grows.
        final float deltaY = ev.getRawY() - lastTouchY;
        lastTouchY = ev.getRawY();
        if (getFirstVisiblePosition() == 0
            && (header.getVisiableHeight() > 0 || deltaY > 0)) {
          // Dividing by 1.8 damps the pull: a 90 px finger move grows the header by 50 px.
          updateHeaderHeight(deltaY / 1.8f);
          dispatchHeaderScroll();
        }

        break;
      // Up, cancel and any other action end the gesture.
      default:
        lastTouchY = -1f; // reset
        if (getFirstVisiblePosition() == 0 ) {
          // A refresh starts only when none is running and the header is taller than headerHeight.
          // State 2 is set before onRefresh runs.
          if (pullRefreshEnabled && !refreshing && header.getVisiableHeight() > headerHeight) {
            refreshing = true;
            header.setState(2);
            if (refreshListener != null) {
              refreshListener.onRefresh();
            }
          }
          // Runs either way: it animates the header to headerHeight when refreshing, or to 0
          // otherwise.
          resetHeaderHeight();
        }
        break;
    }
    return super.onTouchEvent(ev);
  }

  public void setPullRefreshEnable(boolean enabled) {
    pullRefreshEnabled = enabled;
    if (!pullRefreshEnabled) {
      // Only the content is hidden. The header still stretches on pulls but never changes state or
      // starts a refresh.
      headerContent.setVisibility(INVISIBLE);
      return;
    }
    headerContent.setVisibility(VISIBLE);
  }

  /**
   * Ends the refresh started by a pull, and the header shrinks back out of sight.
   */
  public void stopRefresh() {
    refreshing = false;
    resetHeaderHeight();
  }

  public void setRefreshTime(String time) {
    headerTime.setText(time);
  }

  public void setRefreshTimeTitle(String title) { headerTimeTitle.setText(title); }

  public void setXListViewListener(OnRefreshListener refreshListener) {
    this.refreshListener = refreshListener;
  }

  public interface OnHeaderScrollListener extends OnScrollListener {
    /**
     * Called whenever a drag or the reset animation changes the header, alongside the usual scroll
     * callbacks.
     */
    void onHeaderScrolled(View view);
  }

  public interface OnRefreshListener {
    /**
     * Called once per accepted pull. refreshing stays true, blocking further pulls, until
     * stopRefresh is called.
     */
    void onRefresh();
  }

}
