package com.fenvetra.ee.agent.appagent.services.instrumentationsdk.signing;

import com.fenvetra.ee.agent.util.log4j.IADLogger;

import java.io.IOException;
import java.io.InputStream;
import java.security.Principal;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.Vector;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;

public class JarChecker {

    /**
     * Returns true only when every non-directory entry outside META-INF carries a chain whose
     * first certificate equals the given one; a jar holding only META-INF entries, or no entries,
     * returns false. An unsigned entry outside META-INF throws SecurityException instead of
     * returning.
     */
    static boolean isJarSignedByCertificate(IADLogger logger, JarFile jarFile, Certificate certificate) throws TamperedException {
        logger.debugParams("Checking {}", new Object[]{jarFile.getName()});
        boolean signedAsExpected = false;

        // Entries must be fully read before getCertificates returns anything, so this call has to
        // come first.
        Vector<JarEntry> jarEntries = checkAndGetSignedJarEntries(jarFile);
        for (Iterator<JarEntry> i = jarEntries.iterator(); i.hasNext();) {
            JarEntry jarEntry = i.next();

            logger.traceParams("Checking {}", new Object[]{jarEntry.getName()});
            Certificate[] jarEntryCertificates = jarEntry.getCertificates();
            if (jarEntryCertificates == null || jarEntryCertificates.length == 0) {
                if (!jarEntry.getName().startsWith("META-INF")) {
                    throw new SecurityException("The provider has unsigned class files.");
                }
                continue;
            }
            // Check whether the file is signed by the expected
            // signer. The jar may be signed by multiple signers.
            // See if one of the signers is 'us'.
            int startIndex = 0;
            boolean entrySignedAsExpected = false;
            Certificate[] certificateChain;
            // The certificate array holds the chains of all signers back to back; each pass takes
            // the next chain until the index runs past the end.
            while ((certificateChain = getAChain(logger, jarEntryCertificates, startIndex)) != null) {

                // Only the leaf of each chain is compared, so matching the certificate directly is
                // required, not trust in an issuer.
                if (certificateChain[0].equals(certificate)) {

                    // We've found the jar signer who signed this entry.
                    entrySignedAsExpected = true;
                    logger.traceParams("Found trusted signer: {}", new Object[]{certificate});
                    break;
                }

                // check remaining certificates
                startIndex += certificateChain.length;
            }
            if (!entrySignedAsExpected) {
                logger.debug("Unable to find trusted signer for " + jarEntry.getName());
                return false;
            }
            // Every signed entry must have ANY one signer who matches.
            // Otherwise, keep looping
            signedAsExpected = true;
        }
        return signedAsExpected;
    }

    /**
     * Returns all non-directory entries of the specified jar, reading each one
     * fully so that its signature gets verified, or throws TamperedException
     * if reading fails.
     */
    private static Vector<JarEntry> checkAndGetSignedJarEntries(JarFile jarFile) throws TamperedException {
        Vector<JarEntry> jarEntries = new Vector<JarEntry>();
        try {
            byte[] buffer = new byte[8192];

            for (Enumeration e = jarFile.entries(); e.hasMoreElements();) {
                JarEntry jarEntry = (JarEntry) e.nextElement();

                // Ignore all directory entries.
                if (jarEntry.isDirectory()) {
                    continue;
                }

                jarEntries.addElement(jarEntry);
                InputStream is = jarFile.getInputStream(jarEntry);
                // Reading to the end is what makes JarFile verify the entry's digest; a mismatch
                // surfaces as a SecurityException, not an IOException.
                while (is.read(buffer, 0, buffer.length) != -1) {
                    // we just read. this will throw a
                    // SecurityException
                    // if  a signature is invalid
                }
                is.close();
            }
        } catch (IOException e) {
            // Any read failure is reported as tampering rather than as an ordinary I/O error.
            throw new TamperedException(e);
        }
        return jarEntries;
    }

    /**
     * Find a chain of X509 certificates where: t[0]'s issuer is t[1], etc... *
     * at t[n-1], the issuer is assumed to be unknown *
     */
    private static Certificate[] getAChain(IADLogger logger, Certificate[] jarEntryCertificates, int startIndex) {
        // Get issuer and subject for all
        // and build chain...
        int nJarEntryCertificates = jarEntryCertificates.length - 1;
        // Null ends the caller's loop once all certificates have been consumed.
        if (startIndex >  nJarEntryCertificates) {
            logger.debugParams("startIndex {} > {}", new Object[]{startIndex, nJarEntryCertificates});
            return null;
        }

        int i = startIndex;
        // The chain grows while each certificate's issuer equals the next one's subject; the first
        // mismatch marks a new signer.
        for (; i < nJarEntryCertificates; i++) {
            Principal subjectDN = ((X509Certificate) jarEntryCertificates[i + 1]).getSubjectDN();
            Principal issuerDN = ((X509Certificate) jarEntryCertificates[i]).getIssuerDN();
            if (!subjectDN.equals(issuerDN)) {
                logger.debugParams("Found root - subjectDN {} isserDN {}", new Object[]{subjectDN, issuerDN});
                break;
            }
        }
        // i is the index of the last certificate in the chain
        int foundCertificateChainSize = i - startIndex +1;
        
        X509Certificate[] result = new X509Certificate[foundCertificateChainSize];

        for (int j = 0; j < result.length; j++) {
            result[j] = (X509Certificate) jarEntryCertificates[startIndex + j];
        }
        return result;
    }
}
