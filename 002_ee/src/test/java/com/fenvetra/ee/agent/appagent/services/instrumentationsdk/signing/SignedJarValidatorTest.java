/*
 * Tests SignedJarValidator, reached through SDKJarLoadArbiter, on jars the test builds itself.
 * keytool creates RSA key pairs in PKCS12 stores, and jarsigner signs jars; both run from the
 * current JDK's bin directory. Before any test runs, four jars are made: one signed by the trusted
 * key, one unsigned, one signed by a different key, and a tampered copy of the trusted one. Only
 * the trusted store is loaded into the KeyStore that each isValid call receives.
 */
package com.fenvetra.ee.agent.appagent.services.instrumentationsdk.signing;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.util.Enumeration;
import java.util.jar.JarFile;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class SignedJarValidatorTest {

    private static final String PASSWORD = "changeit";

    @TempDir
    static Path dir;
    private static KeyStore trusted;

    /**
     * Runs a JDK tool with its stderr merged into stdout. All output is read before waitFor so the
     * tool cannot block on a full pipe. A non-zero exit throws with that output.
     */
    private static void run(String tool, String... args) throws Exception {
        String[] command = new String[args.length + 1];
        command[0] = Paths.get(System.getProperty("java.home"), "bin", tool).toString();
        System.arraycopy(args, 0, command, 1, args.length);
        Process process = new ProcessBuilder(command).redirectErrorStream(true).start();
        String output = new String(process.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        if (process.waitFor() != 0) {
            throw new IllegalStateException(tool + " failed: " + output);
        }
    }

    /**
     * The alias names the store file, the key entry and the certificate's CN. The certificate is
     * valid for 30 days.
     */
    private static Path keyStore(String alias) throws Exception {
        Path store = dir.resolve(alias + ".p12");
        run("keytool", "-genkeypair", "-alias", alias, "-keyalg", "RSA", "-keysize", "2048", "-dname", "CN=" + alias,
                "-validity", "30", "-storetype", "PKCS12", "-keystore", store.toString(), "-storepass", PASSWORD, "-keypass", PASSWORD);
        return store;
    }

    /**
     * Writes a jar with two entries. A null store leaves it unsigned, and otherwise jarsigner
     * signs it in place with the alias's key.
     */
    private static Path jar(String name, Path store, String alias) throws Exception {
        Path jar = dir.resolve(name);
        try (ZipOutputStream out = new ZipOutputStream(Files.newOutputStream(jar))) {
            out.putNextEntry(new ZipEntry("com/acme/Extension.class"));
            out.write(new byte[] {(byte) 0xCA, (byte) 0xFE, (byte) 0xBA, (byte) 0xBE});
            out.putNextEntry(new ZipEntry("extension.properties"));
            out.write("name=acme".getBytes(StandardCharsets.UTF_8));
        }
        if (store != null) {
            run("jarsigner", "-keystore", store.toString(), "-storepass", PASSWORD, jar.toString(), alias);
        }
        return jar;
    }

    /** A copy of the signed jar with one entry's content changed after signing. */
    private static Path tampered(Path signed) throws Exception {
        // Copies every entry, signature files included, and changes only the content of
        // extension.properties. The jar still carries the trusted signature, but that entry no
        // longer matches its signed digest. New ZipEntry objects let the stream recompute sizes
        // and CRCs for the changed content.
        Path jar = dir.resolve("tampered.jar");
        try (ZipFile in = new ZipFile(signed.toFile()); ZipOutputStream out = new ZipOutputStream(Files.newOutputStream(jar))) {
            for (Enumeration<? extends ZipEntry> entries = in.entries(); entries.hasMoreElements(); ) {
                ZipEntry entry = entries.nextElement();
                out.putNextEntry(new ZipEntry(entry.getName()));
                try (InputStream content = in.getInputStream(entry)) {
                    out.write(entry.getName().equals("extension.properties")
                            ? "name=evil".getBytes(StandardCharsets.UTF_8) : content.readAllBytes());
                }
            }
        }
        return jar;
    }

    @BeforeAll
    static void makeKeysAndJars() throws Exception {
        Path trustedStore = keyStore("trusted");
        // Only the trusted store is loaded, so other.jar carries a valid signature whose
        // certificate is absent from this KeyStore.
        trusted = KeyStore.getInstance("PKCS12");
        try (InputStream in = Files.newInputStream(trustedStore)) {
            trusted.load(in, PASSWORD.toCharArray());
        }
        jar("signed.jar", trustedStore, "trusted");
        jar("unsigned.jar", null, null);
        jar("other.jar", keyStore("other"), "other");
        // The tampered copy is read from signed.jar, so it has to be made after that jar.
        tampered(dir.resolve("signed.jar"));
    }

    private static boolean valid(SDKJarLoadArbiter arbiter, String jar) throws Exception {
        // Each check opens its own JarFile and closes it when the check ends.
        try (JarFile jarFile = new JarFile(dir.resolve(jar).toFile())) {
            return arbiter.getValidator().isValid(trusted, jarFile);
        }
    }

    @Test
    void onlyJarsSignedByATrustedCertificateLoadWhenSigningIsRequired() throws Exception {
        // The true argument turns signed-jar verification on.
        SDKJarLoadArbiter required = new SDKJarLoadArbiter(true);
        assertTrue(required.getValidator().signedJarVerificationEnabled());
        assertTrue(valid(required, "signed.jar"));
        assertFalse(valid(required, "unsigned.jar"));
        assertFalse(valid(required, "tampered.jar"));
        assertFalse(valid(required, "other.jar"));
    }

    @Test
    void everyJarLoadsWhenSigningIsNotRequired() throws Exception {
        SDKJarLoadArbiter notRequired = new SDKJarLoadArbiter();
        assertFalse(notRequired.getValidator().signedJarVerificationEnabled());
        // With verification off, both the unsigned and the tampered jar pass.
        assertTrue(valid(notRequired, "unsigned.jar"));
        assertTrue(valid(notRequired, "tampered.jar"));
    }
}
