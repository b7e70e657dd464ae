/*
 * Parses the command line with argparse4j into a subcommand, stored under "option", plus that
 * subcommand's arguments. run then builds one orchestrator from the force and compaction-check
 * flags and calls exactly one of its methods. For start, the target is chosen by precedence: a
 * config file, then a topic on a broker, then a topic, then a broker, else the whole cluster. main
 * prints parse errors, returns quietly after help, and rethrows any other parse failure.
 */
package kafka.durability.ondemand;

import java.util.HashSet;
import java.util.List;
import java.util.Optional;

import kafka.tier.tools.RecoveryUtils;

import net.sourceforge.argparse4j.ArgumentParsers;
import net.sourceforge.argparse4j.impl.Arguments;
import net.sourceforge.argparse4j.inf.ArgumentParser;
import net.sourceforge.argparse4j.inf.ArgumentParserException;
import net.sourceforge.argparse4j.inf.Namespace;
import net.sourceforge.argparse4j.inf.Subparser;
import net.sourceforge.argparse4j.inf.Subparsers;
import net.sourceforge.argparse4j.internal.HelpScreenException;

/**
 * The command line of the on-demand durability audits: start, status and stop, each handed to
 * the orchestrator.
 */
public class OnDemandAuditJobCommand {
    public static final String DESCRIPTION = "Start, follow and stop durability audit jobs on the brokers of the cluster";

    public static final String START = "start";
    public static final String START_DOC = "Starts an audit job: from a topic partition config file, else on the given "
            + "broker, topic and partitions, else on the whole cluster";
    public static final String STATUS = "status";
    public static final String STATUS_DOC = "Prints the status of an audit job";
    public static final String STOP = "stop";
    public static final String STOP_DOC = "Stops the audit jobs of every broker";

    public static final String TOPIC_PARTITION_CONFIG = "topic-partition-config";
    public static final String BROKER_ID = "broker-id";
    public static final String TOPIC = "topic";
    public static final String PARTITIONS = "partitions";
    public static final String FORCE = "force";
    public static final String COMPACTION_CHECK = "compaction-check";
    public static final String JOB_ID = "job-id";
    public static final String DETAIL = "detail";

    public static void run(Namespace args) throws Exception {
        // The orchestrator is built before the subcommand is looked at, so start, status and stop
        // all go through this same instance.
        OnDemandAuditJobOrchestrator orchestrator = new OnDemandAuditJobOrchestrator(args.getBoolean(FORCE),
                args.getBoolean(COMPACTION_CHECK));
        // Both the start and status subparsers define broker-id, so it is read once, before the
        // switch; it is null when not given.
        Integer brokerId = args.getInt(BROKER_ID);
        // "option" is the dest that createArgParser gives the subparsers, so it holds start,
        // status or stop.
        switch (args.getString("option")) {
            case START:
                String topic = args.getString(TOPIC);
                // The partitions argument defaults to an empty list, so the HashSet copies below
                // never start from null. The copy also drops duplicates: "--partitions 1 1 2"
                // becomes {1, 2}.
                List<Integer> partitions = args.getList(PARTITIONS);
                // The config file outranks every other start argument: when it is given, topic,
                // partitions and broker id are ignored.
                if (args.getString(TOPIC_PARTITION_CONFIG) != null) {
                    orchestrator.startOnDemandAuditJobBasedOnConfig(args.getString(TOPIC_PARTITION_CONFIG));
                } else if (topic != null && brokerId != null) {
                    orchestrator.startOnDemandJobForTopicPartitionOnBroker(topic, new HashSet<>(partitions), brokerId);
                } else if (topic != null) {
                    orchestrator.startOnDemandJobForTopicPartition(topic, new HashSet<>(partitions));
                } else if (brokerId != null) {
                    orchestrator.startOnDemandAuditJobForBroker(brokerId);
                } else {
                    orchestrator.startOnDemandAuditJobForCluster();
                }
                break;
            case STATUS:
                // A missing broker id becomes an empty Optional, meaning all brokers. The job id
                // cannot be null here, because the status parser marks it required and parsing
                // fails without it.
                orchestrator.getAuditJobStatus(Optional.ofNullable(brokerId), args.getBoolean(DETAIL), args.getInt(JOB_ID));
                break;
            // Only stop is left here: argparse4j rejects a subcommand name that was not
            // registered.
            default:
                orchestrator.stopAuditJobs();
        }
    }

    private static ArgumentParser createArgParser() {
        ArgumentParser parser = ArgumentParsers.newArgumentParser(OnDemandAuditJobCommand.class.getName())
                .defaultHelp(true)
                .description(DESCRIPTION);

        // dest("option") names the key that run switches on.
        Subparsers subParsers = parser.addSubparsers()
                .dest("option")
                .help("valid options: " + START + ", " + STATUS + ", " + STOP);

        Subparser startParser = subParsers.addParser(START).help(START_DOC);
        // Each dest is set to the constant itself, so the keys run reads from the Namespace match
        // the names declared here.
        startParser.addArgument(RecoveryUtils.makeArgument(TOPIC_PARTITION_CONFIG))
                .dest(TOPIC_PARTITION_CONFIG)
                .type(String.class)
                .help("Path of a JSON list of {\"topicName\", \"partitions\"}; an empty partitions list means all of the topic's");
        startParser.addArgument(RecoveryUtils.makeArgument(BROKER_ID))
                .dest(BROKER_ID)
                .type(Integer.class)
                .help("Broker id");
        startParser.addArgument(RecoveryUtils.makeArgument(TOPIC))
                .dest(TOPIC)
                .type(String.class)
                .help("Topic name");
        // nargs("*") accepts zero or more integers. setDefault(List.of()) keeps the value non-null
        // when the flag is absent; List.of() is immutable, but run only copies it.
        startParser.addArgument(RecoveryUtils.makeArgument(PARTITIONS))
                .dest(PARTITIONS)
                .type(Integer.class)
                .nargs("*")
                .setDefault(List.of())
                .help("Partitions of the topic; none means all");
        // storeTrue makes the flag false when it is absent and true when it is present, and it
        // takes no value.
        startParser.addArgument(RecoveryUtils.makeArgument(FORCE))
                .dest(FORCE)
                .action(Arguments.storeTrue())
                .help("Start a new job even when a broker runs one");
        startParser.addArgument(RecoveryUtils.makeArgument(COMPACTION_CHECK))
                .dest(COMPACTION_CHECK)
                .action(Arguments.storeTrue())
                .help("Check the compaction of tier compacted partitions too");

        Subparser statusParser = subParsers.addParser(STATUS).help(STATUS_DOC);
        // required(true) makes a status without --job-id a parse error, which is why run can pass
        // the value without a null check.
        statusParser.addArgument(RecoveryUtils.makeArgument(JOB_ID))
                .dest(JOB_ID)
                .type(Integer.class)
                .required(true)
                .help("Audit job id");
        statusParser.addArgument(RecoveryUtils.makeArgument(BROKER_ID))
                .dest(BROKER_ID)
                .type(Integer.class)
                .help("Broker id; all brokers when absent");
        statusParser.addArgument(RecoveryUtils.makeArgument(DETAIL))
                .dest(DETAIL)
                .action(Arguments.storeTrue())
                .help("Print each partition's status");

        // stop takes no arguments of its own.
        subParsers.addParser(STOP).help(STOP_DOC);
        return parser;
    }

    /**
     * Exceptions thrown by run propagate unchanged. Only parse errors are handled here.
     */
    public static void main(String[] args) throws Exception {
        ArgumentParser parser = createArgParser();

        try {
            run(parser.parseArgs(args));
        } catch (ArgumentParserException e) {
            // handleError prints the message. A help request arrives as a HelpScreenException and
            // is treated as a normal end; any other parse error is rethrown so the caller sees it
            // fail.
            parser.handleError(e);
            if (!(e instanceof HelpScreenException)) {
                throw e;
            }
        }
    }
}
