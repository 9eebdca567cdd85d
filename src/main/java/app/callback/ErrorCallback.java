package app.callback;

/**
 * Told when an error dialog is closed.
 */
public interface ErrorCallback {
    void onError(String message);
}
