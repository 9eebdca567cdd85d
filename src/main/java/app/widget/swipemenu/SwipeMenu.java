package app.widget.swipemenu;

import java.util.ArrayList;
import java.util.List;

/**
 * The buttons of one list row, left to right; a button's index in this list is the index that
 * menu clicks report.
 */
public class SwipeMenu {

  public List<SwipeMenuItem> menuItems = new ArrayList<>();

  public void addMenuItem(SwipeMenuItem item) {
    menuItems.add(item);
  }

  public List<SwipeMenuItem> getMenuItems() {
    return menuItems;
  }

}
