package com.fenvetra.ee.agent.appagent.services.transactionmonitor.netviz;

/**
 * An exit call whose backend is a host and port.
 */
public interface ISocketInfoExitCall {

    String getHost();

    String getPort();
}
