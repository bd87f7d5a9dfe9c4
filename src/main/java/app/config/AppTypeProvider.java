/*
 * Supplies app identity and settings (name, key, id, secret, channel, extra data and version),
 * each looked up with an Android Context.
 */
package app.config;

import android.content.Context;

public interface AppTypeProvider {
    String getName(Context context);
    String getSecretKey(Context context);

    String getAppId(Context context);
    String getAppSecret(Context context);
    String getChannel(Context context);

    String getExtra(Context context);

    int getVersion(Context context);
}
