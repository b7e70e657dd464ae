package kafka.server.link;

import org.apache.kafka.common.errors.InvalidRequestException;
import org.apache.kafka.common.internals.Topic;

/**
 * Checks on cluster links.
 */
public final class ClusterLinkUtils {
    private ClusterLinkUtils() {
    }

    /** A link name follows the rules of a topic name: legal characters, and not too long. */
    public static void validateLinkNameOrThrow(String linkName) {
        try {
            Topic.validate(linkName);
        } catch (RuntimeException e) {
            throw new InvalidRequestException("Cluster link name '" + linkName + "' is illegal: " + e.getMessage());
        }
    }
}
