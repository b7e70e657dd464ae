package com.fenvetra.ee.agent.appagent.services.transactionmonitor.common.exitcall;

import com.fenvetra.ee.agent.appagent.services.transactionmonitor.common.CurrentExitCall;
import com.fenvetra.ee.agent.util.log4j.IADLogger;

import java.util.Map;

/**
 * Resolves the backend an exit call reached to the properties that identify it.
 */
public interface IFastBackendResolver {

    Map<String, String> resolveBackend(CurrentExitCall exitCall, Object invokedObject, IADLogger logger);
}
