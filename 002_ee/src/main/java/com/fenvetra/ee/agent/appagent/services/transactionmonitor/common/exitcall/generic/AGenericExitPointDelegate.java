package com.fenvetra.ee.agent.appagent.services.transactionmonitor.common.exitcall.generic;

/**
 * Handles, for a generic exit point, the request objects of type T and the errors of type E.
 */
public abstract class AGenericExitPointDelegate<T, E> {
}
