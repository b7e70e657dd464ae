package kafka.tier.tools;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * The validate report: the segments whose missing files can be restored from an older version,
 * and those that cannot.
 */
public class ValidateFtpsSegmentsResponse {
    private final List<SegmentDetail> canBeRestored = new ArrayList<>();
    private final List<SegmentDetail> cannotBeRestored = new ArrayList<>();

    public List<SegmentDetail> getCanBeRestored() {
        return canBeRestored;
    }

    public List<SegmentDetail> getCannotBeRestored() {
        return cannotBeRestored;
    }

    /**
     * A segment's folder in the object store, its object id and the files of it that are
     * missing. The restore command reads a list of these back.
     */
    public static class SegmentDetail {
        private String prefix;
        private UUID objectId;
        private List<String> files = new ArrayList<>();

        public SegmentDetail(String prefix, UUID objectId) {
            this.prefix = prefix;
            this.objectId = objectId;
        }

        public String getPrefix() {
            return prefix;
        }

        public UUID getObjectId() {
            return objectId;
        }

        public List<String> getFiles() {
            return files;
        }
    }
}
