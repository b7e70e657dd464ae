/*
 * Static helpers that construct file, print and null output streams in one place; each method just
 * returns a new stream, and the caller owns and must close it.
 */
package com.fenvetra.ee.util.io;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.io.PrintStream;

public class IOStreamFactory {

    private IOStreamFactory() {
    }

    /**
     * With appendToExisting true, writes go after the existing content; with false, the file is
     * truncated. Throws FileNotFoundException if the file cannot be opened or created.
     */
    public static FileOutputStream createFileOutputStream(File logFile, boolean appendToExisting) throws FileNotFoundException {
        return new FileOutputStream(logFile, appendToExisting);
    }

    public static NullOutputStream createNullOutputStream() {
        return new NullOutputStream();
    }

    public static PrintStream createPrintStream(OutputStream fileOutStream) {
        return new PrintStream(fileOutStream);
    }

    public static PrintStream createPrintStream(OutputStream fileOutStream, boolean autoFlush) {
        return new PrintStream(fileOutStream, autoFlush);
    }
}
