/*
 * Acts as a container screen for the favorite edit flow. onCreateView builds a new
 * EditFavoriteFragment each time and hands it to addFragmentIfAbsent under the tag "Favorite Edit
 * Fragment". Screens opened later go through addFragment, which puts them in the same container.
 * Every onResume registers this fragment with BackStackFragment.
 */
package app.main.core.ui.favorite.item;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.calrerix.BigSchedules.R;

import app.device.BackStackFragment;
import app.favorite.edit.EditFavoriteFragment;

/**
 * Hosts EditFavoriteFragment inside this fragment's R.id.common_group container and passes the
 * "favorite_item" argument through.
 */
public class FavoriteItemFragment extends BackStackFragment {

    @Override
    public void addFragment(String flag, Fragment fragment, int enterAnim, int exitAnim) {
        // The new screen goes into this group's container with the given animations first, and
        // only then is the same call handed to BackStackFragment.addFragment.
        addFragmentAnimated(R.id.common_group, flag, fragment, enterAnim, exitAnim);
        super.addFragment(flag, fragment, enterAnim, exitAnim);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        Fragment fragment = new EditFavoriteFragment();
        // Forward the favorite (Gson JSON) to the hosted fragment
        Bundle fragBundle = new Bundle();
        // Without arguments, the hosted fragment still gets a Bundle, but that Bundle has no
        // favorite_item key.
        if (getArguments() != null) {
            fragBundle.putString("favorite_item", getArguments().getString("favorite_item"));
        }
        fragment.setArguments(fragBundle);
        addFragmentIfAbsent(R.id.common_group, "Favorite Edit Fragment", fragment);
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_common_group, container, false);
    }

    @Override
    public void onResume() {
        super.onResume();
        // This runs on every resume, after super.onResume, so registration is repeated each time
        // the screen returns.
        registerListener(this);
    }

}
