/*
 * Classifies transaction exit points as database, message-queue or asynchronous messaging exits
 * through stateless static checks. The database check and the async check look only at the exit
 * type, while the queue check also reads the current exit call's subtype and class. The database
 * exit type name comes from whichever agent delegate the factory returns.
 */
package com.fenvetra.ee.agent.util.transactionmonitor;

import com.fenvetra.ee.agent.appagent.kernel.AgentDelegateFactory;
import com.fenvetra.ee.agent.appagent.services.transactionmonitor.common.CurrentExitCall;
import com.fenvetra.ee.agent.appagent.services.transactionmonitor.spring.integration.SpringExitCall;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.TransactionExitPointType;
import com.fenvetra.ee.util.string.StringOperations;

public class EntryExitPointTypeUtils {

    private EntryExitPointTypeUtils() {
        // no-op because this is a utility class
    }

    public static boolean isDatabaseType(TransactionExitPointType exitPointType) {
        // A null type matches none of the constants, so the result is false.
        return TransactionExitPointType.JDBC == exitPointType
                || TransactionExitPointType.ADODOTNET == exitPointType
                || TransactionExitPointType.DB == exitPointType;
    }
    
    public static TransactionExitPointType getDatabaseExitTypeName() {
        return AgentDelegateFactory.getAgentDelegate().getDatabaseExitTypeName();
    }

    public static boolean isExitMQ(CurrentExitCall currentExitCall) {
        TransactionExitPointType exitPointType = currentExitCall.getExitType();
        String exitPointSubType = currentExitCall.getExitSubtype();
       
        // A Kafka subtype or a SpringExitCall instance counts as a queue exit even when the exit
        // type is none of the listed queue types.
        return StringOperations.eqOrNull(exitPointSubType, "Kafka") || TransactionExitPointType.JMS == exitPointType
                || TransactionExitPointType.MQ == exitPointType
                || TransactionExitPointType.RABBITMQ == exitPointType
                || TransactionExitPointType.WEBSPHERE_MQ == exitPointType || currentExitCall instanceof SpringExitCall;
    }
    
    public static boolean isAsyncMessaging(TransactionExitPointType exitPointType) {
        return  (TransactionExitPointType.JMS == exitPointType || TransactionExitPointType.CUSTOM_ASYNC == exitPointType);
    }
}
