package com.fenvetra.ee.agent.appagent.services.gcvisibility;

import com.fenvetra.ee.agent.commonservices.metricgeneration.metrics.spi.IMetricReporter;
import com.fenvetra.ee.agent.util.log4j.ADLoggerFactory;
import com.fenvetra.ee.agent.util.log4j.IADLogger;

import javax.management.openmbean.CompositeData;

public class ZingGCEventPublisher implements GCEventPublisher {
    private static final IADLogger logger = ADLoggerFactory.getLogger("com.fenvetra.GCVisibility.ZingGCEventPublisher");
    
    private final IMetricReporter zingNewGCPercentageRunningReporter;
    private final IMetricReporter zingOldGCPercentageRunningReporter;

    public ZingGCEventPublisher(IMetricReporter zingNewGCPercentageRunningReporter, 
            IMetricReporter zingOldGCPercentageRunningReporter) {
        this.zingNewGCPercentageRunningReporter = zingNewGCPercentageRunningReporter;
        this.zingOldGCPercentageRunningReporter = zingOldGCPercentageRunningReporter;
    }

    /*
     * This method receives a CompositeData gcNotificationInfo object and reports the percentage of
     * time the collector that triggered the notification is running, to the reporter for the new
     * or the old Zing collector.
     */
    @Override
    public void publishGCMetrics(Object gcNotificationInfo) {
        // Fails with ClassCastException if the argument is not a CompositeData notification.
        CompositeData cd = (CompositeData) gcNotificationInfo; // cast the object into Composite Data object to remove ambiguity
        String gcName = (String) cd.get("collectorName");
        CompositeData gcDetails = (CompositeData) cd.get("gcDetails");
        Object collectorRunningPercentage = gcDetails.get("percentageOfTimeCollectorIsRunning"); // return a Double object
        
        // round to the nearest whole percentage
        double doubleCollectorRunningPercentage = (Double) collectorRunningPercentage;
        // Math.round(double) returns a long, so this reassignment boxes a Long, which the casts
        // below depend on; e.g. 12.5 becomes 13.
        collectorRunningPercentage = Math.round(doubleCollectorRunningPercentage); // return a Long object 

        // A collector matching neither Zing name reports nothing but is still logged.
        if (GCUtility.isGPGCNewCollector(gcName)) {
            zingNewGCPercentageRunningReporter.report(((Long) collectorRunningPercentage).longValue());
        }
        else if (GCUtility.isGPGCOldCollector(gcName)) {
            zingOldGCPercentageRunningReporter.report(((Long) collectorRunningPercentage).longValue());
        }
        
        if (logger.isDebugEnabled()) {
            logger.debugParams("Garbage collector Name = {}, Percentage of time collector running in this GC cycle = {}",
                    new Object[]{gcName, collectorRunningPercentage});
        }
    }
}
