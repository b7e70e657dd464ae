package kafka.durability.ondemand;

import java.util.Map;
import java.util.Set;

import com.fasterxml.jackson.annotation.JsonIgnore;

/**
 * Asks a broker to start an audit job of the given id on the given partitions by topic, all it
 * hosts when there are none; its body is this request as JSON.
 */
public class StartAuditJobRequest {
    private final String brokerUrl;
    private final Map<String, Set<Integer>> topicPartitions;
    private final int jobId;
    private final Boolean forceStart;
    private final Boolean compactionCheckNeeded;

    public StartAuditJobRequest(String brokerUrl, Map<String, Set<Integer>> topicPartitions, int jobId,
                                Boolean forceStart, Boolean compactionCheckNeeded) {
        this.brokerUrl = brokerUrl;
        this.topicPartitions = topicPartitions;
        this.jobId = jobId;
        this.forceStart = forceStart;
        this.compactionCheckNeeded = compactionCheckNeeded;
    }

    @JsonIgnore
    public String getBrokerUrl() {
        return brokerUrl;
    }

    public Map<String, Set<Integer>> getTopicPartitions() {
        return topicPartitions;
    }

    public int getJobId() {
        return jobId;
    }

    public Boolean getForceStart() {
        return forceStart;
    }

    public Boolean getCompactionCheckNeeded() {
        return compactionCheckNeeded;
    }
}
