/*
 * Radio network technologies, each with a numeric code, a display name and a generation number.
 * fromCode maps codes 0 through 15 to the matching constant and any other code to UNKNOWN.
 */
package com.lorsatia.tbird.persistentStore.entity;

public enum NetworkType {
    UNKNOWN(0, "unknown", 0),
    GPRS(1, "GPRS", 2),
    EDGE(2, "EDGE", 3),
    UMTS(3, "UMTS", 4),
    CDMA(4, "CDMA", 5),
    EVDO_0(5, "EVDO_0", 7),
    EVDO_A(6, "EVDO_A", 8),
    ONE_X_RTT(7, "1xRTT", 6),
    HSDPA(8, "HSDPA", 10),
    HSUPA(9, "HSUPA", 11),
    HSPA(10, "HSPA", 12),
    IDEN(11, "IDEN", 1),
    EVDO_B(12, "EVDO_B", 9),
    LTE(13, "LTE", 15),
    EHRPD(14, "EHRPD", 14),
    HSPAP(15, "HSPA+", 13);

    /**
     * Equals the constant's declaration index for every entry; for example, LTE has code 13 and
     * ordinal 13.
     */
    public int code;

    private String networkName;

    /**
     * Ordered differently from code: IDEN has code 11 but generation 1, 1xRTT sits below EVDO_0,
     * and LTE holds the highest value, 15.
     */
    private int generation;

    NetworkType(int code, String networkName, int generation) {
        this.code = code;
        this.networkName = networkName;
        this.generation = generation;
    }

    /**
     * An explicit switch rather than an index into values(), so out-of-range input such as -1 or
     * 16 falls through to UNKNOWN instead of throwing.
     */
    public static NetworkType fromCode(int code) {
        NetworkType result = UNKNOWN;
        switch (code) {
            case 0: {
                result = UNKNOWN;
                break;
            }

            case 1: {
                result = GPRS;
                break;
            }

            case 2: {
                result = EDGE;
                break;
            }

            case 3: {
                result = UMTS;
                break;
            }

            case 4: {
                result = CDMA;
                break;
            }

            case 5: {
                result = EVDO_0;
                break;
            }

            case 6: {
                result = EVDO_A;
                break;
            }

            case 7: {
                result = ONE_X_RTT;
                break;
            }

            case 8: {
                result = HSDPA;
                break;
            }

            case 9: {
                result = HSUPA;
                break;
            }

            case 10: {
                result = HSPA;
                break;
            }

            case 11: {
                result = IDEN;
                break;
            }

            case 12: {
                result = EVDO_B;
                break;
            }

            case 13: {
                result = LTE;
                break;
            }

            case 14: {
                result = EHRPD;
                break;
            }

            case 15: {
                result = HSPAP;
                break;
            }
        }
        return result;
    }
}
