/*
 * getView wraps each row and keeps the row's menu in step with the position it shows. Every other
 * ListAdapter call is forwarded unchanged. Both paths through getView end the same way: they store
 * the position and call showMenu.
 */
package app.widget.swipemenu;

import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.WrapperListAdapter;

import com.calrerix.BigSchedules.widget.watchlistwidget.watchlistlistview.PullToRefreshSwipeMenuListView;

/**
 * Wraps the list's adapter: each row view is put into a SwipeMenuLayout whose menu the list's
 * SwipeMenuCreator fills. Everything else is the wrapped adapter's, so its notifyDataSetChanged
 * reaches the list.
 */
public class SwipeMenuAdapter implements WrapperListAdapter {

  public ListAdapter adapter;
  public PullToRefreshSwipeMenuListView listView;

  public SwipeMenuAdapter(ListAdapter adapter, PullToRefreshSwipeMenuListView listView) {
    this.adapter = adapter;
    this.listView = listView;
  }

  @Override
  public View getView(int position, View convertView, ViewGroup parent) {
    SwipeMenuLayout layout;
    if (convertView == null) {
      // Passing null as convertView makes the wrapped adapter build a fresh row view for this new
      // layout.
      layout = new SwipeMenuLayout(adapter.getView(position, null, parent), listView);
      // menuCreator may be null; the row then has an empty menu, and showMenu adds no buttons.
      if (listView.menuCreator != null) {
        listView.menuCreator.create(layout.menu, position);
      }
    } else {
      // A recycled row shows another position: it comes back closed, with its menu updated.
      layout = (SwipeMenuLayout) convertView;
      // The cast holds because every view this adapter returns is a SwipeMenuLayout. swipeTo(0)
      // also cancels a running open or close animation, so a row recycled mid-swipe does not keep
      // scrolling.
      layout.swipeTo(0);
      // The old content view is offered back for reuse; setContentView swaps children only when
      // the adapter returns a different view.
      layout.setContentView(adapter.getView(position, layout.contentView, parent));
      if (listView.menuCreator != null) {
        listView.menuCreator.update(layout.menu, position);
      }
    }
    // Button click listeners read this field at click time, so it must always match the row
    // currently bound.
    layout.position = position;
    // The buttons are rebuilt on every bind, from whatever items create or update left in the
    // menu.
    layout.showMenu();
    return layout;
  }

  @Override
  public ListAdapter getWrappedAdapter() {
    return adapter;
  }

  @Override
  public boolean areAllItemsEnabled() {
    return adapter.areAllItemsEnabled();
  }

  @Override
  public boolean isEnabled(int position) {
    return adapter.isEnabled(position);
  }

  @Override
  public void registerDataSetObserver(DataSetObserver observer) {
    adapter.registerDataSetObserver(observer);
  }

  @Override
  public void unregisterDataSetObserver(DataSetObserver observer) {
    adapter.unregisterDataSetObserver(observer);
  }

  @Override
  public int getCount() {
    return adapter.getCount();
  }

  @Override
  public Object getItem(int position) {
    return adapter.getItem(position);
  }

  @Override
  public long getItemId(int position) {
    return adapter.getItemId(position);
  }

  @Override
  public boolean hasStableIds() {
    return adapter.hasStableIds();
  }

  @Override
  public int getItemViewType(int position) {
    return adapter.getItemViewType(position);
  }

  @Override
  public int getViewTypeCount() {
    return adapter.getViewTypeCount();
  }

  @Override
  public boolean isEmpty() {
    return adapter.isEmpty();
  }

}
