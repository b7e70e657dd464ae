/*
 * Holds the one SignedJarValidator used to decide whether SDK extension jars may be loaded, built
 * once at construction from a signing-required flag.
 */
package com.fenvetra.ee.agent.appagent.services.instrumentationsdk.signing;

import com.fenvetra.ee.agent.util.log4j.ADLoggerFactory;
import com.fenvetra.ee.agent.util.log4j.IADLogger;
import com.fenvetra.ee.util.string.StringOperations;
import com.fenvetra.ee.util.system.SystemUtils;

import javax.inject.Inject;
import javax.inject.Singleton;

@Singleton
public class SDKJarLoadArbiter {
    private static final IADLogger logger = ADLoggerFactory.getLogger("com.fenvetra.instrumentation.sdk.SDKJarLoadArbiter");
    private final SignedJarValidator validator;
    
    @Inject
    public SDKJarLoadArbiter() {
        // The injected constructor reads the signing requirement from this system property, with
        // false as the fallback. The other constructor takes the flag directly and never reads the
        // property.
        String requireSignedExtensionJarsString = SystemUtils.getProperty("appdynamics.require.signed.sdk.extension.jars");
        boolean requireSignedExtensionJars = StringOperations.safeParseBoolean(requireSignedExtensionJarsString, false);
        if(requireSignedExtensionJars) logger.info("System property appdynamics.require.signed.sdk.extension.jars is set to require signing of all sdk extension jars.");
        validator = new SignedJarValidator(requireSignedExtensionJars);
    }

    public SDKJarLoadArbiter(boolean requireSignedExtensionJars) {
        validator = new SignedJarValidator(requireSignedExtensionJars);
    }

    /**
     * Returns the same validator on every call, so all callers share one enforcement setting.
     */
    public SignedJarValidator getValidator() {
        return validator;
    }    
}
