package com.fenvetra.ee.agent.appagent.boot.intf;

/**
 * An object that carries the transaction context it continues itself, rather than in the agent's
 * maps.
 */
public interface IForkedInstanceTemplate {

    Object getTic();

    void setTic(Object transactionIdentificationContext);
}
