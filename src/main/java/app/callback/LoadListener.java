/*
 * Callbacks for the outcome of a load: success, an error that carries its exception, and a final
 * finish notice.
 */
package app.callback;

public interface LoadListener {

    /**
     * Shared listener whose methods all do nothing, usable wherever no notification is wanted.
     */
    public static final EmptyLoadListener EMPTY_LISTENER = new EmptyLoadListener();

    void onSuccess();

    void onError(Exception e);

    void onFinish();

    public static class EmptyLoadListener implements LoadListener {
        @Override
        public void onSuccess() {

        }

        @Override
        public void onError(Exception e) {

        }

        @Override
        public void onFinish() {

        }
    }

}
