package kafka.server.link

import kafka.server.link.ClusterLinkScheduler.CompletedTaskResult

import scala.collection.mutable

/** The kinds of a cluster link's periodic tasks. */
sealed abstract class TaskType(val name: String) {
  override def toString: String = name
}

object TaskType {
  case object ClearMirrorStartOffsets extends TaskType("ClearMirrorStartOffsets")
}

/** An error of a task step: its code and what failed. */
case class TaskErrorCodeAndMsg(errorCode: Int, errorMessage: String)

/** What a task's last run ended with: the errors of its steps, none when it succeeded. */
case class TaskDescription(taskType: TaskType, description: String, errors: Seq[TaskErrorCodeAndMsg])

/** The counts of the errors of a link's tasks, by task type. */
class ClusterLinkMetrics {
  private val taskErrorCounts = mutable.Map[TaskType, Long]()

  def recordTaskErrors(taskType: TaskType, count: Int): Unit = synchronized {
    taskErrorCounts(taskType) = taskErrorCounts.getOrElse(taskType, 0L) + count
  }

  def taskErrors(taskType: TaskType): Long = synchronized {
    taskErrorCounts.getOrElse(taskType, 0L)
  }
}

object ClusterLinkTask {
  /** Counts the run's errors and describes its result. */
  def handleResult(result: CompletedTaskResult, metrics: ClusterLinkMetrics, taskType: TaskType,
                   description: String): Option[TaskDescription] = {
    metrics.recordTaskErrors(taskType, result.errs.size)
    Some(TaskDescription(taskType, description, result.errs))
  }
}
