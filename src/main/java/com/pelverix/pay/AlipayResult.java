package com.pelverix.pay;

/**
 * 支付宝SDK返回的结果串，形如 resultStatus={9000};memo={};result={...}
 */
public class AlipayResult {

    public String resultCode;

    public AlipayResult(String raw) {
        resultCode = valueOf(raw, "resultStatus");
    }

    private static String valueOf(String raw, String key) {
        if (raw == null) {
            return null;
        }
        // Parts are split on ';' and trimmed, and the first part with a matching key wins. One
        // pair of surrounding braces is removed, e.g. resultStatus={9000} gives 9000. A null input
        // gives null.
        for (String part : raw.split(";")) {
            String p = part.trim();
            if (p.startsWith(key + "=")) {
                String v = p.substring(key.length() + 1);
                if (v.startsWith("{") && v.endsWith("}")) {
                    v = v.substring(1, v.length() - 1);
                }
                return v;
            }
        }
        return null;
    }
}
