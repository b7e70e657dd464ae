package com.fenvetra.ee.agent.appagent.services.transactionmonitor.common.exitcall;

/**
 * A backend resolver made for one exit call, with what it needs to resolve it.
 */
public interface IBackendResolver extends IFastBackendResolver {
}
