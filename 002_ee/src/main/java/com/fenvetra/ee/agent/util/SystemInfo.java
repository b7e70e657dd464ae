/*
 * Tells Windows by whether the os.name system property starts with "Windows"; case matters.
 */
package com.fenvetra.ee.agent.util;

import com.fenvetra.ee.util.system.SystemUtils;

public class SystemInfo {

    private SystemInfo() {
    }

    public static boolean isWindowsMachine() {
        return SystemUtils.getProperty("os.name", "").startsWith("Windows");
    }
}
