/*
 * Turns a name into a File under a root directory unless the name is already absolute; the
 * validating variant also requires existence and returns the canonical path.
 */
package com.fenvetra.ee.util.io;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;

public class PathResolver {
    public static File getResolvedFileOnDisk(String relativeDirectoryRoot, String name) {
        File retFile = null;
        // An absolute name ignores the root: root /opt/ee with conf/a.xml gives
        // /opt/ee/conf/a.xml, while /etc/a.xml stays unchanged.
        if (new File(name).isAbsolute()) {
            retFile = new File(name);
        } else {
            retFile = new File(relativeDirectoryRoot, name);
        }
        return retFile;
    }

    
    public static String getResolvedAndValidatedPathOnDisk(String relativeDirectoryRoot, String name) throws IOException {
        File retFile = getResolvedFileOnDisk(relativeDirectoryRoot, name);
        if (!retFile.exists()) {
            throw new FileNotFoundException("Resolved File [" + retFile.getAbsolutePath() + "] does not exist");
        } else {
            // The canonical path drops . and .. segments and may resolve links, so it can differ
            // from the absolute path used in the exception message.
            return retFile.getCanonicalPath();
        }
    }

    public static void main(String[] args) throws Exception {
        File refFile = new File("C:\\work\\ee\\docs", "..\\..\\mysql-ds.xml");
        System.out.println("Path char ### "+File.separator);
        System.out.println("Path ->" + refFile.getCanonicalPath());
        System.out.println("Exists ### " + refFile.exists());
    }
}
