// Small replacement for the unserved AndroidSwipeLayout library, written from the app's callers
// (SharedSchedulesAdapter, FilterAdapterBase); only the members the app uses.
package com.daimajia.swipe.implments;

import android.view.View;

import com.daimajia.swipe.SwipeLayout;
import com.daimajia.swipe.interfaces.SwipeAdapterInterface;

/**
 * Looks after the SwipeLayouts of an adapter's rows: one row open at a time, and a recycled row
 * closed before it shows another position. The adapter calls initialize for a new row view and
 * updateConvertView for a reused one.
 */
public class SwipeItemAdapterMangerImpl {

  private final SwipeAdapterInterface adapter;
  private SwipeLayout openLayout;

  public SwipeItemAdapterMangerImpl(SwipeAdapterInterface adapter) {
    this.adapter = adapter;
  }

  public void initialize(View view, int position) {
    SwipeLayout layout = (SwipeLayout) view.findViewById(adapter.getSwipeLayoutResourceId(position));
    layout.addSwipeListener(new SwipeLayout.SwipeListener() {
      @Override
      public void onStartOpen(SwipeLayout layout) {
        if (openLayout != null && openLayout != layout) {
          openLayout.close();
        }
      }

      @Override
      public void onOpen(SwipeLayout layout) {
        openLayout = layout;
      }

      @Override
      public void onStartClose(SwipeLayout layout) {
      }

      @Override
      public void onClose(SwipeLayout layout) {
        if (openLayout == layout) {
          openLayout = null;
        }
      }

      @Override
      public void onUpdate(SwipeLayout layout, int leftOffset, int topOffset) {
      }

      @Override
      public void onHandRelease(SwipeLayout layout, float xvel, float yvel) {
      }
    });
  }

  public void updateConvertView(View view, int position) {
    ((SwipeLayout) view.findViewById(adapter.getSwipeLayoutResourceId(position))).close(false);
  }

}
