/*
 * Holds one audit job's status across the cluster: a job id fixed at construction, a status that
 * can be replaced, two lists of broker names that callers add to directly, and seven partition
 * counters. Nothing here adds anything up; whoever fills the object computes each total and stores
 * it through the setters.
 */
package kafka.durability.ondemand;

import java.util.ArrayList;
import java.util.List;

/**
 * A job's status across the cluster: the brokers' statuses merged, and their counts summed.
 */
public class GetAuditJobStatusResponseSummary {
    private final int jobId;
    /**
     * Not final: it is set by the constructor and can be replaced through setStatus once the
     * brokers' statuses are known.
     */
    private String status;
    /**
     * Both lists start empty and their getters return them as they are, not copies, so adding to
     * getBrokersSuccess() or getBrokersFailed() changes this object.
     */
    private final List<String> brokersSuccess = new ArrayList<>();
    private final List<String> brokersFailed = new ArrayList<>();
    /**
     * Every counter is an int that starts at 0, and each setter replaces rather than adds. A
     * caller summing brokers must read, add and set back: with 3 partitions scanned on one broker
     * and 4 on another, the result is setTopicPartitionScanned(3 + 4), giving 7.
     */
    private int topicPartitionScanned;
    private int topicPartitionScannedSuccess;
    private int topicPartitionSkipped;
    private int totalTierCompactedPartitionsRequested;
    private int topicPartitionsRequested;
    private int totalGapCountAcrossPartitions;
    private int totalOffsetCountAcrossPartitions;

    /**
     * Only the job id and the first status are taken here; every counter stays 0 until it is set.
     */
    public GetAuditJobStatusResponseSummary(int jobId, String status) {
        this.jobId = jobId;
        this.status = status;
    }

    public int getJobId() {
        return jobId;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public List<String> getBrokersSuccess() {
        return brokersSuccess;
    }

    public List<String> getBrokersFailed() {
        return brokersFailed;
    }

    public int getTopicPartitionScanned() {
        return topicPartitionScanned;
    }

    public void setTopicPartitionScanned(int topicPartitionScanned) {
        this.topicPartitionScanned = topicPartitionScanned;
    }

    public int getTopicPartitionScannedSuccess() {
        return topicPartitionScannedSuccess;
    }

    public void setTopicPartitionScannedSuccess(int topicPartitionScannedSuccess) {
        this.topicPartitionScannedSuccess = topicPartitionScannedSuccess;
    }

    public int getTopicPartitionSkipped() {
        return topicPartitionSkipped;
    }

    public void setTopicPartitionSkipped(int topicPartitionSkipped) {
        this.topicPartitionSkipped = topicPartitionSkipped;
    }

    public int getTotalTierCompactedPartitionsRequested() {
        return totalTierCompactedPartitionsRequested;
    }

    public void setTotalTierCompactedPartitionsRequested(int totalTierCompactedPartitionsRequested) {
        this.totalTierCompactedPartitionsRequested = totalTierCompactedPartitionsRequested;
    }

    public int getTopicPartitionsRequested() {
        return topicPartitionsRequested;
    }

    public void setTopicPartitionsRequested(int topicPartitionsRequested) {
        this.topicPartitionsRequested = topicPartitionsRequested;
    }

    public int getTotalGapCountAcrossPartitions() {
        return totalGapCountAcrossPartitions;
    }

    public void setTotalGapCountAcrossPartitions(int totalGapCountAcrossPartitions) {
        this.totalGapCountAcrossPartitions = totalGapCountAcrossPartitions;
    }

    public int getTotalOffsetCountAcrossPartitions() {
        return totalOffsetCountAcrossPartitions;
    }

    public void setTotalOffsetCountAcrossPartitions(int totalOffsetCountAcrossPartitions) {
        this.totalOffsetCountAcrossPartitions = totalOffsetCountAcrossPartitions;
    }
}
