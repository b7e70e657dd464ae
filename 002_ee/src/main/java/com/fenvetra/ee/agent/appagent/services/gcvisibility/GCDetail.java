package com.fenvetra.ee.agent.appagent.services.gcvisibility;

/**
 * The bytes a memory region held before and after one collection, and how much it grew since the
 * previous collection.
 */
public class GCDetail {

    final long beforeGC;
    final long afterGC;
    private final long initialChange;

    public GCDetail(long beforeGC, long afterGC, long initialChange) {
        this.beforeGC = beforeGC;
        this.afterGC = afterGC;
        this.initialChange = initialChange;
    }

    /** What the collection freed; negative when the region grew, as the tenured one does by promotion. */
    public long getReclaimed() {
        return beforeGC - afterGC;
    }

    public long getInitialChange() {
        return initialChange;
    }
}
