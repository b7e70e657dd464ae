/*
 * Turns a resolved RMI server into backend properties. The server info given at construction is
 * kept, and each resolveBackend call copies its host, port and URL into a new ordered map.
 */
package com.fenvetra.ee.agent.appagent.services.transactionmonitor.rmi;

import com.fenvetra.ee.agent.appagent.entrypoint.bciengine.MethodExecutionEnvironment;
import com.fenvetra.ee.agent.appagent.services.transactionmonitor.common.CurrentExitCall;
import com.fenvetra.ee.agent.appagent.services.transactionmonitor.common.exitcall.IBackendResolver;
import com.fenvetra.ee.agent.util.log4j.IADLogger;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Identifies an RMI server by its host, port and URL.
 */
public class RMIBackendResolver implements IBackendResolver
{
  private final RMIServerInfo serverInfo;

  public RMIBackendResolver(MethodExecutionEnvironment env, RMIServerInfo serverInfo, CurrentExitCall currentExitCall)
  {
    this.serverInfo = serverInfo;
  }

  public Map<String, String> resolveBackend(CurrentExitCall exitCall, Object invokedObject, IADLogger logger)
  {
    // LinkedHashMap keeps the properties in the order HOST, PORT, URL.
    Map<String, String> properties = new LinkedHashMap<String, String>();
    // serverInfo must be non-null here, or this throws NullPointerException.
    properties.put("HOST", serverInfo.getHost());
    properties.put("PORT", serverInfo.getPort());
    properties.put(RMIExitCallConstants.URL.name(), serverInfo.getServerURL());
    return properties;
  }
}
