package callback;

/**
 * 耗时操作开始和结束的通知
 */
public interface TaskStatusListener {

    void onStart();

    /**
     * Takes no result or error. It only marks the end.
     */
    void onEnd();
}
