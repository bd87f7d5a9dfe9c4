/*
 * Callback with no arguments and no result, triggered through run.
 */
package app.callback;

public interface Action {
    void run();
}
