/*
 * Decides whether a jar is acceptable by checking it against candidate certificates, or accepts
 * every jar when verification is disabled. The keystore overload extracts the certificates and
 * delegates to the list overload, which asks JarChecker about each certificate in turn.
 */
package com.fenvetra.ee.agent.appagent.services.instrumentationsdk.signing;

import com.fenvetra.ee.agent.util.log4j.ADLoggerFactory;
import com.fenvetra.ee.agent.util.log4j.IADLogger;

import java.security.KeyStore;
import java.security.cert.Certificate;
import java.util.List;
import java.util.jar.JarFile;

public class SignedJarValidator {
    private static final IADLogger logger = ADLoggerFactory.getLogger("com.fenvetra.instrumentation.sdk.SDKJarValidator");

    private final boolean enableSignedJarVerification;
    
    public SignedJarValidator(boolean enableSignedJarVerification) {
        this.enableSignedJarVerification = enableSignedJarVerification;
    }

    public boolean isValid(KeyStore keyStore, JarFile jarFile) {
        // With verification off, true is returned without opening the keystore or reading the jar.
        if(!enableSignedJarVerification) return true;
        KeyStoreHolder keyStoreHolder = new KeyStoreHolder(keyStore);
        boolean foundMatchingCertificate = false;
        try {
            List<Certificate> certificates = keyStoreHolder.getCertificates();
            foundMatchingCertificate = isValid(certificates, jarFile);

        } catch (Exception e) {
            // Any failure, including a TamperedException from the list overload, is logged and
            // ends in false, so a broken keystore or jar makes the jar invalid.
            logger.error("Exception caught while attempting to validate SDK jar: " + jarFile.getName(), e);
        }
        return foundMatchingCertificate;
    }

    public boolean isValid(List<Certificate> certificates, JarFile jarFile) throws TamperedException {
        if(!enableSignedJarVerification) return true;
        
        boolean foundMatchingCertificate = false;
        // The first certificate that signs every checked entry ends the search, and an empty list
        // yields false. Each check re-reads all jar entries, so the cost grows with the number of
        // certificates. A TamperedException propagates to the caller.
        for (Certificate certificate : certificates) {
            if (JarChecker.isJarSignedByCertificate(logger, jarFile, certificate)) {
                foundMatchingCertificate = true;
                break;
            }
        }
        return foundMatchingCertificate;
    }
    
    public boolean signedJarVerificationEnabled() {
         return enableSignedJarVerification;
    }
}
