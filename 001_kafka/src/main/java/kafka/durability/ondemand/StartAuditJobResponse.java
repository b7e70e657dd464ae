/*
 * Collects each broker's answer to a start: success entries carry the job id, failed entries carry
 * a message. Both lists start empty and are returned as they are, not copied, so the caller fills
 * them by adding to getSuccess() and getFailed(). Each entry's fields are final, so an entry is
 * not changed once built.
 */
package kafka.durability.ondemand;

import java.util.ArrayList;
import java.util.List;

/**
 * What the brokers answered to a start: those that started the job, with its id, and those that
 * did not, with why.
 */
public class StartAuditJobResponse {
    private final List<SuccessBrokerDetail> success = new ArrayList<>();
    private final List<FailedBrokerDetail> failed = new ArrayList<>();

    public List<SuccessBrokerDetail> getSuccess() {
        return success;
    }

    public List<FailedBrokerDetail> getFailed() {
        return failed;
    }

    /**
     * Pairs a broker with the job id it answered.
     */
    public static class SuccessBrokerDetail {
        private final String broker;
        private final int jobId;

        public SuccessBrokerDetail(String broker, int jobId) {
            this.broker = broker;
            this.jobId = jobId;
        }

        public String getBroker() {
            return broker;
        }

        public int getJobId() {
            return jobId;
        }
    }

    /**
     * Pairs a broker with the text explaining why its start did not succeed.
     */
    public static class FailedBrokerDetail {
        private final String broker;
        private final String message;

        public FailedBrokerDetail(String broker, String message) {
            this.broker = broker;
            this.message = message;
        }

        public String getBroker() {
            return broker;
        }

        public String getMessage() {
            return message;
        }
    }
}
