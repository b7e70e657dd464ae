package com.fenvetra.ee.agent.appagent.services.transactionmonitor.common;

/**
 * What an entry point matched a request with.
 */
public interface IMatchPointPayload {
}
