package com.fenvetra.ee.agent.util.scrub;

/**
 * Keeps the values of query parameters out of what the agent reports.
 */
public class SensitiveDataScrubber {

    /** The URL with each query parameter's value masked. */
    public String scrubUrl(String url) {
        int query = url == null ? -1 : url.indexOf('?');
        if (query < 0) {
            return url;
        }
        return url.substring(0, query + 1) + url.substring(query + 1).replaceAll("=[^&]*", "=****");
    }
}
