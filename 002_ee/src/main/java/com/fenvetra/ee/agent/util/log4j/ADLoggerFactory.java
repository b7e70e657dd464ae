/*
 * Each getLogger call wraps the java.util.logging Logger of that name in a new adapter. The JDK
 * returns the same Logger for the same name, so adapters for one name share level and handlers.
 * Each level method maps onto one JDK level call. The Params variants check the level first, so
 * placeholder filling is skipped when the message would be dropped.
 */
package com.fenvetra.ee.agent.util.log4j;

import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Gives the agent's loggers, written through java.util.logging: trace is FINER, debug FINE, info
 * INFO, warn WARNING and error SEVERE.
 */
public class ADLoggerFactory {

    private ADLoggerFactory() {
    }

    public static IADLogger getLogger(String name) {
        return new ADLogger(Logger.getLogger(name));
    }

    public static IADLogger getLogger(Class<?> cls) {
        return getLogger(cls.getName());
    }

    private static final class ADLogger implements IADLogger {

        private final Logger logger;

        ADLogger(Logger logger) {
            this.logger = logger;
        }

        public boolean isTraceEnabled() {
            return logger.isLoggable(Level.FINER);
        }

        public boolean isDebugEnabled() {
            return logger.isLoggable(Level.FINE);
        }

        public void trace(String message) {
            logger.log(Level.FINER, message);
        }

        public void trace(String message, Throwable throwable) {
            logger.log(Level.FINER, message, throwable);
        }

        public void traceParams(String message, Object... params) {
            if (isTraceEnabled()) {
                logger.log(Level.FINER, fill(message, params));
            }
        }

        public void debug(String message) {
            logger.log(Level.FINE, message);
        }

        public void debug(String message, Throwable throwable) {
            logger.log(Level.FINE, message, throwable);
        }

        public void debugParams(String message, Object... params) {
            // Only the Params variants are guarded. Plain debug still hands its already built
            // message to the JDK, which then drops it.
            if (isDebugEnabled()) {
                logger.log(Level.FINE, fill(message, params));
            }
        }

        public void info(String message) {
            logger.log(Level.INFO, message);
        }

        public void info(String message, Throwable throwable) {
            logger.log(Level.INFO, message, throwable);
        }

        public void warn(String message) {
            logger.log(Level.WARNING, message);
        }

        public void warn(String message, Throwable throwable) {
            logger.log(Level.WARNING, message, throwable);
        }

        public void error(String message) {
            logger.log(Level.SEVERE, message);
        }

        public void error(String message, Throwable throwable) {
            logger.log(Level.SEVERE, message, throwable);
        }

        /**
         * Puts each parameter in place of the next "{}"; extra parameters are left out.
         */
        private static String fill(String message, Object[] params) {
            StringBuilder builder = new StringBuilder();
            int from = 0;
            for (Object param : params) {
                // The original message is searched, not the builder, so "{}" that a parameter's
                // own text contains is never filled again.
                int at = message.indexOf("{}", from);
                // With more parameters than placeholders, the rest are dropped; with fewer
                // parameters, the remaining "{}" stay in the text.
                if (at < 0) {
                    break;
                }
                builder.append(message, from, at).append(param);
                from = at + 2;
            }
            // For example, "{} = {}" with ("rate", 5) appends "rate", " = ", "5", then the empty
            // tail, giving "rate = 5". A null parameter appears as "null".
            return builder.append(message.substring(from)).toString();
        }
    }
}
