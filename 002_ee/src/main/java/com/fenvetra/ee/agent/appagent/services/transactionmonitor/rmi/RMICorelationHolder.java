/*
 * A process-wide singleton that holds two per-thread correlation values: one header string and one
 * otel header map. Each setter stores its value only for the calling thread, so other threads
 * never see it, and clear() sets both values to null for the current thread.
 */
package com.fenvetra.ee.agent.appagent.services.transactionmonitor.rmi;

import java.util.Map;

public class RMICorelationHolder {
    private ThreadLocal<String> rmiCorelationHeader;
    private ThreadLocal<Map<String, String>> otelRmiCorrelationHeader;

    /**
     * Created eagerly when the class loads; because the constructor is private, this is the only
     * instance.
     */
    private static RMICorelationHolder rmiCorelationHolder =  new RMICorelationHolder();

    private RMICorelationHolder()
    {
        rmiCorelationHeader = new ThreadLocal<String>();
        otelRmiCorrelationHeader = new ThreadLocal<Map<String, String>>();
    }

    public static RMICorelationHolder getRMICorelationHolder()
    {
        return rmiCorelationHolder;
    }

    public void setHeader(String header) {
        rmiCorelationHeader.set(header);
    }

    public String getHeader() {
        return rmiCorelationHeader.get();
    }

    public void setOtelHeaders(Map<String, String> headerMap) {
        otelRmiCorrelationHeader.set(headerMap);
    }

    public Map<String, String> getOtelHeaders() {
        return otelRmiCorrelationHeader.get();
    }

    public void clear() {
        rmiCorelationHeader.set(null);
        otelRmiCorrelationHeader.set(null);
    }
}
