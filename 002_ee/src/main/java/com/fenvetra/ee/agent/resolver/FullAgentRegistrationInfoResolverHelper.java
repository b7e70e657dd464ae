package com.fenvetra.ee.agent.resolver;

import com.fenvetra.ee.agent.util.AgentSystemUtil;
import com.fenvetra.ee.util.logging.ILogger;
import com.fenvetra.ee.util.string.StringOperations;
import com.fenvetra.ee.util.system.SystemUtils;

/**
 * Static helpers shared by the registration resolver.
 */
public class FullAgentRegistrationInfoResolverHelper {

    /**
     * A token of the form "$foo" (but not "${...}") is replaced by the value of the system property "foo",
     * or "NULL" if that property is not set. Any other non-empty token has its system property references
     * resolved. Empty tokens are returned unchanged.
     */
    public static String getResolvedNameIfSystemProperty(String propNameToken) {
        String value = propNameToken;
        if (!StringOperations.isEmpty(propNameToken)) {
            // "${...}" is left to the general property substitution below; only a bare "$name" is
            // looked up directly. For example "$host" with host=web1 gives "web1", and gives
            // "NULL" when host is unset.
            if (propNameToken.startsWith("$") && !propNameToken.startsWith("${")) {
                String propertyName = propNameToken.substring(1);// remove the $
                value = SystemUtils.getProperty(propertyName, "NULL");
            } else {
                value = StringOperations.resolveSystemPropertiesIfAny(propNameToken);
            }
        }
        return value;
    }

    public static boolean isNodeNameReuseEnabled(ILogger logger){
       // An absent or non-boolean value means reuse is off.
       return StringOperations.safeParseBoolean(AgentSystemUtil.getProperty("appdynamics.agent.reuse.nodeName",
                "APPDYNAMICS_JAVA_AGENT_REUSE_NODE_NAME", "reuse node name", logger), false);
    }

}
