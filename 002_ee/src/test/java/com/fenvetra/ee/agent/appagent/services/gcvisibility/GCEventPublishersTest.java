package com.fenvetra.ee.agent.appagent.services.gcvisibility;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.fenvetra.ee.agent.commonservices.metricgeneration.metrics.MetricReporter;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.LogRecord;
import java.util.logging.Logger;
import javax.management.openmbean.CompositeData;
import javax.management.openmbean.CompositeDataSupport;
import javax.management.openmbean.CompositeType;
import javax.management.openmbean.OpenType;
import javax.management.openmbean.SimpleType;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class GCEventPublishersTest {

    private static final long MB = 1024 * 1024;
    private final List<String> reported = new CopyOnWriteArrayList<>();
    private final Logger logger = Logger.getLogger("com.fenvetra.MetricReporter");
    private final Handler handler = new Handler() {
        public void publish(LogRecord record) { reported.add(record.getMessage()); }
        public void flush() { }
        public void close() { }
    };

    @BeforeEach
    void captureReports() {
        logger.setLevel(Level.FINE);
        logger.addHandler(handler);
    }

    @AfterEach
    void stopCapturing() {
        logger.removeHandler(handler);
        logger.setLevel(null);
    }

    @Test
    void minorCollectionReportsAllocationPromotionAndFreedMemory() {
        new MinorCollectionEventPublisher(new MetricReporter("allocation"), new MetricReporter("promotion"), new MetricReporter("freed"))
                .publishGCMetrics(new GCStateRecorder(new GCDetail(40 * MB, 4 * MB, 30 * MB), new GCDetail(100 * MB, 106 * MB, 0)));
        assertEquals(List.of("allocation = 30", "promotion = 6", "freed = 30"), reported);
    }

    @Test
    void majorCollectionReportsLiveDataAndWhatWasFreed() {
        MajorCollectionEventPublisher publisher = new MajorCollectionEventPublisher(new MetricReporter("live"), new MetricReporter("freed"));
        publisher.publishGCMetrics(new GCStateRecorder(new GCDetail(0, 0, 0), new GCDetail(300 * MB, 120 * MB, 0)));
        publisher.publishGCMetrics(new GCStateRecorder(new GCDetail(0, 0, 0), new GCDetail(120 * MB, 121 * MB, 0)));
        assertEquals(List.of("live = 120", "freed = 180", "live = 121"), reported);
    }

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
        publisher.publishGCMetrics(notification("GPGC New", 12.5));
        publisher.publishGCMetrics(notification("GPGC Old", 3.2));
        publisher.publishGCMetrics(notification("G1 Young Generation", 50.0));
        assertEquals(List.of("new = 13", "old = 3"), reported);
    }
}
