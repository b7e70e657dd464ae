package com.fenvetra.ee.agent.appagent.services.transactionmonitor.common.exitcall;

import com.fenvetra.ee.agent.appagent.services.transactionmonitor.common.CurrentExitCall;
import com.fenvetra.ee.agent.appagent.services.transactionmonitor.nonboot.spi.ICurrentTransactionContext;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The correlation header that an exit call carries to the tier it calls, so that the transaction
 * there continues this one: key=value pairs joined by '*'.
 */
public class TransactionCorrelator {

    public static final String BT_NAME = "btname";
    public static final String REQUEST_GUID = "guid";
    public static final String TRACE_ID = "traceid";
    public static final String EXIT_GUID = "exitguid";
    public static final String EXIT_TYPE = "exittype";
    public static final String DISABLE_TRANSACTION_DETECTION = "notxdetect";

    private TransactionCorrelator() {
    }

    /**
     * The header for the transaction's exit call: the transaction's name and request id, its
     * trace, the number the exit call (else the thread's current one) was given at its begin, the
     * request's latest without either, and its type. Null outside a transaction.
     */
    public static String getCorrelationHeader(ICurrentTransactionContext transactionContext, CurrentExitCall exitCall) {
        if (transactionContext == null) {
            return null;
        }
        CurrentExitCall numbered = exitCall != null ? exitCall : transactionContext.getCurrentExitCall();
        StringBuilder header = new StringBuilder()
                .append(BT_NAME).append('=').append(transactionContext.getTransactionName())
                .append('*').append(REQUEST_GUID).append('=').append(transactionContext.getRequestGUID())
                .append('*').append(TRACE_ID).append('=').append(transactionContext.getTraceContext().getTraceId())
                .append('*').append(EXIT_GUID).append('=').append(numbered != null
                        ? numbered.getExitCallCounter() : transactionContext.getCorrelatedExitCallCounter());
        if (exitCall != null) {
            header.append('*').append(EXIT_TYPE).append('=').append(exitCall.getExitType());
        }
        return header.toString();
    }

    /** The header that asks the called tier to detect no transaction for the call. */
    public static String getDisablingCorrelationHeader() {
        return DISABLE_TRANSACTION_DETECTION + "=true";
    }

    /** The pairs of a header; empty when the header is null. */
    public static Map<String, String> parse(String header) {
        Map<String, String> values = new LinkedHashMap<String, String>();
        if (header != null) {
            for (String pair : header.split("\\*")) {
                int equals = pair.indexOf('=');
                if (equals > 0) {
                    values.put(pair.substring(0, equals), pair.substring(equals + 1));
                }
            }
        }
        return values;
    }
}
