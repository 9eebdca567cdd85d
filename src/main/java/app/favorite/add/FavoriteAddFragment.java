/*
 * Hosts an AddFavoriteFragment inside the shared common_group container and passes it a filtered
 * copy of this fragment's arguments. onCreateView builds the child, copies the porID, fndID,
 * carrier and duration strings plus two flags into a fresh Bundle, then adds it by tag before
 * inflating the container layout. onResume registers this fragment as a listener each time it
 * resumes.
 */
package app.favorite.add;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.calrerix.BigSchedules.R;

import app.device.BackStackFragment;

public class FavoriteAddFragment extends BackStackFragment {

    @Override
    public void addFragment(String flag, Fragment fragment, int enterAnim, int exitAnim) {
        // The fragment is placed into common_group with the given animations before the inherited
        // addFragment runs with the same arguments.
        addFragmentAnimated(R.id.common_group, flag, fragment, enterAnim, exitAnim);
        super.addFragment(flag, fragment, enterAnim, exitAnim);
    }

	@Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
    	// A new child is built on every view creation; whether it is actually added is left to
    	// addFragmentIfAbsent with the fixed tag below.
    	Fragment fragment = new AddFavoriteFragment();
        // Forward the received arguments to the hosted fragment
        Bundle fragBundle = new Bundle();
        // With no arguments, the child receives an empty Bundle.
        if (getArguments() != null) {
            // String keys are copied only when present, so a missing key stays missing in the
            // child's Bundle.
            if(getArguments().getString("porID")!=null)
                fragBundle.putString("porID", getArguments().getString("porID"));
            if(getArguments().getString("fndID")!=null)
                fragBundle.putString("fndID", getArguments().getString("fndID"));

            if(getArguments().getString("selected_carrier_list")!=null)
                fragBundle.putString("selected_carrier_list", getArguments().getString("selected_carrier_list"));
            if(getArguments().getString("selected_duration")!=null)
                fragBundle.putString("selected_duration", getArguments().getString("selected_duration"));

            // These two are copied unconditionally; a missing key reads as the Bundle defaults, so
            // absent favCount reaches the child as 0 and absent is_all_carrier as false.
            fragBundle.putBoolean("is_all_carrier", getArguments().getBoolean("is_all_carrier"));
            fragBundle.putInt("favCount", getArguments().getInt("favCount"));
        }
        fragment.setArguments(fragBundle);
        addFragmentIfAbsent(R.id.common_group, "Favorite Add Fragment", fragment);
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_common_group, container, false);
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs after super.onResume on every resume, not only the first.
        registerListener(this);

    }

}
