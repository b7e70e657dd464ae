package com.fenvetra.ee.agent.appagent.services.transactionmonitor.instrumentation;

/**
 * Applies the instrumentation rules configured at run time.
 */
public class DynamicRulesManager {
}
