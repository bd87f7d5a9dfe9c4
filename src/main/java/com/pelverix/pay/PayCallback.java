/*
 * Declares an empty interface with no methods for implementers to provide.
 */
package com.pelverix.pay;

public interface PayCallback
{
}
