/*
 * Lookup contract for the directory and archive finders, where each method returns null when
 * nothing on the search path matches.
 */
package com.fenvetra.ee.util.loader;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.Set;

public interface IResourceFinder {
	
	public InputStream findResourceAsStream(String name) throws IOException;
	public URL findResource(String name) throws IOException;
	public byte[] findClassfromPath(String className) throws IOException;
	public Set<String> getSearchPath();
}
