package kafka.restore;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kafka.tier.store.VersionInformation;

/**
 * Reading the version listings of a versioned object store.
 */
public class RestoreUtil {
    /**
     * The newest version of the object that is not a delete marker, from its versions listed
     * newest first; null when there is none.
     */
    public static String getLastLiveVersionId(String key, List<VersionInformation> versions) {
        for (VersionInformation version : versions) {
            if (!version.isDeleteMarker())
                return version.getVersionId();
        }
        return null;
    }

    public static String versionListMapToString(Map<String, List<VersionInformation>> versionListMap) {
        StringBuilder builder = new StringBuilder();
        versionListMap.forEach((key, versions) -> builder.append(key).append(" -> ").append(versions).append('\n'));
        return builder.toString();
    }

    /**
     * The file types, by suffix, of which the listing holds no object at all.
     */
    public static List<String> getMissingFiles(Map<String, List<VersionInformation>> versionListMap,
                                               Set<String> suffixes) {
        List<String> missing = new ArrayList<>();
        for (String suffix : suffixes) {
            if (versionListMap.keySet().stream().noneMatch(key -> key.endsWith("." + suffix)))
                missing.add(suffix);
        }
        return missing;
    }
}
