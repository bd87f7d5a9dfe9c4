/*
 * Collects traffic records into a map keyed by TrafficRecord.getKey and keeps, for each key, only
 * the record with the largest total of received and sent bytes.
 */
package com.lorsatia.tbird.stats;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/**
 * Keeps, for each record key, the traffic record with the most total bytes.
 */
public final class UsageAggregator implements Serializable {

    Map<String, TrafficRecord> records;

    private final long timestamp;

    StatsLevel session;

    public UsageAggregator(StatsLevel session, final long startTime) {
        this.session = session;
        this.timestamp = startTime;
        this.records = new HashMap<String, TrafficRecord>();
    }

    public void accumulate(TrafficRecord rec) {
        TrafficRecord existingRec = records.get(rec.getKey());
        if (existingRec != null) {
            // A record with equal bytes does not replace the stored one; e.g. stored 2000 and new
            // 2000 keeps the stored record.
            if (rec.getTotalBytes() > existingRec.getTotalBytes()) {
                records.put(rec.getKey(), rec);
            }
        } else {
            records.put(rec.getKey(), rec);
        }
    }
}
