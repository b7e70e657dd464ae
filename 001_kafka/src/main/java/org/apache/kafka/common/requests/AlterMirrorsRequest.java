package org.apache.kafka.common.requests;

import java.util.List;

import org.apache.kafka.common.message.AlterMirrorsRequestData;

/**
 * A request to alter the mirroring of mirror topics, one operation per topic.
 */
public class AlterMirrorsRequest {
    private final AlterMirrorsRequestData data;

    public AlterMirrorsRequest(AlterMirrorsRequestData data) {
        this.data = data;
    }

    public AlterMirrorsRequestData data() {
        return data;
    }

    public List<AlterMirrorsRequestData.MirrorOperation> mirrorOperations() {
        return data.mirrorOperations();
    }

    public boolean validateOnly() {
        return data.validateOnly();
    }
}
