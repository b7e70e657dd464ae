package com.fenvetra.ee.agent.util;

import com.fenvetra.ee.util.logging.ILogger;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.FactoryConfigurationError;

/**
 * Utility class to set appropriate system properties for configuring logger
 */
public class Log4J2SystemPropertyUtil
{
    /**
     * Key under which the original value of this system property is saved and later restored.
     */
    protected static final String DOCUMENT_BUILDER_FACTORY = "javax.xml.parsers.DocumentBuilderFactory";
    /**
     * Pseudo-property key that carries the factory failure message; restoreSystemProperties only
     * logs it and never sets it as a property.
     */
    protected static final String EXCEPTION_CAUSING_RESET = "ExceptionCausingReset";

    // counter to ensure we don't synchronize the system properties set for logging beyond once in this utility
    private final AtomicInteger propertySyncCounter = new AtomicInteger();

    /**
     * Returned unchanged to callers after the first call, so every caller restores the same saved
     * values.
     */
    private Map<String, String> lastSavedProperties = new HashMap<>();

    /**
     * Save existing properties and set system properties to avoid initialization issues with
     * log4j2 configuration
     *
     * @return Map containing previous values
     */
    public Map<String, String> setSystemPropertiesForLog4j2 () {
            // The get and the later increment are separate steps, so two threads calling at the
            // same moment can both pass this check.
            int counter = propertySyncCounter.get();
            if (counter > 0) {
                return lastSavedProperties;
            }
            // Incremented before the factory probe, so a repeated call returns lastSavedProperties
            // instead of probing again.
            propertySyncCounter.incrementAndGet();
            DocumentBuilderFactory factory = null;
            String exceptionString = null;
            try {
                factory = DocumentBuilderFactory.newInstance();
            } catch (Exception e) {
                // Both Exception and FactoryConfigurationError (an Error) are caught so a failed
                // lookup only leaves factory null.
                exceptionString = e.getMessage();
            } catch (FactoryConfigurationError e) {
                exceptionString = e.getMessage();
            }
            Map<String, String> savedProperties = new HashMap<>();
            // Properties are overridden only when the default XML factory cannot be created;
            // otherwise the returned map is empty and restoring it changes nothing.
            if (factory == null) {
                savedProperties.put(EXCEPTION_CAUSING_RESET, exceptionString);
                // A null previous value is stored as null, which tells restoreSystemProperties to
                // clear the property.
                savedProperties.put(DOCUMENT_BUILDER_FACTORY, System.getProperty(DOCUMENT_BUILDER_FACTORY));
                savedProperties.put("org.apache.commons.logging.LogFactory", System.getProperty("org.apache.commons.logging.LogFactory"));
                System.setProperty("org.apache.commons.logging.LogFactory", "org.apache.logging.log4j.jcl.LogFactoryImpl");
                System.setProperty(DOCUMENT_BUILDER_FACTORY, "org.apache.xerces.jaxp.DocumentBuilderFactoryImpl");
            }
        lastSavedProperties = savedProperties;
            return savedProperties;
    }

    /**
     * Restore all the saved system properties irrespective of how the system properties were initialized
     *
     * @param savedProperties
     * @param logger
     */
    public void restoreSystemProperties(Map<String, String> savedProperties, ILogger logger) {
        // Decrements even when the map is empty, so the next setSystemPropertiesForLog4j2 call
        // probes the factory again once the counter is back at zero.
        propertySyncCounter.decrementAndGet();
        for (String property : savedProperties.keySet()) {
            String value = savedProperties.get(property);
            if (property.equals(EXCEPTION_CAUSING_RESET)) {
                logger.info("Restoring properties, exception causing the resets was " + value);
            } else {
                // Null means the property was unset before the override, so it is cleared rather
                // than set to a value.
                if (value != null) {
                    System.setProperty(property, value);
                    logger.info(String.format("Property %s is reset to %s", property, value));
                } else {
                    System.clearProperty(property);
                    logger.info(String.format("Clearing property %s because none was set before config", property));
                }
            }
        }
    }
}
