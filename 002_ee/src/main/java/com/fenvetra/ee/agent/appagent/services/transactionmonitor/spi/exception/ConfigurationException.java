package com.fenvetra.ee.agent.appagent.services.transactionmonitor.spi.exception;

/**
 * A configuration the agent cannot apply.
 */
public class ConfigurationException extends Exception {
}
