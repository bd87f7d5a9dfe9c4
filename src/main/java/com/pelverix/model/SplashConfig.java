/*
 * Wraps one MySplash value. The field has the same name as its type, and in expressions that name
 * means the field.
 */
package com.pelverix.model;

import java.io.Serializable;

public class SplashConfig implements Serializable{

    private static final long serialVersionUID = 1L;

    private MySplash MySplash;

    public MySplash getMySplash() {
        return MySplash;
    }

    public void setMySplash(MySplash mySplash) {
        MySplash = mySplash;
    }
}
