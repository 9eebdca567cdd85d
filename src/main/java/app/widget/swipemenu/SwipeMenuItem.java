package app.widget.swipemenu;

import android.content.Context;
import android.graphics.drawable.Drawable;

/**
 * One button of a row's swipe menu: an icon centred on a background, with a fixed width in px.
 */
public class SwipeMenuItem {

  public Context context;
  public Drawable background;
  public Drawable icon;
  public int width;

  public SwipeMenuItem(Context context) {
    this.context = context;
  }

  public Drawable getBackground() {
    return background;
  }

  public void setBackground(Drawable background) {
    this.background = background;
  }

  public Drawable getIcon() {
    return icon;
  }

  public void setIcon(int resId) {
    icon = context.getResources().getDrawable(resId, context.getTheme());
  }

  public int getWidth() {
    return width;
  }

  public void setWidth(int width) {
    this.width = width;
  }

}
