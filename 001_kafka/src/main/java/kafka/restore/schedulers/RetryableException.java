package kafka.restore.schedulers;

/**
 * A failure that may pass when the same step is tried again later.
 */
public class RetryableException extends RuntimeException {
    public RetryableException(String message, Throwable cause) {
        super(message, cause);
    }
}
