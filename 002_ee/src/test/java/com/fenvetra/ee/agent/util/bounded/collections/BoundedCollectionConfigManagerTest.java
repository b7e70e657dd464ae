/*
 * Checks that bound enforcers registered under a service name and property key follow later config
 * changes, and that the manager's sweep drops enforcers whose referent has been collected. The
 * test starts the lifecycle and sets properties through the shared ConfigManager, both before and
 * after enforcers are built. It then builds a manager through the generated factory from providers
 * of that config manager and scheduler. Finally it watches the enforcer logger at FINER while
 * repeatedly collecting garbage and running the sweep.
 */
package com.fenvetra.ee.agent.util.bounded.collections;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.fenvetra.ee.agent.appagent.kernel.ConfigManager;
import com.fenvetra.ee.agent.appagent.kernel.LifeCycleManager;
import com.fenvetra.ee.agent.appagent.kernel.ServiceComponent;
import com.fenvetra.ee.util.collections.bounded.BoundsPolicy;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.LogRecord;
import java.util.logging.Logger;
import org.junit.jupiter.api.Test;

class BoundedCollectionConfigManagerTest {

    /**
     * Builds an enforcer and keeps no reference to it, so once this method returns nothing in the
     * test frame holds it and it can be collected.
     */
    private static void registerAndDrop() {
        new BoundsEnforcer("TransactionMonitoringService", "max-dropped", 10, BoundsPolicy.WARN_IF_BOUND_EXCEEDED);
    }

    @Test
    void configChangesReachTheRegisteredBoundsAndCollectedOnesAreSwept() throws Exception {
        ServiceComponent injector = LifeCycleManager.start();
        ConfigManager configManager = injector.getConfigManager();
        // The value is stored before the enforcer exists, so the first assertion shows that a
        // stored value replaces the default of 100 at registration.
        configManager.setServiceProperty("TransactionMonitoringService", "max-async-contexts", "500");

        BoundsEnforcer early = new BoundsEnforcer("TransactionMonitoringService", "max-async-contexts", 100,
                BoundsPolicy.SILENT_FAIL_BOUND_EXCEEDED);
        BoundsEnforcer other = new BoundsEnforcer("TransactionMonitoringService", "max-errors", 100,
                BoundsPolicy.EXCEPTION_IF_BOUND_EXCEEDED);
        assertEquals(500, early.getUpperLimit());

        configManager.setServiceProperty("TransactionMonitoringService", "max-async-contexts", "50");
        // A negative limit is not applied: the enforcer keeps the 50 set just before it.
        configManager.setServiceProperty("TransactionMonitoringService", "max-async-contexts", "-5");
        assertEquals(50, early.getUpperLimit());
        // Only the enforcer with the changed key is updated; "max-errors" was never set, so that
        // enforcer keeps its default of 100.
        assertEquals(100, other.getUpperLimit());

        configManager.setServiceProperty("TransactionMonitoringService", "bounded-collections-policy-override", "WARN_IF_BOUND_EXCEEDED");
        assertEquals(BoundsPolicy.WARN_IF_BOUND_EXCEEDED, other.getPolicyToUse());
        // An empty override returns each enforcer to the policy it was built with, here
        // EXCEPTION_IF_BOUND_EXCEEDED.
        configManager.setServiceProperty("TransactionMonitoringService", "bounded-collections-policy-override", "");
        assertEquals(BoundsPolicy.EXCEPTION_IF_BOUND_EXCEEDED, other.getPolicyToUse());

        // The factory builds a manager that takes part the same way; its sweep drops collected bounds.
        BoundedCollectionConfigManager manager = BoundedCollectionConfigManager_Factory
                .create(() -> configManager, injector::getAgentSchedulerManager).get();
        // The manager returns the raw stored string, including the rejected "-5", not the limit
        // actually in force.
        assertEquals("-5", manager.queryServiceProperty("TransactionMonitoringService", "max-async-contexts"));
        List<String> traces = new CopyOnWriteArrayList<>();
        Logger logger = Logger.getLogger("com.fenvetra.BoundsEnforcer");
        // FINER lets the sweep's trace messages reach the handler; the level is reset to null in
        // the finally block so the logger inherits its parent's level again for later tests.
        logger.setLevel(Level.FINER);
        Handler handler = new Handler() {
            public void publish(LogRecord record) { traces.add(record.getMessage()); }
            public void flush() { }
            public void close() { }
        };
        logger.addHandler(handler);
        try {
            registerAndDrop();
            // A single System.gc() does not guarantee collection, so this retries up to 50 times,
            // 20 ms apart, running the sweep each time. It stops as soon as the trace appears, so
            // the worst case waits about one second plus sweep time.
            for (int i = 0; i < 50 && traces.stream().noneMatch(t -> t.startsWith("Remove null-referent")); i++) {
                System.gc();
                Thread.sleep(20);
                manager.run();
            }
        } finally {
            logger.removeHandler(handler);
            logger.setLevel(null);
        }
        // The collected traces serve as the failure message, so a failed run shows what the sweep
        // did log.
        assertTrue(traces.stream().anyMatch(t -> t.startsWith("Remove null-referent")), traces.toString());
    }
}
