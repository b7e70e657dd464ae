/*
 * Tests agent utilities: the TLS disabled-algorithm computation, the Log4j2 system property switch
 * and its restore, and the two per-thread context containers. Context counts down a latch when it
 * is cleaned, so tests can wait for cleanup that happens on another thread. finishedThread returns
 * a thread that has already ended, used to check how contexts of dead threads are purged.
 */
package com.fenvetra.ee.agent.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.fenvetra.ee.agent.appagent.kernel.LifeCycleManager;
import com.fenvetra.ee.agent.configuration.AgentSchedulerManager;
import com.fenvetra.ee.agent.util.log4j.ADLoggerFactory;
import com.fenvetra.ee.agent.util.log4j.IADLogger;
import java.security.Security;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import org.junit.jupiter.api.Test;

class AgentUtilTest {

    private static final IADLogger LOGGER = ADLoggerFactory.getLogger("test");

    @Test
    void tlsDisabledAlgorithmsFollowTheAllowedAndDisabledSettings() {
        TLSSettingUtil util = new TLSSettingUtil();
        // TLSv1.1 is in the second array and is dropped, while TLSv1 from the third array is added
        // even though the second array lists it too.
        assertEquals(Set.of("SSLv3", "RC4", "TLSv1"), util.getDisabledTLSAlgorithms(
                new String[] {"SSLv3", "TLSv1.1", "RC4"}, new String[] {"TLSv1.1", "TLSv1"}, new String[] {"TLSv1"}));

        String before = Security.getProperty("jdk.tls.disabledAlgorithms");
        util.setTLSSettings(LOGGER);
        // With this JVM's own settings, setTLSSettings leaves the security property as it was.
        assertEquals(before, Security.getProperty("jdk.tls.disabledAlgorithms"));
    }

    @Test
    void log4j2PropertiesAreSetOnlyWhenTheXmlFactoryFailsAndAreRestored() {
        Log4J2SystemPropertyUtil util = new Log4J2SystemPropertyUtil();
        // With the default XML factory nothing is changed, so the saved map is empty and restoring
        // it does nothing.
        assertEquals(Map.of(), util.setSystemPropertiesForLog4j2());
        util.restoreSystemProperties(Map.of(), LOGGER);

        // A factory class that cannot be loaded makes setSystemPropertiesForLog4j2 switch the
        // properties.
        System.setProperty(Log4J2SystemPropertyUtil.DOCUMENT_BUILDER_FACTORY, "no.such.Factory");
        try {
            Map<String, String> saved = util.setSystemPropertiesForLog4j2();
            assertEquals("no.such.Factory", saved.get(Log4J2SystemPropertyUtil.DOCUMENT_BUILDER_FACTORY));
            // The saved map holds the previous factory value and also records the exception that
            // caused the reset.
            assertTrue(saved.containsKey(Log4J2SystemPropertyUtil.EXCEPTION_CAUSING_RESET));
            assertEquals("org.apache.xerces.jaxp.DocumentBuilderFactoryImpl", System.getProperty(Log4J2SystemPropertyUtil.DOCUMENT_BUILDER_FACTORY));
            assertEquals("org.apache.logging.log4j.jcl.LogFactoryImpl", System.getProperty("org.apache.commons.logging.LogFactory"));
            // A second call returns the same saved map instead of saving again.
            assertSame(saved, util.setSystemPropertiesForLog4j2());

            util.restoreSystemProperties(saved, LOGGER);
            assertEquals("no.such.Factory", System.getProperty(Log4J2SystemPropertyUtil.DOCUMENT_BUILDER_FACTORY));
            // The LogFactory property was unset before, so restoring removes it again.
            assertNull(System.getProperty("org.apache.commons.logging.LogFactory"));
        } finally {
            System.clearProperty(Log4J2SystemPropertyUtil.DOCUMENT_BUILDER_FACTORY);
        }
    }

    static class Context implements AnteMortemCleanable {
        /**
         * A count of 1 lets await return as soon as cleanup has run once.
         */
        final CountDownLatch cleaned = new CountDownLatch(1);

        public void anteMortemCleanup() {
            cleaned.countDown();
        }
    }

    private static Thread finishedThread() throws InterruptedException {
        // Joined before returning, so the thread is dead when the caller gets it.
        Thread thread = new Thread(() -> { });
        thread.start();
        thread.join();
        return thread;
    }

    @Test
    void threadMapContextsAreKeptRemovedAndPurgedForDeadThreads() throws Exception {
        ThreadMapContainer<Context> map = new ThreadMapContainer<>(LOGGER, new AgentSchedulerManager());
        Context mine = new Context();
        Context replaced = new Context();
        map.saveContextForThread(Thread.currentThread(), replaced);
        // Saving a second context for the same thread runs cleanup on the one it replaces.
        map.saveContextForThread(Thread.currentThread(), mine);
        assertTrue(replaced.cleaned.await(1, TimeUnit.SECONDS));
        assertSame(mine, map.retrieveContextForThread(Thread.currentThread()));

        Thread dead = finishedThread();
        Context orphan = new Context();
        map.saveContextForThread(dead, orphan);
        // The dead thread's context is cleaned away from the test thread, so the test waits up to
        // 5 s for cleanup and then polls up to 100 times at 10 ms for its entry to go.
        assertTrue(orphan.cleaned.await(5, TimeUnit.SECONDS));
        for (int i = 0; i < 100 && map.retrieveContextForThread(dead) != null; i++) {
            Thread.sleep(10);
        }
        assertNull(map.retrieveContextForThread(dead));
        assertSame(mine, map.retrieveContextForThread(Thread.currentThread()));

        // Removing the context also runs its cleanup.
        map.removeContextForThread(Thread.currentThread());
        assertTrue(mine.cleaned.await(1, TimeUnit.SECONDS));
        assertNull(map.retrieveContextForThread(Thread.currentThread()));
    }

    @Test
    void threadArrayContextsOfDeadThreadsArePurgedByTheKernel() throws Exception {
        // Starts the kernel so the injector can supply the thread array cleanup daemon used below.
        LifeCycleManager.start();
        ThreadArrayContainer<String> array = new ThreadArrayContainer<>(String.class, 100000);
        Thread dead = finishedThread();
        array.set(dead, "orphan");
        // set returns the previous value, null the first time this thread is set.
        assertNull(array.set(Thread.currentThread(), "mine"));
        assertEquals("mine", array.get(Thread.currentThread()));

        // Purging is triggered directly rather than waiting for the daemon's own schedule.
        LifeCycleManager.getInjector().getThreadArrayCleanupDaemon().purgeDeadThreads();
        assertNull(array.get(dead));
        assertEquals("mine", array.get(Thread.currentThread()));
        // clear removes the values of all threads, including the live current one.
        array.clear();
        assertNull(array.get(Thread.currentThread()));
    }
}
