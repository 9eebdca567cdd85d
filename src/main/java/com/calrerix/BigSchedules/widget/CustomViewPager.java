/*
 * Makes the pager's height follow one of its pages instead of the parent's spec, with the choice
 * read from static flags on SearchMainFragment. When heightAdjustEnabled is set, the pager is
 * measured normally and then the first child sets the height. Otherwise heightMode 1 uses the
 * second child and 2 uses the first. Any other mode, or a missing child, gives a height of 0. That
 * branch saves the spec pair it used in static fields shared by all instances.
 */
package com.calrerix.BigSchedules.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.viewpager.widget.ViewPager;

import app.reliability.SearchMainFragment;

public class CustomViewPager extends ViewPager {
  public CustomViewPager(Context context, AttributeSet attrs) {
    super(context, attrs);
  }
  /**
   * Written only by the branch where heightAdjustEnabled is false. They hold the last width and
   * exact height specs passed to the superclass.
   */
  public static int widthSpec = 0;
  public static int heightSpec = 0;
  @Override
  public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
    // Size the pager to the measured height of the page selected by the search fragment's flags.
    if (SearchMainFragment.heightAdjustEnabled) {
      super.onMeasure(widthMeasureSpec, heightMeasureSpec);
      int childCount = this.getChildCount();
      View child0 = this.getChildAt(0);
      // With an UNSPECIFIED height the child reports its full content height instead of one
      // clamped to the pager.
      child0.measure(widthMeasureSpec,
          View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
      int childHeight = child0.getMeasuredHeight();
      setMeasuredDimension(getMeasuredWidth(), childHeight);
    } else {

      int height = 0;
      View child1;
      if (SearchMainFragment.heightMode == 1) {
        child1 = this.getChildAt(1);
        if (child1 != null) {
          child1.measure(widthMeasureSpec,
              View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
          height = child1.getMeasuredHeight();
        }
      }
      View child0;
      if (SearchMainFragment.heightMode == 2) {
        child0 = this.getChildAt(0);
        if (child0 != null) {
          child0.measure(widthMeasureSpec,
              View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
          height = child0.getMeasuredHeight();
        }
      }
      // EXACTLY fixes the pager at the chosen child's height. For example, a page measuring 640 px
      // makes the pager 640 px tall.
      int heightMeasureSpec1 = View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY);
      widthSpec = widthMeasureSpec;
      heightSpec = heightMeasureSpec1;
      super.onMeasure(widthMeasureSpec, heightMeasureSpec1);
    }

  }
}
