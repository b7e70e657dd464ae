package kafka.server

/**
 * The quota of the requests that a cluster link's tasks make; the tasks of this broker make too
 * few to be throttled, so it sets no bound.
 */
class ClusterLinkRequestQuota
