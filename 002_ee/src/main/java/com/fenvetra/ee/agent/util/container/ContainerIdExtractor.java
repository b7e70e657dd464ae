package com.fenvetra.ee.agent.util.container;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Finds the id of the container this process runs in, from the control group file that names it.
 */
public class ContainerIdExtractor {

    private static final Pattern CONTAINER_ID = Pattern.compile("[0-9a-f]{64}");

    private final String cgroupFile;

    public ContainerIdExtractor() {
        this("/proc/self/cgroup");
    }

    public ContainerIdExtractor(String cgroupFile) {
        this.cgroupFile = cgroupFile;
    }

    /**
     * The first 64-digit hexadecimal id in the file; null when there is none or the file cannot
     * be read.
     */
    public String getContainerID() {
        try {
            for (String line : Files.readAllLines(Paths.get(cgroupFile))) {
                Matcher matcher = CONTAINER_ID.matcher(line);
                if (matcher.find()) {
                    return matcher.group();
                }
            }
        } catch (IOException e) {
            return null;
        }
        return null;
    }
}
