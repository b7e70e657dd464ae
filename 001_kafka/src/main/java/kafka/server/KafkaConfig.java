/*
 * Wraps a Properties object and reads two broker settings from it, each with a fallback. The
 * static methods hold no state and only return property names, which callers use as keys. The
 * Properties are kept by reference, not copied, and every accessor reads them again, so a change
 * made after construction shows up in later calls.
 */
package kafka.server;

import java.util.Properties;

import org.apache.kafka.common.network.ListenerName;

/**
 * Names of the broker's tier storage properties, as the tier tools read them from a config file,
 * and the broker's settings that its tier components read.
 */
public final class KafkaConfig {
    /**
     * Shared with whoever passed it in; it is never copied or changed here.
     */
    private final Properties props;

    public KafkaConfig(Properties props) {
        this.props = props;
    }

    /** The broker's id, "broker.id"; -1 when it has none. */
    public int brokerId() {
        // A missing key gives -1, and "broker.id=3" gives 3. A value that is not a number makes
        // Integer.parseInt throw NumberFormatException.
        return Integer.parseInt(props.getProperty("broker.id", "-1"));
    }

    /** The listener the brokers reach each other on, "inter.broker.listener.name"; PLAINTEXT by default. */
    public ListenerName interBrokerListenerName() {
        // normalised upper-cases the name, so "plaintext" and "PLAINTEXT" give the same
        // ListenerName.
        return ListenerName.normalised(props.getProperty("inter.broker.listener.name", "PLAINTEXT"));
    }

    /**
     * Each name is returned by a static method rather than a constant, and every call gives back
     * the same literal.
     */
    public static String TierTopicDataLossDetectionEnableProp() {
        return "tier.topic.data.loss.detection.enable";
    }

    public static String TierTopicFencingDuringDataLossEnableProp() {
        return "tier.topic.fencing.during.data.loss.enable";
    }

    public static String TierMetadataNamespaceProp() {
        return "tier.metadata.namespace";
    }

    public static String TierBackendProp() {
        return "tier.backend";
    }

    /**
     * The S3, GCS and Azure names form separate groups, each with its own bucket or container,
     * prefix and credential path.
     */
    public static String TierS3RegionProp() {
        return "tier.s3.region";
    }

    public static String TierS3BucketProp() {
        return "tier.s3.bucket";
    }

    public static String TierS3PrefixProp() {
        return "tier.s3.prefix";
    }

    public static String TierS3AssumeRoleArnProp() {
        return "tier.s3.assumerole.arn";
    }

    public static String TierS3CredFilePathProp() {
        return "tier.s3.cred.file.path";
    }

    public static String TierGcsRegionProp() {
        return "tier.gcs.region";
    }

    public static String TierGcsBucketProp() {
        return "tier.gcs.bucket";
    }

    public static String TierGcsPrefixProp() {
        return "tier.gcs.prefix";
    }

    public static String TierGcsCredFilePathProp() {
        return "tier.gcs.cred.file.path";
    }

    public static String TierGcsWriteChunkSizeProp() {
        return "tier.gcs.write.chunk.size";
    }

    public static String TierAzureBlockBlobCredFilePathProp() {
        return "tier.azure.block.blob.cred.file.path";
    }

    public static String TierAzureBlockBlobContainerProp() {
        return "tier.azure.block.blob.container";
    }

    public static String TierAzureBlockBlobEndpointProp() {
        return "tier.azure.block.blob.endpoint";
    }

    public static String TierAzureBlockBlobPrefixProp() {
        return "tier.azure.block.blob.prefix";
    }

    public static String TierAzureBlockBlobAutoAbortThresholdBytesProp() {
        return "tier.azure.block.blob.auto.abort.threshold.bytes";
    }
}
