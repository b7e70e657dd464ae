/*
 * Runs the file utilities against a JUnit temporary directory: permission changes, path
 * resolution, stream draining threads and stream creation. The permission checks read POSIX
 * attributes, and the process check runs the echo command, so the tests need a POSIX file system
 * and that command. Each test builds its own files and asserts on their contents or attributes.
 */
package com.fenvetra.ee.util.io;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.attribute.PosixFilePermissions;
import java.util.EnumSet;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class IoUtilitiesTest {

    @TempDir
    Path dir;

    /**
     * Renders the permissions as the nine-character form, for example "rwx-wx---", so each check
     * compares a single string.
     */
    private String permissions(Path path) throws IOException {
        return PosixFilePermissions.toString(Files.getPosixFilePermissions(path));
    }

    @Test
    void chmodAppliesPermissions() throws Exception {
        Path sub = Files.createDirectories(dir.resolve("sub"));
        Path file = Files.writeString(sub.resolve("run.sh"), "echo");
        // Starts from owner-read only, so every bit added afterwards shows up in the string.
        Files.setPosixFilePermissions(file, PosixFilePermissions.fromString("r--------"));

        // Adds write and execute for user and group while keeping the existing read bit:
        // "r--------" becomes "rwx-wx---", and others stay empty.
        assertTrue(Chmod.applyPermissionsToFile(file.toFile(),
                EnumSet.of(Chmod.Who.USER, Chmod.Who.GROUP), EnumSet.of(Chmod.Permissions.WRITE, Chmod.Permissions.EXECUTE)));
        assertEquals("rwx-wx---", permissions(file));
        // The recursive call reaches the file inside the directory, turning it into "rwxrwxrwx".
        assertTrue(Chmod.applyAllPermissionsToDirRecursively(sub.toFile()));
        assertEquals("rwxrwxrwx", permissions(file));
        // An empty set of targets yields false, even when every permission is requested.
        assertFalse(Chmod.applyPermissionsToFile(file.toFile(), EnumSet.noneOf(Chmod.Who.class), EnumSet.allOf(Chmod.Permissions.class)));
        // A regular file passed where a directory is expected throws IOException, and so does a
        // file that does not exist.
        assertThrows(IOException.class, () -> Chmod.applyAllPermissionsToDirRecursively(file.toFile()));
        assertThrows(IOException.class, () -> Chmod.applyAllPermissionsToFile(dir.resolve("absent").toFile()));
    }

    @Test
    void pathResolverResolvesAgainstTheRoot() throws Exception {
        Files.createDirectories(dir.resolve("conf"));
        Files.writeString(dir.resolve("app.xml"), "<app/>");
        // A relative name is resolved under the root, while an absolute path is returned unchanged
        // and the root is ignored.
        assertEquals(new File(dir.toString(), "app.xml"), PathResolver.getResolvedFileOnDisk(dir.toString(), "app.xml"));
        assertEquals(new File("/etc/hosts"), PathResolver.getResolvedFileOnDisk(dir.toString(), "/etc/hosts"));
        // The validated form returns the canonical path, so "conf/../app.xml" collapses to
        // "app.xml" under the root. A missing file throws FileNotFoundException instead of
        // returning a path.
        assertEquals(dir.resolve("app.xml").toFile().getCanonicalPath(),
                PathResolver.getResolvedAndValidatedPathOnDisk(dir.resolve("conf").toString(), "../app.xml"));
        assertThrows(FileNotFoundException.class, () -> PathResolver.getResolvedAndValidatedPathOnDisk(dir.toString(), "absent.xml"));

        PrintStream out = System.out;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        // System.out is swapped for a buffer to capture what main prints, and restored in finally
        // so a failure inside main does not leave later tests writing into the buffer.
        System.setOut(new PrintStream(printed, true));
        try {
            PathResolver.main(new String[0]);
        } finally {
            System.setOut(out);
        }
        assertTrue(printed.toString().startsWith("Path char ### " + File.separator), printed.toString());
        assertTrue(printed.toString().contains("Exists ### false"), printed.toString());
    }

    @Test
    void streamGobblerDrainsIntoTheCapture() throws Exception {
        ByteArrayOutputStream captured = new ByteArrayOutputStream();
        StreamGobbler gobbler = new StreamGobbler(new ByteArrayInputStream("line one\nline two".getBytes(StandardCharsets.UTF_8)), "out");
        // The capture target is set before start, and waitForCompletion blocks until the input
        // ends. The buffer is therefore complete when read, with both lines kept exactly and no
        // trailing newline added.
        gobbler.doCaptureData(captured);
        gobbler.start();
        gobbler.waitForCompletion();
        assertEquals("line one\nline two", captured.toString(StandardCharsets.UTF_8));

        Process process = new ProcessBuilder("echo", "from a process").start();
        // Without a capture target the gobbler still reads the child's output to the end. The exit
        // code of 0 then shows that echo finished normally.
        StreamGobbler discarding = new StreamGobbler(process.getInputStream(), "discard");
        discarding.start();
        discarding.waitForCompletion();
        assertEquals(0, process.waitFor());
        // A null stream is rejected when the gobbler is built, not later when the thread runs.
        assertThrows(NullPointerException.class, () -> new StreamGobbler(null, "x"));
    }

    @Test
    void streamFactoryStreams() throws Exception {
        File log = dir.resolve("agent.log").toFile();
        // The false flag opens the file fresh, and the second stream is opened with true to
        // append, so the file ends as "first second".
        try (PrintStream print = IOStreamFactory.createPrintStream(IOStreamFactory.createFileOutputStream(log, false), true)) {
            print.print("first");
        }
        try (PrintStream print = IOStreamFactory.createPrintStream(IOStreamFactory.createFileOutputStream(log, true))) {
            print.print(" second");
        }
        assertEquals("first second", Files.readString(log.toPath()));
        try (PrintStream nowhere = IOStreamFactory.createPrintStream(IOStreamFactory.createNullOutputStream())) {
            nowhere.print("dropped");
            // The null stream discards what is written without setting the PrintStream error flag.
            assertFalse(nowhere.checkError());
        }
    }
}
