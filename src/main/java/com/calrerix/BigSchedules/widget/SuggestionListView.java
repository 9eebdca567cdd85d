package com.calrerix.BigSchedules.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ListView;

/**
 * The suggestion drop-down of the search form. It scrolls by itself inside the page's ScrollView,
 * so the parents leave its gestures to it.
 */
public class SuggestionListView extends ListView {

  public SuggestionListView(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  @Override
  public boolean dispatchTouchEvent(MotionEvent ev) {
    getParent().requestDisallowInterceptTouchEvent(true);
    return super.dispatchTouchEvent(ev);
  }

}
