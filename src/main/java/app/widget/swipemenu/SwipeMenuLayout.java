package app.widget.swipemenu;

import android.animation.ValueAnimator;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.calrerix.BigSchedules.widget.watchlistwidget.watchlistlistview.PullToRefreshSwipeMenuListView;

/**
 * A list row: the adapter's view, with the menu buttons laid out just past its right edge. Swiping
 * scrolls the row to the left by up to the menu's width, which brings the buttons into view.
 */
public class SwipeMenuLayout extends FrameLayout {

  public PullToRefreshSwipeMenuListView listView;
  public View contentView;
  public LinearLayout menuView;
  public SwipeMenu menu = new SwipeMenu();
  /**
   * Data index of the row, the list header not counted.
   */
  public int position;
  public ValueAnimator animator;

  public SwipeMenuLayout(View contentView, PullToRefreshSwipeMenuListView listView) {
    super(listView.getContext());
    this.listView = listView;
    menuView = new LinearLayout(getContext());
    addView(menuView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
    setContentView(contentView);
  }

  public void setContentView(View view) {
    // An adapter that does not recycle returns a new view each time; it replaces the old one.
    if (view == contentView) {
      return;
    }
    removeView(contentView);
    contentView = view;
    addView(view, 0, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
  }

  /**
   * Builds one button per menu item again, so backgrounds changed by SwipeMenuCreator.update show.
   */
  public void showMenu() {
    menuView.removeAllViews();
    for (int i = 0; i < menu.getMenuItems().size(); i++) {
      SwipeMenuItem item = menu.getMenuItems().get(i);
      ImageView button = new ImageView(getContext());
      button.setBackground(item.getBackground());
      button.setImageDrawable(item.getIcon());
      button.setScaleType(ImageView.ScaleType.CENTER);
      final int index = i;
      button.setOnClickListener(new OnClickListener() {
        @Override
        public void onClick(View v) {
          if (listView.menuItemClickListener != null) {
            listView.menuItemClickListener.onMenuItemClick(position, menu, index);
          }
          smoothScrollTo(0);
        }
      });
      menuView.addView(button, new LinearLayout.LayoutParams(item.getWidth(), ViewGroup.LayoutParams.MATCH_PARENT));
    }
  }

  public int getMenuWidth() {
    return menuView.getWidth();
  }

  @Override
  protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
    super.onLayout(changed, left, top, right, bottom);
    // Outside the row until it is scrolled; the row's bounds clip it.
    menuView.layout(getWidth(), 0, getWidth() + menuView.getMeasuredWidth(), getHeight());
  }

  /**
   * Follows the finger: x is how far the row is scrolled, kept between closed (0) and fully open.
   */
  public void swipeTo(int x) {
    if (animator != null) {
      animator.cancel();
    }
    scrollTo(Math.max(0, Math.min(x, getMenuWidth())), 0);
  }

  /**
   * Opens the row (x = menu width) or closes it (x = 0); closing uses the list's close interpolator.
   */
  public void smoothScrollTo(int x) {
    if (animator != null) {
      animator.cancel();
    }
    animator = ValueAnimator.ofInt(getScrollX(), x).setDuration(250);
    if (x == 0 && listView.closeInterpolator != null) {
      animator.setInterpolator(listView.closeInterpolator);
    }
    animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
      @Override
      public void onAnimationUpdate(ValueAnimator animation) {
        scrollTo((Integer) animation.getAnimatedValue(), 0);
      }
    });
    animator.start();
  }

}
