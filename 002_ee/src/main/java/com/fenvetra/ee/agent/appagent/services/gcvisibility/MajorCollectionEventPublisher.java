/*
 * Turns the tenured-generation figures of a finished major collection into two metrics: the
 * occupancy left after the collection and, only when the collection reclaimed space, the amount
 * reclaimed. Both values are converted from bytes to whole megabytes by integer division before
 * they go to their reporters, and a debug line records them.
 */
package com.fenvetra.ee.agent.appagent.services.gcvisibility;

import com.fenvetra.ee.agent.commonservices.metricgeneration.metrics.spi.IMetricReporter;
import com.fenvetra.ee.agent.util.log4j.ADLoggerFactory;
import com.fenvetra.ee.agent.util.log4j.IADLogger;

public class MajorCollectionEventPublisher implements GCEventPublisher {
    private static final IADLogger logger = ADLoggerFactory.getLogger("com.fenvetra.GCVisibility.MajorCollectionEventPublisher");
    private final IMetricReporter tenuredGenLiveDataRateReporter; // live data is the tenured gen occupancy after GC, in MB
    private final IMetricReporter oldGenFreedMemoryrateReporter; // recorded when a tenured gc reclaims memory

    public MajorCollectionEventPublisher(IMetricReporter tgLivedatarateReportor, IMetricReporter ogfmAllocationrateReportor){
        this.tenuredGenLiveDataRateReporter = tgLivedatarateReportor;
        this.oldGenFreedMemoryrateReporter = ogfmAllocationrateReportor;
    }

    public void publishGCMetrics(Object gcstate) {
        // The argument must be a GCStateRecorder, or the cast throws ClassCastException; only its
        // tenured-generation detail is used.
        GCDetail ogcdetail = ((GCStateRecorder)gcstate).getTenuredGenDetails();

        long ogReclaimed = ogcdetail.getReclaimed();
        // Integer division truncates, so 3,145,727 bytes left after GC gives 2 MB.
        long livedata = ogcdetail.afterGC / (1024 * 1024);
        long ogfreeMemRate = 0;
        tenuredGenLiveDataRateReporter.report(livedata);

        // reclaimed space is > 0
        if(ogReclaimed > 0) {
            // A zero or negative reclaimed value reports nothing and leaves the logged rate at 0.
            ogfreeMemRate = ogReclaimed/ (1024 * 1024);
            oldGenFreedMemoryrateReporter.report(ogfreeMemRate);
        }
        if(logger.isDebugEnabled()) {
            logger.debug("live data = " + livedata + " , ogen-free-rate = " + ogfreeMemRate);
        }
    }
}
