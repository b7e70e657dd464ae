/*
 * Runs the segment validate and restore tool in-process against a Local object store in the test's
 * directory and parses the reports it logs to standard error. setUp writes a state file with three
 * upload-complete segments at base offsets 0, 100 and 200, plus one still-initiated at 300. For
 * each complete segment it puts the segment, both indexes and producer state, but epoch state only
 * for the first two. Tests then delete objects and check that deleted files are reported as
 * restorable, while the never-uploaded epoch state is reported as not.
 */
package kafka.tier.tools;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;

import kafka.tier.TopicIdPartition;
import kafka.tier.domain.TierObjectMetadata;
import kafka.tier.state.TierPartitionStatus;
import kafka.tier.store.LocalTierObjectStore;
import kafka.tier.store.TierObjectStore;
import kafka.tier.store.TierObjectStoreConfig;
import kafka.tier.store.TierObjectStoreUtils;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ValidateAndRestoreSegmentsTest {
    /**
     * Headings of the two lists of missing files in the log.
     */
    private static final String CAN = "Files missing from object store and can be restored";
    private static final String CANNOT = "Files missing from object store and cannot be restored";
    private static final TopicIdPartition PARTITION = new TopicIdPartition("orders", UUID.randomUUID(), 2);

    @TempDir
    Path dir;
    private LocalTierObjectStore store;
    private Path ftps;
    private Path content;
    /**
     * Store-side metadata for the three complete segments, with the same id, epoch and base offset
     * as their state entries.
     */
    private final List<TierObjectStore.ObjectMetadata> segments = new ArrayList<>();

    @BeforeEach
    void setUp() throws Exception {
        // The system property and the store config name the same directory, so the tool and the
        // test see one store.
        System.setProperty(TierObjectStoreUtils.LOCAL_DIR_PROPERTY, dir.resolve("store").toString());
        store = new LocalTierObjectStore(new TierObjectStoreConfig(dir.resolve("store").toString(), ""));
        List<TierObjectMetadata> entries = new ArrayList<>();
        for (int i = 0; i < 3; i++) {
            TierObjectMetadata entry = new TierObjectMetadata(PARTITION, 1, UUID.randomUUID(), 100L * i,
                    TierObjectMetadata.State.SEGMENT_UPLOAD_COMPLETE, false, true, true, new byte[0]);
            entries.add(entry);
            segments.add(new TierObjectStore.ObjectMetadata(PARTITION, entry.objectId(), 1, 100L * i, false, true, true, new byte[0]));
        }
        // A segment still uploading has no objects yet and is not checked.
        entries.add(new TierObjectMetadata(PARTITION, 1, UUID.randomUUID(), 300L,
                TierObjectMetadata.State.SEGMENT_UPLOAD_INITIATE, false, false, false, new byte[0]));
        // Four entries, so the default materialized offset is 100 * 4 - 1 = 399.
        ftps = TierStateFiles.write(dir.resolve("orders-2").resolve("state"), PARTITION.topicId(), TierPartitionStatus.ONLINE, entries);

        content = Files.writeString(dir.resolve("content"), "bytes");
        for (TierObjectStore.ObjectMetadata segment : segments) {
            for (TierObjectStore.FileType type : Arrays.asList(TierObjectStore.FileType.SEGMENT,
                    TierObjectStore.FileType.OFFSET_INDEX, TierObjectStore.FileType.TIMESTAMP_INDEX,
                    TierObjectStore.FileType.PRODUCER_STATE))
                store.putObject(segment, content.toFile(), type);
        }
        // The last segment's epoch state never reached the store.
        store.putObject(segments.get(0), content.toFile(), TierObjectStore.FileType.EPOCH_STATE);
        store.putObject(segments.get(1), content.toFile(), TierObjectStore.FileType.EPOCH_STATE);
    }

    /**
     * Object key for one file type of a segment, with an empty prefix.
     */
    private String key(int segment, TierObjectStore.FileType type) {
        return segments.get(segment).toPath("", type);
    }

    /**
     * Mode args come first and the shared ones after. The tool logs to standard error, which is
     * captured, and the stream is restored even when main throws.
     */
    private String run(String... args) throws Exception {
        Path config = Files.writeString(dir.resolve("tier.properties"), "tier.backend=Local\n");
        List<String> all = new ArrayList<>(Arrays.asList(args));
        all.addAll(Arrays.asList("--ftps", ftps.toString(), "--topic-name", "orders", "--partition", "2",
                "--tier.config", config.toString()));
        PrintStream err = System.err;
        ByteArrayOutputStream log = new ByteArrayOutputStream();
        System.setErr(new PrintStream(log, true));
        try {
            ValidateAndRestoreSegments.main(all.toArray(new String[0]));
        } finally {
            System.setErr(err);
        }
        return log.toString();
    }

    /**
     * Finds the heading, then the next "] " after it, then the next [ after that, and parses the
     * JSON array starting there; returns null when the heading is absent.
     */
    private static JsonNode report(String log, String heading) throws Exception {
        int at = log.indexOf(heading);
        return at < 0 ? null : new ObjectMapper().readTree(log.substring(log.indexOf('[', log.indexOf("] ", at + heading.length()) + 1)));
    }

    @Test
    void validateSplitsMissingFilesByWhetherAVersionLives() throws Exception {
        store.deleteObject(key(0, TierObjectStore.FileType.SEGMENT));
        store.deleteObject(key(1, TierObjectStore.FileType.OFFSET_INDEX));

        String log = run("validate");

        // Two deleted files in two segments give two entries, each listing its full key under a
        // prefix that is the key's directory.
        JsonNode can = report(log, CAN);
        assertEquals(2, can.size());
        for (JsonNode detail : can) {
            String file = detail.get("files").get(0).asText();
            assertTrue(file.equals(key(0, TierObjectStore.FileType.SEGMENT)) || file.equals(key(1, TierObjectStore.FileType.OFFSET_INDEX)), file);
            assertTrue(file.startsWith(detail.get("prefix").asText() + "/"));
        }
        // Segment 2's epoch state was never put, so it cannot be restored. Its entry holds the
        // segment's directory as prefix and only the file name.
        JsonNode cannot = report(log, CANNOT);
        assertEquals(1, cannot.size());
        assertEquals(segments.get(2).toPath("", TierObjectStore.FileType.SEGMENT).replaceAll("/[^/]*$", ""), cannot.get(0).get("prefix").asText());
        assertEquals("[\"epoch-state\"]", cannot.get(0).get("files").toString());
    }

    @Test
    void restoreBringsBackWhatValidateReported() throws Exception {
        // Putting segment 2's epoch state first leaves only deleted files, 3 across segments 0 and
        // 1. All of them land in the restorable report, which then becomes restore's input.
        store.putObject(segments.get(2), content.toFile(), TierObjectStore.FileType.EPOCH_STATE);
        store.deleteObject(key(0, TierObjectStore.FileType.SEGMENT));
        store.deleteObject(key(1, TierObjectStore.FileType.TIMESTAMP_INDEX));
        store.deleteObject(key(1, TierObjectStore.FileType.PRODUCER_STATE));
        JsonNode can = report(run("validate"), CAN);
        Path filesToRestore = Files.writeString(dir.resolve("restore.json"), can.toString());

        String log = run("restore", "--files-to-restore", filesToRestore.toString());

        assertTrue(log.contains("Successfully restored 2 segments (3 files) from total 2 segments requested. Segments failed: 0"), log);
        assertTrue(store.listObject(key(1, TierObjectStore.FileType.PRODUCER_STATE), false).containsKey(key(1, TierObjectStore.FileType.PRODUCER_STATE)));
        String after = run("validate");
        assertTrue(after.contains("No inconsistent segments found."), after);
        assertFalse(after.contains(CAN));
    }

    @Test
    void damagedOrShortStateFilesAreNotRead() throws Exception {
        byte[] bytes = Files.readAllBytes(ftps);
        // Byte 20 falls in the header's zero long, so the header no longer matches its checksum.
        bytes[20] ^= 1;
        Files.write(ftps, bytes);
        IOException damaged = assertThrows(IOException.class, () -> run("validate"));
        assertEquals("Tier partition state header does not match its CRC32C checksum", damaged.getMessage());

        // 40 bytes is shorter than the 46-byte header. It is logged as empty and leaves no
        // segments to check.
        Files.write(ftps, Arrays.copyOf(bytes, 40));
        String log = run("validate");
        assertTrue(log.contains("Empty header at the tier state file"), log);
        assertTrue(log.contains("No inconsistent segments found."), log);
    }

    @Test
    void helpExitsNormally() throws Exception {
        // Passes only if --help returns without throwing.
        ValidateAndRestoreSegments.main(new String[] {"--help"});
    }
}
