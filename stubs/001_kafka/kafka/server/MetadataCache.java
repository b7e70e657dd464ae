/*
 * Stand-in for the vendor broker's metadata cache: the alive brokers and the cluster's metadata
 * version, asked of the real broker through an admin client each time.
 */
package kafka.server;

import java.util.concurrent.ExecutionException;

import org.apache.kafka.clients.admin.Admin;
import org.apache.kafka.common.Node;
import org.apache.kafka.common.network.ListenerName;
import org.apache.kafka.server.common.MetadataVersion;

import scala.Option;

public class MetadataCache {
    private final Admin admin;

    public MetadataCache(Admin admin) {
        this.admin = admin;
    }

    /** The alive broker of that id, on the listener the admin client reaches it by. */
    public Option<Node> getAliveBrokerNode(int brokerId, ListenerName listenerName) {
        try {
            for (Node node : admin.describeCluster().nodes().get()) {
                if (node.id() == brokerId)
                    return Option.apply(node);
            }
            return Option.empty();
        } catch (InterruptedException | ExecutionException e) {
            throw new IllegalStateException("Cannot describe the cluster", e);
        }
    }

    public MetadataVersion metadataVersion() {
        try {
            short level = admin.describeFeatures().featureMetadata().get().finalizedFeatures()
                    .get(MetadataVersion.FEATURE_NAME).maxVersionLevel();
            return MetadataVersion.fromFeatureLevel(level);
        } catch (InterruptedException | ExecutionException e) {
            throw new IllegalStateException("Cannot describe the cluster's features", e);
        }
    }
}
