package com.fenvetra.ee.agent.appagent.services.transactionmonitor.async2;

/**
 * The settings of transactions that continue asynchronously.
 */
public class AsyncConfiguration
{
}
