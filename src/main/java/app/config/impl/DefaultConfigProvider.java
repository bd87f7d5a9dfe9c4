/*
 * Fixed configuration that ignores the Context it is given: constant key, id and secret strings,
 * version 10, and null for the name, channel and extra data.
 */
package app.config.impl;

import android.content.Context;

import app.config.AppTypeProvider;

public class DefaultConfigProvider implements AppTypeProvider {
    @Override
    public String getName(Context context) {
        // Returns null rather than an empty string; channel and extra do the same.
        return null;
    }

    @Override
    public String getSecretKey(Context context) {
        return "xsmfyd";
    }

    @Override
    public String getAppId(Context context) {
        return "YOUR_APP_ID";
    }

    @Override
    public String getAppSecret(Context context) {
        return "YOUR_APP_SECRET";
    }

    @Override
    public String getChannel(Context context) {
        return null;
    }

    @Override
    public String getExtra(Context context) {
        return null;
    }

    @Override
    public int getVersion(Context context) {
        return 10;
    }
}
