/*
 * Writes server.properties for one node that is both broker and controller, formats the storage
 * with a random cluster id if it is not yet formatted, and then runs Kafka in this process. The
 * config is rewritten on every start, so new ports take effect, while the formatted log directory
 * is kept.
 */
package broker;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

import org.apache.kafka.common.Uuid;

/**
 * Starts one Apache Kafka broker in KRaft mode, its own controller, on 127.0.0.1.
 *
 * <p>Usage: {@code KraftBrokerLauncher <data dir> <port> <controller port>}. The data directory is
 * formatted on the first start and kept afterwards.
 */
public class KraftBrokerLauncher {
    public static void main(String[] args) throws Exception {
        // The directory is made absolute so that log.dirs and the config path stay valid whatever
        // the working directory is.
        Path dir = Files.createDirectories(Paths.get(args[0]).toAbsolutePath());
        String port = args[1];
        String controllerPort = args[2];
        Path config = dir.resolve("server.properties");
        // Every replication factor and min ISR is 1 because there is only this node; a zero
        // rebalance delay lets consumer groups start without waiting.
        Files.writeString(config, String.join("\n",
                "process.roles=broker,controller",
                "node.id=1",
                "controller.quorum.voters=1@127.0.0.1:" + controllerPort,
                "listeners=PLAINTEXT://127.0.0.1:" + port + ",CONTROLLER://127.0.0.1:" + controllerPort,
                "advertised.listeners=PLAINTEXT://127.0.0.1:" + port,
                "controller.listener.names=CONTROLLER",
                "inter.broker.listener.name=PLAINTEXT",
                "listener.security.protocol.map=PLAINTEXT:PLAINTEXT,CONTROLLER:PLAINTEXT",
                "log.dirs=" + dir.resolve("logs"),
                "offsets.topic.replication.factor=1",
                "transaction.state.log.replication.factor=1",
                "transaction.state.log.min.isr=1",
                "group.initial.rebalance.delay.ms=0",
                ""));
        // meta.properties in the logs directory shows that storage is already formatted, so a
        // restart skips formatting and keeps its cluster id.
        if (!Files.exists(dir.resolve("logs").resolve("meta.properties"))) {
            int formatted = kafka.tools.StorageTool.execute(new String[] {
                "format", "-t", Uuid.randomUuid().toString(), "-c", config.toString()}, System.out);
            if (formatted != 0)
                throw new IllegalStateException("Formatting " + dir + " failed: " + formatted);
        }
        // This call does not return until the broker shuts down.
        kafka.Kafka.main(new String[] {config.toString()});
    }
}
