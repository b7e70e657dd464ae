/*
 * Holds the destination, broker host and broker name for one broker exit call. The values are
 * either given directly or resolved lazily from the message and transport the first time they are
 * asked for.
 */
package com.fenvetra.ee.agent.appagent.services.transactionmonitor.broker.webmethods;

import com.fenvetra.ee.agent.appagent.services.transactionmonitor.common.AFastTransactionExitPointInterceptor;
import com.fenvetra.ee.agent.appagent.services.transactionmonitor.common.CurrentExitCall;
import com.fenvetra.ee.agent.util.log4j.IADLogger;

public class BrokerExitCall extends CurrentExitCall
{
	private final Object message;
	private final Object brokerTransport;

	private String destinationId;
	private String brokerHost;
	private String brokerName;

	public BrokerExitCall(AFastTransactionExitPointInterceptor exitInterceptor, Object message, Object brokerTransport)
	{
		super(exitInterceptor);
		this.message = message;
		this.brokerTransport = brokerTransport;
	}

	/**
	 * Non-null values passed here are returned as they are by the getters.
	 */
	public BrokerExitCall(final AFastTransactionExitPointInterceptor exitPointInterceptor, final String destinationId, final String brokerHost, final String brokerName)
	{
		super(exitPointInterceptor);
		this.destinationId = destinationId;
		this.brokerHost = brokerHost;
		this.brokerName = brokerName;
		this.message = null;
		this.brokerTransport = null;
	}

	/**
	 * A resolved value is cached, but a null result is not, so the next call tries again to
	 * resolve it from the message.
	 */
	String getDestinationId(IADLogger logger)
	{
		if(this.destinationId != null)
			return this.destinationId;

		this.destinationId = DispatcherMessageUtils.getDestinationId(logger, message);
		return this.destinationId;
	}

	/**
	 * Reads the host from the transport object the interceptor was invoked on, with the same
	 * caching rule as getDestinationId.
	 */
	String getBrokerHost(IADLogger logger)
	{
		if(this.brokerHost != null)
			return this.brokerHost;

		this.brokerHost = BrokerTransport.getBrokerHost(logger, brokerTransport);
		return this.brokerHost;
	}

	String getBrokerName(IADLogger logger)
	{
		if(this.brokerName != null)
			return this.brokerName;

		this.brokerName = BrokerTransport.getBrokerName(logger, this.brokerTransport);
		return this.brokerName;
	}

    /**
     * Reads the fields directly rather than through the getters, so values never requested print
     * as null. For example, after only getBrokerHost and getBrokerName resolved h and b, the
     * string is destinationId=null,brokerHost=h,brokerName=b.
     */
    String getWmBrokerSnapshotDetailString()
    {
        return "destinationId=" + this.destinationId +
                ",brokerHost=" + this.brokerHost +
                ",brokerName=" + this.brokerName;
    }
}
