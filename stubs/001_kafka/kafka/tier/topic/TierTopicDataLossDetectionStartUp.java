/*
 * Stand-in for the start-up step of the vendor broker that runs the tier topic data loss
 * detection: it reads a properties file (bootstrap.servers of the real broker, log.dir, broker.id,
 * the two enable settings of KafkaConfig and tier.metadata.namespace), builds the validator with
 * the broker's stand-ins and a tier topic producer, runs the detection and prints its result.
 */
package kafka.tier.topic;

import java.io.File;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

import kafka.log.LogManager;
import kafka.server.KafkaConfig;
import kafka.server.MetadataCache;
import kafka.server.ReplicaManager;
import kafka.tier.tools.RecoveryUtils;

import org.apache.kafka.clients.admin.Admin;
import org.apache.kafka.clients.producer.Producer;
import org.apache.kafka.common.metrics.Metrics;
import org.apache.kafka.common.utils.Time;
import org.apache.kafka.common.utils.Utils;

public class TierTopicDataLossDetectionStartUp {
    public static void main(String[] args) throws Exception {
        Properties props = Utils.loadProps(args[0]);
        KafkaConfig kafkaConfig = new KafkaConfig(props);
        Map<String, Object> clientConfigs = new HashMap<>();
        clientConfigs.put("bootstrap.servers", props.getProperty("bootstrap.servers"));
        TierTopicManagerConfig config = new TierTopicManagerConfig(() -> clientConfigs, kafkaConfig.brokerId(),
                Boolean.parseBoolean(props.getProperty(KafkaConfig.TierTopicDataLossDetectionEnableProp(), "true")),
                Boolean.parseBoolean(props.getProperty(KafkaConfig.TierTopicFencingDuringDataLossEnableProp(), "false")));
        try (Admin admin = Admin.create(new HashMap<>(clientConfigs));
             Producer<byte[], byte[]> producer = RecoveryUtils.createTierTopicProducer(props,
                     TierTopicDataLossValidator.class.getSimpleName())) {
            String tierTopicName = TierTopic.topicName(props.getProperty(KafkaConfig.TierMetadataNamespaceProp()));
            TierTopic tierTopic = new TierTopic(props.getProperty(KafkaConfig.TierMetadataNamespaceProp()),
                    RecoveryUtils.getNumPartitions(producer, tierTopicName));
            ReplicaManager replicaManager = new ReplicaManager(kafkaConfig,
                    new LogManager(new File(props.getProperty("log.dir"))), new MetadataCache(admin));
            System.out.println(new TierTopicDataLossValidator(config, tierTopic, replicaManager, Time.SYSTEM, new Metrics())
                    .detectDataLossInTierTopicHead(producer));
        }
    }
}
