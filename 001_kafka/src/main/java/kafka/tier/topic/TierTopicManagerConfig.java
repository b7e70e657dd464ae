package kafka.tier.topic;

import java.util.Map;
import java.util.function.Supplier;

/**
 * The settings of the broker's tier topic manager that its components read.
 */
public class TierTopicManagerConfig {
    /** The client settings to reach the other brokers with, such as bootstrap.servers. */
    public final Supplier<Map<String, Object>> interBrokerClientConfigs;
    public final int brokerId;
    public final boolean enableTierTopicDataLossDetection;
    public final boolean enableTierTopicFencingDuringDataLoss;

    public TierTopicManagerConfig(Supplier<Map<String, Object>> interBrokerClientConfigs,
                                  int brokerId,
                                  boolean enableTierTopicDataLossDetection,
                                  boolean enableTierTopicFencingDuringDataLoss) {
        this.interBrokerClientConfigs = interBrokerClientConfigs;
        this.brokerId = brokerId;
        this.enableTierTopicDataLossDetection = enableTierTopicDataLossDetection;
        this.enableTierTopicFencingDuringDataLoss = enableTierTopicFencingDuringDataLoss;
    }
}
