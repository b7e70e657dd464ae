package com.fenvetra.ee.agent.appagent.services.transactionmonitor.spring.integration;

import com.fenvetra.ee.agent.appagent.services.transactionmonitor.common.CurrentExitCall;
import com.fenvetra.ee.agent.appagent.services.transactionmonitor.common.exitcall.IFastBackendResolver;
import com.fenvetra.ee.agent.util.log4j.IADLogger;
import com.fenvetra.ee.agent.util.reflect.ReflectionException;
import com.fenvetra.ee.agent.util.reflect.ReflectionUtility;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Identifies a channel backend by the channel's component name, which also names the exit call;
 * a channel without a name is known by its class.
 */
public class SpringIntegrationBackendResolver implements IFastBackendResolver
{
    /**
     * A single shared instance that holds no state.
     */
    private static final SpringIntegrationBackendResolver INSTANCE = new SpringIntegrationBackendResolver();

    public static SpringIntegrationBackendResolver getInstance()
    {
        return INSTANCE;
    }

    /**
     * Resolves the backend of a channel exit call. The channel's name is read through its
     * named-component type by reflection and stored on the SpringExitCall. The class's simple name
     * is used when the channel has no name. The result is returned as DESTINATION together with a
     * fixed VENDOR.
     */
    public Map<String, String> resolveBackend(CurrentExitCall exitCall, Object invokedObject, IADLogger logger)
    {
        String name = null;
        // A null class skips the reflective read, and the class-name fallback applies.
        Class namedComponentIfClz = SpringIntegrationHelper.getNamedComponentClz(invokedObject, logger);
        try
        {
            // isAssignableFrom makes sure the invoked object is of that type before the reflective
            // call.
            if (namedComponentIfClz != null && namedComponentIfClz.isAssignableFrom(invokedObject.getClass()))
            {
                // A null name from the channel also falls through to the class name.
                name = (String)ReflectionUtility.invokeMethodOnSpecifiedClass(namedComponentIfClz, invokedObject, "getComponentName",
                    ReflectionUtility.EMPTY_CLASS_ARRAY, ReflectionUtility.EMPTY_OBJECT_ARRAY);
            }
        }
        catch (ReflectionException e)
        {
            // Failures flagged as cached are not logged; only the others go to the debug log.
            if (!e.isCached())
            {
                logger.debug("Unable to read the channel's name", e);
            }
        }
        ((SpringExitCall)exitCall).setExitName(name != null ? name : invokedObject.getClass().getSimpleName());
        Map<String, String> properties = new LinkedHashMap<String, String>();
        // The exit call must be a SpringExitCall, or the casts throw. For example, a channel named
        // orderChannel gives DESTINATION orderChannel, and an unnamed channel of class
        // DirectChannel gives DirectChannel.
        properties.put("DESTINATION", ((SpringExitCall)exitCall).getExitName());
        properties.put("VENDOR", "SpringIntegration");
        return properties;
    }
}
