/*
 * Maps a wifi_network row identified by BSSID and SSID, with a public flag. equals switches
 * between id and content depending on whether either side still has id 0.
 */
package com.lorsatia.tbird.persistentStore.entity;

import com.lorsatia.tbird.persistentStore.annotation.Column;
import com.lorsatia.tbird.persistentStore.annotation.Table;

@Table(name = "wifi_network")
public class WifiNetwork {
    @Column(name = "id", primaryKey = true)
    public int wifiNetworkId;

    @Column(name = "bssid", nullable = false)
    public String bssid;

    @Column(name = "ssid", nullable = false)
    public String ssid;

    @Column(name = "is_public")
    public boolean isPublic;

    @Override
    public boolean equals(Object obj) {
        boolean z = false;
        if (obj != null && (obj instanceof WifiNetwork)) {
            WifiNetwork wifiNetwork = (WifiNetwork) obj;
            // Unsaved rows (id 0) are compared by content, stored rows by id
            if (this.wifiNetworkId == 0 || wifiNetwork.wifiNetworkId == 0) {
                // Ids 0 and 7 with the same bssid, ssid and flag compare equal. Ids 3 and 7
                // compare unequal whatever their content, and an object that is not a WifiNetwork
                // is never equal.
                z = this.bssid.equals(wifiNetwork.bssid) && this.ssid.equals(wifiNetwork.ssid) && this.isPublic == wifiNetwork.isPublic;
            } else {
                z = this.wifiNetworkId == wifiNetwork.wifiNetworkId;
            }
        }
        return z;
    }
}
