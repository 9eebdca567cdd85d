package app.navigation;

import androidx.fragment.app.Fragment;

/**
 * Implemented by BackStackFragment: child screens cast their parent fragment to it to open a screen.
 */
public interface FragmentNavigator {
    void addFragment(String tag, Fragment fragment, int enterAnim, int exitAnim);
}
