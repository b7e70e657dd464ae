/*
 * Tests the transaction monitor's services with the agent started once through TestAgent. It
 * covers errors in HTTP invocations, overflow reports from bounded collections, carrying a
 * transaction to another thread through the in-process producer and consumer interceptors,
 * diagnosing segments left running, backend resolution, and socket events. Most results are read
 * back from the configuration channel, where lastReported takes the newest reported transaction.
 * Tests that change config properties set them back at the end.
 */
package com.fenvetra.ee.agent.appagent.services.transactionmonitor.common;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.fenvetra.ee.agent.appagent.kernel.AgentDelegateFactory;
import com.fenvetra.ee.agent.appagent.kernel.ConfigManager;
import com.fenvetra.ee.agent.appagent.kernel.ControllerChannelStandIn;
import com.fenvetra.ee.agent.appagent.kernel.LifeCycleManager;
import com.fenvetra.ee.agent.appagent.kernel.spi.IConfigManager;
import com.fenvetra.ee.agent.appagent.services.transactionmonitor.TransactionMonitoringService;
import com.fenvetra.ee.agent.appagent.services.transactionmonitor.common.activity.ActivityInterceptorContainer;
import com.fenvetra.ee.agent.appagent.services.transactionmonitor.common.exitcall.ExitCallRegistry;
import com.fenvetra.ee.agent.appagent.services.transactionmonitor.common.exitcall.resolution.LargeProfileBackendResolver;
import com.fenvetra.ee.agent.appagent.services.transactionmonitor.error.common.StringError;
import com.fenvetra.ee.agent.appagent.services.transactionmonitor.kafka.TestAgent;
import com.fenvetra.ee.agent.appagent.services.transactionmonitor.network.socketevents.SocketEventUtil;
import com.fenvetra.ee.agent.appagent.services.transactionmonitor.nonboot.spi.ICurrentTransactionContext;
import com.fenvetra.ee.agent.appagent.services.transactionmonitor.spi.IErrorObject;
import com.fenvetra.ee.agent.util.bounded.collections.BoundedCollectionOverflowError;
import com.fenvetra.ee.agent.util.bounded.collections.BoundedHashSet;
import com.fenvetra.ee.apm.appagent.api.ITransactionDemarcator;
import com.wm.app.b2b.server.HTTPDispatch;
import com.wm.app.b2b.server.ProtocolState;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CompletableFuture;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * The transaction monitor's services, as the agent's start joins them.
 */
class TransactionMonitorServicesTest {

    @BeforeAll
    static void startAgent() {
        TestAgent.start();
    }

    @Test
    void exceptionAndLoggedErrorOfATransactionAreItsErrorsAndACleanOneHasNone() {
        // The service logs an error and then throws. handleRequest passes the exception on to the
        // test, and the transaction is still reported.
        assertThrows(IllegalStateException.class, () -> new HTTPDispatch(new ProtocolState("GET", "/invoke/shop:fail",
                "http://localhost:5555"), Map.of("shop:fail", state -> {
                    TransactionMonitoringService.getTransactionMonitor().getCurrentTransaction()
                            .addErrorLogMessage(new StringError("order not stored"));
                    throw new IllegalStateException("no stock");
                })).handleRequest(true));
        ICurrentTransactionContext failed = lastReported();
        // A service that does nothing gives a transaction with no errors.
        new HTTPDispatch(new ProtocolState("GET", "/invoke/shop:ok", "http://localhost:5555"),
                Map.of("shop:ok", state -> { })).handleRequest(true);
        ICurrentTransactionContext clean = lastReported();
        new HTTPDispatch(new ProtocolState("GET", "/invoke/shop:low", "http://localhost:5555"), Map.of("shop:low", state -> {
                    ICurrentTransactionContext transaction = TransactionMonitoringService.getTransactionMonitor().getCurrentTransaction();
                    // This error is reported as not being a transaction error, and an error log
                    // message is added after it.
                    transaction.reportError(new IErrorObject() {
                        public String getErrorMessage() {
                            return "stock low";
                        }

                        public boolean isTransactionError() {
                            return false;
                        }
                    });
                    transaction.addErrorLogMessage(new StringError("order not stored"));
                })).handleRequest(true);
        ICurrentTransactionContext logged = lastReported();

        assertEquals(2, failed.getErrors().size());
        // Both the exception and the logged error are kept, in either order, so both orders of the
        // errors text are accepted.
        assertTrue(failed.toString().contains("errors java.lang.IllegalStateException: no stock; order not stored")
                || failed.toString().contains("errors order not stored; java.lang.IllegalStateException: no stock"), failed.toString());
        assertTrue(clean.getErrors().isEmpty());
        assertFalse(clean.isErrorInTransaction());
        // The non-transaction error and the logged message still mark the transaction as being in
        // error.
        assertTrue(logged.isErrorInTransaction());
    }

    @Test
    void overflowOfABoundedCollectionIsAnErrorEachTimeAndAWarningEventOnceWithinTheRateLimit() {
        ConfigManager configManager = LifeCycleManager.getInjector().getConfigManager();
        // Overflow capture is turned on, and the count taken next makes only the errors and events
        // added by this test count.
        configManager.setServiceProperty(IConfigManager.NODE_PROPERTIES, "enable-boundedcollection-overflow-capture", "true");
        int before = channel().getAgentErrorsAndEvents().size();
        // The bound of 1 lets "a" in, and "b" and "c" each overflow, so the set keeps size 1.
        BoundedHashSet<String> set = new BoundedHashSet<>(1, "TransactionMonitoringService", "test-set-limit");
        set.add("a");
        set.add("b");
        set.add("c");

        List<Object> reported = channel().getAgentErrorsAndEvents().subList(before, channel().getAgentErrorsAndEvents().size());
        assertEquals(1, set.size());
        // Each overflow adds one error object, which gives 2.
        assertEquals(2, reported.stream().filter(BoundedCollectionOverflowError.class::isInstance).count());
        // The warning event is counted over the whole list, so it must appear only once even after
        // two overflows.
        assertEquals(1, channel().getAgentErrorsAndEvents().stream()
                .filter("One or more bounded collections has exceeded maximum size"::equals).count());
        configManager.setServiceProperty(IConfigManager.NODE_PROPERTIES, "enable-boundedcollection-overflow-capture", "false");
    }

    @Test
    void objectHandedToAnotherThreadContinuesTheTransactionThereAndTheMapsBoundIsKept() throws Exception {
        ConfigManager configManager = LifeCycleManager.getInjector().getConfigManager();
        ActivityInterceptorContainer activity = LifeCycleManager.getInjector().activityInterceptorContainer();
        Object handedOn = new Object();
        Object overBound = new Object();
        ITransactionDemarcator demarcator = AgentDelegateFactory.getAgentDelegate();
        // The transaction is begun on the test thread, where the producer interceptor records the
        // handed-on object under the default limit.
        demarcator.beginOriginatingTransactionAndAddCurrentThread("handover", null);
        ICurrentTransactionContext handover = TransactionMonitoringService.getTransactionMonitor().getCurrentTransaction();
        Object[] taken;
        try {
            activity.getActivityInProcessProducerInterceptor().onMethodBeginTracked(null, "Producer", "send",
                    new Object[] {"record", handedOn}, 0);
            // The limit drops to 1 and the policy makes going past it fail silently. Registering
            // the second object therefore exceeds the bound without throwing and leaves that
            // object unrecorded.
            configManager.setServiceProperty("TransactionMonitoringService",
                    "TransactionMonitorHelperLanguageSpecific-forkedInstancesByReference-limit", "1");
            configManager.setServiceProperty("TransactionMonitoringService", "bounded-collections-policy-override",
                    "SILENT_FAIL_BOUND_EXCEEDED");
            activity.getActivityInProcessProducerInterceptor().onMethodBeginTracked(null, "Producer", "send",
                    new Object[] {"record", overBound}, 0);
            // Runs on another thread. Array initializers evaluate left to right, so the current
            // transaction is read after the first consumer call has continued the transaction
            // there.
            taken = CompletableFuture.supplyAsync(() -> new Object[] {
                activity.getActivityInProcessConsumerInterceptor().onMethodBeginTracked(handedOn, "Callback", "onCompletion", new Object[0], 0),
                TransactionMonitoringService.getTransactionMonitor().getCurrentTransaction(),
                activity.getActivityInProcessConsumerInterceptor().onMethodBeginTracked(overBound, "Callback", "onCompletion", new Object[0], 0)}).get();
        } finally {
            // The transaction is ended and both properties are restored even if a step above
            // throws.
            demarcator.endOriginatingTransactionAndRemoveCurrentThread();
            configManager.setServiceProperty("TransactionMonitoringService", "bounded-collections-policy-override", "");
            configManager.setServiceProperty("TransactionMonitoringService",
                    "TransactionMonitorHelperLanguageSpecific-forkedInstancesByReference-limit", "10000");
        }

        // The recorded object yields state and the handover transaction on the other thread. The
        // object past the bound yields null.
        assertNotNull(taken[0]);
        assertEquals(handover, taken[1]);
        assertNull(taken[2]);
    }

    @Test
    void diagnoseNamesASegmentLeftRunningAndReportsNothingOnceItEnded() throws Exception {
        ActivityInterceptorContainer activity = LifeCycleManager.getInjector().activityInterceptorContainer();
        Object callback = new Object();
        ITransactionDemarcator demarcator = AgentDelegateFactory.getAgentDelegate();
        demarcator.beginOriginatingTransactionAndAddCurrentThread("segments", null);
        // The producer interceptor records the callback so that another thread can begin a segment
        // of this transaction for it.
        activity.getActivityInProcessProducerInterceptor().onMethodBeginTracked(null, "Producer", "send",
                new Object[] {"record", callback}, 0);
        CompletableFuture<Object> segment = CompletableFuture.supplyAsync(() -> activity.getActivityInProcessConsumerInterceptor()
                .onMethodBeginTracked(callback, "Callback", "onCompletion", new Object[0], 0));
        Object state = segment.get();
        // The transaction ends while the segment begun on the other thread is still open.
        demarcator.endOriginatingTransactionAndRemoveCurrentThread();
        CurrentTransactionContext segments = (CurrentTransactionContext) lastReported();

        // diagnose counts one segment left running.
        assertEquals(1, segments.getServerTransaction().diagnose());
        // Ending the segment with the state its begin returned, again off the test thread, leaves
        // nothing for diagnose to report.
        CompletableFuture.runAsync(() -> activity.getActivityInProcessConsumerInterceptor().onMethodEndTracked(state, callback,
                "Callback", "onCompletion", new Object[0], null, null, 0)).get();
        assertEquals(0, segments.getServerTransaction().diagnose());
    }

    @Test
    void backendsSentForResolutionGetTheirComponentIdsByPositionOrAreRemovedOrLeftUnresolved() {
        ExitCallRegistry registry = new ExitCallRegistry();
        // Three backends are identified by host. Each gets a backend id to be sent for resolution.
        ExitCallInfo resolved = registry.identify(Map.of("HOST", "inventory"));
        ExitCallInfo removed = registry.identify(Map.of("HOST", "legacy"));
        ExitCallInfo notToResolve = registry.identify(Map.of("HOST", "partner"));
        ControllerChannelStandIn controller = new ControllerChannelStandIn();
        // Code -1 asks for removal and -2 marks the backend as not to be resolved. The backend
        // without a code gets a component id.
        controller.setBackendResolutionCode(removed.getBackendId(), -1);
        controller.setBackendResolutionCode(notToResolve.getBackendId(), -2);

        new LargeProfileBackendResolver(registry).resolveBackends(controller);

        // After resolution no backend is left in the unresolved map, and only the one given no
        // code maps to a component.
        assertTrue(registry.getUnresolvedBackendMap().isEmpty());
        assertEquals(1, registry.getResolvedExitCallVsExitComponent().size());
        assertTrue(Long.parseLong(registry.getResolvedExitCallVsExitComponent().get(resolved).getComponentId()) > 0);
        // Identifying "legacy" again gives a new, higher id than the others, so the removed
        // backend was dropped from the registry.
        assertTrue(registry.identify(Map.of("HOST", "legacy")).getBackendId() > notToResolve.getBackendId());
    }

    @Test
    void socketEventFromASocketAndFromAStreamHoldingOne() throws Exception {
        // Port 0 lets the system choose a free port. The client socket connects to it before
        // accept runs.
        try (ServerSocket server = new ServerSocket(0); Socket socket = new Socket("localhost", server.getLocalPort())) {
            // An object that only holds the accepted socket in a private field. getSocket returns
            // that socket, as the ACCEPT event shows.
            Object stream = new Object() {
                private final Socket socket = server.accept();
            };

            String fromSocket = SocketEventUtil.createFromSocket("CONNECT", socket, "Client").toString();
            String fromStream = SocketEventUtil.createFromSocket("ACCEPT", SocketEventUtil.getSocket(stream), "Stream").toString();

            // The expected format is "EVENT local:port -> remote:port in origin".
            assertEquals("CONNECT " + socket.getLocalAddress() + ":" + socket.getLocalPort() + " -> " + socket.getInetAddress()
                    + ":" + server.getLocalPort() + " in Client", fromSocket);
            // For the accepted socket, the server's port is the local side, so it appears just
            // before the arrow.
            assertTrue(fromStream.startsWith("ACCEPT ") && fromStream.contains(":" + server.getLocalPort() + " -> "), fromStream);
        }
    }

    private static ICurrentTransactionContext lastReported() {
        // Throws if nothing has been reported yet, since the index would be -1.
        List<ICurrentTransactionContext> reported = channel().getReportedTransactions();
        return reported.get(reported.size() - 1);
    }

    private static ControllerChannelStandIn channel() {
        return (ControllerChannelStandIn) LifeCycleManager.getInjector().getConfigurationChannel();
    }
}
