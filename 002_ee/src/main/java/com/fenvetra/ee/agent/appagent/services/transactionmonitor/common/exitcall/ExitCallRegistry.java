package com.fenvetra.ee.agent.appagent.services.transactionmonitor.common.exitcall;

import com.fenvetra.ee.agent.appagent.services.transactionmonitor.common.AExitComponent;
import com.fenvetra.ee.agent.appagent.services.transactionmonitor.common.CurrentExitCall;
import com.fenvetra.ee.agent.appagent.services.transactionmonitor.common.ExitCallInfo;
import com.fenvetra.ee.agent.appagent.services.transactionmonitor.common.ExitComponent;
import com.fenvetra.ee.agent.appagent.services.transactionmonitor.common.exitcall.resolution.AgentExitInfo;
import com.fenvetra.ee.agent.appagent.services.transactionmonitor.netviz.ISocketInfoExitCall;
import com.fenvetra.ee.agent.util.javalang.ADLong;
import com.fenvetra.ee.util.collections.CopyOnWriteMap;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * The backends the agent's exit calls reached, each known once by the exit call's cache key, with
 * the component each stands for: unresolved until the controller resolves it to a component
 * (tier) of the application.
 */
public class ExitCallRegistry {

    private static final ExitCallRegistry INSTANCE = new ExitCallRegistry();

    private final Map<String, ExitCallInfo> backends = new ConcurrentHashMap<String, ExitCallInfo>();
    private final AtomicInteger nextBackendId = new AtomicInteger();
    private final Map<ExitCallInfo, AExitComponent> unresolvedBackends = new ConcurrentHashMap<ExitCallInfo, AExitComponent>();
    private final CopyOnWriteMap<ExitCallInfo, AExitComponent> resolvedBackends = new CopyOnWriteMap<ExitCallInfo, AExitComponent>();

    public static ExitCallRegistry getInstance() {
        return INSTANCE;
    }

    /**
     * The backend of the exit call, registered on its first call: type, subtype, detail and, for
     * a socket backend, host and port.
     */
    public ExitCallInfo identify(CurrentExitCall exitCall, Object invokedObject) {
        return backends.computeIfAbsent(exitCall.getOldFashionedCacheKey(invokedObject), key -> {
            Map<String, String> properties = new LinkedHashMap<String, String>();
            properties.put("type", String.valueOf(exitCall.getExitType()));
            properties.put("subtype", exitCall.getExitSubtype());
            properties.put("detail", exitCall.getDetailString());
            if (exitCall instanceof ISocketInfoExitCall) {
                properties.put("host", ((ISocketInfoExitCall) exitCall).getHost());
                properties.put("port", ((ISocketInfoExitCall) exitCall).getPort());
            }
            return newBackend(properties);
        });
    }

    /** The backend of those identifying properties, registered on its first call. */
    public ExitCallInfo identify(Map<String, String> identifyingProperties) {
        return backends.computeIfAbsent(identifyingProperties.toString(), key -> newBackend(identifyingProperties));
    }

    private ExitCallInfo newBackend(Map<String, String> identifyingProperties) {
        ExitCallInfo backend = new ExitCallInfo(nextBackendId.incrementAndGet(), identifyingProperties);
        unresolvedBackends.put(backend, new ExitComponent(new ADLong(backend.getBackendId())));
        return backend;
    }

    /** The backends not resolved yet, with their components. */
    public Map<ExitCallInfo, AExitComponent> getUnresolvedBackendMap() {
        return unresolvedBackends;
    }

    /** The backends resolved to components of the application. */
    public CopyOnWriteMap<ExitCallInfo, AExitComponent> getResolvedExitCallVsExitComponent() {
        return resolvedBackends;
    }

    /**
     * Applies the controller's resolution: resolved backends leave the unresolved ones, those not
     * to be resolved leave both, and removed ones are forgotten, to be identified anew.
     */
    public void apply(AgentExitInfo agentExitInfo) {
        for (Map.Entry<ExitCallInfo, AExitComponent> resolved
                : agentExitInfo.getResolvedExitInfo().getResolvedExitCallVsExitComponent().entrySet()) {
            unresolvedBackends.remove(resolved.getKey());
            resolvedBackends.put(resolved.getKey(), resolved.getValue());
        }
        for (ExitCallInfo notToResolve
                : agentExitInfo.getResolvedExitInfo().getResolvedExitCallVsExitComponentToBeUnresolved().keySet()) {
            unresolvedBackends.remove(notToResolve);
            resolvedBackends.remove(notToResolve);
        }
        for (ExitCallInfo backend : backends.values()) {
            if (agentExitInfo.getBackendsToRemove().contains((long) backend.getBackendId())) {
                backends.values().remove(backend);
                unresolvedBackends.remove(backend);
                resolvedBackends.remove(backend);
            }
        }
    }
}
