package com.fenvetra.ee.agent.appagent.services.gcvisibility;

import com.fenvetra.ee.agent.commonservices.metricgeneration.metrics.MetricReporter;
import com.sun.management.GarbageCollectionNotificationInfo;

import java.lang.management.GarbageCollectorMXBean;
import java.lang.management.ManagementFactory;
import java.lang.management.MemoryUsage;
import java.util.Map;

import javax.management.Notification;
import javax.management.NotificationEmitter;
import javax.management.NotificationListener;
import javax.management.openmbean.CompositeData;

/**
 * Hands the JVM's garbage collection notifications to the GC publishers: those of the pauseless
 * collector, as GCUtility names it, to its own publisher; of the others, the young and tenured
 * generations' figures of a minor collection to the minor publisher and of a major one to the
 * major publisher.
 */
public class GCNotificationListener implements NotificationListener {

    private final GCEventPublisher minorCollectionPublisher;
    private final GCEventPublisher majorCollectionPublisher;
    private final GCEventPublisher zingPublisher;

    // what the generations held after the previous collection, to tell how much they grew since
    private long youngGenAfterPreviousGC;
    private long tenuredGenAfterPreviousGC;

    public GCNotificationListener(GCEventPublisher minorCollectionPublisher,
            GCEventPublisher majorCollectionPublisher, GCEventPublisher zingPublisher) {
        this.minorCollectionPublisher = minorCollectionPublisher;
        this.majorCollectionPublisher = majorCollectionPublisher;
        this.zingPublisher = zingPublisher;
    }

    /** Creates the publishers with their metric reporters and listens to every collector of the JVM. */
    public static void start() {
        GCNotificationListener listener = new GCNotificationListener(
                new MinorCollectionEventPublisher(new MetricReporter("Young Gen Allocation Rate (MB)"),
                        new MetricReporter("Tenured Gen Promotion Rate (MB)"),
                        new MetricReporter("Young Gen Freed Memory Rate (MB)")),
                new MajorCollectionEventPublisher(new MetricReporter("Tenured Gen Live Data (MB)"),
                        new MetricReporter("Old Gen Freed Memory Rate (MB)")),
                new ZingGCEventPublisher(new MetricReporter("GPGC New Percentage Running"),
                        new MetricReporter("GPGC Old Percentage Running")));
        for (GarbageCollectorMXBean collector : ManagementFactory.getGarbageCollectorMXBeans()) {
            ((NotificationEmitter) collector).addNotificationListener(listener, null, collector.getName());
        }
    }

    /** The handback is the name of the collector that sent the notification. */
    public synchronized void handleNotification(Notification notification, Object collectorName) {
        if (GCUtility.isGPGCNewCollector((String) collectorName) || GCUtility.isGPGCOldCollector((String) collectorName)) {
            zingPublisher.publishGCMetrics(notification.getUserData());
            return;
        }
        if (!GarbageCollectionNotificationInfo.GARBAGE_COLLECTION_NOTIFICATION.equals(notification.getType())) {
            return;
        }
        GarbageCollectionNotificationInfo info =
                GarbageCollectionNotificationInfo.from((CompositeData) notification.getUserData());
        long youngBefore = used(info.getGcInfo().getMemoryUsageBeforeGc(), true);
        long youngAfter = used(info.getGcInfo().getMemoryUsageAfterGc(), true);
        long tenuredBefore = used(info.getGcInfo().getMemoryUsageBeforeGc(), false);
        long tenuredAfter = used(info.getGcInfo().getMemoryUsageAfterGc(), false);
        GCStateRecorder state = new GCStateRecorder(
                new GCDetail(youngBefore, youngAfter, youngBefore - youngGenAfterPreviousGC),
                new GCDetail(tenuredBefore, tenuredAfter, tenuredBefore - tenuredGenAfterPreviousGC));
        youngGenAfterPreviousGC = youngAfter;
        tenuredGenAfterPreviousGC = tenuredAfter;
        if (info.getGcAction().contains("minor")) {
            minorCollectionPublisher.publishGCMetrics(state);
        } else if (info.getGcAction().contains("major")) {
            majorCollectionPublisher.publishGCMetrics(state);
        }
    }

    /** The bytes used in the young generation's pools (eden and survivor), or in the tenured one's. */
    private static long used(Map<String, MemoryUsage> pools, boolean youngGen) {
        long used = 0;
        for (Map.Entry<String, MemoryUsage> pool : pools.entrySet()) {
            String name = pool.getKey();
            boolean young = name.contains("Eden") || name.contains("Survivor");
            boolean tenured = name.contains("Old") || name.contains("Tenured");
            if (youngGen ? young : tenured) {
                used += pool.getValue().getUsed();
            }
        }
        return used;
    }
}
