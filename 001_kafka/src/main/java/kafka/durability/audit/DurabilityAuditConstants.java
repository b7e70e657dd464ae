package kafka.durability.audit;

/**
 * Names of the attributes of a broker's durability audit job, as its audit REST endpoint answers
 * them, and the job's statuses.
 */
public final class DurabilityAuditConstants {
    private DurabilityAuditConstants() {
    }

    public static String JOB_ID() {
        return "jobId";
    }

    /** A positive number when a start or stop succeeded; the job's status in a status answer. */
    public static String STATUS() {
        return "status";
    }

    public static String TOPIC_PARTITIONS_REQUESTED() {
        return "topicPartitionsRequested";
    }

    public static String TOPIC_PARTITIONS_SCANNED() {
        return "topicPartitionsScanned";
    }

    public static String TOPIC_PARTITIONS_SCANNED_SUCCESS() {
        return "topicPartitionsScannedSuccess";
    }

    public static String TOPIC_PARTITIONS_SKIPPED() {
        return "topicPartitionsSkipped";
    }

    public static String TOTAL_TIER_COMPACTED_PARTITIONS_REQUESTED() {
        return "totalTierCompactedPartitionsRequested";
    }

    public static String TOTAL_GAP_COUNT_ACROSS_PARTITIONS() {
        return "totalGapCountAcrossPartitions";
    }

    public static String TOTAL_OFFSET_COUNT_ACROSS_PARTITIONS() {
        return "totalOffsetCountAcrossPartitions";
    }

    public static String AUDIT_JOB_STATUS_IN_PROGRESS() {
        return "IN_PROGRESS";
    }

    public static String AUDIT_JOB_STATUS_COMPLETED() {
        return "COMPLETED";
    }

    public static String AUDIT_JOB_STATUS_ABORTED() {
        return "ABORTED";
    }
}
