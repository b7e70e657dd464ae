/*
 * Stand-in for the vendor's KRaft controller, in its part around the mirror topic control
 * manager; an example of how the controller drives the manager, shown in the README.
 */
package org.apache.kafka.controller;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import kafka.server.link.ClusterLinkConfig;

import org.apache.kafka.common.Uuid;
import org.apache.kafka.common.link.CreateTopicsRequestData;
import org.apache.kafka.common.message.AlterMirrorTopicsRequestData;
import org.apache.kafka.common.message.AlterMirrorTopicsResponseData;
import org.apache.kafka.common.message.AlterMirrorsRequestData;
import org.apache.kafka.common.message.AlterMirrorsResponseData;
import org.apache.kafka.common.metadata.MirrorTopicChangeRecord;
import org.apache.kafka.common.metadata.MirrorTopicRecord;
import org.apache.kafka.common.requests.AlterMirrorsRequest;
import org.apache.kafka.common.utils.LogContext;
import org.apache.kafka.common.utils.Time;
import org.apache.kafka.metadata.ClusterLink;
import org.apache.kafka.metadata.MirrorTopic;
import org.apache.kafka.server.common.ApiMessageAndVersion;
import org.apache.kafka.timeline.SnapshotRegistry;

/**
 * The controller's part around the mirror topic control manager, as a KRaft controller plays it:
 * it knows the topics and the cluster links, hands the manager each request, appends the records
 * the manager returns to its metadata log and replays them, and takes and reverts to snapshots.
 * Like the controller's event loop, it handles one request at a time.
 */
public class MirrorTopicControllerExample {
    final SnapshotRegistry snapshotRegistry = new SnapshotRegistry(new LogContext());
    final Map<String, Uuid> topics = new HashMap<>();
    final Map<Uuid, ClusterLink> links = new HashMap<>();
    final List<ApiMessageAndVersion> metadataLog = new ArrayList<>();
    final MirrorTopicControlManager manager = new MirrorTopicControlManager(snapshotRegistry, new LogContext(),
            Time.SYSTEM,
            topicName -> Optional.ofNullable(topics.get(topicName)),
            linkName -> links.values().stream().filter(link -> link.linkName().equals(linkName))
                    .map(ClusterLink::linkId).findFirst(),
            linkId -> Optional.ofNullable(links.get(linkId)));

    public synchronized ClusterLink createLink(String linkName, ClusterLinkConfig.LinkMode linkMode) {
        ClusterLink link = new ClusterLink(Uuid.randomUuid(), linkName, linkMode);
        links.put(link.linkId(), link);
        return link;
    }

    /** Creates the topic; a mirror topic when it names a link and a source topic. */
    public synchronized ApiError createTopic(CreateTopicsRequestData.CreatableTopic topic) {
        Uuid topicId = Uuid.randomUuid();
        List<ApiMessageAndVersion> records = new ArrayList<>();
        ApiError error = manager.maybeAddMirrorTopicRecord(topic, topicId, records::add);
        if (error.error() == Errors.NONE) {
            topics.put(topic.name(), topicId);
            append(records);
        }
        return error;
    }

    public synchronized AlterMirrorsResponseData alterMirrors(Uuid requestLinkId, AlterMirrorsRequestData request) {
        ControllerResult<AlterMirrorsResponseData> result = manager.alterMirrors(
                new ControllerRequestContext(requestLinkId), new AlterMirrorsRequest(request));
        append(result.records());
        return result.response();
    }

    synchronized AlterMirrorTopicsResponseData alterMirrorTopics(AlterMirrorTopicsRequestData request) {
        ControllerResult<AlterMirrorTopicsResponseData> result = manager.alterMirrorTopics(request);
        append(result.records());
        return result.response();
    }

    synchronized void failMirrorTopic(String topicName, short errorCode) {
        List<ApiMessageAndVersion> records = new ArrayList<>();
        manager.failMirrorTopic(topics.get(topicName), errorCode, records::add);
        append(records);
    }

    synchronized void deleteLink(Uuid linkId) {
        manager.unLinkMirrorTopics(linkId, links.remove(linkId).linkName());
    }

    synchronized void deleteTopic(String topicName) {
        manager.deleteMirrorTopic(topics.remove(topicName), topicName);
    }

    /** The mirror topics, as the brokers' metadata holds them once the records are replayed. */
    public synchronized List<MirrorTopic> mirrorTopics() {
        List<MirrorTopic> mirrorTopics = new ArrayList<>();
        topics.values().forEach(topicId -> manager.mirrorTopic(topicId).ifPresent(mirrorTopics::add));
        return mirrorTopics;
    }

    /** Appends the records to the metadata log and replays them. */
    void append(List<ApiMessageAndVersion> records) {
        for (ApiMessageAndVersion record : records) {
            metadataLog.add(record);
            if (record.message() instanceof MirrorTopicRecord) {
                manager.replay((MirrorTopicRecord) record.message());
            } else {
                manager.replay((MirrorTopicChangeRecord) record.message());
            }
        }
    }

    /** A snapshot of the state at the end of the metadata log; its epoch is the log's length. */
    synchronized long snapshot() {
        snapshotRegistry.getOrCreateSnapshot(metadataLog.size());
        return metadataLog.size();
    }

    synchronized void revertToSnapshot(long epoch) {
        snapshotRegistry.revertToSnapshot(epoch);
    }
}
