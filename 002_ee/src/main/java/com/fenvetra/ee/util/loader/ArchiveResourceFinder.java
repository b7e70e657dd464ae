/*
 * Finds classes and resources inside zip or jar archives on a search path, and returns the first
 * match. Archives are tried in the iteration order of a HashSet, which is not the order in which
 * they were added. Each lookup reopens the archive and scans its entries one by one. Class lookups
 * go through searchInArchive, which also reads each archive's manifest once and caches it by path
 * for later lookups. Resource lookups return either a stream that keeps the archive open until the
 * stream is closed, or a jar: URL that points into the archive.
 */
package com.fenvetra.ee.util.loader;

import com.fenvetra.ee.util.io.FileUtil;

import java.io.File;
import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.jar.Manifest;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class ArchiveResourceFinder implements IResourceFinder {
	
	/**
	 * Archive file paths to search; being a set, adding the same path twice has no effect.
	 */
	private Set<String> archiveClassPath = new HashSet<String>();
	/**
	 * Manifest cache by archive path. Once a path is a key, searchInArchive stops looking for its
	 * manifest, and a null value means the archive was scanned and had none.
	 */
	protected final Map<String, Manifest> archivePathVsManifest = new HashMap<String, Manifest>();
	
	
	public ArchiveResourceFinder(){
		
	}

	public void addArchiveToSearchPath(String path) {
		this.archiveClassPath.add(path);	
	}

	/**
	 * Returns the live set, so changes made through it alter the search path.
	 */
	public Set<String> getSearchPath() {
		return this.archiveClassPath;
	}
			
	/**
	 * Turns the class name into an entry path, e.g. "com.a.B" becomes "com/a/B.class", and returns
	 * only the bytes. Returns null when no archive has the entry; an IOException from any archive
	 * ends the search.
	 */
	public byte[] findClassfromPath(String className) throws IOException
	{
		String classEntryInArchive = className.replace(".", "/")+ ".class";
		for (String archivePath : archiveClassPath) {
			
			ArchiveClassInfo classBytesWithManifest = searchInArchive(archivePath, classEntryInArchive);
			if(classBytesWithManifest != null){
				return classBytesWithManifest.getClassBytes();
			}
		}
		return null;
	}
	
	/**
	 * Same search as findClassfromPath, but keeps the manifest that goes with the class bytes.
	 */
	public ArchiveClassInfo findArchiveClassInfo(String className) throws IOException {
		String classEntryInArchive = className.replace(".", "/")+ ".class";
		for (String archivePath : archiveClassPath) {
			
			ArchiveClassInfo classBytesWithManifest = searchInArchive(archivePath, classEntryInArchive);
			if(classBytesWithManifest != null){
				return classBytesWithManifest;
			}
		}
		return null;
	}
	
	/**
	 * The entry name must match exactly, with no leading slash; the caller must close the returned
	 * stream to release the archive.
	 */
	public InputStream findResourceAsStream(String resourceName) throws IOException {
		for (String archivePath : archiveClassPath) {
			InputStream is = getStreamFromArchive(archivePath, resourceName);
			if(is != null)
				return is;
		}
		return null;
	}
	
	/**
	 * Returns a URL to the first archive that holds the entry; that archive is not kept open.
	 */
	public URL findResource(String resourceName) throws IOException{
		for (String archivePath : archiveClassPath) {
			URL url = getURLFromArchive(archivePath, resourceName);
			if(url != null)
				return url;
		}
		return null;
	}
	
	/**
	 * On a match the ZipFile stays open because the returned stream reads from it, so the caller's
	 * close of the stream is what releases it: the stream closes the file too. Without a match the
	 * file is closed before returning null.
	 */
	private InputStream getStreamFromArchive(String archivePath, String resourceEntry) throws IOException{
		final ZipFile zipFile = new ZipFile(archivePath);
		Enumeration<? extends ZipEntry> entries = zipFile.entries();
		// Linear scan, since matching is by exact name against every entry.
		while(entries.hasMoreElements()){
            ZipEntry entry = entries.nextElement();
            String entryName = entry.getName();
            if (entryName.equals(resourceEntry)){
                InputStream inputStream = new FilterInputStream(zipFile.getInputStream(entry)) {
                    @Override
                    public void close() throws IOException {
                        super.close();
                        zipFile.close();
                    }
                };
                return inputStream;
            }
        }
		zipFile.close();
		return null;
	}
	
	
	private URL getURLFromArchive(String archivePath, String resourceEntry) throws IOException{
		ZipFile zipFile = null;
		try{
			zipFile = new ZipFile(archivePath);
			Enumeration<? extends ZipEntry> entries = zipFile.entries();
			String entryName = null;
			while(entries.hasMoreElements()){
				ZipEntry entry = entries.nextElement();
				entryName = entry.getName();
	            if (entryName.equals(resourceEntry)){
	            	try {
						File file = new File(archivePath);
						// Example: archive lib/a.jar and entry x/y.txt give
						// jar:file:/abs/lib/a.jar!/x/y.txt, using the absolute path.
						String archiveURI = file.getAbsoluteFile().toURI().toString();
						String resourceURI = "jar:"+ archiveURI + "!/" + resourceEntry;
						URL url = new URI(resourceURI).toURL();
						return url;
					} catch (URISyntaxException e) {
						// Wraps the syntax error as an IOException with its cause, so it fits the
						// interface's throws clause.
						IOException ioe = new IOException("invalid uri");
						ioe.initCause(e);
						throw ioe;
					}
	            }
	        }
		}
		finally{
			// Runs on a match, a miss or an exception alike; the URL does not need the archive
			// open.
			if(zipFile != null)
				zipFile.close();
		}
		
		return null;
	}
	
	private ArchiveClassInfo searchInArchive(String archivePath, String classEntry)
	    throws IOException
	  {
	    ArchiveClassInfo classBytesWithManifest = null;
	    Manifest manifest = null;
	
	    // The manifest is looked for only on the first scan of this path.
	    boolean checkForManifest = !this.archivePathVsManifest
	      .containsKey(archivePath);
	    ZipFile zipFile = null;
	    try {
	      zipFile = new ZipFile(archivePath);
	      Enumeration<? extends ZipEntry> entries = zipFile.entries();
	      while (entries.hasMoreElements()) {
	        ZipEntry entry = entries.nextElement();
	        String entryName = entry.getName();
	
	        // Stores the manifest as soon as it is read, so later class lookups in this archive
	        // skip the search.
	        if (checkForManifest && entryName.equals("META-INF/MANIFEST.MF")) {
	          manifest = new Manifest(zipFile.getInputStream(entry));
	          checkForManifest = false;
	
	          this.archivePathVsManifest.put(archivePath, manifest);
	        }
	
	        // Reads the class bytes fully while the archive is still open, because it is closed in
	        // the finally block.
	        if (entryName.equals(classEntry)) {
	          classBytesWithManifest = new ArchiveClassInfo();
	          classBytesWithManifest.setClassBytes(FileUtil
	            .inputStreamToByteArray(zipFile.getInputStream(entry)));
	        }
	
	        // stop once both the manifest check and the class lookup are done
	        if (!checkForManifest && classBytesWithManifest != null) break;
	      }
	    }
	    finally {
	      if (zipFile != null) { 
	    	  zipFile.close(); 
	        }
	      // The scan ended without meeting a manifest, so null is recorded to stop later scans
	      // from looking again.
	      if (checkForManifest) {
	    	  this.archivePathVsManifest.put(archivePath, manifest);
	      }
		}
		// Takes the manifest from the cache, which also covers one read during an earlier lookup
		// and not re-read now.
		if (classBytesWithManifest != null) {
			classBytesWithManifest.setManifest(this.archivePathVsManifest.get(archivePath));
		}

		return classBytesWithManifest;
	}

	/**
	 * Pairs a class's bytes with the manifest of the archive it was found in, which may be null.
	 */
	public static class ArchiveClassInfo {
		private byte[] classBytes;
		private Manifest manifest;

		public byte[] getClassBytes() {
			return this.classBytes;
		}

		public void setClassBytes(byte[] classBytes) {
			this.classBytes = classBytes;
		}

		public Manifest getManifest() {
			return this.manifest;
		}

		public void setManifest(Manifest manifest) {
			this.manifest = manifest;
		}
	}
}
