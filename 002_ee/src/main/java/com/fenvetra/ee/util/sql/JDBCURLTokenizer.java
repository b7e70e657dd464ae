/*
 * Parses a JDBC connection URL into a database type, host, port and database name. processURL
 * drives the work: it finds the JDBC prefix, reads the vendor word with getType, then follows a
 * per-vendor token grammar using setHost, setPort and setDbName, or parseOracleURLInTNSNAMESFormat
 * for Oracle descriptors. All methods share the tokenPos/tokenLength cursor inherited from
 * BaseTokenizer, and each one leaves the cursor on the token the next step expects. The results
 * are held in fields that callers read through the getters after processURL returns; a false
 * return can still leave some of them set.
 */
package com.fenvetra.ee.util.sql;

import com.fenvetra.ee.agent.appagent.services.transactionmonitor.TransactionMonitoringService;
import com.fenvetra.ee.agent.appagent.services.transactionmonitor.jdbc.JDBCConfiguration;
import com.fenvetra.ee.util.string.StringOperations;

public class JDBCURLTokenizer extends BaseTokenizer {
    public JDBCURLTokenizer(String newStr, final JDBCConfiguration jdbcConfiguration) {
        super(newStr);
        this.jdbcConfiguration = jdbcConfiguration;
    }

    //PRIVATE
    //PRoperties
    private static final char[] SEPERATORS = {':','/','@','?','=',',',';','(',')'};
    /**
     * nextToken tests this before the single separators, so "//" comes back as one two-character
     * token rather than two '/' tokens.
     */
    private static final char[] DOUBLE_SLASH_STR = "//".toCharArray();
    private static final char[] JDBC_STR = "JDBC".toCharArray();
    /**
     * processURL searches for this prefix and for JDBC_JTDS_STR before it falls back to the plain
     * JDBC_STR search.
     */
    private static final char[] JDBC_BEA_STR = "JDBC:BEA".toCharArray();
    private static char[] JDBC_JTDS_STR = "JDBC:JTDS".toCharArray();


    /**
     * These keys are looked for only inside Oracle descriptor URLs, by
     * parseOracleURLInTNSNAMESFormat.
     */
    private static char[] ORACLE_HOST_KEY = "HOST".toCharArray();
    private static char[] ORACLE_PORT_KEY = "PORT".toCharArray();
    private static char[] ORACLE_INSTANCE_NAME_KEY = "INSTANCE_NAME".toCharArray();
    private static char[] ORACLE_SERVICE_NAME_KEY = "SERVICE_NAME".toCharArray();

    
    /**
     * getType returns OTHER for any vendor word it does not know, and processURL then gives up
     * with false.
     */
    public enum DBType {ORACLE,MYSQL,POSTGRES,DB2,SQLSERVER,SYBASE,ODBC_BRIDGE,MARIADB,INFORMIX,OTHER};
    
    private static char[] ORACLE_STR = "ORACLE".toCharArray();
    private static char[] MICROSOFT_STR = "MICROSOFT".toCharArray();
    private static char[] SYBASE_TDS_STR = "SYBASE:TDS".toCharArray();
    private static char[] SYBASE_STR = "SYBASE".toCharArray();
    private static char[] SQLSERVER_STR = "SQLSERVER".toCharArray();
    private static char[] ODBC_STR= "ODBC".toCharArray();
    private static char[] MYSQL_STR= "MYSQL".toCharArray();
    private static char[] POSTGRESQL_STR= "POSTGRESQL".toCharArray();
    private static char[] DB2_STR= "DB2".toCharArray();
    private static char[] MARIADB_STR= "MARIADB".toCharArray();
    private static char[] INFORMIX_STR = "INFORMIX".toCharArray();



    private static final String LOCALHOST_STR = "localhost";
    private static final String LOCALHOST_IP = "127.0.0.1";

    /**
     * Compares the lower-cased host with the two literal forms, so "LocalHost" matches; any other
     * loopback spelling does not, and null gives false.
     */
    public boolean isLocalHost(String host) {
        if (host == null) return false;
        String lowerCaseHost = host.toLowerCase();
        if (lowerCaseHost.equals(LOCALHOST_STR) || lowerCaseHost.equals(LOCALHOST_IP))
            return true;
        else
            return false;
    }

    private static char[] EQUALS = "=".toCharArray();
    private static char[] RIGHT_PAREN = ")".toCharArray();

    /**
     * These defaults are used when no numeric token follows the host; MySQL and MariaDB share
     * 3306.
     */
    private static int MYSQL_DEFAULT_PORT = 3306;
    private static int ORACLE_DEFAULT_PORT = 1521;
    private static int POSTGRES_DEFAULT_PORT = 5432;
    private static int SQLSERVER_DEFAULT_PORT = 1433;
    private static int SYBASE_DEFAULT_PORT = 7100;
    private static int DB2_DEFAULT_PORT = 1527;
    private static int MARIADB_DEFAULT_PORT = 3306;
    private static int INFORMIX_DEFAULT_PORT = 9088;

    /**
     * setHost reads this on every call to decide whether a localhost host is replaced.
     */
    private final JDBCConfiguration jdbcConfiguration;
    // POST bean resolution
    private DBType dbType;
    /**
     * Nothing in this class clears these, so an instance reused for a second URL keeps any value
     * the second parse does not overwrite.
     */
    private String host = null;
    private int port = 0;
    private String dbName = null;
                                        
    /**
     * Checks the character at the cursor, and nextToken calls it at each position while it builds
     * a word. A word therefore ends at the first digit, so "db2" becomes the tokens "db" and "2",
     * and setHost and setDbName glue such pieces back together.
     */
    public boolean isNormal() {
       if(isNumeric()) {
           return false;
       }
       if(isMatch(DOUBLE_SLASH_STR)) {
           return false;
       }
       if(isMember(WHITESPACE)) {
           return false;
       }
       if(isMember(SEPERATORS)) {
           return false;
       }
       return true;
    }
    
    @Override
    public boolean nextToken() {
        // Steps past the previous token; tokenLength stays 0 while the next token is being
        // measured.
        tokenPos +=tokenLength;
        tokenLength = 0;
        if(tokenPos >= fullLength) {
            return false;
        }
        while(isMember(WHITESPACE)) {
            tokenPos++;
            if(tokenPos >= fullLength) {
                return false;
            }
        }
        // Tokens are classified in this order: "//", a single separator, a quoted run, a digit
        // run, then a word. For "h:3306/db" that gives "h", ":", "3306", "/", "db".
        if(isMatch(DOUBLE_SLASH_STR)) {
            tokenLength = 2;
            return true;
        } else if(isMember(SEPERATORS)) {
            tokenLength = 1;
            return true;
        } else if(isQuote()) {
            int curTokenPos = tokenPos;
            tokenPos++;
            while(!isQuote()) {
                tokenPos++;
            }
            tokenLength = tokenPos - curTokenPos;
            // The length counts both quote characters, and tokenPos goes back to the opening quote
            // so that the position and length describe the whole quoted token.
            tokenLength++;
            tokenPos = curTokenPos;
            return true;
        } else if(isNumeric()) {
            int numStart = tokenPos;
            while(isNumeric()) {
                tokenPos++;
            }
            tokenLength = tokenPos - numStart;
            tokenPos = numStart;
            return true;
        } else if(isNormal()) {
            int startPos = tokenPos;
            while(isNormal()) {
                tokenPos++;
                // A word that runs to the end of the input is still returned as a token, and the
                // next call then returns false.
                if(tokenPos >= fullLength) {
                    tokenLength = tokenPos - startPos;
                    tokenPos = startPos;
                    return true;
                }
            }
            tokenLength = tokenPos - startPos;
            tokenPos = startPos;
            return true;
        } else {
            return true;
        }
    }

    /**
     * Matches the vendor word at the cursor. The SYBASE:TDS form is tested before SYBASE, and
     * these branches step the cursor forward by three or two tokens before setHost reads on.
     * MICROSOFT counts only when it is followed by ':' and SQLSERVER; both tokens are used up
     * while checking.
     */
    public DBType getType() {
        if(isMatch(ORACLE_STR)) {
            return DBType.ORACLE; 
        } else if(isMatch(SYBASE_TDS_STR)) {
            nextToken();
            nextToken();
            nextToken();
            return DBType.SYBASE;
        } else if(isMatch(SYBASE_STR)) {
            nextToken();
            nextToken();
            return DBType.SYBASE;
        } else if(isMatch(MICROSOFT_STR)) {
            if(nextToken() && isMatch(':')) {
                if(nextToken() && isMatch(SQLSERVER_STR)) {
                    return DBType.SQLSERVER;
                } else {
                    return DBType.OTHER;
                }
            } else {
                return DBType.OTHER;
            }
        } else if(isMatch(SQLSERVER_STR)) {
            return DBType.SQLSERVER;
        } else if(isMatch(MYSQL_STR)) {
            return DBType.MYSQL;
        } else if(isMatch(POSTGRESQL_STR)) {
            return DBType.POSTGRES;
        } else if(isMatch(DB2_STR)) {
            return DBType.DB2;
        } else if(isMatch(ODBC_STR)) {
            return DBType.ODBC_BRIDGE;
        } else if(isMatch(MARIADB_STR)) {
            return DBType.MARIADB;
        } else if(isMatch(INFORMIX_STR)) {
            return DBType.INFORMIX;
        } else {
            return DBType.OTHER;
        }
    }

    /**
     * Key that SQL Server and Sybase URLs search for when no '/' follows the host or port.
     */
    private static char[] DATABASENAME_STR = new String("DATABASENAME").toCharArray();
    /**
     * Returns true when the URL fits the grammar for its vendor and false at the first token that
     * does not. Each vendor branch checks the cursor position its next step relies on before it
     * moves on.
     */
    public boolean processURL() {
        if (findNext(JDBC_BEA_STR) == true) {
            if (findNext(':')) {
            }else {
                return false;
            }
        } else {
            // reset() is called before each fallback prefix search, so every search starts from
            // the same place.
            reset();
            if (findNext(JDBC_JTDS_STR) == true) {
                if (findNext(':')) {
                }else {
                    return false;
                }
            } else {
                reset();
                if (findNext(JDBC_STR) == false) {
                    return false;
                }
            }
        }

        if(findNext(':')) {
        } else {
            return false;
        }
        // The vendor word must be a plain word token before getType can classify it.
        if(nextToken() && isNormal()) {
        } else {
            return false;
        }
        // do the rest depending on db type
        dbType = getType();
        if(dbType == DBType.OTHER) {
            return false;
        } else if(dbType == DBType.MYSQL) {
            if(findNext(DOUBLE_SLASH_STR)) {
            } else {
                return false;
            }
            boolean valid = setHost();
            if(valid == false) {
                return false;
            }
            if(isMatch(':') && !nextToken()) {
                return false;
            }
            if(isNumeric()) {
                setPort(tokenToInt());
            } else {
                setPort(MYSQL_DEFAULT_PORT);
            }
            // This advances only when the cursor is not already on '/', which means past a port
            // token. Without a port, as in "//db1/sales", the cursor is already on '/' and port
            // stays 3306.
            if(!isMatch('/') && !nextToken()) {
                return false;
            }
            if(isMatch('/')) {
            } else {
                return false;
            }
            if(nextToken() && isNormal()) {
            } else {
                return false;
            }
            setDbName();
            if(true) return true;
        }
        else if(dbType == DBType.SQLSERVER) {
            if(findNext(DOUBLE_SLASH_STR)) {
            } else {
                return false;
            }
            boolean valid = setHost();
            if(valid == false) {
                return false;
            }
            // Unlike MySQL, SQL Server accepts a URL that ends after the host colon or after the
            // port, returning true with dbName still null.
            if(isMatch(':') && !nextToken()) {
                return true;
            } else { }
            if(isNumeric()) {
                setPort(tokenToInt());
                if(!nextToken()) {
                    return true;
                }
            } else {
                setPort(SQLSERVER_DEFAULT_PORT);
            }
            if(isMatch('/')) {
                if(nextToken() && isNormal()) {

                } else {
                    return false;
                }
                setDbName();
            } else {
                // With no '/' here, the database name is taken from the word after the next
                // DATABASENAME key and its '='.
                if(findNext(DATABASENAME_STR)) {
                } else {
                    return false;
                }
                if(findNext('=')) {
                } else {
                    return false;
                }
                if(nextToken() && isNormal()) {
                } else {
                    return false;
                }
                setDbName();
            }
        } else if(dbType == DBType.SYBASE) {
            // This check has no effect, since setHost reads the next token whether or not the
            // cursor sits on "//".
            if(isMatch(DOUBLE_SLASH_STR)) {
            } else {  }
            boolean valid = setHost();
            if(valid == false) {
                return false;
            }
            if(isMatch(':') && !nextToken()) {
                return true;
            } else { }
            if(isNumeric()) {
                setPort(tokenToInt());
                if(!nextToken()) {
                    return true;
                }
            } else {
                setPort(SYBASE_DEFAULT_PORT);
            }
            if(isMatch('/')) {
                if(nextToken() && isNormal()) {

                } else {
                    return false;
                }
                setDbName();
            } else {
                if(findNext(DATABASENAME_STR)) {
                } else {
                    return false;
                }
                if(findNext('=')) {
                } else {
                    return false;
                }
                if(nextToken() && isNormal()) {
                } else {
                    return false;
                }
                setDbName();
            }
        } else if(dbType == DBType.POSTGRES) {
            // Same grammar as MySQL, with 5432 as the default port.
            if(findNext(DOUBLE_SLASH_STR)) {
            } else {
                return false;
            }
            boolean valid = setHost();
            if(valid == false) {
                return false;
            }
            if(isMatch(':') && !nextToken()) {
                return false;
            } else { }
            if(isNumeric()) {
                setPort(tokenToInt());
            } else {
                setPort(POSTGRES_DEFAULT_PORT);
            }
            if(!isMatch('/') && !nextToken()) {
                return false;
            }
            if(isMatch('/')) {
            } else {
                return false;
            }
            if(nextToken() && isNormal()) {
            } else {
                return false;
            }
            setDbName();
        }
        else if(dbType == DBType.DB2) {
            if(findNext(DOUBLE_SLASH_STR)) {
            } else {
                return false;
            }
            boolean valid = setHost();
            if(valid == false) {
                return false;
            }
            if(isMatch(':') && !nextToken()) {
                return false;
            } else { }
            if(isNumeric()) {
                setPort(tokenToInt());
            } else {
                setPort(DB2_DEFAULT_PORT);
            }
            // DB2 returns true even when the '/' or the database name is missing, leaving dbName
            // unset.
            if(!isMatch('/') && !nextToken()) {
                return true;
            }
            if(isMatch('/')) {
            } else {
                return true;
            }
            if(nextToken() && isNormal()) {
            } else {
                return true;
            }
            setDbName();
        }
        else if(dbType == DBType.ORACLE) {
        	
            if(findNext('@')) {
            } else {
                return false;
            }

            // getChar(1) looks one character past the cursor; an opening parenthesis there selects
            // the descriptor form, and that path falls through to the final true whatever it
            // finds.
            if (getChar(1) == '(') {
                parseOracleURLInTNSNAMESFormat();
            }
            else {

                boolean valid = setHost();
                if(valid == false) {
                    return false;
                }
                // For "@dbhost:1521:ORCL" this gives host "dbhost", port 1521 and, after
                // findNext(':'), dbName "ORCL". For "@dbhost:ORCL" the non-numeric token gets the
                // default port 1521 and becomes the name.
                if(isMatch(':') && !nextToken()) {
                    return false;
                } else { }

                if(isNumeric()) {
                    setPort(tokenToInt());
                    if(findNext(':')) {
                        //ignore SERVICE-NAME
                    } else {
                        return false;
                    }
                    if(!nextToken()) {
                        return false;
                    }
                } else {
                    setPort(ORACLE_DEFAULT_PORT);
                }
                if(isNormal()) {
                } else {
                    return false;
                }
                setDbName();
            }
        }
        else if (dbType == DBType.ODBC_BRIDGE) {
            // The word after the next colon is stored as the host; setHost's result is not checked
            // and the branch goes on to the final true.
            if( findNext(':')) {
            } else {
                return false;
            }
            
            setHost();    
        }
        else if(dbType == DBType.MARIADB) {
            // MariaDB and Informix follow the MySQL grammar, with their own default ports.
            if(findNext(DOUBLE_SLASH_STR)) {
            } else {
                return false;
            }
            boolean valid = setHost();
            if(valid == false) {
                return false;
            }
            if(isMatch(':') && !nextToken()) {
                return false;
            } else { }
            if(isNumeric()) {
                setPort(tokenToInt());
            } else {
                setPort(MARIADB_DEFAULT_PORT);
            }
            if(!isMatch('/') && !nextToken()) {
                return false;
            }
            if(isMatch('/')) {
            } else {
                return false;
            }
            if(nextToken() && isNormal()) {
            } else {
                return false;
            }
            setDbName();
        }

        else if(dbType == DBType.INFORMIX) {
            if(findNext(DOUBLE_SLASH_STR)) {
            } else {
                return false;
            }
            boolean valid = setHost();
            if(valid == false) {
                return false;
            }
            if(isMatch(':') && !nextToken()) {
                return false;
            } else { }
            if(isNumeric()) {
                setPort(tokenToInt());
            } else {
                setPort(INFORMIX_DEFAULT_PORT);
            }
            if(!isMatch('/') && !nextToken()) {
                return false;
            }
            if(isMatch('/')) {
            } else {
                return false;
            }
            if(nextToken() && isNormal()) {
            } else {
                return false;
            }
            setDbName();
        }
        // Reached by every branch that did not return early.
        return true;
    }
    public DBType getDbType() {
        return dbType;
    }

    public void setDbType(DBType dbType) {
        this.dbType = dbType;
    }

    public String getHost() {
        return host;
    }

    /**
     * Starts by calling nextToken, so the cursor must sit just before the host. A host that starts
     * with a word is built from word and digit pieces until some other token turns up. A host that
     * starts with a digit is read as four dot-separated groups inside the current token and
     * rebuilt as "a.b.c.d". On success the cursor is left on the token after the host.
     */
    public boolean setHost() {
        StringBuilder buf = new StringBuilder();
        if(nextToken()) {
        } else {
            return false;
        }
        if(isNormal()) {
            boolean done = false;
            while(!done) {
             if(isNormal()) {
                 buf.append(tokenToString());
                 if(nextToken()) {
                   
                 } else {
                     // the URL ends with the host
                     break;
                 }
             }
             done = true;
             // A digit run keeps the loop going, so "db-01" is rebuilt from "db-" and "01".
             if(isFullNumeric(0)) {
                 buf.append(tokenToString());
                 done = false;
                 if(nextToken()) {

                 } else {
                     break;
                 }
             }
            }
        } else {
            if(isNumeric(0)) {
            } else {
                return false;
            }
            int curPos = 0;
            for(int i=0;i<4;i++) {
                if(isNumeric(curPos)) {

                } else {
                    return false; 
                }
                buf.append(tokenToInt(curPos));
                if(i<3) {
                    // Walks through the numeric token to the dot after each of the first three
                    // groups; running off the token's end means a malformed address, so the method
                    // returns false.
                    while(getChar(curPos)!='.') {
                        curPos++;
                        if(curPos >= tokenLength) {
                            return false;
                        }
                    }
                    curPos++;
                    buf.append('.');
                }

            }
            // the URL may end with the host
            nextToken();
        }
        this.host = buf.toString();
        // Localhost is replaced only when the configuration asks for it and the lookup returns a
        // non-empty value; otherwise the literal host is kept.
        if (jdbcConfiguration.isResolveLocahostDatabaseHostToUniqueHostName()){
            if(isLocalHost(this.host)){

                String resolvedHost = getUniqueHostInformation();

                if(!StringOperations.isEmpty(resolvedHost)){
                    this.host = resolvedHost;
                }
            }
        }
        return true;
    }

    /**
     * Protected, so a subclass can supply the replacement host without the transaction monitor.
     */
    protected String getUniqueHostInformation() {
        return TransactionMonitoringService.getTransactionMonitor().getConfigChannel().getUniqueHostInformation();
    }

    public int getPort() {
        return port;
    }

    public void setPort(int port) {
        this.port = port;
    }

    public String getDbName() {
        return dbName;
    }

    /**
     * Unlike setHost it does not advance first, so callers must leave the cursor on the first name
     * token. If that token is neither a word nor a digit run, dbName becomes the empty string, and
     * the method returns true in every case.
     */
    public boolean setDbName() {
        StringBuilder buf = new StringBuilder();
        boolean done = false;
        while(!done) {
            if(isNormal()) {
                buf.append(tokenToString());
                if(nextToken()) {
                } else {
                    break;
                }
            }
            done = true;
            if(isFullNumeric(0)) {
                buf.append(tokenToString());
                done = false;
                if(nextToken()) {
                } else {
                    break;
                }
            }
        }
        this.dbName = buf.toString();
        return true;
    }

    /**
     * Scans every remaining token for the HOST, PORT and INSTANCE_NAME or SERVICE_NAME keys. For
     * "(HOST=a)(HOST=b)(PORT=1522)(SERVICE_NAME=orcl)" this gives host "a,b", port 1522 and dbName
     * "orcl". Only the first numeric PORT counts, and 1521 is used when none is found. Host and
     * dbName are overwritten only when a value was found.
     */
    private void parseOracleURLInTNSNAMESFormat() {

        boolean gotPort = false;
        StringBuilder sbHost = new StringBuilder();
        StringBuilder sbDataBase = new StringBuilder();

        while (!isEOF() && nextToken()) {

            // Keys are words, so separators and digit runs are skipped straight away.
            if (!isNormal())
                continue;

            if (isMatch(ORACLE_HOST_KEY)) {

                appendNewURLValue(sbHost);

            }
            else if (isMatch(ORACLE_PORT_KEY) && gotPort == false) {

                if (!nextToken())
                    break;

                if (!isMember(EQUALS))
                    continue;

                if (!nextToken())
                    break;

                if (isNumeric()) {
                    this.port = tokenToInt();
                    gotPort = true;
                }

            }
            else if (isMatch(ORACLE_INSTANCE_NAME_KEY) || isMatch(ORACLE_SERVICE_NAME_KEY)) {

                appendNewURLValue(sbDataBase);
            }

        }

        if (!gotPort)
            this.port = ORACLE_DEFAULT_PORT;

        if (sbHost.length() > 0)
            this.host = sbHost.toString();
        if (sbDataBase.length() > 0)
            this.dbName = sbDataBase.toString();

    }


    /**
     * Expects '=' as the next token, then joins the text of every token up to the closing ')' or
     * the end of input, so a value with separators inside it, such as "a:b", is kept whole. An
     * empty value adds nothing, which keeps stray commas out of the list.
     */
    private void appendNewURLValue(StringBuilder sbAppendTo) {
        if (!nextToken())
            return;

        if (!isMember(EQUALS))
            return;

        StringBuilder sb = new StringBuilder();

        while(nextToken() && !isMember(RIGHT_PAREN)) {

            sb.append(tokenToString());

            if (isEOF())
                break;

        }

        if (sb.length() > 0) {
            //If we already have some results.. delimit with a comma
            if (sbAppendTo.length() > 0) {
                sbAppendTo.append(',');
            }
            sbAppendTo.append(sb);
        }
    }

    @Override
    public String toString() {
        // Shows the parsed fields only; the tokenizer's cursor state is left out.
        return "JDBCURLTokenizer{" +
                "dbType=" + dbType +
                ", host='" + host + '\'' +
                ", port=" + port +
                ", dbName='" + dbName + '\'' +
                '}';
    }
}
