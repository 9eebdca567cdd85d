package app.reliability;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import androidx.fragment.app.Fragment;

import com.calrerix.BigSchedules.MainActivity;
import com.calrerix.BigSchedules.R;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.List;

/**
 * Shows the incident alerts of one port on the schedule detail page. ScheduleDetailFragment hands
 * over a JSON array of the alert contents in link order; an entry is null when no alert text was
 * returned for that id.
 */
public class IncidentAlertFragment extends Fragment {

    public MainActivity mainActivity;
    public WebView webView;
    public List<String> contents;

    public static IncidentAlertFragment newInstance(String incidentJson) {
        IncidentAlertFragment fragment = new IncidentAlertFragment();
        Bundle args = new Bundle();
        args.putString("incidentJson", incidentJson);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mainActivity = (MainActivity) activity;
        if (mainActivity == null) mainActivity = MainActivity.getInstance();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        contents = new Gson().fromJson(getArguments().getString("incidentJson"), new TypeToken<List<String>>() {}.getType());

        // The alert contents may hold HTML, so they are shown in a WebView, one block per alert.
        webView = new WebView(getActivity());
        webView.setBackgroundColor(0xFFFFFFFF);
        StringBuilder html = new StringBuilder("<html><body>");
        if (contents != null) {
            for (String content : contents) {
                if (content != null) {
                    html.append("<div>").append(content).append("</div><hr/>");
                }
            }
        }
        html.append("</body></html>");
        webView.loadDataWithBaseURL(null, html.toString(), "text/html", "utf-8", null);

        setupActionBar();
        return webView;
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // The toolbar belongs to MainActivity, so it is set again whenever this screen shows.
        if (!hidden) {
            setupActionBar();
        }
    }

    public final void setupActionBar() {
        mainActivity.resetActionBar();
        mainActivity.cancelEditButton.setVisibility(View.VISIBLE);
        mainActivity.titleText.setVisibility(View.VISIBLE);
        mainActivity.titleText.setText(mainActivity.getString(R.string.detail_alert));
        mainActivity.cancelEditButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (getActivity() != null) {
                    getActivity().onBackPressed();
                }
            }
        });
    }
}
