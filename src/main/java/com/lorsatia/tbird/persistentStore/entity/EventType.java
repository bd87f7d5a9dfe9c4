/*
 * Kinds of app installation event; toString yields the ordinal, so Install prints as "2".
 */
package com.lorsatia.tbird.persistentStore.entity;

public enum EventType {
    Unknown,
    Present,
    Install,
    Upgrade,
    Uninstall,
    UninstallPending,
    Reinstall;

    @Override
    public final String toString() {
        return String.valueOf(ordinal());
    }
}
