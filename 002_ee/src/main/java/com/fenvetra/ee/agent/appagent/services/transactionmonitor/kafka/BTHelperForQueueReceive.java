/*
 * Starts and ends business transactions around a queue receive through the agent's transaction
 * demarcator, continuing from a header when one is given. A start stores an
 * AsyncExitRequestMetadata marker under the configured metadata type on the new transaction.
 * closeCurrentBT ends only a transaction that carries this marker, and removes the marker first.
 * Because a start is refused while any transaction is current, each successful start must be
 * followed by a close before another start can succeed.
 */
package com.fenvetra.ee.agent.appagent.services.transactionmonitor.kafka;

import com.fenvetra.ee.apm.appagent.api.ITransactionDemarcator;
import com.fenvetra.ee.agent.appagent.services.transactionmonitor.TransactionMonitoringService;
import com.fenvetra.ee.agent.appagent.services.transactionmonitor.common.RequestDataStoreMetadata;
import com.fenvetra.ee.agent.appagent.services.transactionmonitor.common.RequestDataStoreMetadataType;
import com.fenvetra.ee.agent.appagent.services.transactionmonitor.common.TransactionMonitor;
import com.fenvetra.ee.agent.appagent.services.transactionmonitor.http.correlation.async.AsyncExitRequestMetadata;
import com.fenvetra.ee.agent.appagent.services.transactionmonitor.nonboot.spi.ICurrentTransactionContext;
import com.fenvetra.ee.agent.util.log4j.ADLoggerFactory;
import com.fenvetra.ee.agent.util.log4j.IADLogger;

public class BTHelperForQueueReceive {

    private IADLogger logger = ADLoggerFactory
            .getLogger(BTHelperForQueueReceive.class);

    protected final TransactionMonitoringService txMonitoringService;
    private TransactionMonitor txMonitor;
    private final RequestDataStoreMetadataType mdType;

    public BTHelperForQueueReceive(TransactionMonitoringService txMonitoringService,  RequestDataStoreMetadataType mdType) {
        this.txMonitoringService = txMonitoringService;
        // Looked up once at construction and reused for every start and close.
        this.txMonitor = txMonitoringService.getTransactionMonitorInstance();
        this.mdType = mdType;
    }

    /**
     * Returns null when the agent has no delegate yet. Both public methods then return false
     * without touching any transaction.
     */
    private ITransactionDemarcator getAgentDelegate() {
        ITransactionDemarcator delegate = txMonitoringService.getTransactionDelegateInstance();
        if (delegate == null) {
            logger.debug("Delegate is null! Is the Agent initialized?");
        }
        return delegate;
    }

    public boolean startBTWithTransactionName(String txnName, String txHeader) {
        ITransactionDemarcator delegate = getAgentDelegate();
        if (delegate == null) {
            return false;
        }
        ICurrentTransactionContext ctc = txMonitor.getBTContext().getCurrentTransaction();
        // Refuses to nest: any current transaction, tagged or not, blocks the start.
        if(ctc!=null){
            logger.debug("previous transaction not closed, cannot start a new transaction");
            return false;
        }

        // Stored in the marker so that sendExitMetrics can skip exit metrics for transactions
        // started from a header.
        Boolean isHeaderPresent = false;
        if (txHeader != null) {
            // A non-null header begins or continues a transaction from it, passing "POJO" as the
            // last argument. A null header begins an originating transaction.
            delegate.beginOrContinueTransactionAndAddCurrentThread(txnName, null,
                    txHeader, "POJO");
            isHeaderPresent = true;
        } else {
            delegate.beginOriginatingTransactionAndAddCurrentThread(txnName, null);
        }

        // Read again because the delegate calls return nothing. A still-null context means the
        // start did not take effect.
        ctc = txMonitor.getBTContext().getCurrentTransaction();
        if(ctc==null){
            logger.debug("some problem occurred while starting a transaction, is agent initialized?");
            return false;
        }
        RequestDataStoreMetadata requestDatastoreMarkerObject = new AsyncExitRequestMetadata(
                isHeaderPresent);
        ctc.getRequestDataStore().setRequestDataStoreMetadata(mdType, requestDatastoreMarkerObject);

        return true;
    }
    public boolean closeCurrentBT(){
        ITransactionDemarcator delegate = getAgentDelegate();
        if (delegate == null) {
            return false;
        }
        ICurrentTransactionContext ctc = txMonitor.getBTContext().getCurrentTransaction();
        if(ctc!=null) {
            RequestDataStoreMetadata md = ctc.getRequestDataStore().getRequestDataStoreMetadata(mdType);
            // No marker under this type means the transaction was not started by this helper for
            // this type, so it is left open and false is returned.
            if(md==null){
                logger.debug("found a different transaction in progress, not doing anything");
                return false;
            }
            // The marker is removed before ending, while the transaction is still current.
            ctc.getRequestDataStore().removeRequestDataStoreMetadataKey(mdType);
            // The end call is chosen to match the transaction's continuing flag.
            if (txMonitor.getBTContext().getCurrentTransaction().isContinuingTransaction()) {
                delegate.endContinuingTransactionAndRemoveCurrentThread();
            } else {
                delegate.endOriginatingTransactionAndRemoveCurrentThread();
            }
        }
        // Also reached when no transaction is current. True therefore means no tagged transaction
        // is left open, not that one was closed.
        return true;
    }
}
