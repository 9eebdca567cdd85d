/*
 * Lets the user pick from locally saved schedules and passes the chosen ones on to an email share
 * screen. When its view is created it reads the stored schedules from AppPrefs and preselects up
 * to the last ten. It then binds its views and builds a list adapter whose selection callback
 * writes back into selectedSchedules. The host activity's shared action bar (title, cancel and
 * next) is set up again whenever the fragment is shown after being hidden, or when its enter
 * animation ends. Next serializes the current selection to JSON and pushes a ShareEmailFragment
 * through the parent fragment, which is expected to be a FragmentNavigator.
 */
package app.reliability;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import app.adapters.SharedSchedulesAdapter;
import app.util.AppPrefs;
import app.navigation.FragmentNavigator;
import app.listeners.ShareListCallback;

import com.calrerix.BigSchedules.MainActivity;
import com.calrerix.BigSchedules.R;
import com.calrerix.BigSchedules.entities.share.ShareLocalData;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

public class SavedSchedulesFragment extends Fragment {


    public ListView listView;
    public MainActivity mainActivity;
    /**
     * Full stored list from AppPrefs; when it is null, nothing is preselected and the adapter is
     * given null.
     */
    public List<ShareLocalData> savedSchedules;
    /**
     * Current selection, replaced as a whole by setSelectedSchedules from the adapter callback;
     * the next button reads it only when clicked, so the last list reported is what gets shared.
     */
    public List<ShareLocalData> selectedSchedules;
    public SharedSchedulesAdapter schedulesAdapter;
    public TextView titleView;
    public LinearLayout actionBarLayout;
    public LinearLayout shadowLayout;
    public FragmentNavigator navigator;

    public SavedSchedulesFragment() {
        // Required empty public constructor
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The cast runs before the null check, so the getInstance fallback is used only when the
        // activity passed in is itself null.
        mainActivity = (MainActivity) activity;
        if (mainActivity == null) mainActivity = MainActivity.getInstance();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            String mParam1 = getArguments().getString("param1");
            String mParam2 = getArguments().getString("param2");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_search_saved_schedules, container, false);
        // The parent fragment must implement FragmentNavigator or this cast throws
        // ClassCastException; navigator is later used to push the share screen.
        navigator = (FragmentNavigator) getParentFragment();
        savedSchedules = AppPrefs.getSchedules(mainActivity);
        selectedSchedules = new ArrayList<>();
        if (savedSchedules != null) {
            int number = savedSchedules.size();
            // at most the 10 most recent schedules are preselected
            if (number <= 10) {
                selectedSchedules.addAll(savedSchedules);
            } else {
                // Example: with 14 saved schedules, subList(4, 14) selects elements 4 through 13;
                // with 7, all seven are taken by the branch above.
                selectedSchedules.addAll(savedSchedules.subList(number - 10, number));
            }
        }

        // Selection is computed first because bindViews calls setupAdapter, which hands
        // selectedSchedules to the adapter; bindViews must also precede updateTitle, which writes
        // to titleView.
        bindViews(view);
        updateTitle();
        return view;
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // The action bar belongs to the activity and is shared with other screens, so it is
        // reconfigured and the adapter rebuilt every time this fragment becomes visible again.
        if (!hidden) {
            setupActionBar();
            setupAdapter();
        }
    }

    @Override
    public Animation onCreateAnimation(int transit, boolean enter, int nextAnim) {

        Animation anim = super.onCreateAnimation(transit, enter, nextAnim);

        // When the superclass gives no animation but a resource was requested, it is loaded here
        // so that a listener can still be attached.
        if (anim == null && nextAnim != 0) {
            anim = AnimationUtils.loadAnimation(getActivity(), nextAnim);
        }

        if (anim != null) {
            // Only entering animations get a listener; for exit animations the listener is cleared
            // by passing null.
            anim.setAnimationListener(enter ? new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    // Once the enter animation finishes, the activity's bar is configured and this
                    // layout's own action bar and shadow rows are hidden, leaving only the
                    // activity's bar.
                    setupActionBar();
                    actionBarLayout.setVisibility(View.GONE);
                    shadowLayout.setVisibility(View.GONE);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            } : null);
        }

        return anim;
    }

    /**
     * Returns an empty string when selectedSchedules is null. Otherwise it uses the singular
     * string for exactly one and the plural string for any other count, capping the number shown
     * at 10. For example, 3 gives the plural with 3, 12 gives the plural with 10 and 0 gives the
     * plural with 0.
     */
    public final String buildSelectionTitle() {
        String ret = "";
        if (selectedSchedules != null) {
            ret += "" + selectedSchedules.size();
            if (selectedSchedules.size() == 1) {
                ret = String.format(mainActivity.getString(R.string.share_result_numof_selected), selectedSchedules.size());
            } else if (selectedSchedules.size() > 10) {
                ret = String.format(mainActivity.getString(R.string.share_results_numof_selected), 10);
            } else {
                ret = String.format(mainActivity.getString(R.string.share_results_numof_selected), selectedSchedules.size());
            }
        }
        return ret;
    }

    /**
     * Called from the adapter callback with the new selection; next is enabled only for a
     * non-null, non-empty list, and the activity title is refreshed with the new count.
     */
    public final void setSelectedSchedules(List<ShareLocalData> selectedSchedules) {
        this.selectedSchedules = selectedSchedules;
        mainActivity.nextButton.setEnabled(!(selectedSchedules == null || selectedSchedules.size() == 0));
        updateSelectionText();
    }

    public final void updateSelectionText() {
        mainActivity.titleText.setText(buildSelectionTitle());
    }

    /**
     * Resets the activity's shared bar first so buttons left visible by other screens are cleared,
     * then shows cancel and next; next's enabled state follows the same non-empty rule as
     * setSelectedSchedules.
     */
    public final void setupActionBar() {
        mainActivity.resetActionBar();

        mainActivity.cancelEditButton.setVisibility(View.VISIBLE);
        mainActivity.nextButton.setVisibility(View.VISIBLE);
        mainActivity.nextButton.setText(mainActivity.getString(R.string.share_header_next));
        if (selectedSchedules == null || selectedSchedules.size() == 0) {
            mainActivity.nextButton.setEnabled(false);
        } else {
            mainActivity.nextButton.setEnabled(true);
        }

        mainActivity.titleText.setVisibility(View.VISIBLE);
        updateSelectionText();

        // Cancel goes through the activity's back handling rather than through the navigator.
        mainActivity.cancelEditButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mainActivity.onBackPressed();
            }
        });

        mainActivity.nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle wrapperBundle = new Bundle();
                wrapperBundle.putBoolean("isFromBottom", false);
                // The selection is serialized at click time, so it reflects the most recent
                // callback rather than the preselection.
                wrapperBundle.putString("sharedSchedulesList", new Gson().toJson(selectedSchedules));
                Fragment fragment = ShareEmailFragment.newInstance(wrapperBundle);

                // Pushed through the parent navigator with left push animations, on top of this
                // screen.
                navigator.addFragment("Search Share Fragment", fragment, R.anim.push_left_in, R.anim.push_left_out);
            }
        });
    }

    /**
     * Builds a new adapter on each call over the same saved list and the current selection, so a
     * selection made before the fragment was hidden is shown again; changes flow back through
     * setSelectedSchedules.
     */
    public final void setupAdapter() {
        schedulesAdapter = new SharedSchedulesAdapter(mainActivity, savedSchedules, selectedSchedules, new ShareListCallback() {
            @Override
            public void onSelectionChanged(List<ShareLocalData> list) {
                setSelectedSchedules(list);
            }
        });
        listView.setAdapter(schedulesAdapter);
    }

    /**
     * Writes to this layout's own title view, while updateSelectionText writes to the activity's
     * title; both show the text from buildSelectionTitle.
     */
    public final void updateTitle() {
        titleView.setText(buildSelectionTitle());
    }

    /**
     * Must run before setupAdapter can use listView.
     */
    public final void bindViews(View view) {
        titleView = (TextView) view.findViewById(R.id.tv_title);
        actionBarLayout = (LinearLayout) view.findViewById(R.id.ly_actionbar);
        shadowLayout = (LinearLayout) view.findViewById(R.id.ly_shadow);

        listView = (ListView) view.findViewById(R.id.lv_saved_result);
        setupAdapter();
    }

}
