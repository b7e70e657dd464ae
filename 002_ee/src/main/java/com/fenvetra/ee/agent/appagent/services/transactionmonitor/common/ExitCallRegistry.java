package com.fenvetra.ee.agent.appagent.services.transactionmonitor.common;

import com.fenvetra.ee.agent.appagent.services.transactionmonitor.netviz.ISocketInfoExitCall;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * The backends the agent's exit calls reached, each known once by the exit call's cache key.
 */
public class ExitCallRegistry {

    private static final ExitCallRegistry INSTANCE = new ExitCallRegistry();

    private final Map<String, ExitCallInfo> backends = new ConcurrentHashMap<String, ExitCallInfo>();
    private final AtomicInteger nextBackendId = new AtomicInteger();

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
            return new ExitCallInfo(nextBackendId.incrementAndGet(), properties);
        });
    }

    /** The backend of those identifying properties, registered on its first call. */
    public ExitCallInfo identify(Map<String, String> identifyingProperties) {
        return backends.computeIfAbsent(identifyingProperties.toString(),
                key -> new ExitCallInfo(nextBackendId.incrementAndGet(), identifyingProperties));
    }
}
