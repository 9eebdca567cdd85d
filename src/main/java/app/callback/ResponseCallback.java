package app.callback;

/**
 * Receives the body of a server reply (null or "" when the request gave none).
 */
public interface ResponseCallback {
    void onResponse(String response);
}
