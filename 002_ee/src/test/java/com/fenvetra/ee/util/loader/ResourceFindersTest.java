/*
 * Builds a jar and a plain directory tree in a temporary folder, then checks that the archive and
 * directory finders return class bytes, resource URLs and streams, and null for names they cannot
 * find. Class names are given in dotted form and found at their slash-separated .class paths. The
 * handle check reads /proc/self/fd, so the jar test needs a Linux-style proc file system.
 */
package com.fenvetra.ee.util.loader;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.jar.Attributes;
import java.util.jar.JarEntry;
import java.util.jar.JarOutputStream;
import java.util.jar.Manifest;
import java.util.stream.Stream;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ResourceFindersTest {

    /**
     * Used as class file contents; the finders must return them byte for byte.
     */
    private static final byte[] CLASS_BYTES = {(byte) 0xCA, (byte) 0xFE, (byte) 0xBA, (byte) 0xBE};

    @TempDir
    Path dir;

    /**
     * Closes the stream after reading, so the handle count taken next sees no descriptor left open
     * by the test itself.
     */
    private static String read(InputStream in) throws Exception {
        try (InputStream stream = in) {
            return new String(stream.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    /** The process's open files that are the given one. */
    private static long openHandles(Path file) throws Exception {
        // toRealPath resolves links so the path can be compared with the canonical targets of the
        // descriptor entries; entries that cannot be resolved count as no match.
        String path = file.toRealPath().toString();
        return Stream.of(new File("/proc/self/fd").listFiles()).filter(fd -> {
            try {
                return fd.getCanonicalPath().equals(path);
            } catch (IOException e) {
                return false;
            }
        }).count();
    }

    @Test
    void jarFinderReadsClassesResourcesAndManifest() throws Exception {
        Path jar = dir.resolve("lib.jar");
        Manifest manifest = new Manifest();
        manifest.getMainAttributes().put(Attributes.Name.MANIFEST_VERSION, "1.0");
        manifest.getMainAttributes().put(Attributes.Name.IMPLEMENTATION_VERSION, "4.2");
        // The manifest is passed to the constructor and written into the jar ahead of the entries,
        // and closing the stream finishes the archive.
        try (JarOutputStream out = new JarOutputStream(Files.newOutputStream(jar), manifest)) {
            out.putNextEntry(new JarEntry("com/acme/Widget.class"));
            out.write(CLASS_BYTES);
            out.putNextEntry(new JarEntry("config/app.properties"));
            out.write("mode=fast".getBytes(StandardCharsets.UTF_8));
        }
        ArchiveResourceFinder finder = new ArchiveResourceFinder();
        finder.addArchiveToSearchPath(jar.toString());

        assertEquals("mode=fast", read(finder.findResourceAsStream("config/app.properties")));
        // After the resource stream is read and closed, no descriptor for the jar remains open, so
        // that lookup leaves the archive closed.
        assertEquals(0, openHandles(jar));
        assertArrayEquals(CLASS_BYTES, finder.findClassfromPath("com.acme.Widget"));
        // The class info exposes the manifest of the jar that holds the class, which is where the
        // version written above is read back.
        assertEquals("4.2", finder.findArchiveClassInfo("com.acme.Widget").getManifest()
                .getMainAttributes().getValue(Attributes.Name.IMPLEMENTATION_VERSION));
        // The URL takes the jar form: "jar:", the archive's file URI, then "!/" and the entry
        // path.
        assertEquals("jar:" + jar.toFile().toURI() + "!/config/app.properties", finder.findResource("config/app.properties").toString());
        assertEquals("mode=fast", read(finder.findResource("config/app.properties").openStream()));
        assertNull(finder.findClassfromPath("com.acme.Missing"));
        assertNull(finder.findResource("config/missing.properties"));
        assertNull(finder.findResourceAsStream("config/missing.properties"));
    }

    @Test
    void directoryFinderReadsClassesAndResources() throws Exception {
        Files.createDirectories(dir.resolve("com/acme"));
        Files.write(dir.resolve("com/acme/Widget.class"), CLASS_BYTES);
        try (OutputStream out = Files.newOutputStream(dir.resolve("app.properties"))) {
            out.write("mode=slow".getBytes(StandardCharsets.UTF_8));
        }
        DirResourceFinder finder = new DirResourceFinder();
        finder.addDirectoryToSearchPath(dir.toString());

        assertArrayEquals(CLASS_BYTES, finder.findClassfromPath("com.acme.Widget"));
        // The directory finder returns a plain file URL to the resource.
        assertEquals(dir.resolve("app.properties").toUri().toURL(), finder.findResource("app.properties"));
        assertEquals("mode=slow", read(finder.findResourceAsStream("app.properties")));
        assertNull(finder.findClassfromPath("com.acme.Missing"));
        assertNull(finder.findResource("missing.properties"));
        assertNull(finder.findResourceAsStream("missing.properties"));
    }
}
