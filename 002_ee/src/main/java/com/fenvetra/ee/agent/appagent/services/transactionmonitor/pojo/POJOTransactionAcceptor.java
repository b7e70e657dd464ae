/*
 * Builds the transaction name of a plain Java call. acceptTransaction checks whether discovery is
 * enabled, which in this class it always is, then asks the naming scheme. The public four-argument
 * form hands the entry-point delegate on as the config holder to the protected form, which joins
 * the payload's class name and method name with a dot. Subclasses can override the two protected
 * methods to change the check or the name.
 */
package com.fenvetra.ee.agent.appagent.services.transactionmonitor.pojo;

import com.fenvetra.ee.agent.appagent.services.transactionmonitor.common.BasicMatchPointPayload;
import com.fenvetra.ee.agent.appagent.services.transactionmonitor.common.IMatchPointPayload;
import com.fenvetra.ee.agent.appagent.services.transactionmonitor.nonboot.spi.IConfigHolder;
import com.fenvetra.ee.agent.appagent.services.transactionmonitor.nonboot.spi.IEntryPointDelegate;
import com.fenvetra.ee.agent.appagent.services.transactionmonitor.nonboot.spi.ITransactionAcceptor;
import com.fenvetra.ee.agent.appagent.services.transactionmonitor.nonboot.spi.ITransactionMonitor;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.DiscoveryNamingConfig;

/**
 * Accepts plain Java method calls as transactions while their discovery is enabled, named by the
 * naming scheme: by default the class and method.
 */
public class POJOTransactionAcceptor implements ITransactionAcceptor {

    public POJOTransactionAcceptor(ITransactionMonitor transactionMonitor) {
    }

    public String acceptTransaction(IMatchPointPayload payload) {
        // A null result means the call is not taken as a transaction. Nulls can be passed because
        // nothing in this class reads the config holder or the discovery config.
        return isDiscoveryEnabled(null) ? getNameFromConfiguredNamingScheme(payload, null, null, false) : null;
    }

    public String getNameFromConfiguredNamingScheme(IMatchPointPayload matchPointPayload,
            DiscoveryNamingConfig discoveryConfig, IEntryPointDelegate entryPointDelegate, boolean btExcludeEarly) {
        // The delegate compiles as the IConfigHolder argument, so IEntryPointDelegate is an
        // IConfigHolder.
        return getNameFromConfiguredNamingScheme(matchPointPayload, entryPointDelegate);
    }

    protected String getNameFromConfiguredNamingScheme(IMatchPointPayload matchPointPayload, IConfigHolder configHolder) {
        // The cast throws ClassCastException for any payload that is not a BasicMatchPointPayload,
        // so callers must pass one.
        BasicMatchPointPayload payload = (BasicMatchPointPayload) matchPointPayload;
        // For example, class com.x.Foo and method run give the name com.x.Foo.run.
        return payload.getClassName() + "." + payload.getMethodName();
    }

    protected boolean isDiscoveryEnabled(IConfigHolder configHolder) {
        return true;
    }
}
