package com.fenvetra.ee.agent.appagent.boot.intf;

/**
 * An object that carries the correlation of its asynchronous exit call itself, rather than in the
 * agent's maps.
 */
public interface IAsyncExitCorrelationTemplate {

    Object getAsyncExitCorrelationInfo();

    void setAsyncExitCorrelationInfo(Object asyncExitCorrelationInfo);
}
