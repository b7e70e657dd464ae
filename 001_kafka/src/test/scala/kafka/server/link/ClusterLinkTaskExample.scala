package kafka.server.link

import kafka.server.ClusterLinkRequestQuota
import kafka.server.link.ClusterLinkConfig.LinkMode
import kafka.zk.ClusterLinkData
import org.apache.kafka.clients.admin.MirrorControllerAdmin
import org.apache.kafka.common.Uuid
import org.apache.kafka.common.link.CreateTopicsRequestData.CreatableTopic
import org.apache.kafka.common.utils.Time
import org.apache.kafka.controller.MirrorTopicControllerExample

import scala.jdk.CollectionConverters._

/**
 * Broker 0 of a cluster whose controller knows the link "east", set up as the link's own code
 * sets up its task that clears the mirror start offsets: the scheduler, the metadata manager over
 * the controller's mirror topics, the admin client and the task, run every 50 ms.
 */
class ClusterLinkTaskExample(coordinatorId: Int, partitionBatchSize: Int) {
  val controller = new MirrorTopicControllerExample
  private val link = controller.createLink("east", LinkMode.DESTINATION)
  val admin = new MirrorControllerAdmin(controller, 0)
  val scheduler = new ClusterLinkScheduler
  val metadataManager = new ClusterLinkMetadataManager(0, _ => coordinatorId, () => controller.mirrorTopics().asScala)
  val metrics = new ClusterLinkMetrics
  val task = new ClusterLinkClearMirrorStartOffsets(ClusterLinkData(link.linkName, link.linkId), scheduler,
    metadataManager, () => admin, Time.SYSTEM, new ClusterLinkRequestQuota, metrics, partitionBatchSize, 50)

  /** A mirror topic of the link whose partitions' mirrors start at the offsets. */
  def createMirrorTopic(topic: String, startOffsets: Long*): Unit =
    controller.createTopic(new CreatableTopic().setName(topic).setLinkName("east").setMirrorTopic(topic)
      .setMirrorStartOffsets(startOffsets.map(Long.box).asJava).setSourceTopicId(Uuid.randomUuid()))

  def mirrorStartOffsets(topic: String): Seq[Long] =
    controller.mirrorTopics().asScala.find(_.topicName == topic).get.mirrorStartOffsets.asScala.map(_.longValue).toSeq
}
