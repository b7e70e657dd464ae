/*
 * Tests the GC metric publishers by capturing what MetricReporter logs. A java.util.logging
 * handler records each message as a "name = value" string, and the assertions compare those
 * strings in order. The minor and major publishers are fed GCStateRecorder objects built from two
 * GCDetail values. The Zing publisher is fed composite data shaped like a JMX GC notification,
 * both directly and through GCNotificationListener. The last test starts the listener on the
 * running JVM and forces real collections.
 */
package com.fenvetra.ee.agent.appagent.services.gcvisibility;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.fenvetra.ee.agent.commonservices.metricgeneration.metrics.MetricReporter;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.LogRecord;
import java.util.logging.Logger;
import javax.management.Notification;
import javax.management.openmbean.CompositeData;
import javax.management.openmbean.CompositeDataSupport;
import javax.management.openmbean.CompositeType;
import javax.management.openmbean.OpenType;
import javax.management.openmbean.SimpleType;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class GCEventPublishersTest {

    /**
     * Inputs are given in whole multiples of this so that the reported figures are whole
     * megabytes.
     */
    private static final long MB = 1024 * 1024;
    /**
     * A thread other than the test's can add reports, such as GC notifications in the last test,
     * while the test thread is streaming over the list. The copy-on-write list keeps that from
     * failing.
     */
    private final List<String> reported = new CopyOnWriteArrayList<>();
    private final Logger logger = Logger.getLogger("com.fenvetra.MetricReporter");
    private final Handler handler = new Handler() {
        public void publish(LogRecord record) { reported.add(record.getMessage()); }
        public void flush() { }
        public void close() { }
    };

    @BeforeEach
    void captureReports() {
        // Lowering the level to FINE lets records at FINE and above reach the handler.
        logger.setLevel(Level.FINE);
        logger.addHandler(handler);
    }

    @AfterEach
    void stopCapturing() {
        logger.removeHandler(handler);
        // A null level makes the logger inherit its parent's level again.
        logger.setLevel(null);
    }

    @Test
    void minorCollectionReportsAllocationPromotionAndFreedMemory() {
        // Expected figures are in whole MB. For example, promotion 6 equals 106 − 100 in the
        // second GCDetail.
        new MinorCollectionEventPublisher(new MetricReporter("allocation"), new MetricReporter("promotion"), new MetricReporter("freed"))
                .publishGCMetrics(new GCStateRecorder(new GCDetail(40 * MB, 4 * MB, 30 * MB), new GCDetail(100 * MB, 106 * MB, 0)));
        assertEquals(List.of("allocation = 30", "promotion = 6", "freed = 30"), reported);
    }

    @Test
    void majorCollectionReportsLiveDataAndWhatWasFreed() {
        // A single publisher serves both calls because it keeps state between them. The first call
        // reports only live data (120), and the second call adds freed (180 = 300 − 120) before
        // its live figure of 121.
        MajorCollectionEventPublisher publisher = new MajorCollectionEventPublisher(new MetricReporter("live"), new MetricReporter("freed"));
        publisher.publishGCMetrics(new GCStateRecorder(new GCDetail(0, 0, 0), new GCDetail(300 * MB, 120 * MB, 0)));
        publisher.publishGCMetrics(new GCStateRecorder(new GCDetail(0, 0, 0), new GCDetail(120 * MB, 121 * MB, 0)));
        assertEquals(List.of("live = 120", "freed = 180", "live = 121"), reported);
    }

    /**
     * Builds CompositeData with a collectorName string and a nested gcDetails that holds
     * percentageOfTimeCollectorIsRunning, the two fields the Zing publisher and listener read.
     */
    private static CompositeData notification(String collector, double percentage) throws Exception {
        CompositeType detailsType = new CompositeType("details", "details", new String[] {"percentageOfTimeCollectorIsRunning"},
                new String[] {"percentage"}, new OpenType<?>[] {SimpleType.DOUBLE});
        CompositeType type = new CompositeType("gc", "gc", new String[] {"collectorName", "gcDetails"},
                new String[] {"collector", "details"}, new OpenType<?>[] {SimpleType.STRING, detailsType});
        return new CompositeDataSupport(type, new String[] {"collectorName", "gcDetails"},
                new Object[] {collector, new CompositeDataSupport(detailsType, new String[] {"percentageOfTimeCollectorIsRunning"}, new Object[] {percentage})});
    }

    @Test
    void pauselessCollectorReportsItsRunningPercentage() throws Exception {
        ZingGCEventPublisher publisher = new ZingGCEventPublisher(new MetricReporter("new"), new MetricReporter("old"));
        // 12.5 is reported as 13 and 3.2 as 3, so percentages are rounded to whole numbers. The G1
        // collector's data produces no report.
        publisher.publishGCMetrics(notification("GPGC New", 12.5));
        publisher.publishGCMetrics(notification("GPGC Old", 3.2));
        publisher.publishGCMetrics(notification("G1 Young Generation", 50.0));
        // The listener is built with only the publisher. It reads the collector's data from the
        // notification's user data, which produces "old = 7".
        Notification fromCollector = new Notification("gc", "GPGC Old", 1);
        fromCollector.setUserData(notification("GPGC Old", 7.0));
        new GCNotificationListener(null, null, publisher).handleNotification(fromCollector, "GPGC Old");
        assertEquals(List.of("new = 13", "old = 3", "old = 7"), reported);
    }

    private boolean reportedOne(String metric) {
        return reported.stream().anyMatch(value -> value.startsWith(metric + " = "));
    }

    @Test
    void theJvmsYoungAndFullCollectionsReachTheirPublishers() throws Exception {
        // Live notifications arrive on a thread other than the test's, so the test polls the
        // captured reports until a deadline 20 seconds away.
        GCNotificationListener.start();
        long deadline = System.currentTimeMillis() + 20_000;
        Object[] garbage = new Object[16];
        // Allocates 1 MB arrays into 16 rotating slots. Older arrays become garbage and fill the
        // young generation until a young collection is reported or the deadline passes.
        for (int i = 0; !reportedOne("Young Gen Allocation Rate (MB)") && System.currentTimeMillis() < deadline; i++) {
            garbage[i % garbage.length] = new byte[1024 * 1024];
        }
        // Requests a full collection so that the tenured publisher reports. The loop below sleeps
        // 20 ms between checks.
        System.gc();
        while (!reportedOne("Tenured Gen Live Data (MB)") && System.currentTimeMillis() < deadline) {
            Thread.sleep(20);
        }
        // The captured list is the failure message, so a failure shows which metric names were
        // reported instead.
        assertTrue(reportedOne("Young Gen Allocation Rate (MB)"), reported.toString());
        assertTrue(reportedOne("Tenured Gen Live Data (MB)"), reported.toString());
    }
}
