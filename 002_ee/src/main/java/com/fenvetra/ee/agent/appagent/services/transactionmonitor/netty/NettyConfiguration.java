package com.fenvetra.ee.agent.appagent.services.transactionmonitor.netty;

/**
 * The settings of the Netty entry points.
 */
public class NettyConfiguration {
}
