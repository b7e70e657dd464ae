/*
 * Shared constants for LogCompressor, which implements this interface so it can use them
 * unqualified.
 */
package com.fenvetra.ee.util.logcapture;

public interface LogCompressorConstants {

	public static final String LINE_SEP = System.getProperty("line.separator");

	/**
	 * Fields go from largest to smallest unit with fixed widths, so formatted strings sort by
	 * time.
	 */
	public static final String LOG_FILE_DATE_FORMAT = "yyyy_MM_dd__HH_mm_ss";
	
	public static final String VISUAL_LINE_SEP = "==================================================================================";

	public static final String TRUNCATE_MSG_FORMAT = "This file has been truncated. Only the tail [%d] bytes of the file is included. The actual file size is [%d] bytes.";

	public static final String PARTIAL_LOG_MSG_FORMAT = "Partial File : %s size [%d] bytes.";

	public static final String COMPRESSED_FILE_FORMAT = "Compressed File : %s size [%d] bytes";

	/**
	 * Byte size of the shared copy buffer and of each read.
	 */
	public static final int BUFFER_SIZE = 8192;
	
	public static final int SUFFIX_BEGIN_VALUE = 0;
	
	/**
	 * Limits how many suffixes are tried for a duplicate zip entry name.
	 */
	public static final int SUFFIX_MAX_VALUE = 100;
	
	/**
	 * 5 * 1024 * 1024 = 5,242,880 bytes, the total used by archiveFiles(List).
	 */
	public static final int DEFAULT_FILE_SIZE_THRESHOLD = 5 * 1024 * 1024;

}
