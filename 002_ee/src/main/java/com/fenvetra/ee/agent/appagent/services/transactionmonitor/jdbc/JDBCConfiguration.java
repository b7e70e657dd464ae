package com.fenvetra.ee.agent.appagent.services.transactionmonitor.jdbc;

/**
 * How the agent reports the databases that JDBC calls reach.
 */
public class JDBCConfiguration {

    private final boolean resolveLocahostDatabaseHostToUniqueHostName;

    /**
     * @param resolveLocahostDatabaseHostToUniqueHostName whether a database on localhost is
     *        reported under this host's unique name
     */
    public JDBCConfiguration(boolean resolveLocahostDatabaseHostToUniqueHostName) {
        this.resolveLocahostDatabaseHostToUniqueHostName = resolveLocahostDatabaseHostToUniqueHostName;
    }

    public boolean isResolveLocahostDatabaseHostToUniqueHostName() {
        return resolveLocahostDatabaseHostToUniqueHostName;
    }
}
