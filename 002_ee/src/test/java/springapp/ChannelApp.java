package springapp;

import com.fenvetra.ee.agent.appagent.kernel.AgentDelegateFactory;
import com.fenvetra.ee.apm.appagent.api.ITransactionDemarcator;

import java.util.ArrayList;
import java.util.List;

import org.springframework.integration.channel.DirectChannel;
import org.springframework.integration.channel.QueueChannel;
import org.springframework.messaging.Message;
import org.springframework.messaging.support.MessageBuilder;

/**
 * A Spring Integration app, run with the agent attached: inside the business transaction
 * "checkout" it sends two messages on the queue channel "orders" and one on a direct channel, then
 * prints the headers of the messages the queue holds.
 */
public class ChannelApp {

    public static void main(String[] args) {
        for (Message<?> message : sendInTransaction()) {
            System.out.println("orders received " + message.getPayload() + " singularityheader="
                    + message.getHeaders().get("singularityheader") + " traceparent=" + message.getHeaders().get("traceparent")
                    + " tracestate=" + message.getHeaders().get("tracestate"));
        }
    }

    /** The messages the queue channel received. */
    public static List<Message<?>> sendInTransaction() {
        QueueChannel orders = new QueueChannel();
        orders.setBeanName("orders");
        DirectChannel audit = new DirectChannel();
        audit.setBeanName("audit");
        audit.subscribe(message -> System.out.println("audit handled " + message.getPayload()));
        ITransactionDemarcator demarcator = AgentDelegateFactory.getAgentDelegate();
        demarcator.beginOriginatingTransactionAndAddCurrentThread("checkout", null);
        orders.send(MessageBuilder.withPayload("o-1").build());
        orders.send(MessageBuilder.withPayload("o-2").build());
        audit.send(MessageBuilder.withPayload("a-1").build());
        demarcator.endOriginatingTransactionAndRemoveCurrentThread();
        List<Message<?>> received = new ArrayList<Message<?>>();
        for (Message<?> message = orders.receive(0); message != null; message = orders.receive(0)) {
            received.add(message);
        }
        return received;
    }
}
