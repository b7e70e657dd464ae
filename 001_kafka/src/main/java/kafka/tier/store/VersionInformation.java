package kafka.tier.store;

/**
 * One version of an object in a versioned object store; a delete marker is the version that a
 * delete of the object leaves.
 */
public class VersionInformation {
    private final String versionId;
    private final boolean deleteMarker;

    public VersionInformation(String versionId) {
        this(versionId, false);
    }

    public VersionInformation(String versionId, boolean deleteMarker) {
        this.versionId = versionId;
        this.deleteMarker = deleteMarker;
    }

    public String getVersionId() {
        return versionId;
    }

    public boolean isDeleteMarker() {
        return deleteMarker;
    }

    @Override
    public String toString() {
        return deleteMarker ? versionId + " (delete marker)" : versionId;
    }
}
