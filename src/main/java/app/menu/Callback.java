/*
 * Declares a single no-argument callback, onDone, for signalling that work has finished.
 */
package app.menu;

public interface Callback {
    void onDone();
}
