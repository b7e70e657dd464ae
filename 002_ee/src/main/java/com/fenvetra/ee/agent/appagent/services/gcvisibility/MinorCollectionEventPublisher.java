/*
 * Derives three young-collection metrics from the young and tenured generation details of a
 * GCStateRecorder: young-generation allocation, tenured growth taken as promotion, and the memory
 * actually freed. Each value is converted from bytes to whole megabytes by truncating integer
 * division. Promotion and freed memory are reported only when their conditions hold, but
 * allocation is reported on every call.
 */
package com.fenvetra.ee.agent.appagent.services.gcvisibility;

import com.fenvetra.ee.agent.commonservices.metricgeneration.metrics.spi.IMetricReporter;
import com.fenvetra.ee.agent.util.log4j.ADLoggerFactory;
import com.fenvetra.ee.agent.util.log4j.IADLogger;

public class MinorCollectionEventPublisher implements GCEventPublisher {

    private static final IADLogger logger = ADLoggerFactory.getLogger("com.fenvetra.GCVisibility.MinorCollectionEventPublisher");
    private final IMetricReporter tgPromotionrateReporter; //recorded when tenured gen usage grows during the collection
    private final IMetricReporter ygAllocationrateReporter;
    private final IMetricReporter ygFreedMemoryRateReporter; // young gen reclaimed plus the tenured gen change, i.e. memory freed rather than promoted

    public MinorCollectionEventPublisher(IMetricReporter ygAllocationrateReportor, IMetricReporter tgPromotionrateReportor, IMetricReporter ygfmAllocationrateReportor){
        this.ygAllocationrateReporter = ygAllocationrateReportor;
        this.tgPromotionrateReporter = tgPromotionrateReportor;
        this.ygFreedMemoryRateReporter = ygfmAllocationrateReportor;
    }

    public void publishGCMetrics(Object gcstate) {
        GCDetail ygcdetail = ((GCStateRecorder)gcstate).getYoungGenDetails();
        GCDetail ogcdetail = ((GCStateRecorder)gcstate).getTenuredGenDetails();
        long ygReclaimed = ygcdetail.getReclaimed();
        long ogReclaimed = ogcdetail.getReclaimed();
        long freeMemory = 0;
        long promotionRate = 0;
        long freedMemRate = 0;
        // Allocation comes from the young generation's initial change and is reported even when it
        // is zero or negative.
        long allocationRate = ygcdetail.getInitialChange() / (1024 * 1024);
        ygAllocationrateReporter.report(allocationRate);
        // tenured gen reclaimed < 0 i.e. consumed more, so promotion happened.
        if(ogReclaimed < 0) {
            // A negative tenured reclaimed value is flipped to a positive promotion amount, so -3
            // MB gives a promotion rate of 3.
            promotionRate = (-1 * ogReclaimed)/(1024 * 1024);
            tgPromotionrateReporter.report(promotionRate);
        }
        if(ygReclaimed > 0) {
            // Adding the tenured value subtracts the promoted bytes from the young reclaim: 10 MB
            // reclaimed with -3 MB tenured gives 7 MB freed. A positive tenured value would raise
            // the total instead.
            freeMemory = (ygReclaimed + ogReclaimed);
            freedMemRate = freeMemory/(1024 * 1024);
            ygFreedMemoryRateReporter.report(freedMemRate);
        }
        if(logger.isDebugEnabled()) {
            logger.debug("allocation rate = " + allocationRate + "promotion rate = " + promotionRate + " , ygen-free-rate = " + freedMemRate);
        }

    }
}
