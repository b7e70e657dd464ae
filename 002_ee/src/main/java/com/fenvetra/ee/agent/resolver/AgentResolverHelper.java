/*
 * True only when the path names an existing regular file; a directory gives false.
 */
package com.fenvetra.ee.agent.resolver;

import java.io.File;

public class AgentResolverHelper {

    private AgentResolverHelper() {
    }

    public static boolean configFileExists(String path) {
        return new File(path).isFile();
    }
}
