/*
 * Stand-in for the vendor broker's extension of the admin client, with the calls its tier and
 * cluster link components make. create gives the stand-in towards a real broker.
 */
package org.apache.kafka.clients.admin;

import java.util.Map;
import java.util.Properties;
import java.util.Set;

import org.apache.kafka.common.TopicPartition;

public interface ExtendedAdmin extends AutoCloseable {

    static ExtendedAdmin create(Properties props) {
        return new BrokerMetadataAdmin(props);
    }

    /** The status of each partition's replicas. */
    ReplicaStatusResult replicaStatus(Set<TopicPartition> partitions, ReplicaStatusOptions options);

    /** Applies the operation to each mirror topic. */
    AlterMirrorsResult alterMirrors(Map<String, AlterMirrorOp> ops, AlterMirrorsOptions options);

    @Override
    void close();
}
