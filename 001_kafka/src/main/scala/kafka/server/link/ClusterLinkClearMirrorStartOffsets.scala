/*
 * Clears mirror topics' start offsets through the generic mirror-state updater it extends, which
 * it hands the CLEAR_OFFSETS operation, the batch size and the interval. It supplies three
 * decisions: a topic needs work only while it is mirroring with start offsets left, each
 * partition's state is its start offset, and a partition is done once a leader has passed that
 * offset.
 */
package kafka.server.link

import kafka.server.ClusterLinkRequestQuota
import kafka.server.link.ClusterLinkScheduler.TaskResult
import kafka.zk.ClusterLinkData
import org.apache.kafka.clients.admin.{AlterMirrorOp, ExtendedAdmin, PartitionResult}
import org.apache.kafka.common.TopicPartition
import org.apache.kafka.common.utils.Time
import org.apache.kafka.metadata.MirrorTopic

import scala.collection.mutable
import scala.jdk.CollectionConverters._

/**
 * Clears a mirror topic's start offsets once every partition's mirror has passed its start
 * offset. Each run first takes in the link's mirror topics that still have start offsets.
 */
class ClusterLinkClearMirrorStartOffsets(linkData: ClusterLinkData,
                                         scheduler: ClusterLinkScheduler,
                                         metadataManager: ClusterLinkMetadataManager,
                                         localAdminFactory: () => ExtendedAdmin,
                                         time: Time,
                                         quota: ClusterLinkRequestQuota,
                                         metrics: ClusterLinkMetrics,
                                         partitionBatchSize: Int,
                                         intervalMs: Int)
  extends AbstractClusterLinkUpdateMirrorState[Long](
    "ClearMirrorStartOffsets-" + linkData.linkName, "clear mirror start offsets", TaskType.ClearMirrorStartOffsets,
    AlterMirrorOp.CLEAR_OFFSETS, linkData, scheduler, metadataManager, localAdminFactory, time, quota, metrics,
    partitionBatchSize, intervalMs) {

  override protected[link] def run(): TaskResult = {
    // Runs before super.run() so that the base run works on the mirror states just taken in.
    processMirrorStateChanges()
    super.run()
  }

  override protected def needsUpdate(mirrorState: ClusterLinkTopicState): Boolean =
    // A paused topic fails the check, and so does a MIRROR topic whose offsets are already cleared
    // to an empty sequence.
    mirrorState.mirrorState == MirrorTopic.State.MIRROR && mirrorState.mirrorStartOffsets.nonEmpty

  override protected def partitionState(topic: String, mirrorState: ClusterLinkTopicState): mutable.Map[TopicPartition, Long] =
    // The index in the sequence is the partition number: Seq(5, 5, 5) for orders maps orders-0,
    // orders-1 and orders-2 each to 5.
    mutable.Map(mirrorState.mirrorStartOffsets.zipWithIndex.map { case (startOffset, partition) =>
      new TopicPartition(topic, partition) -> startOffset
    }: _*)

  /** Done once the leader's log end offset has passed the partition's mirror start offset. */
  override protected def processReplicaStatus(tp: TopicPartition, replicaStatus: PartitionResult, startOffset: Long): Boolean =
    // The comparison is strict: with start offset 5, a leader log end of 10 passes and 5 does not.
    // With no leader among the replicas, the partition is not done.
    replicaStatus.replicas().asScala.exists(replica => replica.isLeader && replica.logEndOffset > startOffset)
}
