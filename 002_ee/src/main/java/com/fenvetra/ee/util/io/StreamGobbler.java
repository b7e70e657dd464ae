package com.fenvetra.ee.util.io;

import java.io.InputStream;
import java.io.OutputStream;

/**
 * Drains an input stream on a daemon thread so that a child process writing to it does not block
 * on a full pipe.
 */
public class StreamGobbler {

    private final InputStream is;

    /** Name of the stream */
    private final String name;
    private OutputStream outStream;

    /** Thread that performs the gobbling of data. */
    private Thread gobbler;

    /**
     * Create a new instance.
     *
     * @param is   Stream to gobble.
     * @param name Name of the stream.
     */
    public StreamGobbler(InputStream is, String name) {
        if (is == null) {
            throw new NullPointerException("the input stream is null");
        }
        if (name == null) {
            throw new NullPointerException("the name is null");
        }

        this.is = is;
        this.name = name;
    }

    public void doCaptureData(OutputStream outStream) {
        // Set this before start(); the field is not volatile, so a later assignment may not be
        // seen by the running thread.
        this.outStream = outStream;

    }

    /**
     * Start collecting data.
     */
    public void start() {
        gobbler = new Thread(name) {
            public void run() {
                gobble();
            }
        };

        // The daemon thread does not keep the JVM alive if the stream never reaches end of file.
        gobbler.setDaemon(true);
        gobbler.start();
    }

    /**
     * Wait for the Stream gobbler to finish
     *
     * @throws InterruptedException if interrupted while waiting
     */
    public void waitForCompletion() throws InterruptedException {
        if (gobbler != null) {
            gobbler.join();
        }
    }

    /**
     * Collect data until EOF.
     */
    private void gobble() {
        InputStream is = this.is;

        try {
            int c;

            // do the copy
            while ((c = is.read()) != -1) {
                // With no output stream set, the data is read and discarded.
                if(outStream != null) {
                    outStream.write(c);
                }
            }
        } catch (Exception e) {
            // stop gobbling on read or write errors
        } finally {
            try {
                // The input stream is always closed, even after a read or write error; the output
                // stream is never closed here.
                is.close();
            } catch (Exception ignore) {
                // ignore error on close
            }
        }
    }
}
