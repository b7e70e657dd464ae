package com.fenvetra.ee.agent.appagent.services.transactionmonitor.kafka;

import com.fenvetra.ee.agent.appagent.kernel.JavaAgent;
import net.bytebuddy.agent.ByteBuddyAgent;

/**
 * The agent, started once in the test JVM as -javaagent starts it.
 */
public final class TestAgent {

    private static boolean started;

    public static synchronized void start() {
        if (!started) {
            JavaAgent.premain(null, ByteBuddyAgent.install());
            started = true;
        }
    }
}
