package com.fenvetra.ee.agent.appagent.services.transactionmonitor.common.segment;

import com.fenvetra.ee.agent.appagent.services.transactionmonitor.nonboot.spi.ICurrentTransactionContext;

/**
 * A transaction's segments in this agent: the originating one, on the thread that began it, and
 * those that other threads run from the work it announced, traced through check-in, check-out,
 * running and expiry.
 */
public class ServerTransaction {

    private final LocalSegmentContext originatingSegment = new LocalSegmentContext(this);
    private final TxnTracer txnTracer = new TxnTracer(this);

    boolean isOriginatingSegment(LocalSegmentContext segment) {
        return segment == originatingSegment;
    }

    /** Announces work that another thread is to run for the transaction. */
    public SegmentOriginInfo checkIn(ICurrentTransactionContext transactionContext) {
        SegmentOriginInfo announcement = new SegmentOriginInfo(transactionContext);
        txnTracer.onTransition(TxnTracer.Action.CHECK_IN, announcement, null);
        return announcement;
    }

    /** Takes the announced work on the current thread and begins its segment. */
    public LocalSegmentContext beginSegment(SegmentOriginInfo announcement) {
        LocalSegmentContext segment = new LocalSegmentContext(this);
        txnTracer.onTransition(TxnTracer.Action.CHECK_OUT, announcement, null);
        txnTracer.onTransition(TxnTracer.Action.SEGMENT_START, announcement, segment);
        return segment;
    }

    public void endSegment(LocalSegmentContext segment) {
        txnTracer.onTransition(TxnTracer.Action.SEGMENT_END, null, segment);
    }

    /** Ends the originating segment. */
    public void end() {
        endSegment(originatingSegment);
    }

    /** Logs the segments that never finished; their number, the originating one's included. */
    public int diagnose() {
        return txnTracer.diagnose();
    }
}
