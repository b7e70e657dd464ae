/*
 * Stand-in for the agent's controller, which cannot be reached here. What the agent would report
 * to it, its registration and each finished business transaction request with its exit calls, is
 * kept in memory and logged; the host it names is the registered unique host id, else this
 * machine's. The node properties it would send are the system properties named
 * fenvetra.nodeProperty.<key>, the services' properties those named
 * fenvetra.serviceProperty.<service>.<key>, and its POJO data gatherers those named
 * fenvetra.dataGatherer.<id>, each "name|class|method(parameter types)|position|getter chain|
 * business transactions" (position -1 the invoked object, else the argument's index; types and
 * transactions comma separated, getters dot separated). The agent's own errors and warning events
 * are kept and logged too.
 * Backends sent for resolution resolve each to a component id of its own, unless the operator
 * marked one removed (-1) or not to be resolved (-2).
 */
package com.fenvetra.ee.agent.appagent.kernel;

import com.fenvetra.ee.agent.appagent.kernel.spi.IConfigManager;
import com.fenvetra.ee.agent.appagent.kernel.spi.IConfigurationChannel;
import com.fenvetra.ee.agent.appagent.services.bciengine.spi.IAgentEventDataHandler;
import com.fenvetra.ee.agent.appagent.services.bciengine.spi.filters.complex.MethodInfo;
import com.fenvetra.ee.agent.appagent.services.transactionmonitor.common.ExitCallInfo;
import com.fenvetra.ee.agent.appagent.services.transactionmonitor.common.MIDCUtils;
import com.fenvetra.ee.agent.appagent.services.transactionmonitor.diagnostics.userdata.pojo.POJODataGathererRuleApplier;
import com.fenvetra.ee.agent.appagent.services.transactionmonitor.nonboot.spi.ICurrentTransactionContext;
import com.fenvetra.ee.agent.appagent.services.transactionmonitor.spi.IErrorMonitor;
import com.fenvetra.ee.agent.appagent.services.transactionmonitor.spi.IErrorObject;
import com.fenvetra.ee.agent.resolver.AgentRegistrationInfo;
import com.fenvetra.ee.agent.resolver.ControllerInfo;
import com.fenvetra.ee.agent.util.log4j.ADLoggerFactory;
import com.fenvetra.ee.agent.util.log4j.IADLogger;
import com.fenvetra.ee.rest.controller.request.AppAgentExitCallInfo;
import com.fenvetra.ee.rest.controller.request.spi.IAppAgentConfigurationRequest;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicLong;

public class ControllerChannelStandIn implements IConfigurationChannel, IErrorMonitor, IAgentEventDataHandler {

    private static final IADLogger logger = ADLoggerFactory.getLogger("com.fenvetra.ControllerChannel");

    private final List<ICurrentTransactionContext> reported = new CopyOnWriteArrayList<ICurrentTransactionContext>();
    private final List<Object> agentErrorsAndEvents = new CopyOnWriteArrayList<Object>();

    private static final String NODE_PROPERTY_PREFIX = "fenvetra.nodeProperty.";
    private static final String SERVICE_PROPERTY_PREFIX = "fenvetra.serviceProperty.";
    private static final String DATA_GATHERER_PREFIX = "fenvetra.dataGatherer.";

    private final Map<String, Long> componentIdsByBackend = new ConcurrentHashMap<String, Long>();
    private final Map<Long, Long> backendResolutionCodes = new ConcurrentHashMap<Long, Long>();
    private final AtomicLong nextComponentId = new AtomicLong(100);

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

    /** Hands the agent's configuration the node properties and the services' properties set for it. */
    public void sendNodeProperties(ConfigManager configManager) {
        for (String name : System.getProperties().stringPropertyNames()) {
            int serviceEnd = name.indexOf('.', SERVICE_PROPERTY_PREFIX.length());
            if (name.startsWith(NODE_PROPERTY_PREFIX)) {
                configManager.setServiceProperty(IConfigManager.NODE_PROPERTIES, name.substring(NODE_PROPERTY_PREFIX.length()),
                        System.getProperty(name));
            } else if (name.startsWith(SERVICE_PROPERTY_PREFIX) && serviceEnd > 0) {
                configManager.setServiceProperty(name.substring(SERVICE_PROPERTY_PREFIX.length(), serviceEnd),
                        name.substring(serviceEnd + 1), System.getProperty(name));
            }
        }
    }

    public void sendDataGatherers(POJODataGathererRuleApplier ruleApplier) {
        for (String name : System.getProperties().stringPropertyNames()) {
            if (name.startsWith(DATA_GATHERER_PREFIX)) {
                String[] fields = System.getProperty(name).split("\\|", -1);
                String parameterTypes = fields[2].substring(fields[2].indexOf('(') + 1, fields[2].length() - 1);
                ruleApplier.addDataGatherer(Integer.parseInt(name.substring(DATA_GATHERER_PREFIX.length())), fields[0], fields[1],
                        new MethodInfo(fields[2].substring(0, fields[2].indexOf('(')),
                                parameterTypes.isEmpty() ? new String[0] : parameterTypes.split(",")),
                        MIDCUtils.createPositionDataGathererConfig(fields[4].isEmpty() ? new String[0] : fields[4].split("\\."),
                                Integer.parseInt(fields[3])), fields[5].split(","));
                logger.info("Data gatherer sent: " + name.substring(DATA_GATHERER_PREFIX.length()) + " " + fields[0]);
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

    public void reportError(IErrorObject errorObject) {
        agentErrorsAndEvents.add(errorObject);
        logger.info("Agent error reported: " + errorObject.getErrorMessage());
    }

    public void onWarnAgentEvent(String eventSubType, Map<String, String> details, String summary) {
        agentErrorsAndEvents.add(summary);
        logger.info("Agent warning event: " + summary);
    }

    /** The agent's errors and the summaries of its warning events, oldest first. */
    public List<Object> getAgentErrorsAndEvents() {
        return new ArrayList<Object>(agentErrorsAndEvents);
    }

    public IAppAgentConfigurationRequest resolveBackends(List<ExitCallInfo> backends) {
        long[] componentIds = new long[backends.size()];
        for (int i = 0; i < componentIds.length; i++) {
            Long code = backendResolutionCodes.get((long) backends.get(i).getBackendId());
            componentIds[i] = code != null ? code : componentIdsByBackend.computeIfAbsent(
                    backends.get(i).getIdentifyingProperties().toString(), backend -> nextComponentId.incrementAndGet());
        }
        AppAgentExitCallInfo reply = new AppAgentExitCallInfo(componentIds, false);
        return () -> reply;
    }

    /** As the controller's operator: the backend is removed (-1) or not to be resolved (-2) from now on. */
    public void setBackendResolutionCode(long backendId, long code) {
        backendResolutionCodes.put(backendId, code);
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
