package com.fenvetra.ee.agent.appagent.services.transactionmonitor.nonboot.spi;

/**
 * A call from one application component to another.
 */
public class ComponentLink {
}
