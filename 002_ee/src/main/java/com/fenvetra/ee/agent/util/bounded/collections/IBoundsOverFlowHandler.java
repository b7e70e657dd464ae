package com.fenvetra.ee.agent.util.bounded.collections;

/**
 * Told when a bounded collection is at its upper limit and another element comes.
 */
public interface IBoundsOverFlowHandler {

    void onCollectionOverFlow(BoundsEnforcer boundsEnforcer);
}
