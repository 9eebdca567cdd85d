/*
 * Builds the rows of a suggestion list and passes the tapped suggestion to a SuggestionListener.
 * getView reuses a single row layout, writes text that depends on the result's group, and stores
 * the result on the row's holder, so the click handler can read the current row's suggestion, log
 * an analytics event for one group, and notify the listener if one was set.
 */
package app.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.calrerix.BigSchedules.R;
import com.calrerix.BigSchedules.entities.suggestion.SuggestionResult;
import com.flurry.android.FlurryAgent;

import java.util.List;

import app.listeners.SuggestionListener;

public class SuggestionAdapter extends BaseAdapter {

	public Context context;
	public List<SuggestionResult> results;
	public SuggestionListener listener;
	
	public void setListener(SuggestionListener listener) {
		this.listener = listener;
	}

	public SuggestionAdapter(Context context, List<SuggestionResult> results) {
		super();
		this.context = context;
		this.results = results;
	}

	@Override
	public int getCount() {
		if (results != null)
			return results.size();
		
		return 0;
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View rowView = convertView;
		SuggestionViewHolder holder = null;

		// Only one layout is used, so any convertView can be reused with its holder.
		if (convertView == null) {
			holder = new SuggestionViewHolder();

			rowView = LayoutInflater.from(context).inflate(
					R.layout.item_suggestion, null, false);

			holder.textView = (TextView) rowView
					.findViewById(R.id.tv_suggestion);
			rowView.setTag(holder);
		} else {
			holder = (SuggestionViewHolder) convertView.getTag();
		}

		SuggestionResult result = results.get(position);
		// The group must be non-null. For this group both names are shown with their codes;
		// example: "Alpha" with "AL" and "Beta" with "BE" give "Alpha (AL)  - Beta (BE) ", the
		// double space coming from the appended trailing space.
		if (result.getGroup().equalsIgnoreCase("RS")) {
			String porCode = result.getPorName();
			if (result.getPorCode() != null && result.getPorCode().length() != 0) {
				porCode += " (" + result.getPorCode() + ") ";
			}
			
			String fndCode = result.getFndName();
			if (result.getFndCode() != null && result.getFndCode().length() != 0) {
				fndCode += " (" + result.getFndCode() + ") ";
			}
			
			holder.textView.setText(porCode + " - " + fndCode);
		}else {
			// Other groups show the full name, with the code in brackets only when it is
			// non-empty.
			if (result.getCode() != null && result.getCode().length() != 0) {
				holder.textView.setText(result.getFullName() + " (" + result.getCode() + ")");
			} else {
				holder.textView.setText(result.getFullName());
			}
			
		}
			
		// Updated on every bind so a recycled row reports its current result when clicked.
		holder.suggestion = result;
		rowView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				SuggestionViewHolder holder = (SuggestionViewHolder) v.getTag();
				SuggestionResult res = holder.suggestion;
				
				// This group also sends a FlurryAgent event before the listener is told; the
				// listener is optional and is skipped when null.
				if (res.getGroup().equalsIgnoreCase("RS")) {
					FlurryAgent.logEvent("Select History");
				}
				
				if (listener != null) {
					listener.onSuggestionSelected(res);
				}
			}
		});

		return rowView;
	}
	
	public class SuggestionViewHolder {

		public TextView textView;
		public SuggestionResult suggestion;
	}
}
