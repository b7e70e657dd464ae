/*
 * Adjusts the JVM-wide list of disabled TLS algorithms from agent settings. setTLSSettings reads
 * the current security property and two agent lists, allowed and disabled, each taken from a
 * system property or environment variable through AgentSystemUtil. It parses all three as
 * comma-separated arrays and passes them to getDisabledTLSAlgorithms to merge. The result is
 * written back only when it differs from the original.
 */
package com.fenvetra.ee.agent.util;

import com.fenvetra.ee.agent.util.log4j.IADLogger;
import com.fenvetra.ee.util.string.StringOperations;

import java.security.Security;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

/**
 * Util class to process TLS relevant settings
 */
public final class TLSSettingUtil {

    public void setTLSSettings(IADLogger logger) {
        /**
         * Get the system disabled TLS algorithms
         */
        String tlsDisabledAlgorithmSystemProperty = "jdk.tls.disabledAlgorithms";

        String allowedTlsProtocolEnvVariable = "APPDYNAMICS_JAVA_AGENT_TLS_ALLOWED_ALGORITHMS";
        String allowedTlsProtocolSystemProperty = "appdynamics.agent.tls.allowedAlgorithms";
        String allowedTlsProtocolPropertyName = "Allowed TLS Algorithms";
        String disabledTlsProtocolEnvVariable = "APPDYNAMICS_JAVA_AGENT_TLS_DISABLED_ALGORITHMS";
        String disabledTlsProtocolSystemProperty = "appdynamics.agent.tls.disabledAlgorithms";
        String disabledTlsProtocolPropertyName = "Disabled TLS Algorithms";

        String[] originTlsDisabledAlgorithm = StringOperations.parseCommaSeparatedStringToArray(Security.getProperty(tlsDisabledAlgorithmSystemProperty));
        Set<String> disabledAlgorithmSet = getDisabledTLSAlgorithms(originTlsDisabledAlgorithm,
                StringOperations.parseCommaSeparatedStringToArray(AgentSystemUtil.getProperty(allowedTlsProtocolSystemProperty,
                        allowedTlsProtocolEnvVariable, allowedTlsProtocolPropertyName, logger)),
                StringOperations.parseCommaSeparatedStringToArray(AgentSystemUtil.getProperty(disabledTlsProtocolSystemProperty,
                        disabledTlsProtocolEnvVariable, disabledTlsProtocolPropertyName, logger)));

        /**
         * Only update the JVM disabled algorithms if the result set differs from the original set
         */
        if (!disabledAlgorithmSet.equals(new HashSet<>(Arrays.asList(originTlsDisabledAlgorithm)))) {
            // This runs only when the sets differ, so duplicates or a new order alone never cause
            // a write; the written order comes from HashSet iteration, not the original property.
            String disabledAlgorithm = StringOperations.convertToCommaSeparateString(disabledAlgorithmSet);
            try {
                // A SecurityException is thrown if a security manager denies the change; it is
                // caught, so the JVM keeps its original list.
                Security.setProperty(tlsDisabledAlgorithmSystemProperty, disabledAlgorithm);
                logger.info("Set JVM security " + tlsDisabledAlgorithmSystemProperty + ": [" + disabledAlgorithm
                        + "]");
            } catch (SecurityException e) {
                logger.warn("Setting JVM security " + tlsDisabledAlgorithmSystemProperty + " failed. Need Permission.\n" + e.fillInStackTrace());
            }
        }
    }

    /**
     * Example: system {SSLv3, TLSv1, RC4}, allowed {TLSv1}, disabled {TLSv1, 3DES} gives {SSLv3,
     * RC4} after removeAll, then {SSLv3, RC4, TLSv1, 3DES}. Because addAll runs last, a name in
     * both agent lists ends up disabled.
     */
    protected Set<String> getDisabledTLSAlgorithms(String[] systemDisabledTlsAlgorithms,
                                                   String[] allowedAlgorithms,
                                                   String[] disabledAlgorithms) {
        Set<String> resultDisabledAlgorithmSet = new HashSet<String>(Arrays.asList(systemDisabledTlsAlgorithms));
        resultDisabledAlgorithmSet.removeAll(Arrays.asList(allowedAlgorithms));
        resultDisabledAlgorithmSet.addAll(Arrays.asList(disabledAlgorithms));
        return resultDisabledAlgorithmSet;
    }
}
