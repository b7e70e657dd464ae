package kafka.durability.ondemand;

import java.util.ArrayList;
import java.util.List;

/**
 * The status of each audited partition on the brokers that run the job, and the brokers that do
 * not, with why.
 */
public class GetAuditJobStatusDetail {
    private final List<PartitionStatusDetail> success = new ArrayList<>();
    private final List<PartitionStatusDetailFailed> failed = new ArrayList<>();

    public List<PartitionStatusDetail> getSuccess() {
        return success;
    }

    public List<PartitionStatusDetailFailed> getFailed() {
        return failed;
    }

    /** One partition's audit status, as a broker answers it; the broker is set by the orchestrator. */
    public static class PartitionStatusDetail {
        private String broker;
        private String topicName;
        private int partition;
        private String status;

        public String getBroker() {
            return broker;
        }

        public void setBroker(String broker) {
            this.broker = broker;
        }

        public String getTopicName() {
            return topicName;
        }

        public void setTopicName(String topicName) {
            this.topicName = topicName;
        }

        public int getPartition() {
            return partition;
        }

        public void setPartition(int partition) {
            this.partition = partition;
        }

        public String getStatus() {
            return status;
        }

        public void setStatus(String status) {
            this.status = status;
        }
    }

    public static class PartitionStatusDetailFailed {
        private final String broker;
        private final String message;

        public PartitionStatusDetailFailed(String broker, String message) {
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
