package kafka.tier.store;

import java.io.File;
import java.io.IOException;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import kafka.tier.TopicIdPartition;
import kafka.tier.domain.TierPartitionForceRestore;

/**
 * A versioned object store that holds the tiered parts of partitions.
 */
public interface TierObjectStore extends AutoCloseable {
    enum Backend {
        S3("S3"),
        GCS("GCS"),
        AzureBlockBlob("AzureBlockBlob"),
        Local("Local");

        private final String name;

        Backend(String name) {
            this.name = name;
        }

        public String getName() {
            return name;
        }
    }

    enum FileType {
        SEGMENT("segment"),
        OFFSET_INDEX("offset-index"),
        TIMESTAMP_INDEX("timestamp-index"),
        PRODUCER_STATE("producer-state"),
        EPOCH_STATE("epoch-state"),
        TIER_STATE_SNAPSHOT("tier-state-snapshot");

        private final String suffix;

        FileType(String suffix) {
            this.suffix = suffix;
        }

        public String suffix() {
            return suffix;
        }
    }

    /**
     * What an object is stored for; it gives the object's key.
     */
    interface ObjectStoreMetadata {
        String toPath(String prefix, FileType fileType);
    }

    /**
     * A segment's objects: prefix, topic id, partition and object id name its folder, in which
     * each file type has one object.
     */
    class ObjectMetadata implements ObjectStoreMetadata {
        private final TopicIdPartition topicIdPartition;
        private final UUID objectId;
        private final int tierEpoch;
        private final long baseOffset;
        private final boolean hasAbortedTxns;
        private final boolean hasProducerState;
        private final boolean hasEpochState;
        private final byte[] opaqueData;

        public ObjectMetadata(TopicIdPartition topicIdPartition,
                              UUID objectId,
                              int tierEpoch,
                              long baseOffset,
                              boolean hasAbortedTxns,
                              boolean hasProducerState,
                              boolean hasEpochState,
                              byte[] opaqueData) {
            this.topicIdPartition = topicIdPartition;
            this.objectId = objectId;
            this.tierEpoch = tierEpoch;
            this.baseOffset = baseOffset;
            this.hasAbortedTxns = hasAbortedTxns;
            this.hasProducerState = hasProducerState;
            this.hasEpochState = hasEpochState;
            this.opaqueData = opaqueData;
        }

        @Override
        public String toPath(String prefix, FileType fileType) {
            return prefix + topicIdPartition.topicId() + "/" + topicIdPartition.partition() + "/" + objectId
                    + "/" + baseOffset + "_" + tierEpoch + "." + fileType.suffix();
        }

        @Override
        public String toString() {
            return "ObjectMetadata(" + topicIdPartition + ", objectId=" + objectId + ", tierEpoch=" + tierEpoch
                    + ", baseOffset=" + baseOffset + ", hasAbortedTxns=" + hasAbortedTxns
                    + ", hasProducerState=" + hasProducerState + ", hasEpochState=" + hasEpochState
                    + ", opaqueData=" + opaqueData.length + " bytes)";
        }
    }

    /**
     * The tier partition state file uploaded for a force restore, under the event's restore id.
     */
    class TierStateRestoreSnapshotMetadata implements ObjectStoreMetadata {
        private final TierPartitionForceRestore restore;

        public TierStateRestoreSnapshotMetadata(TierPartitionForceRestore restore) {
            this.restore = restore;
        }

        @Override
        public String toPath(String prefix, FileType fileType) {
            TopicIdPartition partition = restore.topicIdPartition();
            return prefix + partition.topicId() + "/" + partition.partition() + "/restore/"
                    + restore.messageId() + "." + fileType.suffix();
        }
    }

    Backend getBackend();

    /**
     * Stores the file as the new current version of the metadata's object of that type.
     */
    void putObject(ObjectStoreMetadata metadata, File file, FileType fileType) throws IOException;

    /**
     * The objects whose keys start with the prefix, each with its versions, newest first: only the
     * current version of each current object, or with withVersions every version, delete markers
     * and objects that were deleted included.
     */
    Map<String, List<VersionInformation>> listObject(String keyPrefix, boolean withVersions);

    /**
     * Copies the given version of the object under key back as its current version.
     */
    void restoreObjectByCopy(ObjectMetadata metadata, String key, VersionInformation version);

    @Override
    void close();
}
