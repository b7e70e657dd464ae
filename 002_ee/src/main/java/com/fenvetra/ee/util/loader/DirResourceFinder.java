/*
 * Finds classes and resources as plain files under a set of directories. The directory and name
 * are joined with the platform separator, and the first file that exists is returned. Directories
 * are tried in HashSet iteration order, and a miss gives null.
 */
package com.fenvetra.ee.util.loader;

import com.fenvetra.ee.util.io.FileUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.HashSet;
import java.util.Set;

public class DirResourceFinder implements IResourceFinder {

	/**
	 * Directory paths to search; repeated additions collapse into one.
	 */
	private Set<String> dirClassPath = new HashSet<String>();

	public DirResourceFinder() {

	}

	public void addDirectoryToSearchPath(String path) {
		dirClassPath.add(path);
	}

	public Set<String> getSearchPath() {
		return dirClassPath;
	}

	public InputStream findResourceAsStream(String resourceName) throws IOException {
		for (String dir : dirClassPath) {
			// Example: directory "/cp" and name "a/b.txt" give "/cp/a/b.txt"; exists() is also
			// true for a directory of that name.
			File resourceOnDisk = new File(dir + File.separator + resourceName);
			if (resourceOnDisk.exists()) {
				// The caller owns the returned stream and must close it.
				return (new FileInputStream(resourceOnDisk));
			}
		}
		return null;
	}

	public URL findResource(String resourceName) throws IOException {
		for (String dir : dirClassPath) {
			File resourceOnDisk = new File(dir + File.separator + resourceName);
			if (resourceOnDisk.exists()) {
				return resourceOnDisk.getAbsoluteFile().toURI().toURL();
			}
		}
		return null;
	}

	@Override
	public byte[] findClassfromPath(String className) throws IOException {
		FileInputStream fis = null;
		try {
			for (String dir : dirClassPath) {
				// Example: "com.a.B" under "/cp" becomes "/cp/com/a/B.class".
				File classOnDisk = new File(dir + File.separator + className.replace(".", "/") + ".class");
				if (classOnDisk.exists()) {
					fis = new FileInputStream(classOnDisk);
					return (FileUtil.inputStreamToByteArray(fis));
				}

			}
		} finally {
			// Closes the stream after its bytes are read; a failure to close is ignored.
			if (fis != null) {
				try {
					fis.close();
				} catch (Exception e) {}
			}
		}

		return null;
	}
	
}
