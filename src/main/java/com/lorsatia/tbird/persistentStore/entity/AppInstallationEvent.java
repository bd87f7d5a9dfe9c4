/*
 * Entity for an app installation event row that links a plan config and an app version by foreign
 * key. The timestamp is stored as a long and the event type as an integer, and toString builds a
 * comma-joined debug summary.
 */
package com.lorsatia.tbird.persistentStore.entity;

import com.lorsatia.tbird.util.LocaleFormatter;
import com.lorsatia.tbird.util.StringUtils;
import com.lorsatia.tbird.persistentStore.annotation.Column;
import com.lorsatia.tbird.persistentStore.annotation.Table;
import com.lorsatia.tbird.persistentStore.mapping.DataType;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

@Table(name = "app_installation_event")
public class AppInstallationEvent {
    @Column(name = "id", primaryKey = true)
    public int id;

    @Column(name = "plan_config_id", nullable = false, foreignKey = true)
    public PlanConfig planConfig;

    @Column(name = "app_version_id", nullable = false, foreignKey = true)
    public AppVersion2 appVersion;

    @Column(name = "timestamp", type = DataType.DATE_LONG, nullable = false)
    public Date timestamp;

    @Column(name = "event_type", type = DataType.INTEGER, nullable = false)
    public EventType eventType;

    /**
     * Carries no Column annotation, unlike the other fields, so it holds in-memory text only.
     */
    public String label;

    @Override
    public String toString() {
        // Null references print as 0 or "null" instead of failing. For example, an event with no
        // app version yields "mAppVersion [0]".
        List<String> values = new ArrayList<String>();
        values.add(LocaleFormatter.format("mId [%d]", id));
        values.add(LocaleFormatter.format("mPlanConfig [%d]", (planConfig == null ? 0 : planConfig.id)));
        values.add(LocaleFormatter.format("mAppVersion [%d]", (appVersion == null ? 0 : appVersion.id)));
        values.add(LocaleFormatter.format("mTimestamp [%d]", (timestamp == null ? 0L : timestamp.getTime())));
        values.add(LocaleFormatter.format("mEventType[%s]", (eventType == null ? "null" : eventType.name())));
        return StringUtils.join(values, ",");
    }
}
