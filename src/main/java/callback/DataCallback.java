package callback;

/**
 * 异步结果回调
 */
public interface DataCallback {

    void onResult(Object data);

    /**
     * 同 onResult
     */
    default void onCallback(Object data) {
        // Forwards to onResult, so implementers override only onResult.
        onResult(data);
    }
}
