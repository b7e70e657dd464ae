package kafka.server.link

import java.util
import java.util.concurrent.ExecutionException

import kafka.server.ClusterLinkRequestQuota
import kafka.server.link.ClusterLinkScheduler.{CompletedTaskResult, PeriodicTask, TaskContext, TaskExecutionState, TaskResult}
import kafka.zk.ClusterLinkData
import org.apache.kafka.clients.admin._
import org.apache.kafka.common.errors.RetriableException
import org.apache.kafka.common.utils.Time
import org.apache.kafka.common.{KafkaFuture, TopicPartition}

import scala.jdk.CollectionConverters._
import scala.collection.mutable

/**
 * Abstract class to perform sequentially and periodically some update in the mirror
 * and provide a description of the task status in the taskDescription() method
 */
abstract class AbstractClusterLinkUpdateMirrorState[T](
                                              name: String,
                                              description: String,
                                              taskType: TaskType,
                                              alterMirrorOp: AlterMirrorOp,
                                              linkData: ClusterLinkData,
                                              scheduler: ClusterLinkScheduler,
                                              metadataManager: ClusterLinkMetadataManager,
                                              localAdminFactory: () => ExtendedAdmin,
                                              time: Time,
                                              quota: ClusterLinkRequestQuota,
                                              metrics: ClusterLinkMetrics,
                                              partitionBatchSize: Int,
                                              intervalMs: Int)
  extends PeriodicTask(scheduler, name, intervalMs, time, quota) {

  // Per topic, a map of TopicPartition -> T where T can be of a different type depending on the implementing class.
  private val partitionsByTopic = mutable.Map[String, mutable.Map[TopicPartition, T]]()
  private var currentIterationRemainingTopics: Seq[String] = Seq.empty

  private val replicaStatusOpts = new ReplicaStatusOptions()
    .includeLinkedReplicas(false)
  private val alterMirrorsOpts = new AlterMirrorsOptions()

  /**
   * Guards partitionsByTopic and currentIterationRemainingTopics. JVM monitors are re-entrant, so
   * nested calls such as removeTopic inside nextPartitionBatch do not deadlock.
   */
  private val lock = new Object
  /**
   * Written in onCompletion and read by taskDescription() without the lock.
   */
  @volatile private var taskDesc: Option[TaskDescription] = None

  override protected[link] def run(): TaskResult = {
    if (!metadataManager.isLinkCoordinator(linkData.linkName)) {
      // A non-coordinator does no work, but its tracked state is kept.
      TaskResult(true, Seq.empty)
    }
    else {
      // Topics whose partitions are all reconciled but whose alterMirrors call has not yet
      // succeeded keep an empty map. They are retried here before any new batch is fetched.
      val completedTopics = lock.synchronized { partitionsByTopic.filter(_._2.isEmpty).keySet }
      val taskContext = TaskContext(Seq.empty)
      if (completedTopics.nonEmpty)
        processCompletedTopics(taskContext, completedTopics)
      else {
        val partitions = nextPartitionBatch()
        if (!partitions.isEmpty)
          processPartitions(taskContext, partitions)
        else
          TaskResult(true, Seq.empty)
      }
    }
  }

  /**
   * Reacts to a mirror State change by adding or removing the mirror from the set of mirror partitions that
   * this class will reconcile.
   * @param topic mirror topic name
   * @param state mirror state
   */
  private[link] def processMirrorStateChange(topic: String, state: Option[ClusterLinkTopicState]): Unit = {
    lock.synchronized {
      state match {
        case Some(topicState) if needsUpdate(topicState) =>
          // An already tracked topic is not replaced. This keeps its remaining partitions and
          // drops none of the progress made so far.
          if (!partitionsByTopic.contains(topic))
            partitionsByTopic += topic -> partitionState(topic, topicState)
        case _ =>
          // Reached both for a None state and for a state that no longer needs an update.
          if (removeTopic(topic))
            debug(s"Removing topic $topic with state $state since new mirror state doesn't require update")
      }
    }
  }

  /** Check state of all the mirror topics against MetadataCache and reconcile accordingly
   * based on processMirrorStateChange.
   */
  private[link] def processMirrorStateChanges(): Unit = {
    lock.synchronized {
      metadataManager.mirrorTopicStatesFromMetadataCache(linkData.linkId).foreach {
        case (topic, state) => processMirrorStateChange(topic, Some(state))
      }
    }
  }

  /**
   * Collects the next batch of partitions from the partitionsByTopic (round robin by topic) to reconcile
   * so partitionBatchSize is respected
   * @return Set of TopicPartitions composed by up to partitionBatchSize partitions
   */
  private[link] def nextPartitionBatch() : util.Set[TopicPartition] = {
    val partitions = new util.HashSet[TopicPartition]()
    lock.synchronized {
      // Look up the current state of the tracked mirrors in the MetadataCache
      val mirrorTopics = partitionsByTopic.keySet.toSet
      val mirrorsRequiringUpdate = metadataManager.mirrorTopicStatesFromMetadataCache(mirrorTopics)
        .filter(keyValue => needsUpdate(keyValue._2))
        .keySet

      // Topics that are missing or no longer require an update are removed so we don't check them
      mirrorTopics.diff(mirrorsRequiringUpdate).foreach(removeTopic)

      // Topics removed since the last call are dropped from the round. The round is refilled from
      // all tracked topics only once every topic in it has been visited, so large topics cannot
      // starve later ones.
      currentIterationRemainingTopics = currentIterationRemainingTopics.filter(partitionsByTopic.contains)
      if (currentIterationRemainingTopics.isEmpty && partitionsByTopic.nonEmpty)
        currentIterationRemainingTopics = partitionsByTopic.keys.toSeq

      var topicIndex = 0

      // Whole topics are added, so a batch can exceed partitionBatchSize. For example, with a size
      // of 4 and topics A (3 partitions), B (5) and C (2), the first batch is A+B with 8
      // partitions and the next is C. At least one topic is taken whenever partitionBatchSize is
      // positive.
      while (partitions.size < partitionBatchSize && topicIndex < currentIterationRemainingTopics.size) {
        val topic = currentIterationRemainingTopics(topicIndex)
        partitionsByTopic(topic).keySet.foreach(partitions.add)
        topicIndex += 1
      }
      if (topicIndex > 0)
        currentIterationRemainingTopics = currentIterationRemainingTopics.drop(topicIndex)
    }
    partitions
  }

  /**
   * @param taskContext A TaskContext that is passed around to accumulate the errors that were found
   *                    in previous task steps.
   * @param partitions Set with the next batch of partitions to process.
   * @return a TaskResult with the errors accumulated in the taskContext + those that ocurred when calling replicaStatus.
   */
  private def processPartitions(taskContext: TaskContext, partitions: util.Set[TopicPartition]): TaskResult = {
    debug(s"Processing partitions that require update: $partitions")
    val admin = localAdminFactory()
    try {
      val result = admin.replicaStatus(partitions, replicaStatusOpts)
      // The follow-up step is scheduled, so this returns false. Every path that schedules nothing
      // returns true.
      scheduleWhenComplete(result.all(), TaskExecutionState(tc => handleReplicaStatusResult(tc, result.partitionResults()), taskContext))
      TaskResult(false, taskContext.errs)
    } catch {
      case e: Exception =>
        val errMsg = s"Failed to retrieve replica status for $partitions"
        warn(errMsg, e)
        // Nothing was scheduled, so the run ends here. The batch stays tracked and is fetched
        // again by a later call.
        TaskResult(true, taskContext.errs ++ Seq(TaskErrorCodeAndMsg(InternalTaskErrorCode, errMsg)))
    }
  }

  /**
   * Each partition's replica status is passed to processReplicaStatus and, if that returns true,
   * the partition is removed as a partition that needs attention.
   *
   * For retriable errors when retrieving the status of a partition we just return. That partition status will be
   * retrieved again in the next iteration
   *
   * @param taskContext A TaskContext that is passed around to accumulate the errors that were found
   *                    in previous task steps.
   * @param partitionResults Map of TopicPartition to a KafkaFuture potentially holding a per partition status.
   * @return a TaskResult with the errors accumulated in the taskContext + those that occurred when retrieving
   *         each partition replicaStatus.
   */
  private def handleReplicaStatusResult(taskContext: TaskContext, partitionResults: util.Map[TopicPartition, KafkaFuture[PartitionResult]]): TaskResult = {
    // A new handler is created per result, so the suppressed-log count starts at zero for each
    // batch.
    val excessiveLoggingHandler = new ExcessiveLoggingHandler(1000)
    var nonRetriableErrors = 0
    val completedTopics = mutable.Set[String]()

    val errs = partitionResults.asScala.flatMap { case (tp, future) =>
      try {
        lock.synchronized({
          val offsetMap = partitionsByTopic.get(tp.topic())
          // Partitions untracked since the request was sent are skipped without reading their
          // future, so their errors are ignored.
          offsetMap.flatMap(_.get(tp)).foreach { value =>
            val partitionResult = future.get()
            processReplicaStatus(tp, partitionResult, value) match {
              case true =>
                // offsetMap is the live per-topic map, so this removal mutates partitionsByTopic
                // directly. The topic counts as completed once its last partition is removed.
                offsetMap.foreach(_.remove(tp))
                if (offsetMap.exists(_.isEmpty))
                  completedTopics += tp.topic()
              case false => //no-op
            }
          }
          // None means no error for this partition, including when processReplicaStatus returned
          // false.
          None
        })
      } catch {
        case e: ExecutionException if e.getCause.isInstanceOf[RetriableException] =>
          // The partition stays tracked and is retried on the next run.
          val errMsg = s"Failed to get replica status for partition $tp"
          debug(errMsg, e)
          Some(TaskErrorCodeAndMsg(InternalTaskErrorCode, errMsg))
        case e: Exception =>
          val errMsg = s"Failed to get replica status for partition $tp"
          excessiveLoggingHandler.handle(e, this, errMsg)
          nonRetriableErrors +=1
          Some(TaskErrorCodeAndMsg(InternalTaskErrorCode, errMsg))
      }
    }
    // Retriable failures are logged only at debug level, so this summary counts non-retriable ones
    // alone.
    if (nonRetriableErrors > 0)
      warn(s"Failed to get replica status for $nonRetriableErrors partitions. Did not log the errors for ${excessiveLoggingHandler.ignoredWarnLogCount} of them to prevent excessive logging.")

    val newTaskContext = TaskContext(taskContext.errs ++ errs)
    // Completed topics are altered in the same run, and the errors collected so far are carried
    // into the alterMirrors step.
    if (completedTopics.nonEmpty)
      processCompletedTopics(newTaskContext, completedTopics)
    else
      TaskResult(true, newTaskContext.errs)
  }

  /**
   * @param taskContext A TaskContext that is passed around to accumulate the errors that were found
   *                    in previous task steps.
   * @param completedTopics Set of completed topics to remove from the mirror topic
   * @return TaskResult with errors accumulated in the taskContext plus errors that occurred while calling AlterMirror
   */
  private def processCompletedTopics(taskContext: TaskContext, completedTopics: scala.collection.Set[String]): TaskResult = {
    try {
      info(s"Completing $description for mirror topics $completedTopics")
      val admin = localAdminFactory()
      val result = admin
        .alterMirrors(completedTopics.map(t => t -> alterMirrorOp).toMap.asJava, alterMirrorsOpts)
      // Mirrors the replicaStatus step. The result is not final until handleAlterMirrorsResult
      // runs.
      scheduleWhenComplete(result.all(), TaskExecutionState(tc => handleAlterMirrorsResult(tc, result.values()), taskContext))
      TaskResult(false, taskContext.errs)
    } catch {
      case e: Exception =>
        val errMsg = s"Failed to $description for mirror topics $completedTopics"
        warn(errMsg, e)
        TaskResult(true, taskContext.errs ++ Seq(TaskErrorCodeAndMsg(InternalTaskErrorCode, errMsg)))
    }
  }

  /**
   * After alterMirror executes for a topic successfully it removes it from the list of mirrors to reconcile.
   *
   * For retriable exceptions we skip the topic and it will be processed again in the next run.
   *
   * @param taskContext A TaskContext that is passed around to accumulate the errors that were found
   *                    in previous task steps.
   * @param topicResults Map of KafkaFutures per topic resulted from calling alterMirrors.
   * @return a TaskResult with the errors accumulated in the taskContext + those that occurred for each topic alterMirror
   */
  private def handleAlterMirrorsResult(taskContext: TaskContext, topicResults: util.Map[String, KafkaFuture[Void]]): TaskResult = {
    val excessiveLoggingHandler = new ExcessiveLoggingHandler(1000)
    val nonRetriableErrorTopics = mutable.Set[String]()
    val errs = topicResults.asScala.flatMap { case (topic, future) =>
      try {
        future.get()
        // A topic is untracked only on success. On failure its empty map stays, and run() retries
        // it next time.
        removeTopic(topic)
        debug(s"Removed topic $topic after $description")
        None
      } catch {
        case e: ExecutionException if e.getCause.isInstanceOf[RetriableException] =>
          // The topic stays tracked and is retried on the next run.
          val errMsg = s"Failed to $description for mirror topic $topic"
          debug(errMsg, e)
          Some(TaskErrorCodeAndMsg(InternalTaskErrorCode, errMsg))
        case e: Exception =>
          val errMsg = s"Failed to $description for mirror topic $topic"
          excessiveLoggingHandler.handle(e, this, errMsg)
          nonRetriableErrorTopics += topic
          Some(TaskErrorCodeAndMsg(InternalTaskErrorCode, errMsg))
      }
    }

    if (nonRetriableErrorTopics.nonEmpty)
      warn(s"Failed to $description for mirror topics $nonRetriableErrorTopics. " +
        s"Did not log the errors for ${excessiveLoggingHandler.ignoredWarnLogCount} of them to prevent excessive logging.")

    // Always true, because no further step follows alterMirrors.
    TaskResult(true, taskContext.errs ++ errs)
  }

  /**
   * @param mirrorState current State of the mirror
   * @return True if the Mirror State must be processed (added to this class for reconciliation), false otherwise
   */
  protected def needsUpdate(mirrorState: ClusterLinkTopicState): Boolean

  /**
   * @param topic Topic name
   * @param mirrorState current State of the mirror
   * @return Map of TopicPartition -> T. Since T is generic this map can be used to keep state or any other value per
   *         topic partition that will be reconciled by this class.
   */
  protected def partitionState(topic: String, mirrorState: ClusterLinkTopicState): mutable.Map[TopicPartition, T]

  /**
   * Handles the replicaStatus result for a given partition.
   * @param tp TopicPartition of the replicaStatus result
   * @param replicaStatus PartitionResult containing lag and error information about the partition replica
   * @param partitionValue Given value for the partition. T is generic so it can be different depending on the use
   *                       of this class.
   * @return true if the partition no longer needs to be reconciled, false otherwise
   */
  protected def processReplicaStatus(tp: TopicPartition, replicaStatus: PartitionResult, partitionValue: T): Boolean

  /**
   * @param topic the name of the topic to remove
   * @return true if a topic with the given name was present and now is removed, false otherwise
   */
  private def removeTopic(topic: String): Boolean = {
    lock.synchronized {
      partitionsByTopic.remove(topic).nonEmpty
    }
  }

  /**
   * Read without the lock, so the set may miss a concurrent change.
   */
  private[link] def incompleteTopics: Set[String] = partitionsByTopic.keys.toSet

  override protected def onCompletion(result: CompletedTaskResult): Unit = {
    debug(s"Completed with task result $result")
    // Only the coordinator publishes a description. Others clear it, so a stale result is not
    // reported after coordination moves.
    if (metadataManager.isLinkCoordinator(linkData.linkName)) {
      taskDesc = ClusterLinkTask.handleResult(result, metrics, taskType, description)
    } else {
      taskDesc = None
    }
  }

  def taskDescription(): Option[TaskDescription] = taskDesc
}
