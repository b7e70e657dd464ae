/*
 * Data classes that Jackson maps to and from the restore tools' JSON files, all through one shared
 * ObjectMapper. Input lists are read whole from a file. Outputs pair an input with an event string
 * and are written as one pretty-printed JSON array. Paths are held as strings so they appear as
 * text in JSON, and the path() accessors convert them to Path on each call.
 */
package kafka.tier.tools.common;

import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.List;
import java.util.UUID;

/**
 * The JSON inputs and outputs of TierPartitionStateRestoreTrigger. Public fields are the JSON
 * properties.
 */
public class RestoreInfo {
    /**
     * ObjectMapper is thread-safe once configured, so all the nested classes share this one
     * instance.
     */
    private static final ObjectMapper MAPPER = new ObjectMapper();

    private static void writeJson(List<?> outputs, OutputStream out) throws IOException {
        MAPPER.writerWithDefaultPrettyPrinter().writeValue(out, outputs);
    }

    /**
     * One partition as the comparator saw it: what was asked of it, and the replica's state file
     * it chose to restore, with whether that choice validated.
     */
    public static class RestoreComparatorInput {
        public ComparatorInput input;
        public ComparatorChoice choice;

        public static List<RestoreComparatorInput> readJsonFromFile(Path path) throws IOException {
            // The anonymous TypeReference keeps the element type, so elements come back as
            // RestoreComparatorInput rather than maps; an unreadable file or mismatched JSON
            // throws IOException.
            return MAPPER.readValue(path.toFile(), new TypeReference<List<RestoreComparatorInput>>() { });
        }

        public ComparatorInput input() {
            return input;
        }

        public ComparatorChoice choice() {
            return choice;
        }

        @Override
        public String toString() {
            return "RestoreComparatorInput(input=" + input + ", choice=" + choice + ")";
        }
    }

    public static class ComparatorInput {
        /** Whether the restored partition keeps its merged log start offset frozen. */
        public Boolean freezeMergedLogStartOffset;

        @Override
        public String toString() {
            return "ComparatorInput(freezeMergedLogStartOffset=" + freezeMergedLogStartOffset + ")";
        }
    }

    public static class ComparatorChoice {
        /**
         * Held as the JSON text; path() parses it each time it is called.
         */
        public String path;
        public boolean validationSuccess;

        public Path path() {
            return Paths.get(path);
        }

        public boolean validationSuccess() {
            return validationSuccess;
        }

        @Override
        public String toString() {
            return "ComparatorChoice(path=" + path + ", validationSuccess=" + validationSuccess + ")";
        }
    }

    /**
     * One partition of the fencing command's output.
     */
    public static class FenceEventInfo {
        public String topic;
        public UUID topicId;
        public int partition;
        /**
         * Boxed, so it is null when the JSON leaves the property out.
         */
        public Boolean freezeMergedLogStartOffset;

        /**
         * Reads the fencing command's whole output as a list, one entry per fenced partition.
         */
        public static List<FenceEventInfo> readJsonFromFile(Path path) throws IOException {
            return MAPPER.readValue(path.toFile(), new TypeReference<List<FenceEventInfo>>() { });
        }

        public Boolean freezeMergedLogStartOffset() {
            return freezeMergedLogStartOffset;
        }
    }

    /**
     * A fenced partition with its state file to restore.
     */
    public static class RestoreRawInput {
        public FenceEventInfo fenceEventInfo;
        public String path;

        public RestoreRawInput(FenceEventInfo fenceEventInfo, Path path) {
            this.fenceEventInfo = fenceEventInfo;
            // Stored as text so the input serializes with a plain string path.
            this.path = path.toString();
        }

        public FenceEventInfo fenceEventInfo() {
            return fenceEventInfo;
        }

        public Path path() {
            return Paths.get(path);
        }
    }

    public static class RestoreComparatorOutput {
        public RestoreComparatorInput input;
        /**
         * The event as text, written beside the input it came from.
         */
        public String event;

        public RestoreComparatorOutput(RestoreComparatorInput input, String event) {
            this.input = input;
            this.event = event;
        }

        /**
         * Both output kinds go through writeJson, so each written file holds one pretty-printed
         * array.
         */
        public static void writeJsonToFile(List<RestoreComparatorOutput> outputs, OutputStream out) throws IOException {
            writeJson(outputs, out);
        }
    }

    public static class RestoreRawOutput {
        public RestoreRawInput input;
        public String event;

        public RestoreRawOutput(RestoreRawInput input, String event) {
            this.input = input;
            this.event = event;
        }

        public static void writeJsonToFile(List<RestoreRawOutput> outputs, OutputStream out) throws IOException {
            writeJson(outputs, out);
        }
    }
}
