/*
 * Single-method callback, with no arguments, for a Back key press.
 */
package app.listeners;

public interface BackKeyListener {
    void onBackKey();
}
