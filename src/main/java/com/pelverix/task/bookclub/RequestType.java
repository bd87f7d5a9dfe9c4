/*
 * These are the community content kinds that the praise and reply tasks switch on to pick an API
 * call.
 */
package com.pelverix.task.bookclub;

/**
 * 区分社区中类别的枚举
 */

public enum RequestType {

    Comment, Seek, Chapter
}
