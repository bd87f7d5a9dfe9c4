/*
 * Maps an sdk_app row that links an app version to the SDK version string it reports. equals and
 * hashCode use the owning app's name plus the SDK version, not the row id. So rows for two
 * different versions of the same app that share an SDK version compare equal. summary and toString
 * give readable forms of the row.
 */
package com.lorsatia.tbird.persistentStore.entity;

import com.lorsatia.tbird.persistentStore.annotation.Column;
import com.lorsatia.tbird.persistentStore.annotation.Table;
import com.lorsatia.tbird.util.LocaleFormatter;
import com.lorsatia.tbird.util.StringUtils;

import java.util.ArrayList;
import java.util.List;

@Table(name = "sdk_app")
public class SdkApp {
    @Column(name = "id", primaryKey = true)
    public int sdkAppId;

    @Column(name = "app_version_id", nullable = false, foreignKey = true)
    public AppVersion2 appVersion;


    @Column(name = "sdk_version")
    public String sdkVersion;

    public final String summary() {
        // Reads appVersion.app.name, so the app version and its app must be loaded first. An app
        // named Mail with SDK version 1.2 gives "Mail : 1.2".
        return new StringBuilder(this.appVersion.app.name).append(" : ").append(this.sdkVersion).toString();
    }

    @Override
    public String toString() {
        List arrayList = new ArrayList();
        arrayList.add(LocaleFormatter.format("mId [%d]", Integer.valueOf(this.sdkAppId)));
        // A missing app version prints as 0, so an unlinked row reads "mId [5],mAppVersion
        // [0],mSdkVersion [null]".
        arrayList.add(LocaleFormatter.format("mAppVersion [%d]", Integer.valueOf(this.appVersion == null ? 0 : this.appVersion.id)));
        arrayList.add(LocaleFormatter.format("mSdkVersion [%s]", this.sdkVersion == null ? "null" : this.sdkVersion));
        return StringUtils.join(arrayList, ",");
    }

    @Override
    public boolean equals(Object obj) {
        boolean z = true;
        if (this != obj) {
            if (obj == null || getClass() != obj.getClass()) {
                z = false;
            } else {
                SdkApp sdkApp = (SdkApp) obj;
                // Two rows with null app versions match each other. Otherwise the app names
                // decide, and only then are the SDK versions compared, with null matching only
                // null.
                if (this.appVersion != null ? !this.appVersion.app.name.equals(sdkApp.appVersion.app.name) : sdkApp.appVersion != null) {
                    z = false;
                } else if (this.sdkVersion != null) {
                    z = this.sdkVersion.equals(sdkApp.sdkVersion);
                } else if (sdkApp.sdkVersion != null) {
                    z = false;
                }
            }
        }
        return z;
    }

    @Override
    public int hashCode() {
        int i = 0;
        // Hashes the app name, matching what equals compares.
        int hashCode = (this.appVersion != null ? this.appVersion.app.name.hashCode() : 0) * 31;
        if (this.sdkVersion != null) {
            i = this.sdkVersion.hashCode();
        }
        return hashCode + i;
    }
}
