package app.callback;

/**
 * Told whether the nearby-city request gave search requests.
 */
public interface NearbyCityCallback {
    void onResult(boolean success);
}
