package com.fenvetra.ee.agent.appagent.services.transactionmonitor.common;

/**
 * The resources a transaction used and for how long.
 */
public class ResourceUsageHolder {
}
