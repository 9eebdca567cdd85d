/*
 * Adapts a list of strings to dropdown rows, inflating the spinner_dropdown_item layout once per
 * row view and reusing recycled rows through the DropdownViewHolder stored as their tag.
 */
package app.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.calrerix.BigSchedules.R;

import java.util.List;

public class StringSpinnerAdapter extends BaseAdapter {

  public Context context;

  public List<String> items;

  public StringSpinnerAdapter(Context context, List<String> items) {
    this.context = context;
    this.items = items;
  }

  @Override
  public int getCount() {
    return items.size();
  }

  @Override
  public Object getItem(int i) {
    return items.get(i);
  }

  /**
   * Positions double as ids, so an id names a slot, not a particular string.
   */
  @Override
  public long getItemId(int i) {
    return i;
  }

  @Override
  public View getView(int position, View view, ViewGroup parent) {
    DropdownViewHolder viewHolder;
    // A recycled view is assumed to carry the holder set below.
    if (view == null) {
      viewHolder = new DropdownViewHolder();
      LayoutInflater layoutInflater = LayoutInflater.from(context);
      // Inflated with no parent, so the layout root's own layout parameters are not applied.
      view = layoutInflater.inflate(R.layout.spinner_dropdown_item, null, false);

      viewHolder.text = (TextView) view.findViewById(R.id.tv_dropdown_item);
      view.setTag(viewHolder);
    } else {
      viewHolder = (DropdownViewHolder) view.getTag();
    }

    viewHolder.text.setText(items.get(position));
    return view;
  }
}
