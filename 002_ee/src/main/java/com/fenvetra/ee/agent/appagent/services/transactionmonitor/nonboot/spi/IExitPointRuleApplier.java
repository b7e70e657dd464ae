package com.fenvetra.ee.agent.appagent.services.transactionmonitor.nonboot.spi;

import com.fenvetra.ee.agent.appagent.kernel.spi.IConfigManager;
import com.fenvetra.ee.agent.appagent.kernel.spi.data.IServiceConfig;
import com.fenvetra.ee.agent.appagent.services.bciengine.spi.IBCIEngineService;
import com.fenvetra.ee.agent.appagent.services.snapshot.nonboot.spi.ITransactionSnapshotServiceBase;

/**
 * The {@code IExitPointRuleApplier} provides apis for common services to interact with the exit point rule applier
 */
public interface IExitPointRuleApplier {

    /**
     * Must run before start, so the service config and config manager are available when rules are
     * applied.
     */
    void init(IServiceConfig transactionMonitoringServiceConfig, IConfigManager agentConfigManager);

    void start(IBCIEngineService bciEngine, ITransactionSnapshotServiceBase transactionSnapshotService);

    /**
     * Applies the current exit point rules; call only after start has supplied the instrumentation
     * engine.
     */
    void applyRules();
}
