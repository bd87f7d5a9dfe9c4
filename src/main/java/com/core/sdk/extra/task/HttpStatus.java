/*
 * Named HTTP status codes that the download task checks response codes against.
 */
package com.core.sdk.extra.task;

/**
 * Description: 响应的HTTP CODE STATUS
 */
public class HttpStatus {

    public static final int SC_OK = 200;
    public static final int SC_PARTIAL_CONTENT = 206;
    public static final int SC_REQUESTED_RANGE_NOT_SATISFIABLE = 416;
}
