package com.pelverix.util.permission;

/**
 *
 * Permissions of Manager and Fragment
 */
enum Permissions {
    /**
     * One is granted
     */
    GRANTED,

    /**
     * One is denied
     */
    DENIED,

    /**
     * One is not found
     */
    NOT_FOUND
}
