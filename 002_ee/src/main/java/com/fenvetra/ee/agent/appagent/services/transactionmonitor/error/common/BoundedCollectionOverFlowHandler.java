/*
 * Reacts to bounded collection overflow notifications. For any policy other than
 * WARN_IF_BOUND_EXCEEDED it builds a BoundedCollectionOverflowError and reports it to the error
 * monitor when BoundedOverflowErrorConfig has capture enabled. It then attempts a warning agent
 * event for every overflow, throttled by a static timestamp shared by all handler instances.
 */
package com.fenvetra.ee.agent.appagent.services.transactionmonitor.error.common;

import com.fenvetra.ee.agent.appagent.services.bciengine.spi.IAgentEventDataHandler;
import com.fenvetra.ee.agent.appagent.services.transactionmonitor.spi.IErrorMonitor;
import com.fenvetra.ee.agent.util.bounded.collections.BoundedCollectionOverflowError;
import com.fenvetra.ee.agent.util.bounded.collections.BoundsEnforcer;
import com.fenvetra.ee.agent.util.bounded.collections.IBoundsOverFlowHandler;
import com.fenvetra.ee.agent.util.log4j.ADLoggerFactory;
import com.fenvetra.ee.agent.util.log4j.IADLogger;
import com.fenvetra.ee.util.clock.ClockUtils;
import com.fenvetra.ee.util.collections.bounded.BoundsPolicy;

public class BoundedCollectionOverFlowHandler implements IBoundsOverFlowHandler {

    private static final IADLogger logger 			= ADLoggerFactory.getLogger("com.fenvetra.BoundsOverflowHandler");
    /**
     * Equals 600,000 in ClockUtils time units, which is ten minutes if the clock counts
     * milliseconds.
     */
    private static final long MIN_TIME_BETWEEN_EVENTS = 1000 * 60 * 10;
    /**
     * Starting at zero lets the first overflow send an event once the clock exceeds 600,000.
     */
    private static long timeSinceLastErrorEventSent = 0;

    private final IErrorMonitor errorMonitor;
    private final IAgentEventDataHandler agentEventDataHandler;

    public BoundedCollectionOverFlowHandler(IErrorMonitor errorMonitor, IAgentEventDataHandler agentEventDataHandler){
		this.errorMonitor = errorMonitor;
        this.agentEventDataHandler = agentEventDataHandler;
	}

    @Override
    public void onCollectionOverFlow(BoundsEnforcer boundsEnforcer) {
        //No error is reported if policy is WARN_IF_BOUND_EXCEEDED.
        if(boundsEnforcer.getPolicyToUse() != BoundsPolicy.WARN_IF_BOUND_EXCEEDED){
            // The error is built even when capture is disabled, because the debug log also uses
            // it.
            BoundedCollectionOverflowError boundedCollectionOverflowError = new BoundedCollectionOverflowError(boundsEnforcer);
            if (logger.isDebugEnabled()) {
                logger.debug("Bounded Collection Overflow error reported " + boundedCollectionOverflowError);
            }
            if(BoundedOverflowErrorConfig.isCaptureEnabled()) {
                errorMonitor.reportError(boundedCollectionOverflowError);
            }
        }

        // Reached regardless of policy, so WARN_IF_BOUND_EXCEEDED overflows still trigger the
        // throttled event.
        sendEventToController();
	}

    private void sendEventToController(){
        long currentTime = ClockUtils.getCurrentTime();
        // The comparison is strict: with the last event at 1,000,000, an overflow at 1,600,000 is
        // suppressed while one at 1,600,001 sends an event and moves the timestamp forward.
        if(currentTime - timeSinceLastErrorEventSent > MIN_TIME_BETWEEN_EVENTS){
            agentEventDataHandler.onWarnAgentEvent(null, null, "One or more bounded collections has exceeded maximum size");
            timeSinceLastErrorEventSent = currentTime;
        }
    }
}
