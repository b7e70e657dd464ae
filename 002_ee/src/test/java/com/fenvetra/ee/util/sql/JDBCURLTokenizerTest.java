/*
 * Checks JDBCURLTokenizer against one URL for each driver syntax it handles, and against URLs it
 * must reject. Each accepted case builds a tokenizer with a JDBCConfiguration made from false and
 * calls processURL, which must return true before the getters are read. It then compares the
 * database type, host, port and database name. The URL is passed as each assertion's message, so a
 * failure names its case.
 */
package com.fenvetra.ee.util.sql;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.fenvetra.ee.agent.appagent.services.transactionmonitor.jdbc.JDBCConfiguration;
import com.fenvetra.ee.util.sql.JDBCURLTokenizer.DBType;
import org.junit.jupiter.api.Test;

class JDBCURLTokenizerTest {

    private static void assertParsed(String url, DBType type, String host, int port, String dbName) {
        JDBCURLTokenizer tokenizer = new JDBCURLTokenizer(url, new JDBCConfiguration(false));
        assertTrue(tokenizer.processURL(), url);
        assertEquals(type, tokenizer.getDbType(), url);
        assertEquals(host, tokenizer.getHost(), url);
        assertEquals(port, tokenizer.getPort(), url);
        assertEquals(dbName, tokenizer.getDbName(), url);
    }

    @Test
    void eachKindOfUrl() {
        assertParsed("jdbc:oracle:thin:@db-1.example.com:1522:ORCL", DBType.ORACLE, "db-1.example.com", 1522, "ORCL");
        // For an Oracle descriptor with an address list, the expected host joins both HOST values
        // with a comma. The port comes only from the first address (1530, not 1531), and the name
        // comes from SERVICE_NAME.
        assertParsed("jdbc:oracle:thin:@(DESCRIPTION=(ADDRESS_LIST=(ADDRESS=(PROTOCOL=TCP)(HOST=rac1)(PORT=1530))"
                + "(ADDRESS=(PROTOCOL=TCP)(HOST=rac2)(PORT=1531)))(CONNECT_DATA=(SERVICE_NAME=sales)))",
                DBType.ORACLE, "rac1,rac2", 1530, "sales");
        assertParsed("jdbc:mysql://10.0.0.5:3307/shop", DBType.MYSQL, "10.0.0.5", 3307, "shop");
        // With no port in the URL, the expected port falls back to 3306 for MariaDB. Likewise it
        // is 1433 for jTDS below and 1527 for DB2 given only a host.
        assertParsed("jdbc:mariadb://maria.example.com/inventory", DBType.MARIADB, "maria.example.com", 3306, "inventory");
        assertParsed("jdbc:postgresql://pg:5433/orders?ssl=true", DBType.POSTGRES, "pg", 5433, "orders");
        assertParsed("jdbc:db2://db2host:50000/SAMPLE", DBType.DB2, "db2host", 50000, "SAMPLE");
        assertParsed("jdbc:sqlserver://mssql:1434;databaseName=hr", DBType.SQLSERVER, "mssql", 1434, "hr");
        assertParsed("jdbc:microsoft:sqlserver://mssql:1433;DatabaseName=hr", DBType.SQLSERVER, "mssql", 1433, "hr");
        assertParsed("jdbc:jtds:sqlserver://mssql/hr;user=sa", DBType.SQLSERVER, "mssql", 1433, "hr");
        assertParsed("jdbc:bea:sqlserver://mssql:1435;databaseName=hr", DBType.SQLSERVER, "mssql", 1435, "hr");
        assertParsed("jdbc:sybase:Tds:syb:5000/pubs", DBType.SYBASE, "syb", 5000, "pubs");
        assertParsed("jdbc:informix-sqli://ifx:9089/stores:INFORMIXSERVER=ol", DBType.INFORMIX, "ifx", 9089, "stores");
        // For the ODBC bridge, the data source name is reported as the host, the port is 0 and the
        // name is null, with or without properties after the semicolon.
        assertParsed("jdbc:odbc:Payroll;UID=scott", DBType.ODBC_BRIDGE, "Payroll", 0, null);
        assertParsed("jdbc:odbc:Payroll", DBType.ODBC_BRIDGE, "Payroll", 0, null);
        // DB2 without a path still parses, with a null name, whereas the MySQL URL without a
        // database below is rejected.
        assertParsed("jdbc:db2://db2host", DBType.DB2, "db2host", 1527, null);
    }

    @Test
    void urlsItCannotParse() {
        // Rejected cases: a subprotocol the tokenizer does not handle, a URL missing the jdbc:
        // prefix, and a MySQL URL with no database.
        assertFalse(new JDBCURLTokenizer("jdbc:derby:memory:db", new JDBCConfiguration(false)).processURL());
        assertFalse(new JDBCURLTokenizer("mysql://host:3306/db", new JDBCConfiguration(false)).processURL());
        assertFalse(new JDBCURLTokenizer("jdbc:mysql://host:3306", new JDBCConfiguration(false)).processURL());
    }
}
