/*
 * Stand-in for the vendor broker's log manager, over one log directory: each folder
 * "<topic>-<partition>" in it is a partition's log, holding that partition's tier partition state
 * file, and the clean-shutdown marker file tells whether the broker last shut down cleanly.
 */
package kafka.log;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import scala.collection.Iterable;
import scala.jdk.javaapi.CollectionConverters;

public class LogManager {
    public static final String CLEAN_SHUTDOWN_FILE = ".kafka_cleanshutdown";

    private final File logDir;

    public LogManager(File logDir) {
        this.logDir = logDir;
    }

    public boolean hadCleanShutdown() {
        return new File(logDir, CLEAN_SHUTDOWN_FILE).exists();
    }

    public Iterable<Log> allLogs() {
        List<Log> logs = new ArrayList<>();
        File[] dirs = logDir.listFiles(File::isDirectory);
        if (dirs != null) {
            for (File dir : dirs)
                logs.add(new Log(dir));
        }
        return CollectionConverters.asScala(logs);
    }
}
