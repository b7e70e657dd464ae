package kafka.zk

import org.apache.kafka.common.Uuid

/**
 * A cluster link's name and id, as the cluster's metadata holds them.
 */
case class ClusterLinkData(linkName: String, linkId: Uuid)
