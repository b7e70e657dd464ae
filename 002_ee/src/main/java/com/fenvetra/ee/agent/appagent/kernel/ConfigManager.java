/*
 * Keeps each service's properties as a string map and passes every value that is set to the
 * listeners registered under the key "service/property". A listener can be registered directly, or
 * an object can be scanned for NodeProperty-annotated setters, which are then called by reflection
 * under the NODE_PROPERTIES service. The maps are concurrent and the listener lists are
 * copy-on-write, so a listener can be added while another thread is passing a value out.
 */
package com.fenvetra.ee.agent.appagent.kernel;

import com.fenvetra.ee.agent.appagent.kernel.config.acnp.NodeProperty;
import com.fenvetra.ee.agent.appagent.kernel.spi.IConfigManager;
import com.fenvetra.ee.agent.appagent.kernel.spi.IServicePropertyListener;
import com.fenvetra.ee.agent.appagent.kernel.spi.data.IServiceConfig;
import com.fenvetra.ee.agent.appagent.kernel.spi.data.IServiceInfo;

import java.lang.reflect.Method;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The agent's service configuration: properties by service, and the listeners of each property.
 */
public class ConfigManager implements IConfigManager {

    private final Map<String, ServiceInfo> services = new ConcurrentHashMap<String, ServiceInfo>();
    private final Map<String, List<IServicePropertyListener>> listeners =
            new ConcurrentHashMap<String, List<IServicePropertyListener>>();

    public void registerConfigPropertyChangeListener(String serviceName, String propertyName,
            IServicePropertyListener listener) {
        // The key joins service and property with "/". A listener registered twice is called
        // twice, because the list keeps duplicates.
        listeners.computeIfAbsent(serviceName + "/" + propertyName, k -> new CopyOnWriteArrayList<IServicePropertyListener>())
                .add(listener);
    }

    public void registerConfigPropertyChangeListener(Object nodePropertyListener) {
        // getMethods() includes inherited public methods. Each annotated one is treated as a
        // setter, and its first parameter type is read.
        for (Method setter : nodePropertyListener.getClass().getMethods()) {
            NodeProperty property = setter.getAnnotation(NodeProperty.class);
            if (property != null) {
                registerConfigPropertyChangeListener(NODE_PROPERTIES, property.key(), (service, name, value) -> {
                    try {
                        // Only a primitive boolean parameter is converted, through
                        // Boolean.valueOf, which is true only for "true" in any case. Every other
                        // parameter receives the raw string.
                        setter.invoke(nodePropertyListener, setter.getParameterTypes()[0] == boolean.class
                                ? (Object) Boolean.valueOf(value) : value);
                    } catch (ReflectiveOperationException e) {
                        // The checked reflective failure becomes unchecked. It propagates out of
                        // setServiceProperty, so later listeners for that property are not called.
                        throw new IllegalStateException("Node property " + name + " not set", e);
                    }
                });
            }
        }
    }

    public IServiceInfo getServiceConfig(String serviceName) {
        // Returns null for a service that has never had a property set.
        return services.get(serviceName);
    }

    /**
     * Applies a property value received for a service and tells the property's listeners.
     */
    public void setServiceProperty(String serviceName, String propertyName, String value) {
        // The value is stored before any listener runs, so a listener that reads getServiceConfig
        // sees the new value.
        services.computeIfAbsent(serviceName, k -> new ServiceInfo()).properties.put(propertyName, value);
        // When no listener is registered, the empty default list makes the loop do nothing.
        for (IServicePropertyListener listener : listeners.getOrDefault(serviceName + "/" + propertyName,
                List.<IServicePropertyListener>of())) {
            listener.servicePropertyChanged(serviceName, propertyName, value);
        }
    }

    private static final class ServiceInfo implements IServiceInfo, IServiceConfig {

        private final Map<String, String> properties = new ConcurrentHashMap<String, String>();

        public IServiceConfig getConfiguration() {
            return this;
        }

        public Map<String, String> getConfigProperties() {
            return properties;
        }
    }
}
