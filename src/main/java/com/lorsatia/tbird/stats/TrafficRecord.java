/*
 * Holds one sample of network traffic counters, split into received and sent bytes, packets,
 * errors, drops, foreground, background and roaming, for one combination of interface, uid, set
 * and tag. The copy constructor duplicates another record, getTotalBytes adds received and sent
 * bytes, and getKey joins the identifying fields into the string that UsageAggregator uses to
 * group records. toString shows only the identifying fields and the two byte totals.
 */
package com.lorsatia.tbird.stats;

import com.lorsatia.tbird.util.LocaleFormatter;
import com.lorsatia.tbird.util.StringFormatter;
import com.lorsatia.tbird.util.StringUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Traffic record
 */
public final class TrafficRecord implements Serializable {

    public static final String defaultLabel = null;

    long rxBytes;

    long rxBytesCopy;

    long rxErrors;

    long rxPackets;

    long txBytes;

    long txErrors;

    long txPackets;

    long startTime;

    long rxForeground;

    long rxBackground;

    long rxDropped;

    long txForeground;

    long txBackground;

    long txDropped;

    long rxRoaming;

    long txRoaming;

    String interfaceName;

    int uid;

    int tag;

    int set;

    NetworkType interfaceType;

    public TrafficRecord() {
    }

    /**
     * Copies each counter and identifier from rec; rec.interfaceName must not be null, since new
     * String on it would throw a NullPointerException.
     */
    public TrafficRecord(TrafficRecord rec) {
        this.interfaceName = new String(rec.interfaceName);
        this.tag = rec.tag;
        this.uid = rec.uid;
        this.set = rec.set;
        this.rxBytes = rec.rxBytes;
        this.rxBytesCopy = rec.rxForeground;
        this.txBytes = rec.txBytes;
        this.rxPackets = rec.rxPackets;
        this.txPackets = rec.txPackets;
        this.rxErrors = rec.rxErrors;
        this.txErrors = rec.txErrors;
        this.rxDropped = rec.rxDropped;
        this.txDropped = rec.txDropped;
        this.rxForeground = rec.rxForeground;
        this.txForeground = rec.txForeground;
        this.rxBackground = rec.rxBackground;
        this.txBackground = rec.txBackground;
        this.rxRoaming = rec.rxRoaming;
        this.txRoaming = rec.txRoaming;
        this.startTime = rec.startTime;
        this.interfaceType = rec.interfaceType;
    }

    /**
     * Example: 1500 received and 500 sent bytes give 2000; UsageAggregator compares records by
     * this sum.
     */
    public long getTotalBytes() {
        return this.rxBytes + this.txBytes;
    }

    /**
     * Records with equal interface name, uid, set and tag share a key, so the aggregator treats
     * them as the same entry.
     */
    public String getKey() {
        return StringFormatter.format("", this.interfaceName, this.uid, this.set, this.tag);
    }

    @Override
    public String toString() {
        List<String> valuesString = new ArrayList<String>();
        valuesString.add(LocaleFormatter.format("mInterfaceType [%s]", this.interfaceType == null ? "null" : this.interfaceType.name()));
        valuesString.add(LocaleFormatter.format("mTag [%d]", this.tag));
        valuesString.add(LocaleFormatter.format("mUid[%d]", this.uid));
        valuesString.add(LocaleFormatter.format("mSet [%d]", this.set));
        valuesString.add(LocaleFormatter.format("mRxBytes [%d]", this.rxBytes));
        valuesString.add(LocaleFormatter.format("mTxBytes [%d]", this.txBytes));
        return StringUtils.join(valuesString, ",");
    }
}
