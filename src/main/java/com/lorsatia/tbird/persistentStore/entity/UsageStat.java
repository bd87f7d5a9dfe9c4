/*
 * Maps a usage_stat row: foreground time, launch count, last event and last-used time for one app
 * version under one plan config. The values cover an interval from startTime to endTime, and the
 * interval kind is stored in an INTEGER-typed column. equals compares content rather than the row
 * id.
 */
package com.lorsatia.tbird.persistentStore.entity;

import com.lorsatia.tbird.persistentStore.annotation.Column;
import com.lorsatia.tbird.persistentStore.annotation.Table;
import com.lorsatia.tbird.persistentStore.mapping.DataType;

import java.util.Date;

@Table(name = "usage_stat")
public class UsageStat {
    @Column(name = "id", primaryKey = true)
    public int usageStatId;

    @Column(name = "plan_config_id", foreignKey = true)
    public PlanConfig planConfig;

    @Column(name = "app_version_id", foreignKey = true)
    public AppVersion2 appVersion;

    @Column(name = "start_time", type = DataType.DATE_LONG)
    public Date startTime;

    @Column(name = "end_time", type = DataType.DATE_LONG)
    public Date endTime;

    @Column(name = "last_time_used", type = DataType.DATE_LONG)
    public Date lastTimeUsed;

    @Column(name = "time_in_foreground")
    public long timeInForeground;

    @Column(name = "interval_type", type = DataType.INTEGER)
    public ReportInterval intervalType;

    @Column(name = "launch_count")
    public int launchCount;

    @Column(name = "last_event")
    public int lastEvent;

    /**
     * Compares the plan config, the app version, the three times, the foreground time, the launch
     * count and the last event. usageStatId and intervalType are left out, so two stats that
     * differ only in interval kind compare equal. A null reference field matches only null, and
     * linked entities use their own equals.
     */
    @Override
    public boolean equals(Object obj) {
        boolean z = true;
        if (this != obj) {
            if (obj == null || getClass() != obj.getClass()) {
                z = false;
            } else {
                UsageStat usageStat = (UsageStat) obj;
                if (this.planConfig != null ? !this.planConfig.equals(usageStat.planConfig) : usageStat.planConfig != null) {
                    z = false;
                } else if (this.appVersion != null ? !this.appVersion.equals(usageStat.appVersion) : usageStat.appVersion != null) {
                    z = false;
                } else if (this.startTime != null ? !this.startTime.equals(usageStat.startTime) : usageStat.startTime != null) {
                    z = false;
                } else if (this.endTime != null ? !this.endTime.equals(usageStat.endTime) : usageStat.endTime != null) {
                    z = false;
                } else if (this.lastTimeUsed != null ? !this.lastTimeUsed.equals(usageStat.lastTimeUsed) : usageStat.lastTimeUsed != null) {
                    z = false;
                } else if (this.timeInForeground != usageStat.timeInForeground) {
                    z = false;
                } else if (this.launchCount != usageStat.launchCount) {
                    z = false;
                } else if (this.lastEvent != usageStat.lastEvent) {
                    z = false;
                }
            }
        }
        return z;
    }
}
