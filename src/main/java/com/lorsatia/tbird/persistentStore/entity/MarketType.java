/*
 * Where an app came from, each with a display label; several share "U/A".
 */
package com.lorsatia.tbird.persistentStore.entity;

public enum MarketType {
    Unknown("U/A"),

    System("System"),

    Oem("System OEM"),

    Store("U/A"),

    SideLoaded("Sideload"),

    Pseudo("U/A");

    public String label;

    MarketType(String label) {
        this.label = label;
    }
}
