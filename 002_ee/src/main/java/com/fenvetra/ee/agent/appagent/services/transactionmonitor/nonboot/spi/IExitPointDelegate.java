/*
 * Declares what an exit-point delegate must accept: setup from the agent's service config and
 * config manager, configuration from an IExitPointConfiguration, starting against an
 * IBCIEngineService and snapshot service, and stopping. An enabled flag can also be set and read
 * back.
 */
package com.fenvetra.ee.agent.appagent.services.transactionmonitor.nonboot.spi;

import com.fenvetra.ee.agent.appagent.kernel.spi.IConfigManager;
import com.fenvetra.ee.agent.appagent.kernel.spi.data.IServiceConfig;
import com.fenvetra.ee.agent.appagent.services.bciengine.spi.IBCIEngineService;
import com.fenvetra.ee.agent.appagent.services.snapshot.nonboot.spi.ITransactionSnapshotServiceBase;
import com.fenvetra.ee.agent.appagent.services.transactionmonitor.config.IExitPointConfiguration;

public interface IExitPointDelegate {

    public abstract void init(IServiceConfig agentConfig, IConfigManager agentConfigManager);

    /**
     * Both configure and start take a force flag; the interface only passes it through and does
     * not define what it does.
     */
    public abstract void configure(IExitPointConfiguration exitPointConfig, boolean force);

    public abstract void start(IBCIEngineService bciEngine, ITransactionSnapshotServiceBase transactionSnapshotService,
                               boolean force);

    public abstract void stop();
    
    public abstract void setEnabled(boolean disabled);
    
    public abstract boolean isEnabled();
}
