package com.fenvetra.ee.agent.appagent.services.transactionmonitor.nonboot.spi;

/**
 * The request being served on the current thread.
 */
public interface ICurrentRequestContext {
}
