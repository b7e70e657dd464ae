/*
 * Wraps a KeyStore and lists the certificates stored under its aliases.
 */
package com.fenvetra.ee.agent.appagent.services.instrumentationsdk.signing;

import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.cert.Certificate;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The certificates a key store trusts.
 */
public class KeyStoreHolder {

    private final KeyStore keyStore;

    public KeyStoreHolder(KeyStore keyStore) {
        this.keyStore = keyStore;
    }

    /**
     * The certificate of every alias that has one.
     */
    public List<Certificate> getCertificates() throws KeyStoreException {
        List<Certificate> certificates = new ArrayList<Certificate>();
        // Collections.list copies the alias enumeration, and the result keeps its order. The
        // aliases call throws KeyStoreException when the store is not loaded, and that exception
        // reaches the caller.
        for (String alias : Collections.list(keyStore.aliases())) {
            Certificate certificate = keyStore.getCertificate(alias);
            // getCertificate returns null for an alias with no certificate, so such aliases are
            // skipped.
            if (certificate != null) {
                certificates.add(certificate);
            }
        }
        return certificates;
    }
}
