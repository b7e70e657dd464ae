/*
 * Checks how the agent treats calls to the shop bean made through an RMI registry in the same JVM.
 * A single registry on a free port is started before all tests and unexported after them. Each
 * test looks up the bean and calls it either inside an originating transaction, through
 * inTransaction, or outside any transaction. Results are read from the transactions the agent has
 * reported, either at the end of that list or from a size taken before the calls.
 */
package com.fenvetra.ee.agent.appagent.services.transactionmonitor.ejb;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.fenvetra.ee.agent.appagent.kernel.AgentDelegateFactory;
import com.fenvetra.ee.agent.appagent.kernel.ControllerChannelStandIn;
import com.fenvetra.ee.agent.appagent.kernel.LifeCycleManager;
import com.fenvetra.ee.agent.appagent.services.transactionmonitor.TransactionMonitoringService;
import com.fenvetra.ee.agent.appagent.services.transactionmonitor.common.CurrentExitCall;
import com.fenvetra.ee.agent.appagent.services.transactionmonitor.kafka.TestAgent;
import com.fenvetra.ee.agent.appagent.services.transactionmonitor.nonboot.spi.ICurrentTransactionContext;
import com.fenvetra.ee.apm.appagent.api.ITransactionDemarcator;
import com.fenvetra.ee.controller.api.dto.NameValuePair;
import ejbapp.Shop;
import ejbapp.ShopServer;
import java.net.ServerSocket;
import java.rmi.NotBoundException;
import java.rmi.registry.LocateRegistry;
import java.rmi.registry.Registry;
import java.rmi.server.UnicastRemoteObject;
import java.util.List;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * The EJB server app's bean called by a client over the JDK's RMI, both in this JVM, with the
 * agent attached.
 */
class EJBOverRMITest {

    /**
     * The registry that ShopServer.start returned, kept only so it can be unexported after all
     * tests.
     */
    private static Registry serverRegistry;
    /**
     * A client view of the same registry, reached by host and port, and every lookup in the tests
     * goes through it.
     */
    private static Registry registry;
    private static int port;

    @BeforeAll
    static void startServer() throws Exception {
        TestAgent.start();
        try (ServerSocket free = new ServerSocket(0)) {
            port = free.getLocalPort();
        }
        serverRegistry = ShopServer.start(port);
        registry = LocateRegistry.getRegistry("localhost", port);
    }

    @AfterAll
    static void stopServer() throws Exception {
        UnicastRemoteObject.unexportObject(serverRegistry, true);
    }

    @Test
    void beanCallsOfATransactionAreRMIExitsThatTheBeansTransactionsContinue() throws Exception {
        Shop shop = (Shop) registry.lookup("shop");
        // Size of the reported list before checkout, so the bean transactions reported during it
        // can be found from this index.
        int before = reported().size();

        ICurrentTransactionContext checkout = inTransaction("checkout", () -> {
            shop.order("o-1");
            shop.cancel("o-1");
        });

        // There is one exit per bean call, order then cancel. The lookup above ran outside the
        // transaction and adds none.
        List<CurrentExitCall> exits = checkout.getSavedExitCalls();
        assertEquals(2, exits.size());
        NameValuePair[] properties = exits.get(1).getSnapshotExitCall().getProperties();
        assertEquals("TARGET=Shop.cancel", properties[0].getName() + "=" + properties[0].getValue());
        assertTrue(properties[1].getValue().matches("rmi://127\\.0\\.0\\.1:\\d+"), properties[1].getValue());
        // Each bean call is reported as its own transaction before checkout ends, and checkout is
        // reported last. So the slice from before up to the last element holds the two bean
        // transactions.
        List<ICurrentTransactionContext> beans = reported().subList(before, reported().size() - 1);
        assertEquals(2, beans.size());
        for (ICurrentTransactionContext bean : beans) {
            assertTrue(bean.isContinuingTransaction());
            assertEquals("checkout", bean.getTransactionName());
            // A continuing transaction keeps the caller's name and trace id, which ties the server
            // side to the client's trace.
            assertEquals(checkout.getTraceContext().getTraceId(), bean.getTraceContext().getTraceId());
        }
        // The snapshot service maps the bean class to a display name with an EJB prefix.
        assertEquals("EJB - ShopBean",
                TransactionMonitoringService.getTransactionMonitor().getSnapshotService().getClassMapping("ejbapp.ShopBean"));
    }

    @Test
    void beanCallOutsideATransactionOriginatesTheBeansOwn() throws Exception {
        ((Shop) registry.lookup("shop")).order("o-2");

        // With no transaction on this thread, the bean call starts its own, named class.method,
        // and that transaction is the last one reported.
        ICurrentTransactionContext order = reported().get(reported().size() - 1);
        assertEquals("ShopBean.order", order.getTransactionName());
        assertFalse(order.isContinuingTransaction());
    }

    @Test
    void lookupOfANameNotBoundFailsAsWithoutTheAgentAndItsExitRecordsTheError() {
        // The lookup itself is an exit inside browse. assertThrows keeps the NotBoundException
        // inside the work, so inTransaction ends normally and returns browse.
        ICurrentTransactionContext browse = inTransaction("browse",
                () -> assertThrows(NotBoundException.class, () -> registry.lookup("missing")));

        // The error text is the exception class name followed by its message, which here is the
        // name that was not bound.
        assertEquals("java.rmi.NotBoundException: missing", browse.getSavedExitCalls().get(0).getError().getErrorMessage());
    }

    private interface Work {
        void run() throws Exception;
    }

    /**
     * Runs the work inside an originating transaction of the given name and returns that
     * transaction as reported. It is the last entry because ending the transaction reports it.
     */
    private static ICurrentTransactionContext inTransaction(String name, Work work) {
        ITransactionDemarcator demarcator = AgentDelegateFactory.getAgentDelegate();
        demarcator.beginOriginatingTransactionAndAddCurrentThread(name, null);
        try {
            work.run();
        } catch (Exception e) {
            // Checked exceptions from the work are rethrown unchecked, and the finally block still
            // ends the transaction first.
            throw new IllegalStateException(e);
        } finally {
            demarcator.endOriginatingTransactionAndRemoveCurrentThread();
        }
        return reported().get(reported().size() - 1);
    }

    private static List<ICurrentTransactionContext> reported() {
        // The cast requires the injector's configuration channel to be the class that keeps this
        // list in reporting order.
        return ((ControllerChannelStandIn) LifeCycleManager.getInjector().getConfigurationChannel()).getReportedTransactions();
    }
}
