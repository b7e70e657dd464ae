package com.fenvetra.ee.agent.appagent.services.transactionmonitor;

/**
 * The correlation a forked job carries to the thread that runs it.
 */
public class ForkCorrelationInfo {
}
