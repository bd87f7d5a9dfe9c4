/*
 * Entity for a mobile subscriber row holding hashed identifiers and an optional link to its mobile
 * network. The hashed IMSI and hashed phone number start as "-1". Their setters turn null or empty
 * input into that same value, so fields written through them never hold null.
 */
package com.lorsatia.tbird.persistentStore.entity;

import android.text.TextUtils;

import com.lorsatia.tbird.persistentStore.annotation.Column;
import com.lorsatia.tbird.persistentStore.annotation.Table;

@Table(name = "mobile_subscriber")
public class MobileSubscriber {
    @Column(name = "id", primaryKey = true)
    public int id;

    @Column(name = "hashed_imsi")
    public String hashedImsi = "-1";

    @Column(name = "hashed_phone_number", nullable = true)
    public String hashedPhoneNumber = "-1";

    @Column(name = "mobile_network_id", nullable = true, foreignKey = true)
    public MobileNetwork mobileNetwork;

    @Column(name = "md5_hashed_imsi", nullable = true)
    public String md5HashedImsi;

    // Empty values are stored as "-1"
    public final void setHashedImsi(String value) {
        if (TextUtils.isEmpty(value)) {
            hashedImsi = "-1";
        } else {
            hashedImsi = value;
        }
    }

    /**
     * Same rule as the IMSI setter: null or "" is stored as "-1".
     */
    public final void setHashedPhoneNumber(String value) {
        if (TextUtils.isEmpty(value)) {
            hashedPhoneNumber = "-1";
        } else {
            hashedPhoneNumber = value;
        }
    }

    @Override
    public boolean equals(Object other) {
        boolean result = false;
        if (other != null && other instanceof MobileSubscriber) {
            MobileSubscriber otherData = (MobileSubscriber) other;
            // Subscribers without an id match on hashed IMSI alone, so two that both hold the "-1"
            // placeholder compare equal.
            if (id == 0 || otherData.id == 0) {
                result = hashedImsi.equals(otherData.hashedImsi);
            } else {
                result = id == otherData.id;
            }
        }
        return result;
    }
}
