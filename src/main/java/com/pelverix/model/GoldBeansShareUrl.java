/*
 * Holds one public url string with no accessors.
 */
package com.pelverix.model;

public class GoldBeansShareUrl {

    public String url;

}
