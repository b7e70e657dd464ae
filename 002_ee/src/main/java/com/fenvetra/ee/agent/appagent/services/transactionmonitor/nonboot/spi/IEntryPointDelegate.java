/*
 * Declares the contract for an entry point type's delegate. It covers init with service and config
 * managers, configure and reconfigure from an entry point configuration, and start and stop with
 * the instrumentation services it needs. Service endpoints, endpoint match settings and excluded
 * endpoints each get their own configure and reconfigure pair. Through its super-interfaces it
 * also acts as a config holder and a transient BT session listener.
 */
package com.fenvetra.ee.agent.appagent.services.transactionmonitor.nonboot.spi;

import com.fenvetra.ee.agent.appagent.kernel.spi.IConfigManager;
import com.fenvetra.ee.agent.appagent.kernel.spi.data.IServiceConfig;
import com.fenvetra.ee.agent.appagent.services.bciengine.spi.IBCIEngineService;
import com.fenvetra.ee.agent.appagent.services.snapshot.nonboot.spi.ITransactionSnapshotServiceBase;
import com.fenvetra.ee.agent.appagent.services.transactionmonitor.config.IEntryPointConfiguration;
import com.fenvetra.ee.agent.appagent.services.transactionmonitor.config.xml.INamingSchemeParser;
import com.fenvetra.ee.agent.appagent.services.transactionmonitor.instrumentation.DynamicRulesManager;
import com.fenvetra.ee.agent.appagent.services.transactionmonitor.spi.exception.ConfigurationException;
import com.fenvetra.ee.agent.appagent.services.transactionmonitor.transientoperations.ITransientBTSessionListener;
import com.fenvetra.ee.controller.api.dto.serviceendpoint.ServiceEndpointDefinition;
import com.fenvetra.ee.controller.api.dto.serviceendpoint.ServiceEndpointMatchConfig;

import java.util.List;

public interface IEntryPointDelegate extends IConfigHolder, ITransientBTSessionListener {

	void init(IServiceConfig serviceConfig, IConfigManager config);

	ITransactionAcceptor getTransactionAcceptor();

	/**
	 * Declares no checked exception, unlike reconfigure, whose ConfigurationException callers must
	 * handle.
	 */
	void configure(IEntryPointConfiguration entryPointConfiguration);

	/**
	 * Throws ConfigurationException for critical errors
	 */
	void reconfigure(IEntryPointConfiguration entryPointConfiguration) throws ConfigurationException;

	boolean isTransactionDetectionDisabled();

	boolean disableEntryType();

	/**
	 * The dynamic rules manager, BCI engine service and snapshot service are passed at start
	 * rather than at init. isStarted reports the resulting state.
	 */
	void start(DynamicRulesManager dynamicRulesManager, IBCIEngineService bciEngineService, ITransactionSnapshotServiceBase snapshotServiceBase);

	void stop();

	boolean isServiceEndpointAutoDiscoveryApplicable();

	void configureServiceEndPoints(List<ServiceEndpointDefinition> definitions);

	void reconfigureServiceEndPoints(List<ServiceEndpointDefinition> definitions);

    void configureServiceEndpointMatchConfig(List<ServiceEndpointMatchConfig> definitions);

    void reconfigureServiceEndpointMatchConfig(List<ServiceEndpointMatchConfig> definitions);

	/**
	 * Excluded endpoints use the same ServiceEndpointDefinition type as included ones, so the
	 * method a caller picks decides whether a list includes or excludes.
	 */
	void configureExcludedServiceEndpoints(List<ServiceEndpointDefinition> definitions);

	void reconfigureExcludedServiceEndPoints(List<ServiceEndpointDefinition> definitions);

	boolean isStarted();

	INamingSchemeParser getNamingSchemeParser();
}
