/*
 * Maps one usage row: ingress and egress counts recorded for a usage category at a timestamp. The
 * row has a foreign key to a plan config and nullable links to location, app version, mobile and
 * Wi-Fi network, and screen session. The fields timestampText, previousIngressUsage and
 * previousEgressUsage have no @Column annotation. updateIngressUsage and resetEgressUsage save the
 * old count into a previous field before replacing it. getTimestampText formats the timestamp once
 * and caches it. equals and hashCode compare content rather than the row id.
 */
package com.lorsatia.tbird.persistentStore.entity;

import com.lorsatia.tbird.persistentStore.annotation.Column;
import com.lorsatia.tbird.persistentStore.annotation.Table;
import com.lorsatia.tbird.persistentStore.mapping.DataType;
import com.lorsatia.tbird.util.DateUtils;

import java.util.Date;

@Table(name = "usage")
public class Usage {
    @Column(name = "id", primaryKey = true)
    public int usageId;

    @Column(name = "plan_config_id", foreignKey = true)
    public PlanConfig planConfig;

    @Column(name = "location_id", nullable = true, foreignKey = true)
    public LocationEntity location;

    @Column(name = "app_version_id", nullable = true, foreignKey = true)
    public AppVersion2 appVersion;

    @Column(name = "mobile_network_id", nullable = true, foreignKey = true)
    public MobileNetwork mobileNetwork;

    @Column(name = "wifi_network_id", nullable = true, foreignKey = true)
    public WifiNetwork wifiNetwork;

    @Column(name = "screen_session_id", nullable = true, foreignKey = true)
    public ScreenSession screenSession;

    @Column(name = "radio_access_technology", type = DataType.INTEGER)
    public NetworkType radioAccessTechnology;

    @Column(name = "timestamp", type = DataType.DATE_LONG)
    public Date timestamp;

    /**
     * Holds the formatted timestamp once getTimestampText has filled it, or null until then.
     */
    public String timestampText;

    @Column(name = "time_zone_offset")
    public int timeZoneOffset;

    @Column(name = "usage_category", type = DataType.INTEGER)
    public UsageCategory usageCategory;

    @Column(name = "ingress_usage")
    public long ingressUsage;

    @Column(name = "egress_usage")
    public long egressUsage;

    @Column(name = "flags")
    public long flags;

    @Column(name = "backfill_period")
    public int backfillPeriod;

    /**
     * Counts as they were before the last updateIngressUsage or resetEgressUsage call, so a caller
     * can still read the old value after replacing it.
     */
    public long previousIngressUsage;
    public long previousEgressUsage;

    /**
     * Replaces the count rather than adding to it. After calls with 100 and then 250, ingressUsage
     * is 250 and previousIngressUsage is 100.
     */
    public final void updateIngressUsage(long usage) {
        this.previousIngressUsage = this.ingressUsage;
        this.ingressUsage = usage;
    }

    /**
     * Moves the current egress count into previousEgressUsage and restarts it at zero. For
     * example, 300 becomes previous 300 and current 0.
     */
    public final void resetEgressUsage() {
        this.previousEgressUsage = this.egressUsage;
        this.egressUsage = 0;
    }

    /**
     * Formats only on the first call and reuses the text afterwards. A later change to timestamp
     * is not reflected until timestampText is set back to null.
     */
    public final String getTimestampText() {
        if (this.timestampText == null) {
            this.timestampText = DateUtils.formatDateTime(this.timestamp);
        }
        return this.timestampText;
    }

    @Override
    public boolean equals(Object obj) {
        boolean z = true;
        if (this != obj) {
            if (obj == null || getClass() != obj.getClass()) {
                z = false;
            } else {
                Usage usage = (Usage) obj;
                if (this.egressUsage != usage.egressUsage) {
                    z = false;
                } else if (this.ingressUsage != usage.ingressUsage) {
                    z = false;
                } else if (this.timeZoneOffset != usage.timeZoneOffset) {
                    z = false;
                } else if (this.appVersion != null ? !this.appVersion.equals(usage.appVersion) : usage.appVersion != null) {
                    z = false;
                } else if (this.location != null ? !this.location.equals(usage.location) : usage.location != null) {
                    z = false;
                } else if (this.mobileNetwork != null ? !this.mobileNetwork.equals(usage.mobileNetwork) : usage.mobileNetwork != null) {
                    z = false;
                } else if (this.planConfig != null ? !this.planConfig.equals(usage.planConfig) : usage.planConfig != null) {
                    z = false;
                } else if (this.radioAccessTechnology != usage.radioAccessTechnology) {
                    z = false;
                } else if (this.usageCategory != usage.usageCategory) {
                    z = false;
                } else if (this.timestamp != null ? !this.timestamp.equals(usage.timestamp) : usage.timestamp != null) {
                    z = false;
                } else if (this.wifiNetwork != null ? !this.wifiNetwork.equals(usage.wifiNetwork) : usage.wifiNetwork != null) {
                    z = false;
                } else if (this.screenSession != null) {
                    z = this.screenSession.equals(usage.screenSession);
                } else if (usage.screenSession != null) {
                    z = false;
                }
            }
        }
        return z;
    }

    /**
     * Folds the same twelve fields that equals compares, multiplying by 31 at each step, with null
     * counting as 0. Each long count is folded to an int by XORing its high and low halves: 2^32+5
     * gives 1 xor 5 = 4.
     */
    @Override
    public int hashCode() {
        int hashCode = (this.planConfig != null ? this.planConfig.hashCode() : 0) * 31;
        hashCode = ((this.location != null ? this.location.hashCode() : 0) + hashCode) * 31;
        hashCode = ((this.appVersion != null ? this.appVersion.hashCode() : 0) + hashCode) * 31;
        hashCode = ((this.mobileNetwork != null ? this.mobileNetwork.hashCode() : 0) + hashCode) * 31;
        hashCode = ((this.wifiNetwork != null ? this.wifiNetwork.hashCode() : 0) + hashCode) * 31;
        hashCode = ((this.screenSession != null ? this.screenSession.hashCode() : 0) + hashCode) * 31;
        hashCode = ((this.radioAccessTechnology != null ? this.radioAccessTechnology.hashCode() : 0) + hashCode) * 31;
        return (((((this.timestamp != null ? this.timestamp.hashCode() : 0) + hashCode) * 31 + this.timeZoneOffset) * 31 + (this.usageCategory != null ? this.usageCategory.hashCode() : 0)) * 31
                + (int) (this.ingressUsage ^ (this.ingressUsage >>> 32))) * 31 + (int) (this.egressUsage ^ (this.egressUsage >>> 32));
    }
}
