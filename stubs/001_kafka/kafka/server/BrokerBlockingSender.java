/*
 * Stand-in for the vendor broker's blocking sender to another broker: it sends each request over
 * kafka-clients' network client, in plain text, and waits for the answer.
 */
package kafka.server;

import java.io.IOException;
import java.net.SocketTimeoutException;
import java.util.Collections;

import kafka.cluster.BrokerEndPoint;

import org.apache.kafka.clients.ApiVersions;
import org.apache.kafka.clients.ClientRequest;
import org.apache.kafka.clients.ClientResponse;
import org.apache.kafka.clients.ManualMetadataUpdater;
import org.apache.kafka.clients.MetadataRecoveryStrategy;
import org.apache.kafka.clients.NetworkClient;
import org.apache.kafka.clients.NetworkClientUtils;
import org.apache.kafka.common.Node;
import org.apache.kafka.common.metrics.Metrics;
import org.apache.kafka.common.network.NetworkReceive;
import org.apache.kafka.common.network.PlaintextChannelBuilder;
import org.apache.kafka.common.network.Selectable;
import org.apache.kafka.common.network.Selector;
import org.apache.kafka.common.requests.AbstractRequest;
import org.apache.kafka.common.utils.LogContext;
import org.apache.kafka.common.utils.Time;

public class BrokerBlockingSender implements AutoCloseable {
    /**
     * A fixed 30-second timeout; Kafka's BrokerBlockingSender takes replica.socket.timeout.ms from
     * the broker config.
     */
    private static final int REQUEST_TIMEOUT_MS = 30_000;

    private final Node target;
    private final NetworkClient client;
    private final Time time;

    public BrokerBlockingSender(BrokerEndPoint endPoint, KafkaConfig config, Metrics metrics, Time time, int fetcherId,
                                String clientId, LogContext logContext, String metricGroupPrefix) {
        this.target = new Node(endPoint.id(), endPoint.host(), endPoint.port());
        this.time = time;
        PlaintextChannelBuilder channelBuilder = new PlaintextChannelBuilder(config.interBrokerListenerName());
        channelBuilder.configure(Collections.emptyMap());
        Selector selector = new Selector(NetworkReceive.UNLIMITED, 60_000, metrics, time, metricGroupPrefix,
                Collections.singletonMap("broker-id", String.valueOf(endPoint.id())), false, channelBuilder, logContext);
        this.client = new NetworkClient(selector, new ManualMetadataUpdater(), clientId + fetcherId, 1, 0, 0,
                Selectable.USE_DEFAULT_BUFFER_SIZE, Selectable.USE_DEFAULT_BUFFER_SIZE, REQUEST_TIMEOUT_MS,
                10_000, 30_000, time, false, new ApiVersions(), logContext, MetadataRecoveryStrategy.NONE);
    }

    /** Sends the request to the broker once it is reachable, and returns its answer. */
    public ClientResponse sendRequest(AbstractRequest.Builder<? extends AbstractRequest> requestBuilder) throws IOException {
        if (!NetworkClientUtils.awaitReady(client, target, time, REQUEST_TIMEOUT_MS))
            throw new SocketTimeoutException("Broker " + target + " was not ready in " + REQUEST_TIMEOUT_MS + " ms");
        // On a failed send this stub simply lets the exception propagate, while Kafka's version
        // closes the connection to the target broker first.
        ClientRequest request = client.newClientRequest(target.idString(), requestBuilder, time.milliseconds(), true);
        return NetworkClientUtils.sendAndReceive(client, request, time);
    }

    @Override
    public void close() {
        client.close();
    }
}
