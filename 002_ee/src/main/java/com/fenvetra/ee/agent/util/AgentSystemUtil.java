package com.fenvetra.ee.agent.util;

import com.fenvetra.ee.util.logging.ILogger;
import com.fenvetra.ee.util.string.StringOperations;
import com.fenvetra.ee.util.system.SystemUtils;

public class AgentSystemUtil {

    private AgentSystemUtil() {
    }

    /**
     * An agent setting: the system property if it is set, else the environment variable; null
     * when neither is. An empty name is not looked up.
     */
    public static String getProperty(String systemProperty, String environmentVariable, String description,
            ILogger logger) {
        String value = StringOperations.isEmpty(systemProperty) ? null : SystemUtils.getProperty(systemProperty);
        if (value != null) {
            logger.debug("Using " + description + " [" + value + "] from system property " + systemProperty);
            return value;
        }
        value = StringOperations.isEmpty(environmentVariable) ? null : SystemUtils.getenv(environmentVariable);
        if (value != null) {
            logger.debug("Using " + description + " [" + value + "] from environment variable " + environmentVariable);
        }
        return value;
    }
}
