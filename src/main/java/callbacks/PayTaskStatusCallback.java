package callbacks;

/**
 * 支付过程开始和结束的通知
 */
public interface PayTaskStatusCallback {

    void onTaskStart();

    /**
     * Takes no result. It only marks the end of the payment process.
     */
    void onTaskFinish();
}
