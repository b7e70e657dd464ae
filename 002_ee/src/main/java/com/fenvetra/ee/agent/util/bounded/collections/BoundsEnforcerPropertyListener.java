package com.fenvetra.ee.agent.util.bounded.collections;

import java.util.ArrayList;
import java.util.List;

/**
 * Joins bounds enforcers to the configuration manager, which may come up after the first of them:
 * an enforcer registered before it is handed on when it registers.
 */
public class BoundsEnforcerPropertyListener {

    private static final BoundsEnforcerPropertyListener INSTANCE = new BoundsEnforcerPropertyListener();

    private IBoundedCollectionConfigManager configManager;
    private final List<BoundsEnforcer> pending = new ArrayList<BoundsEnforcer>();

    public static BoundsEnforcerPropertyListener getInstance() {
        return INSTANCE;
    }

    public synchronized void registerConfigUpdateListener(IBoundedCollectionConfigManager configManager) {
        this.configManager = configManager;
        for (BoundsEnforcer boundsEnforcer : pending) {
            register(boundsEnforcer);
        }
        pending.clear();
    }

    /**
     * Registers the enforcer for changes of its property and applies the property's current value.
     */
    synchronized void registerForConfigUpdate(BoundsEnforcer boundsEnforcer) {
        if (configManager == null) {
            pending.add(boundsEnforcer);
        } else {
            register(boundsEnforcer);
        }
    }

    private void register(BoundsEnforcer boundsEnforcer) {
        String serviceName = boundsEnforcer.serviceProperty.serviceName;
        String configProperty = boundsEnforcer.serviceProperty.configProperty;
        configManager.registerForConfigUpdate(serviceName, configProperty, boundsEnforcer);
        String value = configManager.queryServiceProperty(serviceName, configProperty);
        if (value != null) {
            boundsEnforcer.servicePropertyChanged(value);
        }
    }
}
