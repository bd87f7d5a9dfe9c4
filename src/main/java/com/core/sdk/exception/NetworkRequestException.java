/*
 * Checked exception wrapping a request URL and the exception that made the request fail.
 * getMessage combines both into one text.
 */
package com.core.sdk.exception;

import com.core.sdk.utils.ExceptionUtil;
import com.core.sdk.utils.StringUtil;

import java.util.Arrays;

/**
 * Description: 描述：网络请求异常对象
 */
public class NetworkRequestException extends Exception {

    private String url;

    private Exception err;

    public NetworkRequestException(String url, Exception err) {
        super();
        this.url = url;
        this.err = err;
    }

    /**
     * Uses the wrapped exception's message, or its full stack trace when that message is empty.
     * With nothing wrapped, it uses this exception's own message, which is empty because super()
     * got none, so the stack frames are used. The result is always prefixed with the url, as in
     * url=[<url>],msg=timeout.
     */
    @Override
    public String getMessage() {
        String errMsg = null;
        if (err != null) {
            errMsg = err.getMessage();
            if (StringUtil.isEmpty(errMsg)) {
                errMsg = ExceptionUtil.getStackTrace(err);
            }
        } else {
            errMsg = super.getMessage();
            if (StringUtil.isEmpty(errMsg)) {
                errMsg = Arrays.toString(getStackTrace());
            }
        }
        return "url=[" + url + "],msg=" + errMsg;
    }

    public Exception getErr() {
        return err;
    }

    public String getUrl() {
        return url;
    }

}
