package com.fenvetra.ee.agent.util.bounded.collections;

import com.fenvetra.ee.agent.util.log4j.ADLoggerFactory;
import com.fenvetra.ee.agent.util.log4j.IADLogger;
import com.fenvetra.ee.util.collections.bounded.BoundsPolicy;

/**
 * The bound of a bounded collection: an upper limit, kept from a service's configuration
 * property, and the policy for elements past it. The configured policy override, when set, applies
 * to every collection.
 */
public class BoundsEnforcer {

    static final IADLogger logger = ADLoggerFactory.getLogger("com.fenvetra.BoundsEnforcer");

    private static volatile BoundsPolicy overridePolicy;

    private static volatile IBoundsOverFlowHandler overFlowHandler;

    final ServiceProperty serviceProperty;
    private volatile BoundsPolicy policy;
    private volatile int upperLimit;

    public BoundsEnforcer(String serviceName, String configProperty, int upperLimit, BoundsPolicy policy) {
        this.serviceProperty = new ServiceProperty(serviceName, configProperty);
        this.upperLimit = upperLimit;
        this.policy = policy;
        BoundsEnforcerPropertyListener.getInstance().registerForConfigUpdate(this);
    }

    /** Sets the handler told of each overflow. */
    public static void setOverFlowHandler(IBoundsOverFlowHandler handler) {
        overFlowHandler = handler;
    }

    /**
     * Sets the policy all collections use from the override property; an empty value or an
     * unknown policy name clears the override.
     */
    public static void setOverrideProperty(String value) {
        BoundsPolicy newPolicy = null;
        if (value != null && value.trim().length() > 0) {
            try {
                newPolicy = BoundsPolicy.valueOf(value.trim());
            } catch (IllegalArgumentException e) {
                logger.warn("Ignoring unknown bounded collections policy override [" + value + "]");
            }
        }
        overridePolicy = newPolicy;
    }

    /** Takes a new upper limit from the property; a value that is not a positive number is ignored. */
    public void servicePropertyChanged(String newPropertyValue) {
        try {
            int newLimit = Integer.parseInt(newPropertyValue.trim());
            if (newLimit > 0) {
                upperLimit = newLimit;
                return;
            }
        } catch (NumberFormatException e) {
            // reported below
        }
        logger.warn("Ignoring bound [" + newPropertyValue + "] for " + serviceProperty);
    }

    public int getUpperLimit() {
        return upperLimit;
    }

    public void setUpperLimit(int upperLimit) {
        this.upperLimit = upperLimit;
    }

    /** The collection's own policy. */
    public BoundsPolicy getPolicy() {
        return policy;
    }

    public void setPolicy(BoundsPolicy policy) {
        this.policy = policy;
    }

    /**
     * Whether a collection of that size takes one more element: below the upper limit always; at
     * it, by the policy in force: with a warning, not at all, or not, with an exception. The
     * overflow handler is told of each overflow.
     */
    public boolean allowsAdding(int size) {
        if (size < upperLimit) {
            return true;
        }
        IBoundsOverFlowHandler handler = overFlowHandler;
        if (handler != null) {
            handler.onCollectionOverFlow(this);
        }
        switch (getPolicyToUse()) {
            case WARN_IF_BOUND_EXCEEDED:
                logger.warn("Bound exceeded: " + this);
                return true;
            case SILENT_FAIL_BOUND_EXCEEDED:
                return false;
            default:
                throw new IllegalStateException("Bound exceeded: " + this);
        }
    }

    /** The override policy when one is set, else the collection's own. */
    public BoundsPolicy getPolicyToUse() {
        BoundsPolicy override = overridePolicy;
        return override != null ? override : policy;
    }

    @Override
    public String toString() {
        return "BoundsEnforcer[" + serviceProperty + " upperLimit=" + upperLimit + " policy=" + getPolicyToUse() + "]";
    }

    /** A configuration property of a service. */
    public static class ServiceProperty {

        final String serviceName;
        final String configProperty;

        public ServiceProperty(String serviceName, String configProperty) {
            this.serviceName = serviceName;
            this.configProperty = configProperty;
        }

        @Override
        public boolean equals(Object o) {
            if (!(o instanceof ServiceProperty)) {
                return false;
            }
            ServiceProperty that = (ServiceProperty) o;
            return serviceName.equals(that.serviceName) && configProperty.equals(that.configProperty);
        }

        @Override
        public int hashCode() {
            return 31 * serviceName.hashCode() + configProperty.hashCode();
        }

        @Override
        public String toString() {
            return serviceName + "/" + configProperty;
        }
    }
}
