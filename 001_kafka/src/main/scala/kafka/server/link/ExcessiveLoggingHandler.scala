package kafka.server.link

import kafka.utils.Logging

/**
 * Logs at most maxWarnLogs errors at warn level, and counts those it left out.
 */
class ExcessiveLoggingHandler(maxWarnLogs: Int) {
  private var warnLogCount = 0
  var ignoredWarnLogCount = 0

  def handle(e: Throwable, logging: Logging, msg: String): Unit = {
    if (warnLogCount < maxWarnLogs) {
      warnLogCount += 1
      logging.warn(msg, e)
    } else {
      ignoredWarnLogCount += 1
    }
  }
}
