package com.fenvetra.ee.agent.appagent.services.transactionmonitor.common;

/**
 * Tells, at run time, whether an entry point's call is one of the calls its rule stands for.
 */
public interface IMatchPointRuleMatcher {

    /** The name of the matched call's transaction; null when the call does not match. */
    String match(IMatchPointPayload payload);
}
