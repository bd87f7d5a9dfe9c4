/*
 * Three states for a book's stored status: exists, unexists, or unknow.
 */
package com.pelverix.enums;

public enum BookDBStatus {
    exists, unexists, unknow,
}
