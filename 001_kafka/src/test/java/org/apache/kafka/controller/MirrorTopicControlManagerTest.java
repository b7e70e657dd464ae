/*
 * Drives the mirror topic control manager through MirrorTopicControllerExample and checks the
 * results through the manager's queries, the error code of each operation, and the length and
 * record types of the example's metadata log. Before each test a fresh controller is built with a
 * bidirectional link "east" and two mirror topics, so no test depends on another having run. The
 * tests use the log length to tell an operation that wrote a record from one that was refused or
 * had nothing to change. The calls covered are creation, alter-mirror operations, state changes
 * reported by the link, failing, deleting, and snapshot revert.
 */
package org.apache.kafka.controller;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.Set;

import kafka.server.link.ClusterLinkConfig.LinkMode;

import org.apache.kafka.clients.admin.AlterMirrorOp;
import org.apache.kafka.common.Uuid;
import org.apache.kafka.common.link.CreateTopicsRequestData.CreatableTopic;
import org.apache.kafka.common.message.AlterMirrorTopicsRequestData;
import org.apache.kafka.common.message.AlterMirrorTopicsResponseData;
import org.apache.kafka.common.message.AlterMirrorsRequestData;
import org.apache.kafka.common.message.AlterMirrorsRequestData.MirrorOperation;
import org.apache.kafka.common.message.AlterMirrorsRequestData.MirrorOperationData;
import org.apache.kafka.common.message.AlterMirrorsResponseData.AlterMirrorResult;
import org.apache.kafka.common.metadata.MirrorTopicChangeRecord;
import org.apache.kafka.common.metadata.MirrorTopicRecord;
import org.apache.kafka.metadata.ClusterLink;
import org.apache.kafka.metadata.MirrorTopic.State;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * The manager as the controller example runs it, with a link "east" and the mirror topics
 * "orders" and "payments" of its source topics, mirroring from offsets 5 and 7.
 */
class MirrorTopicControlManagerTest {
    /**
     * Replaced before every test, so metadata from one test never reaches the next.
     */
    private MirrorTopicControllerExample controller;
    /**
     * The link made in setup; alter() sends every request under its id.
     */
    private ClusterLink east;

    @BeforeEach
    void createMirrorTopics() {
        controller = new MirrorTopicControllerExample();
        // The link is created before the topics because each mirror topic names its link by
        // "east", and a creation on a link that does not exist is expected to fail with
        // CLUSTER_LINK_NOT_FOUND (the "west" case below).
        east = controller.createLink("east", LinkMode.BIDIRECTIONAL);
        // These two creations are the only log entries the first test expects, even after it makes
        // three more creations.
        controller.createTopic(mirror("orders", "east"));
        controller.createTopic(mirror("payments", "east"));
    }

    /**
     * The mirror topic has the same name as its source, start offsets [5, 7], and a new random
     * source topic id on every call, so no two topics share a source id.
     */
    private static CreatableTopic mirror(String name, String linkName) {
        return new CreatableTopic().setName(name).setLinkName(linkName).setMirrorTopic(name)
                .setMirrorStartOffsets(List.of(5L, 7L)).setSourceTopicId(Uuid.randomUuid());
    }

    /**
     * Optional.get() throws NoSuchElementException when the name is not a mirror topic, so call
     * this only for mirror topics.
     */
    private State state(String topic) {
        return controller.manager.mirrorTopic(topic).get().mirrorState();
    }

    private static MirrorOperation op(String topic, AlterMirrorOp op) {
        // The request carries the operation as its numeric id, which AlterMirrorOp.id() gives.
        return new MirrorOperation().setTopic(topic).setOperationCode(op.id());
    }

    private List<AlterMirrorResult> alter(MirrorOperation... ops) {
        // All the operations go in one request on link east. The tests read the results by index
        // and expect them in request order.
        return controller.alterMirrors(east.linkId(),
                new AlterMirrorsRequestData().setMirrorOperations(List.of(ops))).results();
    }

    private int logged() {
        // A change in this number shows whether an operation wrote anything.
        return controller.metadataLog.size();
    }

    /**
     * A mirror create with none of its mirror fields set is refused with INVALID_REQUEST. One on
     * an unknown link gets CLUSTER_LINK_NOT_FOUND. A plain create succeeds without becoming a
     * mirror topic. None of the three adds to the log, which stays at two entries.
     */
    @Test
    void aCreatedMirrorTopicIsReplayedIntoTheQueries() {
        assertTrue(controller.metadataLog.get(0).message() instanceof MirrorTopicRecord);
        Uuid orders = controller.topics.get("orders");
        assertTrue(controller.manager.isMirrorTopic(orders));
        assertEquals(State.MIRROR, state("orders"));
        assertEquals(List.of(5L, 7L), controller.manager.mirrorTopic(orders).get().mirrorStartOffsets());
        assertEquals(east.linkId(), controller.manager.clusterLinkIdForTopicId(orders).get());
        // With false as the second argument, both topics from setup are returned for the link.
        assertEquals(Set.of(orders, controller.topics.get("payments")),
                controller.manager.topicIdsForClusterLinkId(east.linkId(), false));
        assertEquals(Set.of("orders", "payments"), controller.manager.topicsInUse(east.linkId()));

        assertEquals(Errors.INVALID_REQUEST.code(),
                controller.createTopic(new CreatableTopic().setName("refunds").setLinkName("east")).error().code());
        assertEquals(Errors.CLUSTER_LINK_NOT_FOUND.code(), controller.createTopic(mirror("audit", "west")).error().code());
        assertEquals(Errors.NONE.code(), controller.createTopic(new CreatableTopic().setName("plain")).error().code());
        assertFalse(controller.manager.isMirrorTopic("plain"));
        assertEquals(2, logged());
    }

    @Test
    void pausesAtTopicAndLinkLevelAreLiftedSeparately() {
        alter(op("orders", AlterMirrorOp.PAUSE), op("payments", AlterMirrorOp.PAUSE_LINK));
        assertEquals(State.PAUSED, state("orders"));
        assertEquals(State.PAUSED, state("payments"));
        assertTrue(controller.metadataLog.get(logged() - 1).message() instanceof MirrorTopicChangeRecord);

        // After this call "payments" carries both a link-level and a topic-level pause.
        alter(op("payments", AlterMirrorOp.PAUSE));
        alter(op("orders", AlterMirrorOp.RESUME), op("payments", AlterMirrorOp.RESUME_LINK));
        assertEquals(State.MIRROR, state("orders"));
        // RESUME_LINK removed only one of its two pauses.
        assertEquals(State.PAUSED, state("payments"));
        int before = logged();
        // "orders" is already MIRROR, so this RESUME is expected to leave the log length
        // unchanged.
        alter(op("orders", AlterMirrorOp.RESUME));
        assertEquals(before, logged());
        alter(op("payments", AlterMirrorOp.RESUME));
        assertEquals(State.MIRROR, state("payments"));
    }

    @Test
    void promotedAndFailedOverTopicsStopWithTheirLogEndOffsets() {
        alter(op("orders", AlterMirrorOp.PROMOTE), op("payments", AlterMirrorOp.FAILOVER));
        assertEquals(State.PENDING_STOPPED, state("orders"));
        assertEquals(State.PENDING_STOPPED, state("payments"));

        // The offsets [40, 41] are expected to be stored on the topic exactly as given.
        List<AlterMirrorResult> results = alter(op("orders", AlterMirrorOp.STOP)
                .setMirrorOperationData(new MirrorOperationData().setStoppedLogEndOffsets(List.of(40L, 41L))));
        assertEquals(Errors.NONE.code(), results.get(0).errorCode());
        assertEquals(State.STOPPED, state("orders"));
        assertEquals(List.of(40L, 41L), controller.manager.mirrorTopic("orders").get().stoppedLogEndOffsets());
        // Only "payments", still pending, stays in use on east.
        assertEquals(Set.of("payments"), controller.manager.topicsInUse(east.linkId()));
        // A STOP sent without any MirrorOperationData is expected to fail with INVALID_REQUEST.
        assertEquals(Errors.INVALID_REQUEST.code(), alter(op("payments", AlterMirrorOp.STOP)).get(0).errorCode());
    }

    @Test
    void offsetsAreClearedAndAFailedTopicIsRepaired() {
        alter(op("orders", AlterMirrorOp.CLEAR_OFFSETS), op("payments", AlterMirrorOp.FAIL_MIRROR)
                .setMirrorOperationData(new MirrorOperationData().setMirrorTopicErrorCode((short) 3)));
        assertEquals(List.of(), controller.manager.mirrorTopic("orders").get().mirrorStartOffsets());
        assertEquals(State.FAILED, state("payments"));
        assertEquals(3, controller.manager.mirrorTopic("payments").get().mirrorTopicError());

        alter(op("payments", AlterMirrorOp.REPAIR));
        assertEquals(State.PENDING_REPAIR, state("payments"));
        alter(op("payments", AlterMirrorOp.COMPLETE_REPAIR));
        assertEquals(State.MIRROR, state("payments"));
    }

    @Test
    void plainTopicsConvertToPendingMirrorsAndStartOrPause() {
        controller.createTopic(new CreatableTopic().setName("refunds"));
        controller.createTopic(new CreatableTopic().setName("audit"));
        // Each operation gets its own duplicate of this data, so setting the expected local topic
        // id for one does not change the other's.
        MirrorOperationData source = new MirrorOperationData().setSourceTopicId(Uuid.randomUuid()).setSourceTopicName("src");
        alter(op("refunds", AlterMirrorOp.CONVERT_TO_START_PENDING_MIRROR).setMirrorOperationData(
                source.duplicate().setExpectedLocalTopicId(controller.topics.get("refunds"))),
                op("audit", AlterMirrorOp.CONVERT_TO_PAUSE_PENDING_MIRROR).setMirrorOperationData(
                source.duplicate().setExpectedLocalTopicId(controller.topics.get("audit"))));
        assertEquals(State.PENDING_MIRROR, state("refunds"));
        assertEquals(State.PENDING_MIRROR, state("audit"));

        // The refused operation writes nothing and leaves "refunds" pending.
        assertEquals(Errors.INVALID_REQUEST.code(), alter(op("refunds", AlterMirrorOp.PAUSE_PENDING_MIRROR)).get(0).errorCode());
        alter(op("refunds", AlterMirrorOp.PAUSE));
        alter(op("refunds", AlterMirrorOp.RESUME));
        // A PAUSE and RESUME while pending leave the topic in PENDING_MIRROR, not MIRROR.
        assertEquals(State.PENDING_MIRROR, state("refunds"));
        alter(op("refunds", AlterMirrorOp.START_PENDING_MIRROR), op("audit", AlterMirrorOp.PAUSE_PENDING_MIRROR));
        assertEquals(State.MIRROR, state("refunds"));
        assertEquals(State.PAUSED, state("audit"));
        // RESUME lifts the pause that PAUSE_PENDING_MIRROR set, so "audit" reaches MIRROR.
        alter(op("audit", AlterMirrorOp.RESUME));
        assertEquals(State.MIRROR, state("audit"));
    }

    @Test
    void anOperationTheStateDoesNotAllowFailsAloneWithoutARecord() {
        int before = logged();
        List<AlterMirrorResult> results = alter(op("orders", AlterMirrorOp.REPAIR), op("nosuch", AlterMirrorOp.PAUSE),
                op("payments", AlterMirrorOp.PAUSE), op("orders", AlterMirrorOp.FAILBACK));
        assertEquals(Errors.INVALID_REQUEST.code(), results.get(0).errorCode());
        assertEquals(org.apache.kafka.common.protocol.Errors.UNKNOWN_TOPIC_OR_PARTITION.code(), results.get(1).errorCode());
        assertEquals(Errors.NONE.code(), results.get(2).errorCode());
        assertEquals(org.apache.kafka.common.protocol.Errors.UNSUPPORTED_VERSION.code(), results.get(3).errorCode());
        assertEquals(before + 1, logged());
    }

    @Test
    void theLinksReportedStateChangesFollowTheAllowedChanges() {
        AlterMirrorTopicsResponseData response = controller.alterMirrorTopics(new AlterMirrorTopicsRequestData()
                .setAlterMirrorTopics(List.of(
                        new AlterMirrorTopicsRequestData.AlterMirrorTopic().setTopic("orders")
                                .setMirrorTopicState(State.PENDING_STOPPED.stateName()).setPromoted(true),
                        new AlterMirrorTopicsRequestData.AlterMirrorTopic().setTopic("payments")
                                .setMirrorTopicState(State.PENDING_REPAIR.stateName()))));
        assertEquals(Errors.NONE.code(), response.alterMirrorResults().get(0).errorCode());
        assertEquals(Errors.INVALID_REQUEST.code(), response.alterMirrorResults().get(1).errorCode());
        assertEquals(State.PENDING_STOPPED, state("orders"));
        assertEquals(State.MIRROR, state("payments"));

        // A report of PENDING_STOPPED going back to MIRROR is expected to change nothing.
        controller.alterMirrorTopics(new AlterMirrorTopicsRequestData().setAlterMirrorTopics(List.of(
                new AlterMirrorTopicsRequestData.AlterMirrorTopic().setTopic("orders")
                        .setMirrorTopicState(State.MIRROR.stateName()))));
        assertEquals(State.PENDING_STOPPED, state("orders"));
    }

    @Test
    void failingUnlinkingAndDeletingAreSeenThroughTheQueries() {
        controller.failMirrorTopic("orders", (short) 7);
        assertEquals(State.FAILED, state("orders"));
        controller.failMirrorTopic("orders", (short) 8);
        assertEquals(7, controller.manager.mirrorTopic("orders").get().mirrorTopicError());

        controller.deleteTopic("payments");
        assertEquals(Set.of("orders"), controller.manager.topicsInUse(east.linkId()));
        controller.deleteLink(east.linkId());
        assertFalse(controller.manager.isMirrorTopic("orders"));
        assertEquals(Set.of(), controller.manager.topicIdsForClusterLinkId(east.linkId(), false));
    }

    @Test
    void revertingToASnapshotRestoresTheEarlierState() {
        // Both the later pause of "orders" and the later creation of "refunds" are expected to be
        // undone by the revert to this epoch.
        long epoch = controller.snapshot();
        alter(op("orders", AlterMirrorOp.PAUSE));
        controller.createTopic(mirror("refunds", "east"));
        controller.revertToSnapshot(epoch);
        assertEquals(State.MIRROR, state("orders"));
        assertEquals(Set.of("orders", "payments"), controller.manager.topicsInUse(east.linkId()));
    }
}
