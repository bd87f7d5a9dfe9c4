package com.pelverix.exception;

import java.util.HashMap;
import java.util.Map;

/**
 * A failed call to the app's server: names the interface (the short url) that failed, and carries
 * an optional text for the user and extra keys for error reporting.
 */
public class ServerException extends Exception {

    private static final long serialVersionUID = 1L;

    private final String interfaceName;

    private String userTips;

    private Map<String, String> keyMap;

    public ServerException(String interfaceName, String message) {
        super("[" + interfaceName + "] " + message);
        this.interfaceName = interfaceName;
    }

    public ServerException(String interfaceName, Exception cause) {
        // A null cause is allowed and gives a message with only the interface name.
        super("[" + interfaceName + "] " + (cause == null ? "" : cause.getMessage()), cause);
        this.interfaceName = interfaceName;
    }

    public String getInterfaceName() {
        return interfaceName;
    }

    public String getUserTips() {
        return userTips;
    }

    public void setUserTips(String userTips) {
        this.userTips = userTips;
    }

    /**
     * Extra keys sent with the error report; holds the interface name.
     */
    public Map<String, String> getKeyMap() {
        // Built on the first call and the same map is returned afterwards, so keys that callers
        // add are kept; a null name is stored as the text "null".
        if (keyMap == null) {
            keyMap = new HashMap<String, String>();
            keyMap.put("interface", String.valueOf(interfaceName));
        }
        return keyMap;
    }
}
