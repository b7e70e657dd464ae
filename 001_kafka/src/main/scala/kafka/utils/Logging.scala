/*
 * Mixin for SLF4J logging whose by-name messages are built only when their level is enabled.
 */
package kafka.utils

import org.slf4j.{Logger, LoggerFactory}

/**
 * Logging through SLF4J under the class's name.
 */
trait Logging {
  /**
   * The logger is lazy and named after the concrete subclass.
   */
  protected lazy val logger: Logger = LoggerFactory.getLogger(getClass)

  def debug(msg: => String): Unit = if (logger.isDebugEnabled) logger.debug(msg)

  def debug(msg: => String, e: => Throwable): Unit = if (logger.isDebugEnabled) logger.debug(msg, e)

  def info(msg: => String): Unit = if (logger.isInfoEnabled) logger.info(msg)

  def warn(msg: => String): Unit = if (logger.isWarnEnabled) logger.warn(msg)

  def warn(msg: => String, e: => Throwable): Unit = if (logger.isWarnEnabled) logger.warn(msg, e)
}
