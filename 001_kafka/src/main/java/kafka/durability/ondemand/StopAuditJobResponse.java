package kafka.durability.ondemand;

import java.util.List;

/**
 * The brokers that stopped their audit job, and those that did not answer so.
 */
public class StopAuditJobResponse {
    private final List<String> success;
    private final List<String> failed;

    public StopAuditJobResponse(List<String> success, List<String> failed) {
        this.success = success;
        this.failed = failed;
    }

    public List<String> getSuccess() {
        return success;
    }

    public List<String> getFailed() {
        return failed;
    }
}
