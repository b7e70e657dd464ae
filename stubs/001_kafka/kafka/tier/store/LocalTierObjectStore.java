/*
 * Stand-in for the cloud object stores (S3, GCS, Azure block blob) that the tier tools use, which
 * cannot be reached here. It keeps every object with all its versions in a local directory:
 * a put makes a new current version, a delete leaves a delete marker over the older versions, and
 * a restore copies an older version back as the current one.
 */
package kafka.tier.store;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.stream.Collectors;
import java.util.stream.Stream;

/**
 * Each object is a folder named by its URL-encoded key; each version a file in it named by its
 * sequence number, a delete marker an empty file whose name ends in ".deleted".
 */
public class LocalTierObjectStore implements TierObjectStore {
    private static final String DELETED = ".deleted";

    private final Path root;
    private final String prefix;

    public LocalTierObjectStore(TierObjectStoreConfig config) {
        this.root = Paths.get(config.bucket);
        this.prefix = config.prefix;
    }

    @Override
    public Backend getBackend() {
        return Backend.Local;
    }

    @Override
    public void putObject(ObjectStoreMetadata metadata, File file, FileType fileType) throws IOException {
        Files.copy(file.toPath(), nextVersion(metadata.toPath(prefix, fileType), ""));
    }

    /**
     * Leaves a delete marker as the object's current version; its older versions stay.
     */
    public void deleteObject(String key) throws IOException {
        Files.createFile(nextVersion(key, DELETED));
    }

    @Override
    public Map<String, List<VersionInformation>> listObject(String keyPrefix, boolean withVersions) {
        Map<String, List<VersionInformation>> result = new TreeMap<>();
        if (!Files.isDirectory(root))
            return result;
        try (Stream<Path> objects = Files.list(root)) {
            for (Path object : objects.collect(Collectors.toList())) {
                String key = URLDecoder.decode(object.getFileName().toString(), StandardCharsets.UTF_8);
                if (!key.startsWith(keyPrefix))
                    continue;
                List<VersionInformation> versions = versions(object);
                if (withVersions)
                    result.put(key, versions);
                else if (!versions.isEmpty() && !versions.get(0).isDeleteMarker())
                    result.put(key, versions.subList(0, 1));
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return result;
    }

    @Override
    public void restoreObjectByCopy(ObjectMetadata metadata, String key, VersionInformation version) {
        String segmentFile = metadata.toPath(prefix, FileType.SEGMENT);
        if (!key.startsWith(segmentFile.substring(0, segmentFile.lastIndexOf('/') + 1)))
            throw new IllegalArgumentException(key + " is not an object of " + metadata);
        try {
            Files.copy(objectDir(key).resolve(version.getVersionId()), nextVersion(key, ""));
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    @Override
    public void close() {
    }

    private Path objectDir(String key) {
        return root.resolve(URLEncoder.encode(key, StandardCharsets.UTF_8));
    }

    /** The versions of an object, newest first. */
    private static List<VersionInformation> versions(Path object) throws IOException {
        List<VersionInformation> versions = new ArrayList<>();
        try (Stream<Path> files = Files.list(object)) {
            files.map(file -> file.getFileName().toString())
                    .sorted(Comparator.reverseOrder())
                    .forEach(name -> versions.add(name.endsWith(DELETED)
                            ? new VersionInformation(name, true) : new VersionInformation(name)));
        }
        return versions;
    }

    private Path nextVersion(String key, String suffix) throws IOException {
        Path dir = Files.createDirectories(objectDir(key));
        long next;
        try (Stream<Path> files = Files.list(dir)) {
            next = files.mapToLong(file -> Long.parseLong(file.getFileName().toString().replace(DELETED, "")))
                    .max().orElse(0L) + 1;
        }
        return dir.resolve(String.format("%020d", next) + suffix);
    }
}
