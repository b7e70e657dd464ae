package kafka.tier.store;

import java.util.Properties;

import kafka.server.KafkaConfig;

public final class TierObjectStoreUtils {
    /**
     * The system property that names the directory of the Local backend, the stand-in object
     * store; by default a folder of the temporary directory.
     */
    public static final String LOCAL_DIR_PROPERTY = "tier.local.dir";

    private TierObjectStoreUtils() {
    }

    /**
     * The bucket and prefix of the given backend from the tier properties.
     */
    public static TierObjectStoreConfig generateBackendConfig(TierObjectStore.Backend backend, Properties props) {
        switch (backend) {
            case S3:
                return new TierObjectStoreConfig(props.getProperty(KafkaConfig.TierS3BucketProp()),
                        props.getProperty(KafkaConfig.TierS3PrefixProp(), ""));
            case GCS:
                return new TierObjectStoreConfig(props.getProperty(KafkaConfig.TierGcsBucketProp()),
                        props.getProperty(KafkaConfig.TierGcsPrefixProp(), ""));
            case AzureBlockBlob:
                return new TierObjectStoreConfig(props.getProperty(KafkaConfig.TierAzureBlockBlobContainerProp()),
                        props.getProperty(KafkaConfig.TierAzureBlockBlobPrefixProp(), ""));
            default:
                return new TierObjectStoreConfig(System.getProperty(LOCAL_DIR_PROPERTY,
                        System.getProperty("java.io.tmpdir") + "/tier-object-store"), "");
        }
    }
}
