/*
 * Drives one remote call of the shop bean inside an originating transaction while the agent
 * exports spans, then checks the client and server spans recorded for it. The span log is made
 * before the agent starts. The registry runs on a free port, and the call runs between the begin
 * and end of checkout. The server's registry is unexported in finally, so its port is released
 * even when the call fails.
 */
package com.fenvetra.ee.agent.appagent.services.transactionmonitor.ejb;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.fenvetra.ee.agent.appagent.kernel.AgentDelegateFactory;
import com.fenvetra.ee.agent.appagent.services.transactionmonitor.kafka.OtelSpanLog;
import com.fenvetra.ee.agent.appagent.services.transactionmonitor.kafka.TestAgent;
import com.fenvetra.ee.apm.appagent.api.ITransactionDemarcator;
import ejbapp.Shop;
import ejbapp.ShopServer;
import java.net.ServerSocket;
import java.rmi.registry.LocateRegistry;
import java.rmi.registry.Registry;
import java.rmi.server.UnicastRemoteObject;
import org.junit.jupiter.api.Test;

/**
 * Runs in its own JVM with the agent's OpenTelemetry setting on.
 */
class EJBOpenTelemetryTest {

    @Test
    void beanCallIsAClientSpanAndAServerSpanOfOneTraceWithTheRpcAttributes() throws Exception {
        OtelSpanLog spans = new OtelSpanLog();
        TestAgent.start();
        int port;
        // Binding port 0 lets the OS pick a free port, and the socket closes at the end of this
        // block so the registry can take that port.
        try (ServerSocket free = new ServerSocket(0)) {
            port = free.getLocalPort();
        }
        Registry serverRegistry = ShopServer.start(port);
        try {
            Shop shop = (Shop) LocateRegistry.getRegistry("localhost", port).lookup("shop");
            ITransactionDemarcator demarcator = AgentDelegateFactory.getAgentDelegate();
            demarcator.beginOriginatingTransactionAndAddCurrentThread("checkout", null);
            shop.order("o-1");
            demarcator.endOriginatingTransactionAndRemoveCurrentThread();
        } finally {
            UnicastRemoteObject.unexportObject(serverRegistry, true);
        }

        // Judging by the assertions, element 0 of a span is the trace id, 1 the span id, 2 the
        // parent span id and 3 the span's JSON. The client span is keyed by the interface method
        // and the server span by the bean class method.
        String[] client = spans.get("ejbapp.Shop/order").get(0);
        String[] server = spans.get("ejbapp.ShopBean/order").get(0);
        assertEquals(client[0], server[0]);
        assertEquals(client[1], server[2]);
        // In OTLP JSON, span kind 3 is CLIENT and 2 is SERVER.
        assertTrue(client[3].contains("\"kind\":3"), client[3]);
        assertTrue(server[3].contains("\"kind\":2"), server[3]);
        assertTrue(client[3].contains("\"key\":\"rpc.system\",\"value\":{\"stringValue\":\"java_rmi\"}"), client[3]);
        assertTrue(server[3].contains("\"key\":\"rpc.method\",\"value\":{\"stringValue\":\"order\"}"), server[3]);
    }
}
