/*
 * Entity for a mobile network row identified by its mcc and mnc codes, with an optional ISO
 * country code and a CDMA flag.
 */
package com.lorsatia.tbird.persistentStore.entity;

import com.lorsatia.tbird.persistentStore.annotation.Column;
import com.lorsatia.tbird.persistentStore.annotation.Table;

@Table(name = "mobile_network")
public class MobileNetwork {
    @Column(name = "id", primaryKey = true)
    public int id;

    @Column(name = "mcc", nullable = false)
    public String mcc;

    @Column(name = "mnc", nullable = false)
    public String mnc;

    @Column(name = "iso_country_code", nullable = true)
    public String isoCountryCode;

    @Column(name = "is_cdma", nullable = false)
    private boolean cdma;

    @Override
    public boolean equals(Object other) {
        boolean result = false;
        if (other != null && other instanceof MobileNetwork) {
            MobileNetwork otherData = (MobileNetwork) other;
            // With id 0 on either side, networks match on mcc, mnc and the CDMA flag, ignoring the
            // country code. Rows that both have an id match by id alone.
            if (id == 0 || otherData.id == 0) {
                result = mcc.equals(otherData.mcc) && mnc.equals(otherData.mnc)
                        && cdma == otherData.cdma;
            } else {
                result = id == otherData.id;
            }
        }
        return result;
    }
}
