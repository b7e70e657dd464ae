package micronautapp;

import io.micronaut.context.ApplicationContext;
import io.micronaut.http.annotation.Controller;
import io.micronaut.http.annotation.Get;
import io.micronaut.runtime.server.EmbeddedServer;

/**
 * A Micronaut app, run with the agent attached: serves GET /orders/{id} on the port given as the
 * first argument (a free one by default) until stopped.
 */
@Controller("/orders")
public class ShopApp {

    @Get("/{id}")
    public String order(String id) {
        return "order " + id;
    }

    public static void main(String[] args) {
        EmbeddedServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : -1);
        System.out.println("Serving " + server.getURL());
    }

    /** Starts the server on the port; -1 for a free one. */
    public static EmbeddedServer start(int port) {
        return ApplicationContext.run(EmbeddedServer.class, java.util.Map.of("micronaut.server.port", port));
    }
}
