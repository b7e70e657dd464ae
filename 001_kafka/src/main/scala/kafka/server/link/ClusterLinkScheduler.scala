package kafka.server.link

import java.util.concurrent.{Executors, ScheduledExecutorService, TimeUnit}

import kafka.server.ClusterLinkRequestQuota
import kafka.utils.Logging
import org.apache.kafka.common.KafkaFuture
import org.apache.kafka.common.utils.{KafkaThread, Time}

/**
 * Runs the periodic tasks of a cluster link, and their steps, one at a time on its own thread.
 */
class ClusterLinkScheduler extends Logging {
  private val executor: ScheduledExecutorService =
    Executors.newSingleThreadScheduledExecutor(runnable => KafkaThread.daemon("cluster-link-scheduler", runnable))

  /** Runs the function after the delay. */
  def scheduleOnce(name: String, fun: () => Unit, delayMs: Long): Unit =
    executor.schedule((() => fun()): Runnable, delayMs, TimeUnit.MILLISECONDS)

  def shutdown(): Unit = {
    executor.shutdownNow()
    executor.awaitTermination(30, TimeUnit.SECONDS)
  }
}

object ClusterLinkScheduler {

  /**
   * What a step of a task ended with: whether the run is completed, or a next step was scheduled,
   * and the errors so far.
   */
  case class TaskResult(completed: Boolean, errs: Seq[TaskErrorCodeAndMsg])

  /** The errors that a run's steps found so far, handed from step to step. */
  case class TaskContext(errs: Seq[TaskErrorCodeAndMsg])

  /** The next step of a run, and the context it continues with. */
  case class TaskExecutionState(nextStep: TaskContext => TaskResult, taskContext: TaskContext)

  /** A completed run, with the errors its steps found. */
  case class CompletedTaskResult(errs: Seq[TaskErrorCodeAndMsg])

  /**
   * A task that runs every intervalMs on the scheduler: a run is its run() and the steps that it
   * and they schedule, and onCompletion is told its result once no step is left. The next run
   * starts intervalMs after.
   */
  abstract class PeriodicTask(scheduler: ClusterLinkScheduler,
                              val name: String,
                              intervalMs: Int,
                              time: Time,
                              quota: ClusterLinkRequestQuota) extends Logging {

    protected[link] def run(): TaskResult

    protected def onCompletion(result: CompletedTaskResult): Unit

    def startup(): Unit = scheduler.scheduleOnce(name, () => continueWith(() => run()), 0)

    /**
     * Continues the run with the state's next step once the future completes, whether it
     * succeeded or failed.
     */
    protected def scheduleWhenComplete(future: KafkaFuture[_], state: TaskExecutionState): Unit =
      future.whenComplete((_, _) =>
        scheduler.scheduleOnce(name, () => continueWith(() => state.nextStep(state.taskContext)), 0))

    private def continueWith(step: () => TaskResult): Unit = {
      val result = try step() catch {
        case e: Exception =>
          warn(s"Task $name failed", e)
          TaskResult(completed = true, Seq(TaskErrorCodeAndMsg(InternalTaskErrorCode, s"Task $name failed: ${e.getMessage}")))
      }
      if (result.completed) {
        onCompletion(CompletedTaskResult(result.errs))
        scheduler.scheduleOnce(name, () => continueWith(() => run()), intervalMs)
      }
    }
  }
}
