/*
 * Lists the categories a Usage row's usage_category column can hold.
 */
package com.lorsatia.tbird.persistentStore.entity;

public enum UsageCategory {
    Data,
    Voice,
    Sms,
    Mms,
    Message,
    FaceTime
}
