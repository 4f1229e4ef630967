/*
 * Pairs each message type with an integer code and translates codes back to constants. The codes
 * are not contiguous: 3, 6 and 16 through 21 have no constant.
 */
package net.pelvevik.androidcolocator.k;

public enum MessageType {
    LOCATION(1),
    BLUETOOTH(2),
    WIFI(4),
    CLIENT(5),
    CAPABILITY(7),
    IBEACON(8),
    MARKER(9),
    ALIAS(10),
    USER_LOCATION(11),
    WIFI_RTT(12),
    EDDYSTONE(13),
    STEP(14),
    LOCATION_REQUEST(15),
    CONTACT(22),
    UNKNOWN(-1);

    public final int code;

    MessageType(int code) {
        this.code = code;
    }

    /**
     * Any code without a case falls through to default and yields UNKNOWN, including -1 itself.
     * For example, fromCode(3) returns UNKNOWN and fromCode(22) returns CONTACT. A new constant
     * needs a matching case here, or its code will decode as UNKNOWN.
     */
    public static MessageType fromCode(int code) {
        switch (code) {
            case 1: return LOCATION;
            case 2: return BLUETOOTH;
            case 4: return WIFI;
            case 5: return CLIENT;
            case 7: return CAPABILITY;
            case 8: return IBEACON;
            case 9: return MARKER;
            case 10: return ALIAS;
            case 11: return USER_LOCATION;
            case 12: return WIFI_RTT;
            case 13: return EDDYSTONE;
            case 14: return STEP;
            case 15: return LOCATION_REQUEST;
            case 22: return CONTACT;
            default: return UNKNOWN;
        }
    }
}
