/*
 * Gives a service's configuration properties as a name-to-value map.
 */
package com.fenvetra.ee.agent.appagent.kernel.spi.data;

import java.util.Map;

public interface IServiceConfig {

    Map<String, String> getConfigProperties();
}
