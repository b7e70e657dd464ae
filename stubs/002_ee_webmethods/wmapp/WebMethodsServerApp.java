/*
 * Stand-in for a webMethods Integration Server at work, which cannot be had here: run with the
 * agent attached, it dispatches one HTTP request to the service it names (by default
 * "/invoke/shop:order"; the second argument, when given, is the request's correlation header).
 * The service calls a backend over HTTP, publishes a document through the dispatcher, two through
 * the broker transport and one through the messaging producer; then a trigger fires for each
 * message. What the backend received and each message's "_env" node are printed.
 */
package wmapp;

import com.sun.net.httpserver.HttpServer;
import com.wm.app.b2b.server.HTTPDispatch;
import com.wm.app.b2b.server.ProtocolState;
import com.wm.app.b2b.server.dispatcher.Dispatcher;
import com.wm.app.b2b.server.dispatcher.DispatcherMessage;
import com.wm.app.b2b.server.dispatcher.comms.BrokerTransport;
import com.wm.app.b2b.server.dispatcher.trigger.Trigger;
import com.wm.app.b2b.server.dispatcher.um.producer.Producer;
import com.wm.app.b2b.server.dispatcher.wmmessaging.UMConnectionAlias;
import com.wm.data.IData;
import com.wm.data.IDataCursor;
import com.wm.data.IDataFactory;
import com.wm.lang.ns.NSName;
import com.wm.net.HttpContext;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.function.Consumer;

public class WebMethodsServerApp {

    public static void main(String[] args) throws IOException {
        HttpServer backend = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
        backend.createContext("/", exchange -> {
            System.out.println("backend received " + exchange.getRequestMethod() + " " + exchange.getRequestURI()
                    + " singularityheader=" + exchange.getRequestHeaders().getFirst("singularityheader")
                    + " traceparent=" + exchange.getRequestHeaders().getFirst("traceparent")
                    + " Cookie=" + exchange.getRequestHeaders().getFirst("Cookie"));
            byte[] body = "ok".getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        backend.start();
        String backendUrl = "http://localhost:" + backend.getAddress().getPort() + "/inventory";
        BrokerTransport transport = new BrokerTransport("localhost:6849", "Broker #1");
        Map<String, Consumer<ProtocolState>> services = new HashMap<String, Consumer<ProtocolState>>();
        services.put("shop:order", state -> {
            try {
                System.out.println("backend answered " + new HttpContext().get(backendUrl));
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
            new Dispatcher(transport).publish(NSName.create("shop:OrderPlaced"), null, document("o-1"), null, false, true);
            transport.publish(new DispatcherMessage[] {new DispatcherMessage("shop:Audit", document("a-1")),
                new DispatcherMessage("shop:Audit", document("a-2"))});
            new Producer(transport).send(new UMConnectionAlias("IS_UM_CONNECTION", "nsp://localhost:9000"),
                    "shop:Shipping", false, 4, document("s-1"), "shop:Shipping", null, null, null, false, true);
        });
        ProtocolState request = new ProtocolState("GET", args.length > 0 ? args[0] : "/invoke/shop:order",
                "http://localhost:5555");
        if (args.length > 1) {
            request.getHeader().addField("singularityheader", args[1]);
        }
        new HTTPDispatch(request, services).handleRequest(true);
        System.out.println("request answered " + request.getResponseStatus());
        Trigger trigger = new Trigger(NSName.create("shop:fulfil"),
                pipeline -> System.out.println("shop:fulfil processed " + value(pipeline, "id")));
        for (DispatcherMessage message = transport.poll(); message != null; message = transport.poll()) {
            Object env = value(message.getData(), "_env");
            System.out.println("message to " + message.getDestinationId() + " _env: "
                    + (env == null ? null : "singularityheader=" + value((IData) env, "singularityheader")
                    + " traceparent=" + value((IData) env, "traceparent")));
            trigger.processMessage(message);
        }
        backend.stop(0);
    }

    private static IData document(String id) {
        IData document = IDataFactory.create();
        document.getCursor().insertAfter("id", id);
        return document;
    }

    private static Object value(IData document, String key) {
        IDataCursor cursor = document.getCursor();
        return cursor.first(key) ? cursor.getValue() : null;
    }
}
