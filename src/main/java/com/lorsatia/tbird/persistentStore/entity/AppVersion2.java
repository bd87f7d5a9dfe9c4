/*
 * Entity for an app version row, tied to its app by foreign key, that also receives market type
 * and installer results as a ResolverCallback. A composite key string is built from the package
 * name, version, locale, display name, market type ordinal and installer package, then cached.
 * Every setter and callback clears the cache so the next getKey rebuilds it. equals compares that
 * key while either side has id 0 and compares ids otherwise; compareTo orders versions by display
 * name, ignoring case.
 */
package com.lorsatia.tbird.persistentStore.entity;

import com.lorsatia.tbird.tracking.callbacks.ResolverCallback;
import com.lorsatia.tbird.util.StringFormatter;
import com.lorsatia.tbird.persistentStore.annotation.Column;
import com.lorsatia.tbird.persistentStore.annotation.Table;
import com.lorsatia.tbird.persistentStore.mapping.DataType;

@Table(name = "app_version")
public class AppVersion2 implements ResolverCallback, Comparable {
    /**
     * Last result of getKey; null means it must be rebuilt on the next call.
     */
    private String cachedKey;

    @Column(name = "id", primaryKey = true)
    public int id;

    @Column(name = "app_id", foreignKey = true)
    public App app;

    @Column(name = "locale")
    public String locale;

    @Column(name = "localized_display_name")
    public String localizedDisplayName;

    @Column(name = "version_string")
    public String versionString;

    @Column(name = "market_type", type = DataType.INTEGER)
    public MarketType marketType = MarketType.Unknown;

    @Column(name = "installer_package", nullable = true)
    public String installerPackage;

    @Column(name = "installer_localized_display_name", nullable = true)
    public String installerLocalizedDisplayName;

    @Override
    public int compareTo(Object another) {
        AppVersion2 otherAppVersion = (AppVersion2) another;
        // Returns -1 for a null argument, which places this version before a null one.
        return (otherAppVersion != null) ? localizedDisplayName.compareToIgnoreCase(otherAppVersion.localizedDisplayName) : -1;
    }

    // Setters also reset the cached key
    public final void setApp(App app) {
        this.app = app;
        cachedKey = null;
    }

    public final void setLocale(String locale) {
        this.locale = locale;
        cachedKey = null;
    }

    public final void setLocalizedDisplayName(String localizedDisplayName) {
        this.localizedDisplayName = localizedDisplayName;
        cachedKey = null;
    }

    public final void setVersionString(String versionString) {
        this.versionString = versionString;
        cachedKey = null;
    }

    @Override
    public final void onResult(MarketType marketType) {
        this.marketType = marketType;
        cachedKey = null;
    }

    @Override
    public final void onPackage(String packageName) {
        this.installerPackage = packageName;
        cachedKey = null;
    }

    @Override
    public final void onInstaller(String displayName) {
        this.installerLocalizedDisplayName = displayName;
        cachedKey = null;
    }

    /**
     * Requires app to be set. Assigning the public fields directly bypasses the cache reset that
     * the setters perform. The market type enters the key as its ordinal, so Store contributes 3.
     */
    public final String getKey() {
        if (cachedKey == null) {
            cachedKey = StringFormatter.format("%s|%s|%s|%s|%d|%s",
                    app.packageName, versionString, locale, localizedDisplayName, marketType.ordinal(), installerPackage);
        }
        return cachedKey;
    }

    @Override
    public boolean equals(Object other) {
        boolean result = false;
        if (other != null && other instanceof AppVersion2) {
            AppVersion2 otherData = (AppVersion2) other;
            // Versions without an id match on their content key, so two resolved copies of the
            // same version compare equal before either is stored.
            if (id == 0 || otherData.id == 0) {
                result = getKey().equals(otherData.getKey());
            } else {
                result = id == otherData.id;
            }
        }
        return result;
    }
}
