/*
 * Entity for a plan configuration row linking a mobile subscriber to a usage category, a plan mode
 * and a roaming flag; both enums are stored as VARCHAR.
 */
package com.lorsatia.tbird.persistentStore.entity;

import com.lorsatia.tbird.persistentStore.annotation.Column;
import com.lorsatia.tbird.persistentStore.annotation.Table;
import com.lorsatia.tbird.persistentStore.mapping.DataType;

@Table(name = "plan_config")
public class PlanConfig {
    @Column(name = "id", primaryKey = true)
    public int id;

    @Column(name = "mobile_subscriber_id", foreignKey = true)
    public MobileSubscriber mobileSubscriber;

    @Column(name = "usage_category", type = DataType.VARCHAR)
    public UsageCategory usageCategory;

    @Column(name = "plan_mode_type", type = DataType.VARCHAR)
    public PlanMode planMode;

    @Column(name = "is_roaming")
    public boolean roaming;

    /**
     * Hash and equality depend only on id and the exact class, so all configs with id 0 are equal
     * and share the same hash.
     */
    @Override
    public int hashCode() {
        return id;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        PlanConfig that = (PlanConfig) o;
        return id == that.id;
    }
}
