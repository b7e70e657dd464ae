package kafka.server;

/**
 * Names of the broker's tier storage properties, as the tier tools read them from a config file.
 */
public final class KafkaConfig {
    private KafkaConfig() {
    }

    public static String TierMetadataNamespaceProp() {
        return "tier.metadata.namespace";
    }

    public static String TierBackendProp() {
        return "tier.backend";
    }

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
