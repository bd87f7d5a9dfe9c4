/*
 * Reporting periods from hourly to monthly, with Unknown declared first.
 */
package com.lorsatia.tbird.persistentStore.entity;

public enum ReportInterval {
    Unknown,
    Hourly,
    Daily,
    Weekly,
    Monthly
}
