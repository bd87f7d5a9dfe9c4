/*
 * Checks a device token against a fixed, built-in set of rejected IDs held in a static map that is
 * filled once at class load. A null or empty token counts as rejected. A token found in the set is
 * also rejected, and it is reported as an analytics event through MobclickAgent together with its
 * stored value. The map is changed only in the static block, so each result depends only on the
 * token.
 */
package com.pelverix.task;

import com.core.sdk.utils.StringUtil;
import com.pelverix.base.SupperApplication;
import com.umeng.analytics.MobclickAgent;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class LoadErrorDeviceIDTask  implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * Every value is "1", so only the keys matter for lookups.
     */
    private static HashMap<String, String> DEFAULT_ERR_MAP = new HashMap<>();

    static {
        // A temporary list whose entries are copied into the map and then cleared.
        List<String> deviceIds=new ArrayList<>();
        deviceIds.add("1342b9ddd3ae8c089e467146d00f0d9f");
        deviceIds.add("ecf6fded71bf88c38edfec893e6b55e3");
        deviceIds.add("77e0722657eb47532facf6311b004459");
        deviceIds.add("136f6ea8be2ae5671af2a95ffde8eaa5");
        deviceIds.add("5d77109e90e55f242e6f1fe1ad5de0f9");
        deviceIds.add("b200e6bf129766a0687520a9730fadf1");
        deviceIds.add("d9c220382e9460745a12b7f1c5c6ca35");
        deviceIds.add("ad2f748d2299b9aa5439b0b831cbfe1a");
        deviceIds.add("2dfe641a793fc145a0b523aec95723c9");
        deviceIds.add("3c56e5786fd131b9e19113e4a93cd073");
        deviceIds.add("edb2cadc892b32388c9d3fa1a053ee93");
        deviceIds.add("1d6fc10dde05a463b0f01ba6be8fa5b3");
        deviceIds.add("dd9278123e41509459ddd98773eb1a28");
        deviceIds.add("8a205378fb9eff352babc44c2418eccf");
        deviceIds.add("d07f3e3beda75311ecac420c8e7505af");
        deviceIds.add("d878a615b30df65c6e44516da8c28002");
        deviceIds.add("a5de63d913d80ecbac93975c471f8234");
        deviceIds.add("b8ded43c86cdcacbe3664d7a1cefa4cb");
        deviceIds.add("a84d55347c5402b9dda310743b562c0e");
        deviceIds.add("dd568edab0f5ed7a1a288715ca33621f");
        deviceIds.add("4222ad5a7a294f0bf7ae071051718533");
        deviceIds.add("2be717e384ab1be95effb18180e347f4");
        deviceIds.add("b9fa0d8848c04310f70f4d5c2a3d3bbd");
        deviceIds.add("b95e7066f5c44c78f71fcc257791fd04");
        deviceIds.add("a545c207d511d7652df5c663a3b56281");
        deviceIds.add("1d2f883fa246a1d6bc5c13275f2db85f");
        DEFAULT_ERR_MAP = new HashMap<>();
        for (String s : deviceIds) {
            DEFAULT_ERR_MAP.put(s, "1");
        }
        deviceIds.clear();
    }

    /**
     * deviceId是否非法
     *
     * @return 当前deviceId是非法id，返回true;否则返回false
     */
    public static boolean isErrorDeviceId(String deviceToken) {
        // true means invalid here, so an empty token is rejected without any report.
        if (StringUtil.isEmpty(deviceToken)) {
            return true;
        }
        boolean b = DEFAULT_ERR_MAP.containsKey(deviceToken);
        if (b) {

            try {
                // Checks the same map that b came from, so it holds whenever this point is
                // reached.
                if (getDeviceIdFromMap().containsKey(deviceToken)) {
                    HashMap<String, String> m = new HashMap<>();
                    m.put(deviceToken, getDeviceIdFromMap().get(deviceToken));
                    // Reporting errors are swallowed, so b is returned either way.
                    MobclickAgent.onEventValue(SupperApplication.getInstance(), "ERROR_DEVICE_ID_MAPS", m, 1);
                }
            } catch (Exception e2) {


            }
        }
        return b;
    }

    /**
     * Returns the same map instance, not a copy.
     */
    private static HashMap<String, String> getDeviceIdFromMap(){
        return DEFAULT_ERR_MAP;
    }

}
