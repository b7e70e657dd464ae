/*
 * Builds the restore trigger's raw inputs. For each partition read from the fence JSON, in file
 * order, it takes the single regular file in that partition's folder under the root directory.
 */
package kafka.tier.tools;

import java.io.File;
import java.io.IOException;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

import kafka.tier.tools.common.RestoreInfo.FenceEventInfo;
import kafka.tier.tools.common.RestoreInfo.RestoreRawInput;

import net.sourceforge.argparse4j.inf.Namespace;

/**
 * Pairs each partition of the fencing command's output with the one tier partition state file
 * under ROOT/&lt;topic&gt;-&lt;partition&gt;/.
 */
public class TierPartitionStateRestoreRawInputGenerator {
    public static List<RestoreRawInput> generateRestoreRawInput(Namespace args) throws IOException {
        Path fenceJson = Paths.get(args.getString("fence.json").trim());
        Path rootDir = Paths.get(args.getString("restore.tier.state.root.dir").trim());
        List<RestoreRawInput> inputs = new ArrayList<>();
        for (FenceEventInfo fenceEventInfo : FenceEventInfo.readJsonFromFile(fenceJson)) {
            File partitionDir = rootDir.resolve(fenceEventInfo.topic + "-" + fenceEventInfo.partition).toFile();
            // Null when the folder is missing or is not a directory. Subfolders are filtered out,
            // so topic t, partition 3 needs exactly one file in ROOT/t-3.
            File[] files = partitionDir.listFiles(File::isFile);
            if (files == null || files.length != 1)
                throw new IllegalArgumentException("Expected exactly one tier partition state file under " + partitionDir);
            inputs.add(new RestoreRawInput(fenceEventInfo, files[0].toPath()));
        }
        return inputs;
    }
}
