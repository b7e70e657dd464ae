/*
 * Stand-in for the agent's controller, which cannot be reached here. What the agent would report
 * to it, each finished business transaction request with its exit calls, is kept in memory and
 * logged; the host it names is this machine's.
 */
package com.fenvetra.ee.agent.appagent.kernel;

import com.fenvetra.ee.agent.appagent.kernel.spi.IConfigurationChannel;
import com.fenvetra.ee.agent.appagent.services.transactionmonitor.nonboot.spi.ICurrentTransactionContext;
import com.fenvetra.ee.agent.util.log4j.ADLoggerFactory;
import com.fenvetra.ee.agent.util.log4j.IADLogger;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class ControllerChannelStandIn implements IConfigurationChannel {

    private static final IADLogger logger = ADLoggerFactory.getLogger("com.fenvetra.ControllerChannel");

    private final List<ICurrentTransactionContext> reported = new CopyOnWriteArrayList<ICurrentTransactionContext>();

    public String getUniqueHostInformation() {
        try {
            return InetAddress.getLocalHost().getHostName();
        } catch (UnknownHostException e) {
            return "";
        }
    }

    public void reportBusinessTransaction(ICurrentTransactionContext finishedRequest) {
        reported.add(finishedRequest);
        logger.info("Business transaction reported: " + finishedRequest);
    }

    /** The requests reported so far, oldest first. */
    public List<ICurrentTransactionContext> getReportedTransactions() {
        return new ArrayList<ICurrentTransactionContext>(reported);
    }
}
