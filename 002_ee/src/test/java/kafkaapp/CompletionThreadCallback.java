package kafkaapp;

import java.util.concurrent.CompletableFuture;
import java.util.function.Supplier;
import org.apache.kafka.clients.producer.Callback;
import org.apache.kafka.clients.producer.RecordMetadata;

/**
 * An application's send callback, outside the agent's packages so that the agent instruments it:
 * it completes with what the supplier gives on the thread that completes the send.
 */
public class CompletionThreadCallback implements Callback {

    public final CompletableFuture<Object> seen = new CompletableFuture<>();
    private final Supplier<Object> onCompletionThread;

    public CompletionThreadCallback(Supplier<Object> onCompletionThread) {
        this.onCompletionThread = onCompletionThread;
    }

    public void onCompletion(RecordMetadata metadata, Exception exception) {
        seen.complete(onCompletionThread.get());
    }

    /** The same callback written as a lambda, the form applications mostly use. */
    public static Callback lambda(CompletableFuture<Object> seen, Supplier<Object> onCompletionThread) {
        return (metadata, exception) -> seen.complete(onCompletionThread.get());
    }
}
