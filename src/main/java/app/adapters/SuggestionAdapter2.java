/*
 * Shows vessel suggestion results as name rows and passes a tapped row's result to a
 * SuggestionSelectListener. getView stores each position's result in the holder tagged on the row,
 * and the row's click handler reads that tag back, so a recycled row reports the result it
 * currently shows rather than the one it was created for.
 */
package app.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.calrerix.BigSchedules.R;
import com.calrerix.BigSchedules.entities.suggestion.VesselSuggestionResult;

import app.listeners.SuggestionSelectListener;

import java.util.List;

public class SuggestionAdapter2 extends BaseAdapter {

  public Context context;
  /**
   * May stay null; taps are then ignored.
   */
  public SuggestionSelectListener listener;

  public List<VesselSuggestionResult> suggestions;

  public SuggestionAdapter2(Context context, List<VesselSuggestionResult> suggestions) {
    this.context = context;
    this.suggestions = suggestions;
  }

  public void setListener(SuggestionSelectListener listener) {
    this.listener = listener;
  }

  @Override
  public int getCount() {
    return suggestions.size();
  }

  @Override
  public Object getItem(int i) {
    return suggestions.get(i);
  }

  @Override
  public long getItemId(int i) {
    return i;
  }

  @Override
  public View getView(int position, View view, ViewGroup parent) {
    SuggestionAdapter2.SuggestionViewHolder viewHolder;
    if (view == null) {
      LayoutInflater layoutInflater = LayoutInflater.from(context);
      view = layoutInflater.inflate(R.layout.item_suggestion, null, false);

      viewHolder = new SuggestionAdapter2.SuggestionViewHolder();
      viewHolder.text = (TextView) view.findViewById(R.id.tv_suggestion);
      view.setTag(viewHolder);
    } else {
      viewHolder =
              (SuggestionViewHolder) view.getTag();
    }

    VesselSuggestionResult output = suggestions.get(position);

    // Set even for a null entry, keeping the tag in step with the current position.
    viewHolder.result = output;

    // For a null entry the row's text and click handler are left as they were.
    if (output != null) {
      // Names that are empty or only whitespace, such as "  ", show as empty text.
      if (output.getName() != null && output.getName().trim().length() > 0) {
        viewHolder.text.setText(output.getName());
      } else {
        viewHolder.text.setText("");
      }

      view.setOnClickListener(new View.OnClickListener() {
        @Override public void onClick(View v) {
          // Read at tap time, so a listener set after binding still gets the tap.
          if (listener != null) {
            SuggestionAdapter2.SuggestionViewHolder viewHolder
                    = (SuggestionAdapter2.SuggestionViewHolder) v.getTag();
            listener.onSuggestionSelected(viewHolder.result);
          }
        }
      });
    }
    return view;
  }

  public class SuggestionViewHolder {
    public TextView text;
    public VesselSuggestionResult result;
  }
}
