package com.fenvetra.ee.agent.appagent.services.snapshot;

import com.fenvetra.ee.agent.util.scrub.SensitiveDataScrubber;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A transaction snapshot: the detail kept of one slow or failed request.
 */
public class Snapshot {

    private final Map<String, String> properties = new LinkedHashMap<String, String>();

    /** Adds the request's URL and URI, scrubbed of query parameter values. */
    public void scrubAndAddUriProperty(String url, String uri) {
        SensitiveDataScrubber scrubber = new SensitiveDataScrubber();
        properties.put("URL", scrubber.scrubUrl(url));
        properties.put("URI", scrubber.scrubUrl(uri));
    }
}
