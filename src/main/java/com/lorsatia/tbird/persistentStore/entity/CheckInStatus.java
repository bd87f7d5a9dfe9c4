/*
 * Send states of a reporter check-in, from pending through sending to sent.
 */
package com.lorsatia.tbird.persistentStore.entity;

public enum CheckInStatus {
    Pending,
    Sending,
    Sent
}
