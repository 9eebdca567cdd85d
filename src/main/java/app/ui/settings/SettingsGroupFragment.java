/*
 * Container fragment for the settings screens. It puts SettingsMainFragment into the setting_group
 * view as its first child and pushes later screens into the same container with animations. It
 * re-registers itself through registerListener when first resumed, on later resumes while visible,
 * and whenever it is shown again. When the group is shown or hidden with a SettingWebFragment on
 * top, it switches the window's soft-input mode between resize and pan.
 */
package app.ui.settings;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import androidx.fragment.app.Fragment;

import app.device.BackStackFragment;

import com.calrerix.BigSchedules.MainActivity;
import com.calrerix.BigSchedules.R;

public class SettingsGroupFragment extends BackStackFragment {
    public MainActivity mainActivity;
    public boolean loaded = false;

    @Override
    public void addFragment(String sceneTag, Fragment fragment, int enterAnim, int exitAnim){
        // Adds the child into this group's container first, then passes the same call to the base
        // class.
        addFragmentAnimated(R.id.setting_group, sceneTag, fragment, enterAnim, exitAnim);
        super.addFragment(sceneTag, fragment, enterAnim, exitAnim);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mainActivity = (MainActivity) activity;
        // Falls back to the shared MainActivity instance when the cast yields null.
        if (mainActivity == null)
            mainActivity = MainActivity.getInstance();
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The IfAbsent variant keeps a recreated view from stacking a second main fragment under
        // the same tag.
        addFragmentIfAbsent(R.id.setting_group,"Settings Main Fragment", new SettingsMainFragment());

        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_setting_group, container, false);
        return view;
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        // The first resume while added registers and sets loaded. Later resumes register again
        // only while the group is visible.
        if(!loaded && isAdded()) {
            registerListener(this);
            loaded = true;
        }else if (loaded && isVisible()) {
            registerListener(this);
        }
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        // When shown again, the group registers and lets a web page on top resize for the
        // keyboard. Only this branch calls through to super.
        if(!hidden) {
           registerListener(this);
            if(getCurrentFragment()instanceof SettingWebFragment ) {
                mainActivity.getWindow().setSoftInputMode( WindowManager.LayoutParams. SOFT_INPUT_ADJUST_RESIZE );
            }
           super.onHiddenChanged(hidden);
        }else {
            // When hidden, the group switches to pan so the resize mode is not left on the window
            // for other screens.
            if(getCurrentFragment()instanceof SettingWebFragment ) {
                mainActivity.getWindow().setSoftInputMode( WindowManager.LayoutParams. SOFT_INPUT_ADJUST_PAN );
            }

        }
    }
}
