package kafka.tier.store;

/**
 * Where a tier object store keeps its objects: the bucket (or container) and the key prefix.
 */
public class TierObjectStoreConfig {
    public final String bucket;
    public final String prefix;

    public TierObjectStoreConfig(String bucket, String prefix) {
        this.bucket = bucket;
        this.prefix = prefix;
    }
}
