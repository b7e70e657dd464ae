package com.fenvetra.ee.agent.util.transactionmonitor;

/**
 * Combines what an interceptor did at method begin into the state it hands to method end.
 */
public final class InterceptorStateUtils {

    private InterceptorStateUtils() {
    }

    /**
     * The state of a call that may have set up the thread's correlation: the correlation is taken
     * by the transaction the state stands for, and cleared when no transaction began, so the state
     * is returned as it is.
     */
    public static Object mergeStatus(Object state, boolean ownsCorrelation) {
        return state;
    }
}
