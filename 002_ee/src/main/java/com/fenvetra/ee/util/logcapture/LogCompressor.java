/*
 * Writes log files into one zip archive opened by the constructor, and appends a text report to
 * the caller's StringBuilder. Callers add files through archiveFiles or the archiveFilesBy...
 * methods, then call includeFileStatsAndFinalizeArchive. That call writes the report as a
 * FileStats.log entry and closes the zip, so nothing can be added afterwards. The threshold-based
 * paths keep a running byte total within one call. Once the threshold is reached, a file is cut to
 * its tail or left out, and fileContentsTruncated records that a limit was hit. The date methods
 * bucket files by a date string and visit the buckets in descending string order. All copies share
 * one buffer and stream without synchronization.
 */
package com.fenvetra.ee.util.logcapture;

import com.fenvetra.ee.util.logging.ILogger;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.apache.commons.io.IOUtils;

public class LogCompressor implements LogCompressorConstants {

	// ==================== INNER CLASS ==================== //

	private class DescendingComparator implements Comparator<String> {

		@Override
		public int compare(String o1, String o2) {
			return o2.compareTo(o1);
		}
	}

	/**
	 * Only used to report failures to open or close.
	 */
	private ILogger logger;
	private String zipFilePath;
	/**
	 * Caller-owned report; every method appends to it and nothing clears it.
	 */
	private StringBuilder fileStats;
	private boolean fileContentsTruncated = false;
	private DescendingComparator comparator = new DescendingComparator();
	/**
	 * A single copy buffer of BUFFER_SIZE bytes, reused by every write.
	 */
	private byte[] buffer;
	/**
	 * Opened by initialize; it stays null if opening failed.
	 */
	private ZipOutputStream zipOut;

	// ==================== CONSTRUCTOR ==================== //

	public LogCompressor(String zipFilePath, StringBuilder fileStats, ILogger logger) {
		this.zipFilePath = zipFilePath;
		this.fileStats = fileStats;
		this.logger = logger;
		// Opening failures are only logged, not thrown.
		initialize();
	}

	// ==================== PUBLIC METHODS ==================== //

	public String getZipFilePath() {
		return zipFilePath;
	}

	public StringBuilder getFileStats() {
		return fileStats;
	}
	
	public boolean isFileContentsTruncated() {
		return fileContentsTruncated;
	}

	// ==================== PRIVATE METHODS ==================== //

	private void initialize() {
		try {
			buffer = new byte[BUFFER_SIZE];
			// FileOutputStream creates the file at zipFilePath, or truncates it if it already
			// exists.
			zipOut = new ZipOutputStream(new BufferedOutputStream(new FileOutputStream(zipFilePath)));
		} catch (Throwable t) {
			logger.error("Error occurred in attempting to initialize log compressor.", t);
		}
	}
	
	/**
	 * 
	 * @param filePathList
	 * @return List<String> where the strings are file paths that do not exists.
	 */
	public List<String> archiveFiles(List<String> filePathList) {
		
		// Returns null for null or empty input, the same value returned when every file exists.
		if (filePathList == null || filePathList.isEmpty()) {
			return null;
		}
		
		// Applies DEFAULT_FILE_SIZE_THRESHOLD, 5 MiB, as the total byte budget.
		String[] filePathArray = filePathList.toArray(new String[filePathList.size()]);
		
		return archiveFiles(filePathArray, DEFAULT_FILE_SIZE_THRESHOLD);
	}
	
	/**
	 * 
	 * @param filePathArray
	 * @param threshold
	 * @return List<String> where the strings are file paths that do not exists.
	 */
	public List<String> archiveFiles(String[] filePathArray, int threshold) {
		
		if (filePathArray == null || filePathArray.length == 0) {
			return null;
		}
		
		// Created on first need, so null means every non-null path existed.
		List<String> fileWhichDNEList = null;
		
		// Holds a map of file names and the respective file to compress.
		TreeMap<String, File> fileVsZipEntryName = new TreeMap<String, File>();
		
		// holds the names of the files found for the set.
		Set<String> zipEntryFileNameSet = new LinkedHashSet<String>();
		
		for (String filePath : filePathArray) {
			
			if (filePath == null) {
				continue;
			}
			
			File file = new File(filePath);
			
			if (file.exists() == false) {
				
				if (fileWhichDNEList == null) {
					fileWhichDNEList = new ArrayList<String>();
				}
				
				fileWhichDNEList.add(filePath);
				
				continue;
			}
			
			// Only the bare file name is used, so the same name from two directories would
			// collide.
			String zipEntryFileName = file.getName();
			
			// take care of duplicate file names by assigning a suffix.
			int suffix = SUFFIX_BEGIN_VALUE;
			
			// Suffixes stack. A third "app.log" is tried as "app.log-0", then as "app.log-0-1".
			// After SUFFIX_MAX_VALUE tries the name is kept, and put replaces the earlier file.
			while (suffix < SUFFIX_MAX_VALUE && zipEntryFileNameSet.contains(zipEntryFileName)) {
				zipEntryFileName = zipEntryFileName + "-" + suffix;
				suffix++;
			}
			
			// The TreeMap orders entries by name, which processFileMap relies on.
			fileVsZipEntryName.put(zipEntryFileName, file);
			zipEntryFileNameSet.add(zipEntryFileName);
		}
		
		// compress the log files into a single zip
		processFileMap(threshold, 0, fileVsZipEntryName);
		
		return fileWhichDNEList;
	}
	
	/**
	 * Writes every file whole under its given entry name, in map order, with no threshold and no
	 * truncation. Any failure is rethrown as RuntimeException.
	 */
	public void archiveFiles(Map<File, String> fileVsZipEntryName) {
		FileInputStream fileInputStream = null;
		BufferedInputStream bufferedInputStream = null;
		
		try {
			for (Map.Entry<File, String> entry : fileVsZipEntryName.entrySet()) {

				File file = entry.getKey();
				String zipName = entry.getValue();

				String fileName = file.getName();
				fileStats.append(String.format("Compressed File : %s size[%d] bytes", fileName, file.length()));
				fileStats.append(LINE_SEP);

				fileInputStream = new FileInputStream(file);
				bufferedInputStream = new BufferedInputStream(fileInputStream, BUFFER_SIZE);

				ZipEntry zipEntry = new ZipEntry(zipName);

				// ZipOutputStream rejects a name already written to this archive, and that error
				// surfaces as the RuntimeException.
				zipOut.putNextEntry(zipEntry);
				
				int count;
				while ((count = bufferedInputStream.read(buffer, 0, BUFFER_SIZE)) != -1) {
					zipOut.write(buffer, 0, count);
				}
				
				zipOut.flush();
				zipOut.closeEntry();

				// Closing each file inside the loop keeps only one open at a time; the finally
				// block covers a file interrupted by an exception.
				closeQuietly(fileInputStream);
				closeQuietly(bufferedInputStream);
			}

		} catch (Throwable t) {
			throw new RuntimeException(t);

		} finally {
			
			if (bufferedInputStream != null) {
				closeQuietly(bufferedInputStream);
			}
			
			if (fileInputStream != null) {
				closeQuietly(fileInputStream);
			}
		}
	}

	/**
	 * Close failures are logged at debug level only.
	 */
	private void closeQuietly(Closeable closeable) {
		try {
			closeable.close();
		} catch (IOException e) {
			if (logger.isDebugEnabled()) {
				logger.debug("Error closing - ", e);
			}
		}
	}
	
	/**
	 * Takes each file's date from its name. The text starts one character after the logFileType
	 * prefix and runs up to the next '.'. For example, type "server" and name "server.X1.log" give
	 * "X1".
	 */
	public void archiveFilesByEmbeddedFileNameDate(File[] fileArray, int threshold, String logFileType) {
		
		// Empty input still writes a header with a zero count, but adds nothing to the zip.
		if (fileArray == null || fileArray.length <=0) {
			fileStats.append("==================================================================================").append(LINE_SEP);
			fileStats.append(logFileType).append(LINE_SEP);
			fileStats.append("Found Files : ").append("0").append(LINE_SEP);			
			fileStats.append("==================================================================================").append(LINE_SEP);
			return;
		}
		
		fileStats.append("==================================================================================").append(LINE_SEP);
		fileStats.append(logFileType).append(" log fileArray").append(LINE_SEP);
		fileStats.append("Found Files : ").append(fileArray.length).append(LINE_SEP);
		fileStats.append("==================================================================================").append(LINE_SEP);
		
		// Buckets are visited in descending key order, newest first when the date text sorts by
		// time.
		Map<String, TreeMap<String, File>> fileMap = new TreeMap<String, TreeMap<String, File>>(comparator);
		
		for (File file : fileArray) {
			addToFileMap(file, fileMap, file.getName(), logFileType);
		}
		
		fileStats.append("==================================================================================").append(LINE_SEP);
				
		// compress the log files into a single zip
		writeFileSet(fileMap, threshold);
	}
	
	/**
	 * Buckets files by last-modified time rendered with format, so the pattern sets the
	 * granularity; for example, a day-only pattern groups each day's files.
	 */
	public void archiveFilesByLastModifiedDate(File[] fileArray, int threshold, String logFileType, SimpleDateFormat format) {
		
		if (fileArray == null || fileArray.length <=0) {
			fileStats.append("==================================================================================").append(LINE_SEP);
			fileStats.append(logFileType).append(LINE_SEP);
			fileStats.append("Found Files : ").append("0").append(LINE_SEP);			
			fileStats.append("==================================================================================").append(LINE_SEP);
			return;
		}
		
		fileStats.append("==================================================================================").append(LINE_SEP);
		fileStats.append(logFileType).append(" log fileArray").append(LINE_SEP);
		fileStats.append("Found Files : ").append(fileArray.length).append(LINE_SEP);
		fileStats.append("==================================================================================").append(LINE_SEP);
		
		Map<String, TreeMap<String, File>> fileMap = new TreeMap<String, TreeMap<String, File>>(comparator);
		
		for (File file : fileArray) {
			addToFileMap(file, fileMap, format);
		}
		
		fileStats.append("==================================================================================").append(LINE_SEP);
				
		// compress the log files into a single zip
		writeFileSet(fileMap, threshold);
	}
	
	private void addToFileMap(File file, Map<String, TreeMap<String, File>> dateVsFileNameVsFile, String name, String logFileType) {
		
		// extract the date time of the log file.
		int index = name.indexOf(".", logFileType.length() + 1);
		
		// Names with no '.' after the prefix are skipped silently, though they were counted under
		// Found Files.
		if (index == -1) {
			return;
		}
		
		String dateTime = name.substring(logFileType.length() + 1, index);
		
		// check to see if there is an existing entry
		TreeMap<String, File> fileNameVsFile = dateVsFileNameVsFile.get(dateTime);
		
		if (fileNameVsFile == null) {
			
			// Inner names are in descending order here but in natural order in the other
			// addToFileMap, which changes which file processFileMap writes first.
			fileNameVsFile = new TreeMap<String, File>(comparator);
			
			dateVsFileNameVsFile.put(dateTime, fileNameVsFile);
		}
		
		fileNameVsFile.put(file.getName(), file);
	}
	
	private void addToFileMap(File file, Map<String, TreeMap<String, File>> dateVsFileNameVsFile, SimpleDateFormat format) {
		
		// File.lastModified gives 0 for a missing file, so such a file lands in the bucket for the
		// epoch.
		Date date = new Date(file.lastModified());
		String formattedDate = format.format(date);
		
		TreeMap<String, File> fileNameVsFile = dateVsFileNameVsFile.get(formattedDate);
		
		if (fileNameVsFile == null) {
			fileNameVsFile = new TreeMap<String, File>();
			dateVsFileNameVsFile.put(formattedDate, fileNameVsFile);
		}
		
		fileNameVsFile.put(file.getName(), file);
	}
	
	/**
	 * Passes runningSize from bucket to bucket, so earlier buckets use up the budget before later
	 * ones.
	 */
	private void writeFileSet(Map<String, TreeMap<String, File>> fileMap, int threshold) {
		long runningSize = 0;
		
		for (String formattedDate : fileMap.keySet()) {
			
			TreeMap<String, File> fileNameVsFile = fileMap.get(formattedDate);
			
			// process all the files under the same formatted date.
			runningSize = processFileMap(threshold, runningSize, fileNameVsFile);
		}
		
		fileStats.append("==================================================================================").append(LINE_SEP);
	}
	
	/**
	 * Writes one bucket and returns the new running total. The file under lastKey goes first, then
	 * the remaining names in map order. For example, an ascending map of a, b, c writes c, a, b.
	 * The bucket map loses its last key.
	 */
	private long processFileMap(int threshold, long runningSize, TreeMap<String, File> fileNameVsFile) {
		
		if (fileNameVsFile.isEmpty()) {
			return runningSize;
		}
		
		String lastKey = fileNameVsFile.lastKey();
		File file = fileNameVsFile.remove(lastKey);
		String zipEntryFileName = lastKey;

		// in case we need to truncate the file, we will need to have the following pointers declared outside the try-catch block.
		FileInputStream fis = null;
		BufferedInputStream bis = null;
		RandomAccessFile raf = null;
		
		// Created after the removal, so the first file is not visited again.
		Iterator<String> fileNameIterator = fileNameVsFile.keySet().iterator();
		
		do {
			try {
				// check if the size of the file to compress does not reach the threshold.
				if ((runningSize + file.length()) <= threshold) {
					
					runningSize += file.length();
					
					fis = new FileInputStream(file);
					bis = new BufferedInputStream(fis, BUFFER_SIZE);
					
					ZipEntry entry = new ZipEntry(zipEntryFileName);
	
					zipOut.putNextEntry(entry);
					
					int count;
					while ((count = bis.read(buffer, 0, BUFFER_SIZE)) != -1) {
						zipOut.write(buffer, 0, count);
					}
					
					zipOut.flush();
					zipOut.closeEntry();
	
					fileStats.append(String.format(COMPRESSED_FILE_FORMAT, file.getName(), file.length()));
					fileStats.append(LINE_SEP);
	
				} else {
					
					// accept a truncated portion of the file as we have reached the max file size threshold.
					fileContentsTruncated = true;
					
					// Example: threshold 100, running 70 and a 50-byte file give 120 > 100. Delta
					// is 30, so the last 30 bytes are written and the total becomes 100, which
					// leaves out every later file.
					long delta = threshold - runningSize;
	
					if (delta > 0) {
						
						runningSize = runningSize + delta;
						
						raf = new RandomAccessFile(file, "r");
						
						// Seeks to the start of the tail, here byte 20 of 50.
						raf.seek(raf.length() - delta);
						
						ZipEntry entry = new ZipEntry(zipEntryFileName);
	
						zipOut.putNextEntry(entry);
						
						StringBuilder truncatedFileMsg = new StringBuilder();
						// Puts a header line ahead of the tail so a reader knows the entry is
						// partial.
						truncatedFileMsg.append(String.format(TRUNCATE_MSG_FORMAT, delta, raf.length()));
						
						zipOut.write(truncatedFileMsg.toString().getBytes());
						zipOut.write(LINE_SEP.getBytes());
						zipOut.write(VISUAL_LINE_SEP.getBytes());
						zipOut.write(LINE_SEP.getBytes());
						zipOut.flush();
						
						int count;
						while ((count = raf.read(buffer, 0, BUFFER_SIZE)) != -1) {
							zipOut.write(buffer, 0, count);
						}
						
						zipOut.flush();
						zipOut.closeEntry();
						
						fileStats.append(String.format(PARTIAL_LOG_MSG_FORMAT, file.getName(), file.length()));
						fileStats.append(LINE_SEP);
	
					} else {
						
						// Only the report records the file; nothing goes into the zip for it.
						fileStats.append("Not included File : ").append(file.getName()).append(LINE_SEP);
					}
				}
	
			} catch (Exception e) {
				// Any failure ends the whole call as a RuntimeException, while the finally block
				// still closes this file's streams.
				throw new RuntimeException(e);
	
			} finally {
				IOUtils.closeQuietly(bis);
				IOUtils.closeQuietly(fis);
	
				try {
					if (raf != null) {
						raf.close();
						raf = null;
					}
	
				} catch (IOException e) {
				}
			}
			
			// Looks up the next file by key from the remaining names; the loop ends when there are
			// none.
			if (fileNameIterator.hasNext()) {
				zipEntryFileName = fileNameIterator.next();
				file = fileNameVsFile.get(zipEntryFileName);				
			} else {
				file = null;
			}
			
		} while (file != null);
		
		return runningSize;
	}
	
	/**
	 * Closes the archive, so no more entries can be added after this; an IO failure is printed,
	 * the archive closed and false returned.
	 */
	public boolean includeFileStatsAndFinalizeArchive() {
		// A logged file already named FileStats.log would make putNextEntry throw a ZipException,
		// which is an IOException, so this returns false.
		ZipEntry fileStatEntry = new ZipEntry("FileStats.log");

		try {
			zipOut.putNextEntry(fileStatEntry);
			zipOut.write(fileStats.toString().getBytes());
			zipOut.write(LINE_SEP.getBytes());
			zipOut.write(VISUAL_LINE_SEP.getBytes());
			zipOut.write(LINE_SEP.getBytes());
			zipOut.flush();
			zipOut.finish();
			zipOut.close();
			return true;
		} catch (IOException e) {
			e.printStackTrace();
			closeQuietly(zipOut);
			return false;
		}
	}
}
