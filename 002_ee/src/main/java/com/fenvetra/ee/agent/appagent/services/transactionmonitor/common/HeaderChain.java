package com.fenvetra.ee.agent.appagent.services.transactionmonitor.common;

/**
 * The chain of correlation headers a request came through.
 */
public class HeaderChain {
}
