package app.navigation;

/**
 * Registered with BaseActivity; receives the back key.
 */
public interface BackPressHandler {
    void onBackPressed();
}
