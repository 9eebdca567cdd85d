// Small replacement for the unserved AndroidSwipeLayout library, written from the app's callers
// (SharedSchedulesAdapter, FilterAdapterBase); only the members the app uses.
package com.daimajia.swipe.interfaces;

/**
 * An adapter whose rows hold a SwipeLayout: it names the layout's view id for a position.
 */
public interface SwipeAdapterInterface {

  int getSwipeLayoutResourceId(int position);

}
