package kafka.tier.tools;

import java.util.HashMap;
import java.util.Map;

import kafka.tier.store.LocalTierObjectStore;
import kafka.tier.store.TierObjectStore;
import kafka.tier.store.TierObjectStoreConfig;

import org.apache.kafka.common.utils.Time;

/**
 * Creates the tools' object store instances and keeps the latest of each backend until it is
 * closed. Only the Local backend has a client here; the cloud backends cannot be reached.
 */
public class TierObjectStoreFactory {
    private static final Map<TierObjectStore.Backend, TierObjectStore> INSTANCES = new HashMap<>();

    public static synchronized TierObjectStore getObjectStoreInstance(Time time,
                                                                      TierObjectStore.Backend backend,
                                                                      TierObjectStoreConfig config) {
        if (backend != TierObjectStore.Backend.Local)
            throw new UnsupportedOperationException("No client for the " + backend.getName() + " backend");
        TierObjectStore store = new LocalTierObjectStore(config);
        INSTANCES.put(backend, store);
        return store;
    }

    public static synchronized void closeBackendInstance(TierObjectStore.Backend backend) {
        TierObjectStore store = INSTANCES.remove(backend);
        if (store != null)
            store.close();
    }
}
