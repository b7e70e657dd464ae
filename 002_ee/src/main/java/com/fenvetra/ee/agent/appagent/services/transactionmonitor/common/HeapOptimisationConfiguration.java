package com.fenvetra.ee.agent.appagent.services.transactionmonitor.common;

import java.util.Observable;
import java.util.Observer;

/**
 * Tells its observers when the agent's heap optimised mode is switched on or off.
 */
@SuppressWarnings("deprecation")
public class HeapOptimisationConfiguration extends Observable {

    public void registerObserver(Observer observer) {
        addObserver(observer);
    }
}
