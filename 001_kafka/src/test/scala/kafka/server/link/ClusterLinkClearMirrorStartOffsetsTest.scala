/*
 * Tests the start-offset clearing task against an in-memory controller, with the task running
 * every 50 ms on its real scheduler thread. Most tests create orders, whose three partitions start
 * at 5, and payments, whose two start at 7. They then move mirror log ends to 10 and poll until
 * the stored offsets change.
 */
package kafka.server.link

import org.apache.kafka.clients.admin.AlterMirrorOp
import org.apache.kafka.common.TopicPartition
import org.apache.kafka.common.message.AlterMirrorsRequestData
import org.apache.kafka.common.message.AlterMirrorsRequestData.MirrorOperation
import org.apache.kafka.common.protocol.Errors
import org.junit.jupiter.api.Assertions.{assertEquals, assertFalse, assertTrue}
import org.junit.jupiter.api.{AfterEach, Test}

import scala.jdk.CollectionConverters._

class ClusterLinkClearMirrorStartOffsetsTest {
  private var example: ClusterLinkTaskExample = _

  /**
   * Every test assigns example, so the scheduler is always there to shut down.
   */
  @AfterEach
  def stopScheduler(): Unit = example.scheduler.shutdown()

  /**
   * Coordinator id 0 makes this broker, id 0, the link coordinator, and any other id makes it a
   * non-coordinator.
   */
  private def start(coordinatorId: Int = 0, partitionBatchSize: Int = 2): ClusterLinkTaskExample = {
    example = new ClusterLinkTaskExample(coordinatorId, partitionBatchSize)
    example.createMirrorTopic("orders", 5, 5, 5)
    example.createMirrorTopic("payments", 7, 7)
    example.task.startup()
    example
  }

  private def passed(topic: String, partitions: Int*): Unit =
    // A log end of 10 exceeds both start offsets, 5 and 7.
    partitions.foreach(partition => example.admin.setMirrorLogEndOffset(new TopicPartition(topic, partition), 10))

  /**
   * Checks every 20 ms for up to 10 s, then asserts once more so that a timeout fails the test.
   */
  private def eventually(condition: => Boolean): Unit = {
    val deadline = System.currentTimeMillis() + 10000
    while (!condition && System.currentTimeMillis() < deadline)
      Thread.sleep(20)
    assertTrue(condition)
  }

  /** Several intervals of the task. */
  private def intervals(): Unit = Thread.sleep(300)

  @Test
  def startOffsetsAreClearedOnceEveryPartitionOfTheTopicPassedThem(): Unit = {
    start()
    passed("orders", 0, 1)
    intervals()
    // Orders keeps its offsets while partition 2 has not passed.
    assertEquals(Seq(5L, 5L, 5L), example.mirrorStartOffsets("orders"))
    passed("orders", 2)
    eventually(example.mirrorStartOffsets("orders").isEmpty)
    assertEquals(Seq(7L, 7L), example.mirrorStartOffsets("payments"))
    passed("payments", 0, 1)
    eventually(example.mirrorStartOffsets("payments").isEmpty)
    eventually(example.task.incompleteTopics.isEmpty)
    assertEquals(Some(TaskDescription(TaskType.ClearMirrorStartOffsets, "clear mirror start offsets", Seq.empty)),
      example.task.taskDescription())
  }

  @Test
  def batchesTakeWholeTopicsUntilTheBatchSizeIsReached(): Unit = {
    example = new ClusterLinkTaskExample(0, 4)
    example.createMirrorTopic("orders", 1, 1, 1)
    example.createMirrorTopic("payments", 1, 1, 1, 1, 1)
    example.createMirrorTopic("refunds", 1, 1)
    example.task.processMirrorStateChanges()
    // With sizes 3, 5 and 2 and a batch size of 4, each topic must land whole in one batch, and
    // the two batches must cover all three topics.
    val first = example.task.nextPartitionBatch().asScala.groupBy(_.topic)
    val second = example.task.nextPartitionBatch().asScala.groupBy(_.topic)
    val sizes = Map("orders" -> 3, "payments" -> 5, "refunds" -> 2)
    (first ++ second).foreach { case (topic, partitions) => assertEquals(sizes(topic), partitions.size) }
    assertTrue(first.values.map(_.size).sum >= 4)
    assertEquals(sizes.keySet, first.keySet ++ second.keySet)
    assertTrue(first.keySet.intersect(second.keySet).isEmpty)
  }

  @Test
  def aBrokerThatDoesNotCoordinateTheLinkDoesNothing(): Unit = {
    start(coordinatorId = 1)
    passed("orders", 0, 1, 2)
    intervals()
    assertEquals(Seq(5L, 5L, 5L), example.mirrorStartOffsets("orders"))
    assertEquals(None, example.task.taskDescription())
  }

  @Test
  def aTopicNoLongerToUpdateIsDroppedAndFailedAlterationsAreRetriedOrReported(): Unit = {
    start()
    eventually(example.task.incompleteTopics == Set("orders", "payments"))
    // Pausing payments takes it out of MIRROR, so needsUpdate turns false and the task drops it.
    example.controller.alterMirrors(null, new AlterMirrorsRequestData().setMirrorOperations(
      List(new MirrorOperation().setTopic("payments").setOperationCode(AlterMirrorOp.PAUSE.id)).asJava))
    eventually(example.task.incompleteTopics == Set("orders"))

    // The injected controller error makes the clearing fail and keeps the offsets.
    example.admin.setControllerError(Errors.NOT_CONTROLLER)
    passed("orders", 0, 1, 2)
    eventually(example.task.taskDescription().exists(_.errors.nonEmpty))
    assertEquals(Seq(5L, 5L, 5L), example.mirrorStartOffsets("orders"))
    example.admin.setControllerError(Errors.CLUSTER_AUTHORIZATION_FAILED)
    eventually(example.metrics.taskErrors(TaskType.ClearMirrorStartOffsets) >= 2)
    assertEquals(Seq(TaskErrorCodeAndMsg(InternalTaskErrorCode, "Failed to clear mirror start offsets for mirror topic orders")),
      example.task.taskDescription().get.errors)
    assertFalse(example.mirrorStartOffsets("orders").isEmpty)

    // Once the error is removed, the retried alteration clears orders.
    example.admin.setControllerError(null)
    eventually(example.mirrorStartOffsets("orders").isEmpty)
  }
}
