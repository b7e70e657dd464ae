package com.fenvetra.ee.agent.appagent.services.transactionmonitor.eum;

/**
 * The end user monitoring context of a request.
 */
public class EUMContext {
}
