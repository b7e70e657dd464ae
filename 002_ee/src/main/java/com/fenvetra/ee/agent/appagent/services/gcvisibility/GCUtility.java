/*
 * Static checks of a collector name against two exact names. The match is case-sensitive, and null
 * yields false because equals is called on the literal.
 */
package com.fenvetra.ee.agent.appagent.services.gcvisibility;

/**
 * Names of the pauseless collector's two collectors.
 */
public class GCUtility {

    private GCUtility() {
    }

    public static boolean isGPGCNewCollector(String collectorName) {
        return "GPGC New".equals(collectorName);
    }

    public static boolean isGPGCOldCollector(String collectorName) {
        return "GPGC Old".equals(collectorName);
    }
}
