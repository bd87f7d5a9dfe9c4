/*
 * Maps one screen_session row: the start and end instants of a session, each stored as a long
 * (DATE_LONG) with its own time zone offset column. All four of these values are declared
 * non-null, and id is the primary key.
 */
package com.lorsatia.tbird.persistentStore.entity;

import com.lorsatia.tbird.persistentStore.annotation.Column;
import com.lorsatia.tbird.persistentStore.annotation.Table;
import com.lorsatia.tbird.persistentStore.mapping.DataType;

import java.util.Date;

@Table(name = "screen_session")
public class ScreenSession {
    @Column(name = "id", primaryKey = true)
    public int sessionId;

    @Column(name = "start_time", type = DataType.DATE_LONG, nullable = false)
    public Date startTime;

    @Column(name = "start_time_zone_offset", nullable = false)
    public int startTimeZoneOffset;

    @Column(name = "end_time", type = DataType.DATE_LONG, nullable = false)
    public Date endTime;

    @Column(name = "end_time_zone_offset", nullable = false)
    public int endTimeZoneOffset;
}
