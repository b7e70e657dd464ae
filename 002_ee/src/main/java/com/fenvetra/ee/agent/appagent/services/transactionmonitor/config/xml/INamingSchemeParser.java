package com.fenvetra.ee.agent.appagent.services.transactionmonitor.config.xml;

/**
 * Parses an entry point's transaction naming scheme.
 */
public interface INamingSchemeParser {
}
