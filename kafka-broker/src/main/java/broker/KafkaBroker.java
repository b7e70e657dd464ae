/*
 * Starts a Kafka broker as a child java process running KraftBrokerLauncher, using the launcher
 * module's compiled classes plus a classpath listed in a file beside them. Tests then create
 * topics through an admin client and stop the process with close(). The constructor returns once
 * the process has been spawned, without waiting for the broker to listen.
 */
package broker;

import java.io.File;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Collections;
import java.util.Properties;
import java.util.concurrent.TimeUnit;

import org.apache.kafka.clients.admin.Admin;
import org.apache.kafka.clients.admin.AdminClientConfig;
import org.apache.kafka.clients.admin.NewTopic;

/**
 * A real Kafka broker started by kafka-broker's launcher in its own process, on 127.0.0.1, for the
 * tests of the modules beside this one.
 */
public final class KafkaBroker implements AutoCloseable {
    private final Process process;
    public final String bootstrapServers;

    public KafkaBroker(Path dataDir) throws Exception {
        // Two ports are taken from the OS in turn: this one for clients, and the one at the end of
        // the argument list for the controller.
        int port = freePort();
        bootstrapServers = "127.0.0.1:" + port;
        // This relative path resolves against the working directory, so it only finds the launcher
        // when tests run from a module that sits beside kafka-broker.
        Path launcher = Paths.get("../kafka-broker/target");
        String classPath = launcher.resolve("classes") + File.pathSeparator
                + Files.readString(launcher.resolve("broker.classpath")).trim();
        // The child runs on the same Java installation as the test, and its output and errors are
        // merged into broker.log in the data directory.
        process = new ProcessBuilder(Paths.get(System.getProperty("java.home"), "bin", "java").toString(),
                "-cp", classPath, "broker.KraftBrokerLauncher",
                dataDir.toString(), String.valueOf(port), String.valueOf(freePort()))
                .redirectErrorStream(true)
                .redirectOutput(dataDir.resolve("broker.log").toFile())
                .start();
    }

    /** Waits until the broker answers, then creates the topic. */
    public void createTopic(String topic, int partitions) throws Exception {
        Properties props = new Properties();
        props.put(AdminClientConfig.BOOTSTRAP_SERVERS_CONFIG, bootstrapServers);
        try (Admin admin = Admin.create(props)) {
            // Replication factor 1 fits the single broker; get() throws a TimeoutException if the
            // topic is not created within 120 seconds.
            admin.createTopics(Collections.singleton(new NewTopic(topic, partitions, (short) 1)))
                    .all().get(120, TimeUnit.SECONDS);
        }
    }

    private static int freePort() throws Exception {
        try (ServerSocket socket = new ServerSocket(0)) {
            return socket.getLocalPort();
        }
    }

    @Override
    public void close() throws Exception {
        // destroy() asks the process to end; if it is still alive after 30 seconds, it is killed
        // forcibly.
        process.destroy();
        if (!process.waitFor(30, TimeUnit.SECONDS))
            process.destroyForcibly();
    }
}
