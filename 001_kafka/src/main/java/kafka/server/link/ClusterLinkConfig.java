package kafka.server.link;

/**
 * The settings of a cluster link.
 */
public final class ClusterLinkConfig {
    private ClusterLinkConfig() {
    }

    /** Which way a link mirrors: into this cluster, out of it, or both. */
    public enum LinkMode {
        DESTINATION,
        SOURCE,
        BIDIRECTIONAL
    }
}
