/*
 * Modes a plan config can take, stored in a VARCHAR column.
 */
package com.lorsatia.tbird.persistentStore.entity;

public enum PlanMode {
    Mobile,
    Roaming,
    Wifi,
    Unknown
}
