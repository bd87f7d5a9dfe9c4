/*
 * Entity for a check-in record that ties a reason and an OS version to a mobile subscriber, along
 * with a send status and timestamps.
 */
package com.lorsatia.tbird.persistentStore.entity;

import com.lorsatia.tbird.persistentStore.annotation.Column;
import com.lorsatia.tbird.persistentStore.annotation.Table;
import com.lorsatia.tbird.persistentStore.mapping.DataType;

import java.util.Date;

@Table(name = "reporter_check_in")
public class ReporterCheckIn {
    @Column(name = "id", primaryKey = true)
    public int id;

    @Column(name = "reason", type = DataType.VARCHAR, nullable = false)
    public CheckInReason reason;

    @Column(name = "mobile_subscriber_id", nullable = false, foreignKey = true)
    public MobileSubscriber mobileSubscriber;

    @Column(name = "os_version", nullable = false)
    public String osVersion;

    /**
     * Defaults to creation time, so a new check-in starts out Pending and stamped with the current
     * time.
     */
    @Column(name = "timestamp", type = DataType.DATE_LONG, nullable = false)
    public Date timestamp = new Date(System.currentTimeMillis());

    @Column(name = "status", type = DataType.VARCHAR, nullable = false)
    public CheckInStatus status = CheckInStatus.Pending;

    /**
     * Stays null until a response time is set. DataTrimmer selects sent check-ins by timestamp,
     * not by this field.
     */
    @Column(name = "response_timestamp", type = DataType.DATE_LONG, nullable = true)
    public Date responseTimestamp = null;
}
