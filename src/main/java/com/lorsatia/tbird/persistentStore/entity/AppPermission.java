/*
 * Tracked app permissions, each pairing an Android permission name with the check-in reasons for
 * its granted and denied states.
 */
package com.lorsatia.tbird.persistentStore.entity;

public enum AppPermission {
    GetUsageStats("android:get_usage_stats", CheckInReason.UsageStatsPermissionGranted,
            CheckInReason.UsageStatsPermissionNotGranted);

    public String permissionName;

    private CheckInReason grantedState;

    private CheckInReason deniedState;

    AppPermission(String permissionName, CheckInReason grantedState, CheckInReason deniedState) {
        this.permissionName = permissionName;
        this.grantedState = grantedState;
        this.deniedState = deniedState;
    }

    /**
     * Linear search by permission name. It returns null when nothing matches, and a null name
     * throws NullPointerException.
     */
    public static AppPermission fromPermissionName(String name) {
        for (AppPermission permission : values()) {
            if (name.equals(permission.permissionName)) {
                return permission;
            }
        }
        return null;
    }
}
