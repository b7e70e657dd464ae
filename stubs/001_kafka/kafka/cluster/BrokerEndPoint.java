/*
 * Stand-in for the broker's endpoint of another broker, which the vendor broker holds: its id,
 * host and port.
 */
package kafka.cluster;

public class BrokerEndPoint {
    private final int id;
    private final String host;
    private final int port;

    public BrokerEndPoint(int id, String host, int port) {
        this.id = id;
        this.host = host;
        this.port = port;
    }

    public int id() {
        return id;
    }

    public String host() {
        return host;
    }

    public int port() {
        return port;
    }
}
