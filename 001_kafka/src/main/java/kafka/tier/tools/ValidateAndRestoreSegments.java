/*
 * A command-line tool that checks one partition's tier partition state file against tiered object
 * storage, and copies deleted segment files back from older versions. main parses a validate or
 * restore subcommand and hands it to run. run stores the arguments in static fields, sets up the
 * logger, turns the state file into a map from object id to object metadata, builds an object
 * store from a properties file, and closes the backend in a finally block. Validate logs the
 * missing files as JSON. Restore reads a JSON array of SegmentDetail entries, the same class
 * validate prints.
 */
package kafka.tier.tools;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.gson.Gson;
import com.google.gson.stream.JsonReader;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.nio.file.StandardOpenOption;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Properties;
import java.util.Set;
import java.util.UUID;
import java.util.logging.ConsoleHandler;
import java.util.logging.Level;
import java.util.logging.LogRecord;
import java.util.logging.Logger;
import java.util.logging.SimpleFormatter;
import java.util.stream.Collectors;

import kafka.restore.RestoreUtil;
import kafka.server.KafkaConfig;
import kafka.tier.domain.TierObjectMetadata;
import kafka.tier.state.FileTierPartitionIterator;
import kafka.tier.state.FileTierPartitionState;
import kafka.tier.state.Header;
import kafka.tier.store.TierObjectStore;
import kafka.tier.store.TierObjectStoreConfig;
import kafka.tier.store.TierObjectStoreUtils;
import kafka.tier.store.VersionInformation;
import kafka.utils.checksum.CheckedFileIO;

import net.sourceforge.argparse4j.ArgumentParsers;
import net.sourceforge.argparse4j.inf.ArgumentParser;
import net.sourceforge.argparse4j.inf.ArgumentParserException;
import net.sourceforge.argparse4j.inf.Namespace;
import net.sourceforge.argparse4j.inf.Subparser;
import net.sourceforge.argparse4j.inf.Subparsers;
import net.sourceforge.argparse4j.internal.HelpScreenException;

import org.apache.kafka.common.TopicPartition;
import org.apache.kafka.common.utils.Time;
import org.apache.kafka.common.utils.Utils;

public class ValidateAndRestoreSegments {
    /**
     * Gets its only console handler in setupLogger; until then it logs through the default parent
     * handlers.
     */
    private static final Logger LOGGER = Logger.getLogger("ValidateAndRestoreSegments");

    public static final String DESCRIPTION = "Validate and restore inconsistent segment in FTPS from tiered storage";

    public static final String VALIDATE = "validate";
    public static final String VALIDATE_DOC = "Returns list of segment and metadata files which are not present in tiered storage";
    public static final String RESTORE = "restore";
    public static final String RESTORE_DOC = "Restores the given list of segment and metadata files from tiered storage";

    public static final String FTPS = "ftps";
    public static final String FTPS_DOC = "Path of the tier partition state file";
    public static final String FILES_TO_RESTORE = "files-to-restore";
    public static final String FILES_TO_RESTORE_DOC = "Path of the file containing files to restore";

    public static final String TOPIC_NAME = "topic-name";
    public static final String TOPIC_NAME_DOC = "Topic name";
    public static final String PARTITION = "partition";
    public static final String PARTITION_DOC = "Partition number";
    private static final String LOGGING_LEVEL = "logging.level";
    private static final String LOGGING_LEVEL_DOC = "Logging level for the tool. Valid values: SEVERE, WARNING, INFO, " +
            "CONFIG, FINE, FINER, FINEST, ALL";

    private static final String DEFAULT_KAFKA_PROPS_FILE = "/mnt/config/kafka.properties";

    private static final ObjectMapper OBJECT_MAPPER = new ObjectMapper();
    /**
     * Set by getObjectStore and read by run's finally block to close the instance. It stays null
     * if loading the properties fails first, and that null is what gets passed to
     * closeBackendInstance.
     */
    private static TierObjectStore.Backend backend = null;

    // command line arguments
    private static String objectStoreConfigFile;
    /**
     * Static command-line state: loadArgumentsAndSetupLogger fills these fields before any method
     * that reads them runs.
     */
    private static String ftps;
    private static String topicName;
    private static Integer partition;
    /**
     * Assigned only for the restore subcommand, because only restoreParser defines that argument.
     */
    private static String filesToRestore;

    /**
     * Suffixes of the five file types a complete segment upload is expected to have;
     * getInconsistentSegments hands them to RestoreUtil.getMissingFiles.
     */
    private static final Set<String> REQUIRED_FILE_TYPES = new HashSet<>(Arrays.asList(
            TierObjectStore.FileType.SEGMENT.suffix(), TierObjectStore.FileType.OFFSET_INDEX.suffix(),
            TierObjectStore.FileType.TIMESTAMP_INDEX.suffix(), TierObjectStore.FileType.PRODUCER_STATE.suffix(),
            TierObjectStore.FileType.EPOCH_STATE.suffix()));

    /**
     * Keys passed to Utils.loadProps, which limits what is read from the config file to the
     * namespace, the backend and the S3, GCS and Azure settings.
     */
    private final static List<String> OBJECT_STORE_REQUIRED_PROPERTIES = Arrays.asList(
            KafkaConfig.TierMetadataNamespaceProp(),
            KafkaConfig.TierBackendProp(),

            // S3 properties
            KafkaConfig.TierS3RegionProp(),
            KafkaConfig.TierS3BucketProp(),
            KafkaConfig.TierS3PrefixProp(),
            KafkaConfig.TierS3AssumeRoleArnProp(),
            KafkaConfig.TierS3CredFilePathProp(),

            // GCS properties
            KafkaConfig.TierGcsRegionProp(),
            KafkaConfig.TierGcsBucketProp(),
            KafkaConfig.TierGcsPrefixProp(),
            KafkaConfig.TierGcsCredFilePathProp(),
            KafkaConfig.TierGcsWriteChunkSizeProp(),

            // Azure Blockblob properties
            KafkaConfig.TierAzureBlockBlobContainerProp(),
            KafkaConfig.TierAzureBlockBlobCredFilePathProp(),
            KafkaConfig.TierAzureBlockBlobEndpointProp(),
            KafkaConfig.TierAzureBlockBlobPrefixProp(),
            KafkaConfig.TierAzureBlockBlobAutoAbortThresholdBytesProp());

    /**
     * The two branches differ only in the state filter and the action. In both, the arguments must
     * be loaded first, because loadObjectMetadata and objectStore read the static fields that this
     * step sets.
     */
    public static void run(Namespace args) throws ArgumentParserException, IOException {
        String option = args.getString("option");
        Map<UUID, TierObjectStore.ObjectMetadata> objectMetadataMap;
        switch (option) {
            case VALIDATE:
                loadArgumentsAndSetupLogger(args, option);
                // Validate only looks at segments whose upload completed, since only those are
                // expected to have every file in the store.
                objectMetadataMap = loadObjectMetadata(new File(ftps),
                        new TopicPartition(topicName, partition),
                        Optional.of(TierObjectMetadata.State.SEGMENT_UPLOAD_COMPLETE));
                try {
                    // objectStore is called inside the try, so the backend is closed even when
                    // building the store or the check throws.
                    getInconsistentSegments(objectStore(objectStoreConfigFile), objectMetadataMap);
                } finally {
                    TierObjectStoreFactory.closeBackendInstance(backend);
                }
                break;
            case RESTORE:
                loadArgumentsAndSetupLogger(args, option);
                // With no filter, a segment id in the restore input finds its metadata whatever
                // state its latest entry has.
                objectMetadataMap = loadObjectMetadata(new File(ftps),
                        new TopicPartition(topicName, partition), Optional.empty()); // no state filter
                try {
                    restoreFiles(objectStore(objectStoreConfigFile), objectMetadataMap, filesToRestore);
                } finally {
                    TierObjectStoreFactory.closeBackendInstance(backend);
                }
                break;
        }
    }

    /**
     * The string arguments are trimmed; tier.config always has a value because both parsers give
     * it a default path.
     */
    private static void loadArgumentsAndSetupLogger(Namespace args,
                                                    String option) {
        objectStoreConfigFile = args.getString("tier.config").trim();
        ftps = args.getString("ftps").trim();
        topicName = args.getString("topic-name").trim();
        partition = args.getInt("partition");
        String loggingLevel = args.getString("logging.level");
        if (option.equals(RESTORE)) {
            filesToRestore = args.getString(FILES_TO_RESTORE);
        }
        setupLogger(loggingLevel);
    }

    /**
     * For each requested segment, lists the versioned objects under its prefix and keeps those
     * that have a last live version id. For each listed file found there, it copies that version
     * back. A listed file with no live version is skipped without counting as a failure, so a
     * segment where nothing was tried still counts as restored.
     */
    private static void restoreFiles(TierObjectStore tierObjectStore,
                                     Map<UUID, TierObjectStore.ObjectMetadata> objectMetadataMap,
                                     String filesToBeRestored) throws IOException {
        try (JsonReader reader = new JsonReader(new FileReader(filesToBeRestored))) {
            int totalObjectStoreFilesRestored = 0, totalSegmentsRestored = 0, totalSegmentsFailed = 0, totalSegmentsRequested;
            Gson gson = new Gson();
            // Gson maps a top-level JSON array onto SegmentDetail[]; an empty array means the loop
            // does nothing and no summary is logged.
            ValidateFtpsSegmentsResponse.SegmentDetail[] segmentDetails = gson.fromJson(reader, ValidateFtpsSegmentsResponse.SegmentDetail[].class);
            totalSegmentsRequested = segmentDetails.length;
            for (ValidateFtpsSegmentsResponse.SegmentDetail segmentDetail : segmentDetails) {
                // The prefix is already the segment's directory, as validate reported it.
                String dir = segmentDetail.getPrefix();
                UUID objectId = segmentDetail.getObjectId();
                Map<String, List<VersionInformation>> objectMapWithVersion =
                        tierObjectStore.listObject(dir, true);

                // Maps each object key to its last live version id. Keys with no such id are
                // filtered out; getLastLiveVersionId is called twice per kept key, once to filter
                // and once for the value.
                Map<String, String> versionMap =
                        objectMapWithVersion.entrySet()
                                .stream()
                                .filter(e -> RestoreUtil.getLastLiveVersionId(e.getKey(), e.getValue()) != null)
                                .collect(Collectors.toMap(Map.Entry::getKey,
                                        e -> RestoreUtil.getLastLiveVersionId(e.getKey(), e.getValue())));

                boolean allFilesForSegmentRestoredSuccessfully = true;
                for (String file : segmentDetail.getFiles()) {
                    // Only files that appear in the versioned listing with a live version can be
                    // copied; any other file is silently skipped.
                    if (versionMap.containsKey(file)) {
                        try {
                            tierObjectStore.restoreObjectByCopy(objectMetadataMap.get(objectId),
                                    file, new VersionInformation(versionMap.get(file)));
                            totalObjectStoreFilesRestored += 1;
                            System.out.println(file + " Restored successfully");
                        } catch (Exception e) {
                            allFilesForSegmentRestoredSuccessfully = false;
                            LOGGER.info(file + " Failed to restore");
                        }
                        // The pause runs after every attempted file, whether it succeeded or
                        // failed. An interrupt becomes a RuntimeException that ends the whole
                        // restore.
                        try {
                            // pause between restores of consecutive files
                            Thread.sleep(100L);
                        } catch (InterruptedException e) {
                            throw new RuntimeException("Thread interrupted during sleep. Will exit", e);
                        }
                    }
                }
                // Example: a segment lists 5 files and one copy throws, so
                // totalObjectStoreFilesRestored grows by 4 and totalSegmentsFailed by 1.
                if (allFilesForSegmentRestoredSuccessfully) {
                    totalSegmentsRestored += 1;
                } else {
                    totalSegmentsFailed += 1;
                }
                // The running totals are logged after every segment, so the last line holds the
                // final counts.
                LOGGER.info("Successfully restored " + totalSegmentsRestored + " segments (" + totalObjectStoreFilesRestored + " files)" +
                        " from total " + totalSegmentsRequested + " segments requested. Segments failed: " + totalSegmentsFailed);
            }
        } catch (FileNotFoundException fnfe) {
            LOGGER.severe(String.format("File %s does not exist", filesToBeRestored));
            throw fnfe;
        }
    }

    /**
     * For each segment it lists the directory twice: with versions, and current objects only. A
     * key in the versioned listing but not the current one has been deleted. It can be restored if
     * it still has a last live version id, otherwise not. The result is logged as pretty-printed
     * JSON and not returned.
     */
    private static void getInconsistentSegments(TierObjectStore tierObjectStore,
                                                Map<UUID, TierObjectStore.ObjectMetadata> objectMetadataMap) throws IOException {
        LOGGER.info("Total segments found to check: " + objectMetadataMap.size());
        ValidateFtpsSegmentsResponse response = new ValidateFtpsSegmentsResponse();
        objectMetadataMap.forEach((segmentId, objectMetadata) -> {
            try {
                    // With an empty prefix, toPath yields the segment file's key, and trimming its
                    // last path element gives the directory to list.
                    String segmentDirectoryPath = getSegmentDirectoryPath(objectMetadata.toPath("", TierObjectStore.FileType.SEGMENT));
                    // Both details share the directory and id; each is added to the response only
                    // if it ends up with files.
                    ValidateFtpsSegmentsResponse.SegmentDetail canBeRestored = new ValidateFtpsSegmentsResponse.SegmentDetail(segmentDirectoryPath, segmentId);
                    ValidateFtpsSegmentsResponse.SegmentDetail cannotBeRestored = new ValidateFtpsSegmentsResponse.SegmentDetail(segmentDirectoryPath, segmentId);

                    Map<String, List<VersionInformation>> objectMapWithVersion = tierObjectStore.listObject(segmentDirectoryPath, true);
                    LOGGER.fine("objectMapWithVersion:\n" + RestoreUtil.versionListMapToString(objectMapWithVersion));

                    Map<String, List<VersionInformation>> objectMapWithoutVersion =
                            tierObjectStore.listObject(segmentDirectoryPath, false);
                    LOGGER.fine("objectMapWithoutVersion:\n" + objectMapWithoutVersion.toString());

                    // Whatever getMissingFiles reports for the versioned listing and the required
                    // suffixes goes straight to cannotBeRestored, without any version lookup.
                    List<String> missingFiles = RestoreUtil.getMissingFiles(objectMapWithVersion, REQUIRED_FILE_TYPES);

                    if (!missingFiles.isEmpty()) {
                        LOGGER.fine("Found missing files: " + missingFiles);
                        cannotBeRestored.getFiles().addAll(missingFiles);
                    }

                    objectMapWithVersion.forEach((filePath, versionInfo) -> {
                        LOGGER.fine("filePath: " + filePath);
                        // A key that is still in the current listing is not missing and needs
                        // nothing.
                        if (!objectMapWithoutVersion.containsKey(filePath)) {
                            if (RestoreUtil.getLastLiveVersionId(filePath, versionInfo) != null) {
                                LOGGER.fine("filePath: " + filePath + " can be restored");
                                canBeRestored.getFiles().add(filePath);
                            } else {
                                LOGGER.fine("filePath: " + filePath + " cannot be restored");
                                cannotBeRestored.getFiles().add(filePath);
                            }
                        }
                    });
                    if (!canBeRestored.getFiles().isEmpty())
                        response.getCanBeRestored().add(canBeRestored);

                    if (!cannotBeRestored.getFiles().isEmpty())
                        response.getCannotBeRestored().add(cannotBeRestored);
                } catch (Exception ex) {
                    System.out.printf("Unable to get inconsistent files for segment: %s", segmentId);
                }
            });
        if (response.getCannotBeRestored().isEmpty() && response.getCanBeRestored().isEmpty()) {
            LOGGER.info("No inconsistent segments found.");
        } else {
            if (!response.getCannotBeRestored().isEmpty()) {
                LOGGER.info("Files missing from object store and cannot be restored\n");
                LOGGER.info(OBJECT_MAPPER.writerWithDefaultPrettyPrinter().writeValueAsString(response.getCannotBeRestored()));
            }
            if (!response.getCanBeRestored().isEmpty()) {
                LOGGER.info("Files missing from object store and can be restored\n");
                LOGGER.info(OBJECT_MAPPER.writerWithDefaultPrettyPrinter().writeValueAsString(response.getCanBeRestored()));
            }
        }
    }

    /**
     * Example: "a/b/c/x.segment" gives "a/b/c". A path with no '/' makes lastIndexOf return -1,
     * and substring throws; the per-segment catch in getInconsistentSegments handles that.
     */
    private static String getSegmentDirectoryPath(String segmentPath) {
        return segmentPath.substring(0, segmentPath.lastIndexOf('/'));
    }

    /**
     * Reads the header first, then iterates over the entries. A missing header or iterator returns
     * the empty map instead of failing. Because put overwrites, a later matching entry for the
     * same object id replaces an earlier one. IOExceptions are logged and rethrown.
     */
    private static Map<UUID, TierObjectStore.ObjectMetadata> loadObjectMetadata(File stateFile,
                                                                                TopicPartition topicPartition,
                                                                                Optional<TierObjectMetadata.State> stateFilter) throws IOException {
        LOGGER.info("Reading ftps file: " + stateFile.getAbsolutePath());
        Map<UUID, TierObjectStore.ObjectMetadata> objectMetadataMap = new HashMap<>();
        try (final CheckedFileIO stateFileChannel = CheckedFileIO.open(stateFile.toPath(), StandardOpenOption.READ)) {
            Optional<Header> headerOpt = FileTierPartitionState.readHeader(stateFileChannel);
            if (!headerOpt.isPresent()) {
                LOGGER.severe("Empty header at the tier state file");
                return objectMetadataMap;
            } else {
                LOGGER.info("====== Printing header ======\n" + headerOpt.get());
            }

            Optional<FileTierPartitionIterator> iteratorOpt = FileTierPartitionState.iterator(topicPartition, stateFileChannel);
            if (!iteratorOpt.isPresent()) {
                LOGGER.warning("Empty tier state file");
                return objectMetadataMap;
            }

            while (iteratorOpt.get().hasNext()) {
                TierObjectMetadata metadata = iteratorOpt.get().next();
                // An empty filter accepts every state; otherwise only entries in exactly the given
                // state are kept.
                if (!stateFilter.isPresent() || metadata.state().equals(stateFilter.get())) {
                    objectMetadataMap.put(metadata.objectId(),
                            new TierObjectStore.ObjectMetadata(metadata.topicIdPartition(),
                                    metadata.objectId(), metadata.tierEpoch(), metadata.baseOffset(),
                                    metadata.hasAbortedTxns(), metadata.hasProducerState(),
                                    metadata.hasEpochState(), metadata.opaqueData()));
                }
            }
        } catch (IOException e) {
            LOGGER.severe("IO Exception while reading tier state file");
            throw e;
        }
        return objectMetadataMap;
    }

    /**
     * Loads only the listed keys from the file, logs every loaded property and builds the store
     * through getObjectStore, which also sets the static backend field.
     */
    private static TierObjectStore objectStore(String objectStoreConfigFile) throws IOException {
        Time time = Time.SYSTEM;
        Properties props;
        try {
            List<String> allProps = new ArrayList<>(OBJECT_STORE_REQUIRED_PROPERTIES);
            props = Utils.loadProps(objectStoreConfigFile, allProps);
        } catch (IOException e) {
            LOGGER.severe("Can not load object store properties from file: " + objectStoreConfigFile);
            throw e;
        }
        // Any GCS prefix from the file is replaced with an empty string after loading.
        props.put(KafkaConfig.TierGcsPrefixProp(), "");
        LOGGER.info("====== Loaded the following properties to access object store ======");
        props.forEach((k, v) -> LOGGER.info(k + " -> " + v));
        TierObjectStore objectStore = getObjectStore(time, props);
        LOGGER.info("Successfully created an instance to object store. Backend: " + objectStore.getBackend().getName());
        return objectStore;
    }

    private static TierObjectStore getObjectStore(Time time, Properties props) {
        // Enum.valueOf throws if the backend property is absent (null name) or does not match a
        // Backend constant exactly.
        backend = TierObjectStore.Backend.valueOf(props.getProperty(KafkaConfig.TierBackendProp()));
        TierObjectStoreConfig config = TierObjectStoreUtils.generateBackendConfig(backend, props);
        return TierObjectStoreFactory.getObjectStoreInstance(time,
                backend,
                config);
    }


    /**
     * The two subcommands share ftps, topic name, partition, tier.config and logging level; only
     * restore adds files-to-restore. The chosen subcommand name is stored under "option", which
     * run switches on.
     */
    private static ArgumentParser createArgParser() {
        ArgumentParser parser = ArgumentParsers.newArgumentParser(ValidateAndRestoreSegments.class.getName())
                .defaultHelp(true)
                .description(DESCRIPTION);

        Subparsers subParsers = parser.addSubparsers()
                .dest("option")
                .help("valid options: " + VALIDATE + ", " + RESTORE);

        Subparser validateParser = subParsers.addParser(VALIDATE).help(VALIDATE_DOC);

        validateParser.addArgument(RecoveryUtils.makeArgument(FTPS))
                .dest(FTPS)
                .type(String.class)
                .required(true)
                .help(FTPS_DOC);

        validateParser.addArgument(RecoveryUtils.makeArgument(TOPIC_NAME))
                .dest(TOPIC_NAME)
                .type(String.class)
                .required(true)
                .help(TOPIC_NAME_DOC);

        validateParser.addArgument(RecoveryUtils.makeArgument(PARTITION))
                .dest(PARTITION)
                .type(Integer.class)
                .required(true)
                .help(PARTITION_DOC);

        // When omitted, the default path is used, so the object store properties come from that
        // file.
        validateParser.addArgument(RecoveryUtils.makeArgument("tier.config"))
                .dest("tier.config")
                .type(String.class)
                .required(false)
                .setDefault(DEFAULT_KAFKA_PROPS_FILE)
                .help("The path to a configuration file containing the required properties");

        // Defaults to "INFO", a name that Level.parse accepts in setupLogger.
        validateParser.addArgument(RecoveryUtils.makeArgument(LOGGING_LEVEL))
                .dest(LOGGING_LEVEL)
                .type(String.class)
                .required(false)
                .setDefault(Level.INFO.toString())
                .help(LOGGING_LEVEL_DOC);


        Subparser restoreParser = subParsers.addParser(RESTORE).help(RESTORE_DOC);

        restoreParser.addArgument(RecoveryUtils.makeArgument(FTPS))
                .dest(FTPS)
                .type(String.class)
                .required(true)
                .help(FTPS_DOC);

        restoreParser.addArgument(RecoveryUtils.makeArgument(TOPIC_NAME))
                .dest(TOPIC_NAME)
                .type(String.class)
                .required(true)
                .help(TOPIC_NAME_DOC);

        restoreParser.addArgument(RecoveryUtils.makeArgument(PARTITION))
                .dest(PARTITION)
                .type(Integer.class)
                .required(true)
                .help(PARTITION_DOC);

        restoreParser.addArgument(RecoveryUtils.makeArgument("tier.config"))
                .dest("tier.config")
                .type(String.class)
                .required(false)
                .setDefault(DEFAULT_KAFKA_PROPS_FILE)
                .help("The path to a configuration file containing the required properties");

        // Required here because restoreFiles reads this path without a null check.
        restoreParser.addArgument(RecoveryUtils.makeArgument(FILES_TO_RESTORE))
                .dest(FILES_TO_RESTORE)
                .type(String.class)
                .required(true)
                .help(FILES_TO_RESTORE_DOC);

        // Same default as in the validate parser, so both subcommands start at the same logging
        // level.
        restoreParser.addArgument(RecoveryUtils.makeArgument(LOGGING_LEVEL))
                .dest(LOGGING_LEVEL)
                .type(String.class)
                .required(false)
                .setDefault(Level.INFO.toString())
                .help(LOGGING_LEVEL_DOC);

        return parser;
    }

    /**
     * Prints each record as a padded level and its message, for example "[INFO   ] Reading ftps
     * file: ...". Level.parse throws IllegalArgumentException for an unknown level name. Every
     * call adds another handler, and run calls it once.
     */
    private static void setupLogger(String level) {
        ConsoleHandler handler = new ConsoleHandler();
        handler.setFormatter(new SimpleFormatter() {
            private static final String format = "[%1$-7s] %2$s %n";

            @Override
            public synchronized String format(LogRecord lr) {
                return String.format(format,
                        lr.getLevel().getLocalizedName(),
                        lr.getMessage());
            }
        });
        handler.setLevel(Level.parse(level));
        LOGGER.addHandler(handler);
        // Without this, records would also reach the root logger's default console handler and be
        // printed twice.
        LOGGER.setUseParentHandlers(false);
        LOGGER.setLevel(Level.parse(level));
    }

    /**
     * A help request is reported by handleError and then returns normally; any other parse error
     * is reported and rethrown, so the process exits with the exception.
     */
    public static void main(String[] args) throws Exception {
        ArgumentParser parser = createArgParser();

        try {
            run(parser.parseArgs(args));
        } catch (ArgumentParserException e) {
            parser.handleError(e);
            if (!(e instanceof HelpScreenException)) {
                throw e;
            }
        }
    }
}
