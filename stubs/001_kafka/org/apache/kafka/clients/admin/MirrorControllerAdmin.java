/*
 * Stand-in for the vendor broker's extended admin client on a cluster link's broker: alterMirrors
 * goes through the controller stand-in's mirror topic control manager, its records replayed, and
 * replicaStatus answers each partition's mirror progress, the log end offset that the run sets.
 * The run can also make the controller answer every operation with an error, as one that cannot
 * be reached or refuses would.
 */
package org.apache.kafka.clients.admin;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.kafka.common.KafkaFuture;
import org.apache.kafka.common.TopicPartition;
import org.apache.kafka.common.internals.KafkaFutureImpl;
import org.apache.kafka.common.message.AlterMirrorsRequestData;
import org.apache.kafka.common.message.AlterMirrorsResponseData;
import org.apache.kafka.common.protocol.Errors;
import org.apache.kafka.controller.MirrorTopicControllerExample;

public class MirrorControllerAdmin implements ExtendedAdmin {
    private final MirrorTopicControllerExample controller;
    private final int brokerId;
    private final Map<TopicPartition, Long> mirrorLogEndOffsets = new ConcurrentHashMap<>();
    private volatile Errors controllerError;

    public MirrorControllerAdmin(MirrorTopicControllerExample controller, int brokerId) {
        this.controller = controller;
        this.brokerId = brokerId;
    }

    /** The log end offset the partition's mirror has reached. */
    public void setMirrorLogEndOffset(TopicPartition partition, long logEndOffset) {
        mirrorLogEndOffsets.put(partition, logEndOffset);
    }

    /** The error the controller answers every operation with; null for none. */
    public void setControllerError(Errors error) {
        controllerError = error;
    }

    @Override
    public ReplicaStatusResult replicaStatus(Set<TopicPartition> partitions, ReplicaStatusOptions options) {
        Map<TopicPartition, KafkaFuture<PartitionResult>> results = new HashMap<>();
        for (TopicPartition partition : partitions) {
            results.put(partition, KafkaFuture.completedFuture(new PartitionResult(List.of(
                    new ReplicaStatus(brokerId, true, 0, mirrorLogEndOffsets.getOrDefault(partition, 0L))))));
        }
        return new ReplicaStatusResult(results);
    }

    @Override
    public AlterMirrorsResult alterMirrors(Map<String, AlterMirrorOp> ops, AlterMirrorsOptions options) {
        Map<String, KafkaFuture<Void>> values = new HashMap<>();
        Errors error = controllerError;
        if (error != null) {
            ops.keySet().forEach(topic -> values.put(topic, failed(error, "The controller refused " + ops.get(topic))));
            return new AlterMirrorsResult(values);
        }
        List<AlterMirrorsRequestData.MirrorOperation> operations = new ArrayList<>();
        ops.forEach((topic, op) -> operations.add(new AlterMirrorsRequestData.MirrorOperation()
                .setTopic(topic).setOperationCode(op.id())));
        AlterMirrorsResponseData response = controller.alterMirrors(null,
                new AlterMirrorsRequestData().setMirrorOperations(operations));
        for (AlterMirrorsResponseData.AlterMirrorResult result : response.results()) {
            values.put(result.topic(), result.errorCode() == Errors.NONE.code() ? KafkaFuture.completedFuture(null)
                    : failed(Errors.forCode(result.errorCode()), result.errorMessage()));
        }
        return new AlterMirrorsResult(values);
    }

    private static KafkaFuture<Void> failed(Errors error, String message) {
        KafkaFutureImpl<Void> future = new KafkaFutureImpl<>();
        future.completeExceptionally(error.exception(message));
        return future;
    }

    @Override
    public void close() {
    }
}
