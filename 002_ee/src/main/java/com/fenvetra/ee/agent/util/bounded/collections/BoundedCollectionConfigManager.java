package com.fenvetra.ee.agent.util.bounded.collections;

import com.fenvetra.ee.agent.appagent.kernel.spi.IConfigManager;
import com.fenvetra.ee.agent.appagent.kernel.spi.IServicePropertyListener;
import com.fenvetra.ee.agent.appagent.kernel.spi.data.IServiceConfig;
import com.fenvetra.ee.agent.appagent.kernel.spi.data.IServiceInfo;
import com.fenvetra.ee.agent.configuration.spi.IAgentSchedulerManager;
import com.fenvetra.ee.util.javaspecific.collections.ADConcurrentHashMap;
import com.fenvetra.ee.util.javaspecific.threads.IAgentRunnable;
import com.fenvetra.ee.util.spi.AgentTimeUnit;

import java.lang.ref.ReferenceQueue;
import java.lang.ref.WeakReference;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Queue;
import java.util.Set;
import java.util.concurrent.ConcurrentLinkedQueue;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * Listens for changes in config properties that are relevant to our bounded collections.
 * Propagics updates for config properties to the collections that may be influenced by those properties.
 *
 * Since we have a number of properties that can influence the behavior of collections, we can't just
 * name a particular property here and tell the corresponding collection that the property has changed.
 * Instead we have to search a set of BoundsEnforcer instances to see which ones have registered for
 * updates for the indicated property.  For that reason, we collect BoundsEnforcer instances in a map:
 * The key is the {@link com.fenvetra.ee.agent.util.bounded.collections.BoundsEnforcer.ServiceProperty}
 * for which the BoundsEnforcer instances in the associated set call have registered for changes.  The
 * value is a set of those instances.
 * Since we don't have our hands on WeakTreeSet or something like that, we manage this set manually.
 * We use a weak ref that wraps the BoundsEnforcer; as the ref is put on the queue...
 *
 */
@Singleton
public class BoundedCollectionConfigManager implements IServicePropertyListener, IBoundedCollectionConfigManager, IAgentRunnable
{
    /**
     * Seconds, given AgentTimeUnit.SECONDS when scheduled: collected listeners are swept every 60
     * seconds.
     */
    private static final long MONITOR_FREQUENCY = 60L;

    private final IConfigManager configManager;
    private final BoundsEnforcerPropertyListener propertyListener = BoundsEnforcerPropertyListener.getInstance();
    /**
     * One queue of weak references per service/property pair; the weak references let
     * BoundsEnforcer instances be collected without unregistering.
     */
    private final ADConcurrentHashMap<BoundsEnforcer.ServiceProperty, Queue<PropertyListenerWeakReference>>
            servicePropMap = new ADConcurrentHashMap<BoundsEnforcer.ServiceProperty, Queue<PropertyListenerWeakReference>>();
    /**
     * Every PropertyListenerWeakReference is registered here, so collected enforcers show up in
     * run().
     */
    private final ReferenceQueue<BoundsEnforcer> refQueue = new ReferenceQueue<BoundsEnforcer>();

    @Inject
    public BoundedCollectionConfigManager(IConfigManager configManager,
                                   IAgentSchedulerManager agentSchedulerManager) {
        this.configManager = configManager;
        // The policy override property is always watched, independent of any BoundsEnforcer
        // registration.
        configManager.registerConfigPropertyChangeListener("TransactionMonitoringService", "bounded-collections-policy-override", this);
        propertyListener.registerConfigUpdateListener(this);
        // Starts the periodic sweep of collected enforcers; the first sweep runs after one period.
        agentSchedulerManager.getAgentGlobalScheduler().scheduleAtFixedRate(this, MONITOR_FREQUENCY, MONITOR_FREQUENCY, AgentTimeUnit.SECONDS);
    }

    /**
     * For use by BoundsEnforcer to register for notifications on updates to config properties the BoundsEnforcer is
     * interested in.
     * @param serviceName Config service the BoundsEnforcer is interested in, e.g. "AgentConfiguration"
     * @param configProperty Specific property within the service that the BoundsEnforcer interrogates for
     *                       variables that govern its behavior.
     * @param boundsEnforcer BoundsEnforcer instance that we will notify when the property is updated.
     */
    @Override
    public void registerForConfigUpdate(String serviceName, String configProperty, BoundsEnforcer boundsEnforcer) {

        BoundsEnforcer.ServiceProperty serviceProp = new BoundsEnforcer.ServiceProperty(serviceName, configProperty);
        Queue<PropertyListenerWeakReference> listOfBoundsEnforcers = servicePropMap.get(serviceProp);
        if (listOfBoundsEnforcers == null) {
            listOfBoundsEnforcers = new ConcurrentLinkedQueue<PropertyListenerWeakReference>();
            // putIfAbsent settles races between two first registrations so only one queue exists
            // per property.
            Queue<PropertyListenerWeakReference> existing = servicePropMap.putIfAbsent(serviceProp, listOfBoundsEnforcers);
            // if there is already an entry for the property, use the existing one
            if (existing != null) {
                listOfBoundsEnforcers = existing;
            } else {
                // first BoundsEnforcer to register interest in the serviceName/property
                configManager.registerConfigPropertyChangeListener(serviceName, configProperty, this);
            }
        }
        // The reference keeps its own queue so run() can find where to remove it after collection.
        listOfBoundsEnforcers.add(new PropertyListenerWeakReference(boundsEnforcer, listOfBoundsEnforcers, refQueue));
    }

    /**
     * Notification that a property value that was previously registered by a BoundsEnforcer has been changed.
     * @param serviceName config service the property belongs to
     * @param propertyName key for the property
     * @param newPropertyValue property value
     */
    @Override
    public void servicePropertyChanged(String serviceName, String propertyName, String newPropertyValue) {

        // The override property updates the shared BoundsEnforcer state and is never forwarded to
        // individual enforcers.
        if (serviceName.equals("TransactionMonitoringService") && propertyName.equals("bounded-collections-policy-override")) {
            BoundsEnforcer.setOverrideProperty(newPropertyValue);
            return;
        }

        BoundsEnforcer.ServiceProperty searchServiceProp = new BoundsEnforcer.ServiceProperty(serviceName, propertyName);
        Queue<PropertyListenerWeakReference> listOfBoundsEnforcers = servicePropMap.get(searchServiceProp);
        if (listOfBoundsEnforcers != null) {
            Iterator<PropertyListenerWeakReference> iter = listOfBoundsEnforcers.iterator();
            while (iter.hasNext()) {
                WeakReference<BoundsEnforcer> nextRef = iter.next();

                BoundsEnforcer boundsEnforcer = nextRef.get();
                if (boundsEnforcer != null) {
                    // Dead references found here are removed eagerly, so run() may later find
                    // fewer entries to clean.
                    boundsEnforcer.servicePropertyChanged(newPropertyValue);
                } else {
                    // remove null referent instance from list
                    iter.remove();
                }
            }
        }
    }

    /**
     * Query a configuration property by serviceName and property name.  Returns null if no config property value is found.
     * @param serviceName
     * @param configProperty
     * @return String Config property string or null
     */
    @Override
    public String queryServiceProperty(String serviceName, String configProperty) {

        String configValue = null;
        // Returns null if any level of the lookup (service, configuration, or properties map) is
        // missing.
        IServiceInfo serviceInfo = configManager.getServiceConfig(serviceName);
        if (serviceInfo != null) {
            IServiceConfig config = serviceInfo.getConfiguration();
            if (config != null) {
                Map<String, String> props = config.getConfigProperties();
                if (props != null) {
                    configValue = props.get(configProperty);
                }
            }
        }
        return configValue;
    }

    /*
     * We track the BoundsEnforcer instances that are interested in changes to property values in various ways.
     * Here we handle the case where a BoundsEnforcer instance goes out of scope without cleaning itself up.
     * If such an instance is collected, through the remaining lifetime of the agent
     * this object will perform a light amount of wasted work on updates to whatever property updates the BoundsEnforcer
     * previously was interested in, then a bit of additional work as we clean up the WeakReference that tracks the
     * instance.
     */
    @Override
    public void run() {

        // Each queue is swept once per run even if several of its references were enqueued.
        Set<Queue<PropertyListenerWeakReference>> setOfQueuesExamined = new HashSet<Queue<PropertyListenerWeakReference>>();
        PropertyListenerWeakReference deletedRef;

        // clean up BoundsEnforcer tracking structures for instances that have been collected
        while ((deletedRef = (PropertyListenerWeakReference) refQueue.poll()) != null) {
            // BoundsEnforcer.logger may be null, so it is checked before logging.
            if (BoundsEnforcer.logger != null && BoundsEnforcer.logger.isTraceEnabled()) {
                BoundsEnforcer.logger.trace("Found null-referent PropertyListenerWeakReference " + deletedRef.toString());
            }
            Queue<PropertyListenerWeakReference> queue = deletedRef.getQueue();
            if (!setOfQueuesExamined.contains(queue)) {
                setOfQueuesExamined.add(queue);
                // Sweeps the whole queue for cleared referents, not just the one polled reference.
                removeDeletedEntries(queue);
            }
        }
    }

    private void removeDeletedEntries (Queue<PropertyListenerWeakReference> queue) {
        Iterator<PropertyListenerWeakReference> iter = queue.iterator();
        while (iter.hasNext()){
            PropertyListenerWeakReference next = iter.next();
            // A null referent means the BoundsEnforcer was collected; the queue is concurrent, so
            // removal is allowed during iteration.
            if (next.get() == null) {
                iter.remove();
                if (BoundsEnforcer.logger != null && BoundsEnforcer.logger.isTraceEnabled()) {
                    BoundsEnforcer.logger.trace("Remove null-referent PropertyListenerWeakReference " + next.toString() + " from queue " + queue.toString());
                }
            }
        }
    }

    /**
     * Weak reference that also remembers the queue holding it, so run() can remove it from that
     * queue after its enforcer is collected.
     */
    static class PropertyListenerWeakReference extends java.lang.ref.WeakReference<BoundsEnforcer> {

        private final Queue<PropertyListenerWeakReference> queue;

        PropertyListenerWeakReference(BoundsEnforcer boundsEnforcer,
                                      Queue<PropertyListenerWeakReference> queue,
                                      ReferenceQueue<BoundsEnforcer> refQueue) {
            super(boundsEnforcer, refQueue);
            this.queue = queue;
        }

        Queue<PropertyListenerWeakReference> getQueue() {
            return queue;
        }

        @Override
        public String toString() {
            StringBuilder sb = new StringBuilder(super.toString());
            // Reports the size of the owning queue, not of this reference.
            int numReferences = queue.size();
            sb.append(" queue: [").append(numReferences).append(" reference").append(numReferences == 1 ? "" : "s").append("]");
            final BoundsEnforcer referent = this.get();
            if (referent != null) {
                sb.append("  refers to: ").append(referent.toString());
            }
            return sb.toString();
        }
    }

}
