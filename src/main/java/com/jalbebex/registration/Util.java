package com.jalbebex.registration;

import java.util.HashMap;

public class Util {

    /**
     * Maximum number of cameras allowed per subscription plan; Verifier.hubbleTierMap is this
     * same table.
     */
    public static final HashMap<String, Integer> hubbleTierMap = new HashMap<String, Integer>();

    static {
        hubbleTierMap.put("hubble-tier1", 4);
        hubbleTierMap.put("hubble-tier1-yearly", 4);
        hubbleTierMap.put("hubble-tier2", 4);
        hubbleTierMap.put("hubble-tier2-yearly", 4);
        hubbleTierMap.put("hubble-tier3", 10);
        hubbleTierMap.put("hubble-tier3-yearly", 10);
    }

    /**
     * Compares dotted version numbers part by part, e.g. "01.19.30" is greater than "01.19.15".
     * A version that is missing or not numeric is never greater.
     */
    public static boolean isThisVersionGreaterThan(String version, String other) {
        try {
            String[] a = version.split("\\.");
            String[] b = other.split("\\.");
            for (int i = 0; i < Math.max(a.length, b.length); i++) {
                int x = i < a.length ? Integer.parseInt(a[i]) : 0;
                int y = i < b.length ? Integer.parseInt(b[i]) : 0;
                if (x != y) {
                    return x > y;
                }
            }
        } catch (RuntimeException e) {
            return false;
        }
        return false;
    }
}
