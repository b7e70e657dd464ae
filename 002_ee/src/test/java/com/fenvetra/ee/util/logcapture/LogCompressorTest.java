/*
 * Writes small log files and checks the zip that the compressor builds from them. One test covers
 * ordering by the date in each file name, a byte budget, keeping only the tail of the file that
 * crosses the budget, and the stats entry. The other covers renaming duplicate entry names and
 * reporting missing paths. Entries are read back only after includeFileStatsAndFinalizeArchive,
 * which writes the stats entry and finishes the zip.
 */
package com.fenvetra.ee.util.logcapture;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.fenvetra.ee.agent.util.log4j.ADLoggerFactory;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class LogCompressorTest {

    @TempDir
    Path dir;

    private static String entry(ZipFile zip, String name) throws Exception {
        ZipEntry entry = zip.getEntry(name);
        // Returns null when the entry is absent, so a left-out file can be asserted directly.
        return entry == null ? null : new String(zip.getInputStream(entry).readAllBytes(), StandardCharsets.UTF_8);
    }

    @Test
    void filesGoIntoOneZipUnderTheBudgetWithTheTailOfTheOneThatCrossesIt() throws Exception {
        // Three 10-byte files whose names embed dates; they are passed out of date order to show
        // that the date in the name decides the order.
        File newest = Files.writeString(dir.resolve("agent.2024_05_02__10_00_00.log"), "0123456789").toFile();
        File older = Files.writeString(dir.resolve("agent.2024_05_01__10_00_00.log"), "abcdefghij").toFile();
        File oldest = Files.writeString(dir.resolve("agent.2024_04_30__10_00_00.log"), "ABCDEFGHIJ").toFile();
        String zipPath = dir.resolve("logs.zip").toString();
        LogCompressor compressor = new LogCompressor(zipPath, new StringBuilder(), ADLoggerFactory.getLogger("test"));

        // The budget is 14 bytes. The newest file uses 10 of them, leaving 4, so the next file
        // keeps only its last 4 bytes, "ghij", behind a truncation header, and the oldest file is
        // left out.
        compressor.archiveFilesByEmbeddedFileNameDate(new File[] {older, newest, oldest}, 14, "agent");
        compressor.includeFileStatsAndFinalizeArchive();

        assertTrue(compressor.isFileContentsTruncated());
        try (ZipFile zip = new ZipFile(zipPath)) {
            assertEquals("0123456789", entry(zip, newest.getName()));
            assertTrue(entry(zip, older.getName()).endsWith("ghij"));
            assertTrue(entry(zip, older.getName()).startsWith("This file has been truncated. Only the tail [4] bytes"));
            assertEquals(null, entry(zip, oldest.getName()));
            String stats = entry(zip, "FileStats.log");
            assertTrue(stats.contains("Found Files : 3"), stats);
            assertTrue(stats.contains("Compressed File : " + newest.getName() + " size [10] bytes"), stats);
            assertTrue(stats.contains("Partial File : " + older.getName() + " size [10] bytes."), stats);
            assertTrue(stats.contains("Not included File : " + oldest.getName()), stats);
        }
    }

    @Test
    void duplicateNamesGetSuffixesAndMissingFilesAreReported() throws Exception {
        Files.createDirectories(dir.resolve("a"));
        Files.createDirectories(dir.resolve("b"));
        String first = Files.writeString(dir.resolve("a/app.log"), "first").toString();
        String second = Files.writeString(dir.resolve("b/app.log"), "second").toString();
        String zipPath = dir.resolve("logs.zip").toString();
        LogCompressor compressor = new LogCompressor(zipPath, new StringBuilder(), ADLoggerFactory.getLogger("test"));

        // A missing path comes back in the returned list rather than raising, and the other files
        // are still archived; the budget of 1000 bytes holds both files in full.
        assertEquals(java.util.List.of("missing.log"),
                compressor.archiveFiles(new String[] {first, "missing.log", second}, 1000));
        Map<File, String> extra = new HashMap<>();
        extra.put(new File(first), "extra/app.log");
        // The map form sets the entry name for each file, so the same file can be added a second
        // time under another name.
        compressor.archiveFiles(extra);
        compressor.includeFileStatsAndFinalizeArchive();

        try (ZipFile zip = new ZipFile(zipPath)) {
            assertEquals("first", entry(zip, "app.log"));
            // The second file with the same base name gets the suffix "-0", because entries are
            // named by file name alone.
            assertEquals("second", entry(zip, "app.log-0"));
            assertEquals("first", entry(zip, "extra/app.log"));
        }
    }
}
