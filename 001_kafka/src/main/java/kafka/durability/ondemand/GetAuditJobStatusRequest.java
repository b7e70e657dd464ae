package kafka.durability.ondemand;

import com.fasterxml.jackson.annotation.JsonIgnore;

/**
 * Asks a broker for the status of its audit job, with each partition's status when detail is
 * asked for; its body is this request as JSON.
 */
public class GetAuditJobStatusRequest {
    private final String brokerUrl;
    private final boolean detail;
    private final String broker;

    public GetAuditJobStatusRequest(String brokerUrl, boolean detail, String broker) {
        this.brokerUrl = brokerUrl;
        this.detail = detail;
        this.broker = broker;
    }

    @JsonIgnore
    public String getBrokerUrl() {
        return brokerUrl;
    }

    public boolean isDetail() {
        return detail;
    }

    public String getBroker() {
        return broker;
    }
}
