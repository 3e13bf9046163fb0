/*
 * For each AAR name after the directory argument, runs one Jetifier processor, built from the
 * default config, into a temporary AAR, then moves that over the original and writes an empty
 * marker file whose timestamp lets later runs skip unchanged AARs.
 */
import com.android.tools.build.jetifier.core.config.ConfigParser;
import com.android.tools.build.jetifier.processor.FileMapping;
import com.android.tools.build.jetifier.processor.Processor;
import com.android.tools.build.jetifier.processor.TimestampsPolicy;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.Collections;

/** Build tool: rewrites the android.support references of the named AARs (in args[0]) to androidx, in place. */
public class Jetify {
    public static void main(String[] args) throws Exception {
        File dir = new File(args[0]);
        Processor processor = Processor.Companion.createProcessor4(ConfigParser.INSTANCE.loadDefaultConfig(),
                false, false, true, false, false, null, TimestampsPolicy.Companion.getKEEP_PREVIOUS());
        for (int i = 1; i < args.length; i++) {
            File aar = new File(dir, args[i] + ".aar");
            File done = new File(dir, args[i] + ".jetified");
            // A missing AAR has lastModified 0, so an existing marker also skips it.
            if (done.exists() && done.lastModified() >= aar.lastModified()) continue;
            File out = new File(dir, args[i] + ".tmp.aar");
            processor.transform2(Collections.singleton(new FileMapping(aar, out)), false, false);
            Files.move(out.toPath(), aar.toPath(), StandardCopyOption.REPLACE_EXISTING);
            // The marker is written only after the move succeeds, so a failed transform or move
            // leaves no marker and the next run retries.
            Files.writeString(done.toPath(), "");
        }
    }
}
