package com.fenvetra.ee.agent.appagent.services.transactionmonitor.netty.v4;

/**
 * Reads Netty 4 HTTP responses.
 */
public class NettyV4HttpResponseReflector {
}
