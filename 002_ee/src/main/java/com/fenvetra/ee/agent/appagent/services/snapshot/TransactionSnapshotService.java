package com.fenvetra.ee.agent.appagent.services.snapshot;

import com.fenvetra.ee.agent.appagent.services.snapshot.nonboot.spi.ITransactionSnapshotServiceBase;
import com.fenvetra.ee.controller.api.constants.CallType;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The agent's snapshot service: how snapshots show the classes of their call graphs.
 */
public class TransactionSnapshotService implements ITransactionSnapshotServiceBase {

    private final Map<String, String> classMappings = new ConcurrentHashMap<String, String>();

    /** Shows the class, called as the call type, under the display name. */
    public void addClassMapping(String className, CallType callType, String displayName) {
        classMappings.put(className, displayName);
    }

    /** The name snapshots show for the class; null when it has no mapping. */
    public String getClassMapping(String className) {
        return classMappings.get(className);
    }
}
