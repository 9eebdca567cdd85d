/*
 * Hosts a two-tab watch list screen inside its own child fragment manager. Tab 0 is the schedule
 * watch list and tab 1 is the vessel watch list. Both children stay added to one container and are
 * switched by hide and show transactions rather than replaced. onAttach captures the activity and
 * the child manager; onCreateView then builds the children before binding the tab bar, because
 * binding immediately shows the selected child. The selectedTab field is the shared state read by
 * the click handlers, the tab icon updates and the restore path in onHiddenChanged.
 */
package app.ui.vesselwatchlist;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import app.navigation.FragmentNavigator;
import app.util.AppPrefs;
import app.util.LoadingDialog;

import com.calrerix.BigSchedules.MainActivity;
import com.calrerix.BigSchedules.R;
import com.flurry.android.FlurryAgent;

import java.util.ArrayList;

public class WatchListFragment extends Fragment {
    public MainActivity mainActivity;

    public FragmentManager fragmentManager;
    public LoadingDialog loader;

    public FragmentNavigator parentFragment;

    public ArrayList<Fragment> fragments;
    /**
     * Index into fragments: 0 is the schedule child and 1 the vessel child, matching the order in
     * which initFragments adds them.
     */
    public int selectedTab = 0; // default to point to point

    // Tab Bar
    public ImageButton scheduleButton;
    public ImageButton vesselButton;
    public ImageView scheduleUnderline, vesselUnderline;

    @Override
    @SuppressWarnings("deprecation")
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.mainActivity = (MainActivity) activity;
        // Falls back to the activity's static instance when the cast yields null, so the later
        // action bar calls still have an activity to work on.
        if (this.mainActivity == null)
            this.mainActivity = MainActivity.getInstance();
        // Uses the child manager so both tab fragments live inside this fragment's view and are
        // restored along with it.
        this.fragmentManager = getChildFragmentManager();
    }

    // Life Cycle
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_watch_list_main, container, false);
        parentFragment = (FragmentNavigator) getParentFragment();

        AppPrefs.getAccountId();

        // Order matters here: fragments must be filled before bindViews runs, because bindViews
        // calls showFragment, which indexes into that list.
        initFragments();
        bindViews(view);
        configureActivityBar();
        initClickListeners();
        return view;
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        if (!hidden) {
            // Passes the visibility change straight to the current child so it can refresh itself;
            // the hidden tab's child is not notified.
            Fragment fragment = getFragment(selectedTab);
            fragment.onHiddenChanged(hidden);

            configureActivityBar();
            updateTabIcons(selectedTab);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onStop() {
        // Dismisses any loader still showing so it does not stay on screen after this fragment
        // stops.
        if (loader != null) {
            loader.dismiss();
        }
        super.onStop();
    }

    // Initialisation
    public final void initFragments() {
        fragments = new ArrayList<>();
        // After the fragment is recreated, the child manager restores previously added children,
        // so looking them up by tag reuses them instead of adding a second pair to the container.
        Fragment existingSchedule = fragmentManager.findFragmentByTag("watchlist_schedule");
        Fragment existingVessel = fragmentManager.findFragmentByTag("watchlist_vessel");
        // The restored pair is reused only when both tags are found; otherwise fresh instances are
        // created and added.
        if (existingSchedule != null && existingVessel != null) {
            fragments.add(existingSchedule);
            fragments.add(existingVessel);
            return;
        }
        fragments.add(new WatchListScheduleFragment());
        fragments.add(new VesselWatchListFragment());

        FragmentTransaction transaction = fragmentManager.beginTransaction();
        // Both children go into the same container, so which one is seen depends only on the hide
        // and show calls.
        transaction.add(R.id.fragment_container, fragments.get(0), "watchlist_schedule");
        transaction.add(R.id.fragment_container, fragments.get(1), "watchlist_vessel");
        transaction.commit();
    }

    public final void configureActivityBar() {
        // Resets the shared activity bar first, then shows the menu button and title and hides the
        // shadow, so settings left by another screen don't carry over.
        mainActivity.resetActionBar();
        mainActivity.menuButton.setVisibility(View.VISIBLE);
        mainActivity.titleText.setVisibility(View.VISIBLE);
        mainActivity.titleText.setText(mainActivity.getString(R.string.watchlist_title));
        mainActivity.shadowLayout.setVisibility(View.GONE);
    }

    // Button listeners
    public final void initClickListeners() {
        scheduleButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the tab that is already selected does nothing, so no transactions run
                // and no analytics event is sent.
                if(selectedTab != 0) {
                    selectedTab = 0;
                    updateTabIcons(selectedTab);
                    hideAllFragments();
                    showFragment(selectedTab);
                }
            }
        });

        vesselButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(selectedTab != 1) {
                    selectedTab = 1;
                    updateTabIcons(selectedTab);
                    hideAllFragments();
                    showFragment(selectedTab);
                }
            }
        });
    }

    // Fragments Management
    public final void bindViews(View view) {
        scheduleButton = (ImageButton) view.findViewById(R.id.ib_schedule);
        vesselButton = (ImageButton) view.findViewById(R.id.ib_vessel);

        scheduleUnderline = (ImageView) view.findViewById(R.id.iv_schedule_underline);
        vesselUnderline = (ImageView) view.findViewById(R.id.iv_vessel_underline);

        updateTabIcons(selectedTab);
        showFragment(selectedTab);
    }

    public final void updateTabIcons(int tab) {
        if (tab == 0) {
            // Step 1. Set button 1 to active
            scheduleButton.setImageResource(R.drawable.search_type_p2p_active);
            scheduleUnderline.setVisibility(View.VISIBLE);
            // Step 2. Set button 2 to inactive
            vesselButton.setImageResource(R.drawable.search_type_vessel);
            vesselUnderline.setVisibility(View.GONE);
        } else {
            // Step 1. Set button 1 to inactive
            scheduleButton.setImageResource(R.drawable.search_type_p2p);
            scheduleUnderline.setVisibility(View.GONE);

            // Step 2. Set button 2 to active
            vesselButton.setImageResource(R.drawable.search_type_vessel_active);
            vesselUnderline.setVisibility(View.VISIBLE);

            // Logged every time the vessel tab is drawn as active, including when this screen
            // becomes visible again with that tab selected.
            FlurryAgent.logEvent("Vessel Tracking (Watch List)");
        }
    }

    /**
     * The list always holds exactly two children, so any tab other than 0 or 1 throws
     * IndexOutOfBoundsException.
     */
    public Fragment getFragment(int tab) {
        return fragments.get(tab);
    }

    public void hideAllFragments() {
        // Each call commits its own transaction, so the hide here and the later show are applied
        // as separate commits in sequence.
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        for (Fragment fragment : fragments) {
            if (fragment != null) {
                transaction.hide(fragment);
            }
        }
        transaction.commit();
    }

    public void showFragment(int tab) {
        // Hiding everything first leaves only the requested child visible. For example, switching
        // to tab 1 hides both children and then shows fragments.get(1).
        hideAllFragments();
        Fragment fragment = fragments.get(tab);
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        transaction.show(fragment);
        transaction.commit();
    }
}
