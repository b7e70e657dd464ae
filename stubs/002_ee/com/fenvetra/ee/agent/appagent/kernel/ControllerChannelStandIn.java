/*
 * Stand-in for the agent's controller, which cannot be reached here. What the agent would report
 * to it, its registration and each finished business transaction request with its exit calls, is
 * kept in memory and logged; the host it names is the registered unique host id, else this
 * machine's. The node properties it would send are the system properties named
 * fenvetra.nodeProperty.<key>.
 */
package com.fenvetra.ee.agent.appagent.kernel;

import com.fenvetra.ee.agent.appagent.kernel.spi.IConfigManager;
import com.fenvetra.ee.agent.appagent.kernel.spi.IConfigurationChannel;
import com.fenvetra.ee.agent.appagent.services.transactionmonitor.nonboot.spi.ICurrentTransactionContext;
import com.fenvetra.ee.agent.resolver.AgentRegistrationInfo;
import com.fenvetra.ee.agent.resolver.ControllerInfo;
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

    private static final String NODE_PROPERTY_PREFIX = "fenvetra.nodeProperty.";

    private volatile AgentRegistrationInfo registration;

    private volatile String uniqueHostIdentifier;

    public String getUniqueHostInformation() {
        if (uniqueHostIdentifier != null) {
            return uniqueHostIdentifier;
        }
        try {
            return InetAddress.getLocalHost().getHostName();
        } catch (UnknownHostException e) {
            return "";
        }
    }

    /** The stand-in gives no numeric ids: the component is known by its tier name. */
    public String getComponentIDString() {
        return registration == null ? null : registration.getApplicationComponentName();
    }

    /** Hands the agent's configuration the node properties set for it. */
    public void sendNodeProperties(ConfigManager configManager) {
        for (String name : System.getProperties().stringPropertyNames()) {
            if (name.startsWith(NODE_PROPERTY_PREFIX)) {
                configManager.setServiceProperty(IConfigManager.NODE_PROPERTIES, name.substring(NODE_PROPERTY_PREFIX.length()),
                        System.getProperty(name));
            }
        }
    }

    public void registerAgent(AgentRegistrationInfo registrationInfo, String uniqueHostIdentifier,
            ControllerInfo controllerInfo) {
        this.registration = registrationInfo;
        this.uniqueHostIdentifier = uniqueHostIdentifier;
        logger.info("Agent registered: application " + registrationInfo.getApplicationNames() + " tier ["
                + registrationInfo.getApplicationComponentName() + "] node ["
                + registrationInfo.getApplicationComponentNodeName() + "] unique host id [" + uniqueHostIdentifier
                + "] controller [" + controllerInfo + "]");
    }

    public void reportBusinessTransaction(ICurrentTransactionContext finishedRequest) {
        reported.add(finishedRequest);
        logger.info("Business transaction reported: " + finishedRequest + " by node ["
                + (registration == null ? null : registration.getApplicationComponentNodeName()) + "]");
    }

    /** The registration of the agent; null until it registered. */
    public AgentRegistrationInfo getRegistration() {
        return registration;
    }

    /** The requests reported so far, oldest first. */
    public List<ICurrentTransactionContext> getReportedTransactions() {
        return new ArrayList<ICurrentTransactionContext>(reported);
    }
}
