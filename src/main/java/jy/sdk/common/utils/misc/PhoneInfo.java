/*
 * Holds the oaid in a static field; it is null until set and is read by login and by every
 * request.
 */
package jy.sdk.common.utils.misc;

public class PhoneInfo {
    private static String oaid;

    public static String getOaid() {
        return oaid;
    }

    public static void setOaid(String oaid) {
        PhoneInfo.oaid = oaid;
    }
}
