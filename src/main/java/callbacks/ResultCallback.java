/*
 * Callback interface that takes one result of any type through accept.
 */
package callbacks;

/**
 * 结果回调
 */
public interface ResultCallback {
    void accept(Object result);
}
