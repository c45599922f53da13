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
}
