package kafka.server

package object link {
  /** The error code of a task step that failed inside the broker. */
  val InternalTaskErrorCode: Int = 1
}
