/*
 * A daemon thread, started by its own constructor, that calls look on the given executor once per
 * poll interval until stopMonitoring is called.
 */
package com.fenvetra.ee.util.javaspecific.scheduler;

import com.fenvetra.ee.util.logging.ILogger;
import com.fenvetra.ee.util.spi.IAgentScheduledThreadPoolExecutor;
import com.fenvetra.ee.util.string.StringOperations;
import com.fenvetra.ee.util.system.SystemUtils;

class SchedulerMonitor extends Thread {

    // Scheduler run queue will be polled at this frequency by default     
    private final static long DEFAULT_POLL_FREQUENCY = 60L;           
    
    private final static String POLL_FREQUENCY_PROP = "appdynamics.scheduler.monitor.poll.frequency";
    
    /**
     * The property is in seconds and is converted to milliseconds here; with the fallback of 60,
     * the wait is 60000 ms.
     */
    private final static long pollFrequency = StringOperations.safeParseLong(SystemUtils.getProperty(POLL_FREQUENCY_PROP), DEFAULT_POLL_FREQUENCY) * 1000;

    
    
    private IAgentScheduledThreadPoolExecutor toMonitor;
    
    private ILogger logger;
        
    private volatile boolean shouldStop;        
    
    
    SchedulerMonitor(IAgentScheduledThreadPoolExecutor toMonitor, ILogger logger) {
        super("SchedulerMonitor");
        this.toMonitor = toMonitor;
        this.logger = logger;
        this.setDaemon(true);
        this.start();
    }    
    
    
    @Override
    public void run() {
        try {
            while (true) {
                synchronized (this) {                
                    // Checking first avoids a full-period wait when stopMonitoring ran before this
                    // block. Holding the monitor means a notify cannot slip in between the check
                    // and the wait.
                    if (!shouldStop) {
                        this.wait(pollFrequency);
                    }
                    
                    if (shouldStop) {
                        return;
                    }
                }
                
                // Called outside the synchronized block, so stopMonitoring is not blocked while
                // look runs.
                toMonitor.look();
            }
        } catch (InterruptedException e) {
            logger.debug(e.toString(), e);
            return;
        }        
    }

    
    synchronized void stopMonitoring() {
        shouldStop = true;
        this.notify();
    }
}
