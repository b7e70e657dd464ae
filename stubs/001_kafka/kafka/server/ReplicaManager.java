/*
 * Stand-in for the vendor broker's replica manager: it holds what the broker's tier components
 * reach through it, the broker's config, its log manager and its metadata cache.
 */
package kafka.server;

import java.util.function.Supplier;

import kafka.log.LogManager;

public class ReplicaManager {
    private final KafkaConfig config;
    private final LogManager logManager;
    private final MetadataCache metadataCache;

    public ReplicaManager(KafkaConfig config, LogManager logManager, MetadataCache metadataCache) {
        this.config = config;
        this.logManager = logManager;
        this.metadataCache = metadataCache;
    }

    public KafkaConfig config() {
        return config;
    }

    public LogManager logManager() {
        return logManager;
    }

    public MetadataCache metadataCache() {
        return metadataCache;
    }

    /** The broker's epoch in the cluster; this stand-in is registered with none, -1. */
    public Supplier<Long> brokerEpochSupplier() {
        return () -> -1L;
    }
}
