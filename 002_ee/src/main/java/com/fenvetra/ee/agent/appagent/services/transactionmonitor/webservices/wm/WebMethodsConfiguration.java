/*
 * Holds three on/off switches for the webMethods instrumentation: message-triggered service
 * discovery, API Gateway correlation and the HTTP dispatch entry point. The constructor registers
 * the instance with the config manager as a property change listener, and each switch has a
 * NodeProperty-annotated setter bound to its key. Interceptors read the switches through plain
 * getters. The fields are volatile, so a value written by a setter is seen by instrumented threads
 * without locking.
 */
package com.fenvetra.ee.agent.appagent.services.transactionmonitor.webservices.wm;

import com.fenvetra.ee.agent.appagent.kernel.config.acnp.NodeProperty;
import com.fenvetra.ee.agent.appagent.kernel.config.acnp.NodePropertyListener;
import com.fenvetra.ee.agent.appagent.kernel.spi.IConfigManager;
import com.fenvetra.ee.agent.util.log4j.ADLoggerFactory;
import com.fenvetra.ee.agent.util.log4j.IADLogger;

import javax.inject.Inject;
import javax.inject.Singleton;

@Singleton
@NodePropertyListener(id = "WebMethodsConfiguration")
public class WebMethodsConfiguration {
    private static final IADLogger logger = ADLoggerFactory.getLogger("com.fenvetra.tm.webmethods.WebMethodsConfiguration");

    /**
     * These keys bind each setter below to its node property, so renaming one changes which
     * configuration entry drives that switch.
     */
    private static final String ENABLE_WEBMETHODS_MESSAGE_TRIGGERED_SERVICE_DISCOVERY_KEY = "webmethods-enable-message-triggered-service-discovery";
    private static final String ENABLE_WEBMETHODS_API_GATEWAY_CORRELATION_KEY = "webmethods-enable-api-gateway-correlation";
    private static final String ENABLE_WEBMETHODS_HTTP_DISPATCH_ENTRY_POINT = "webmethods-enable-http-dispatch-entry-point";

    /**
     * All three start true to match the declared defaultValue, so behaviour before any property
     * value arrives equals the default.
     */
    private volatile boolean enableWebMethodsMessageTriggeredServiceDiscovery = true;
    private volatile boolean enableWebMethodsAPIGatewayCorrelation = true;
    private volatile boolean enableWebMethodsHTTPDispatchEntryPoint = true;

    @Inject
    public WebMethodsConfiguration(IConfigManager configManager) {
        // Registration passes this instance so the annotated setters below are wired to their
        // property keys.
        configManager.registerConfigPropertyChangeListener(this);
    }

    @NodeProperty(key = ENABLE_WEBMETHODS_MESSAGE_TRIGGERED_SERVICE_DISCOVERY_KEY,
                defaultValue = "true",
                description = "Sets whether message triggered webmethods services will be discovered as BT.")
    public void changeMessageTriggeredServiceDiscovery(boolean enabled) {
        // Comparing first means a repeated delivery of the same value neither logs nor writes;
        // only a real flip, e.g. true to false, is recorded.
        if (enabled != enableWebMethodsMessageTriggeredServiceDiscovery) {
            logger.info("WebMethods message triggered services discovery changed: [" + enabled +"]");
            enableWebMethodsMessageTriggeredServiceDiscovery = enabled;
        }
    }

    @NodeProperty(key = ENABLE_WEBMETHODS_API_GATEWAY_CORRELATION_KEY,
                defaultValue = "true",
                description = "Sets whether enable WebMethods API Gateway correlation.")
    public void changeGatewayCorrelation(boolean enabled) {
        // Same change-only rule as the discovery switch; the client interceptor reads this flag
        // before every gateway header call.
        if (enabled != enableWebMethodsAPIGatewayCorrelation) {
            logger.info("WebMethods api gateway correlation changed: [" + enabled +"]");
            enableWebMethodsAPIGatewayCorrelation = enabled;
        }
    }

    @NodeProperty(key = ENABLE_WEBMETHODS_HTTP_DISPATCH_ENTRY_POINT,
                defaultValue = "true",
                description = "Sets WebMethods HTTP Dispatch entry point.")
    public void changeHTTPDispatchEntryPoint(boolean enabled) {
        // When this flips to false, the dispatch interceptor's begin and end hooks return early
        // from then on.
        if (enabled != enableWebMethodsHTTPDispatchEntryPoint) {
            logger.info("WebMethods HTTP dispatch entrypoint changed: [" + enabled +"]");
            enableWebMethodsHTTPDispatchEntryPoint = enabled;
        }
    }

    /**
     * Reads the volatile field, so callers see the latest value a setter wrote.
     */
    public boolean isEnableWebMethodsMessageTriggeredServiceDiscovery() {
        return enableWebMethodsMessageTriggeredServiceDiscovery;
    }

    public boolean isEnableWebMethodsAPIGatewayCorrelation() {
        return enableWebMethodsAPIGatewayCorrelation;
    }

    public boolean isEnableWebMethodsHTTPDispatchEntryPoint() {
        return enableWebMethodsHTTPDispatchEntryPoint;
    }
}
