package app.widget.swipemenu;

/**
 * Fills the menu of each list row. create runs once for a new row and update each time a recycled
 * row shows another position; a creator that does not care about the position overrides only
 * create(SwipeMenu).
 */
public interface SwipeMenuCreator {

  default void create(SwipeMenu menu) {
  }

  default void create(SwipeMenu menu, int position) {
    create(menu);
  }

  default void update(SwipeMenu menu, int position) {
  }

}
