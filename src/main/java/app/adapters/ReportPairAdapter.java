/*
 * Presents report results as a single-choice list, with each row reading as from-to text built
 * from the result's origin and destination names. selectedIndex picks the one row drawn with the
 * active radio icon, green text and full opacity. Other rows get the plain radio icon and black
 * text at half opacity. The adapter has no click handling, so selectedIndex changes only when
 * outside code sets the field.
 */
package app.adapters;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.calrerix.BigSchedules.R;
import com.calrerix.BigSchedules.entities.report.ReportResult;

import java.util.List;

public class ReportPairAdapter extends BaseAdapter {

	public Context context;
	/**
	 * The row index to highlight. A value matching no row leaves every row in the unselected
	 * style.
	 */
	public int selectedIndex;
	public List<ReportResult> results;

	public class ReportResultHolder {
		public ImageView icon;
		public TextView pairText;
	}

	public ReportPairAdapter(Context context, int selectedIndex,
			List<ReportResult> results) {
		this.context = context;
		this.results = results;
		this.selectedIndex = selectedIndex;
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
	public View getView(int position, View rowView, ViewGroup parent) {

		LayoutInflater inflater = LayoutInflater.from(context);
		ReportResultHolder holder;
		View view;
		// Only a null rowView is inflated; otherwise the holder comes back from the recycled
		// view's tag.
		if (rowView == null) {

			holder = new ReportResultHolder();
			view = inflater.inflate(R.layout.item_report_list, null,
					false);
			holder.icon = (ImageView) view.findViewById(R.id.iv_checkbox);
			holder.pairText = (TextView) view.findViewById(R.id.iv_point_pair);
			view.setTag(holder);

		} else {

			view = rowView;
			holder = (ReportResultHolder) view.getTag();

		}

		ReportResult result = results.get(position);
		// A null result skips all binding and returns the view as it is.
		if (result != null) {
			
			// Both branches set the icon, text color and alpha, so a recycled row never keeps the
			// look of the other state.
			if (selectedIndex == position) {
				holder.icon.setImageResource(R.drawable.radio_button_active);
				holder.pairText.setTextColor(context.getResources().getColor(R.color.dialog_btn_green));
				holder.pairText.setAlpha(1.0f);
			}
			else {
				holder.icon.setImageResource(R.drawable.radio_button);
				holder.pairText.setTextColor(Color.BLACK);
				holder.pairText.setAlpha(0.5f);
			}
			
			// The format string receives the origin name and then the destination name as its two
			// arguments.
			holder.pairText
					.setText(String.format(context
							.getString(R.string.reliability_from_to),
							result.getPorName(), result.getFndName()));
		}

		return view;
	}
}
