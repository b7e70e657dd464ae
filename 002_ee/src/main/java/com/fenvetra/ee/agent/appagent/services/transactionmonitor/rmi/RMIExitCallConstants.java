package com.fenvetra.ee.agent.appagent.services.transactionmonitor.rmi;

/**
 * The properties of an RMI exit call: the bean and method it invoked, and the server's URL.
 */
public enum RMIExitCallConstants
{
  TARGET,
  URL
}
