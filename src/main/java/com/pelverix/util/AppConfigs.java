package com.pelverix.util;

import com.pelverix.model.User;

/**
 * The stored state screens read: the logged-in user (AppPreferences.getUser).
 */
public class AppConfigs {

    public static User getUser() {
        // Returns exactly what AppPreferences.getUser returns, null included.
        return AppPreferences.getUser();
    }
}
