package kafka.server.link

import org.apache.kafka.common.Uuid
import org.apache.kafka.metadata.MirrorTopic

import scala.jdk.CollectionConverters._

/** A mirror topic's state, with the offset each partition's mirror starts at. */
case class ClusterLinkTopicState(mirrorState: MirrorTopic.State, mirrorStartOffsets: Seq[Long])

/**
 * What the broker knows of the cluster links from its metadata: which broker coordinates a link,
 * and the states of the mirror topics.
 *
 * @param linkCoordinator the id of the broker that coordinates the named link
 * @param mirrorTopics the mirror topics of the metadata
 */
class ClusterLinkMetadataManager(brokerId: Int,
                                 linkCoordinator: String => Int,
                                 mirrorTopics: () => Iterable[MirrorTopic]) {

  def isLinkCoordinator(linkName: String): Boolean = linkCoordinator(linkName) == brokerId

  def mirrorTopicStatesFromMetadataCache(linkId: Uuid): Map[String, ClusterLinkTopicState] =
    states(mirrorTopics().filter(_.linkId == linkId))

  def mirrorTopicStatesFromMetadataCache(topics: Set[String]): Map[String, ClusterLinkTopicState] =
    states(mirrorTopics().filter(topic => topics.contains(topic.topicName)))

  private def states(topics: Iterable[MirrorTopic]): Map[String, ClusterLinkTopicState] =
    topics.map(topic => topic.topicName -> ClusterLinkTopicState(topic.mirrorState,
      topic.mirrorStartOffsets.asScala.map(_.longValue).toSeq)).toMap
}
