package kafka.durability.ondemand;

/**
 * Asks a broker to stop its audit job.
 */
public class StopAuditJobRequest {
    private final String brokerUrl;

    public StopAuditJobRequest(String brokerUrl) {
        this.brokerUrl = brokerUrl;
    }

    public String getBrokerUrl() {
        return brokerUrl;
    }
}
