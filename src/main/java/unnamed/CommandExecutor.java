package unnamed;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;

/**
 * Runs one of a fixed set of shell commands and gives its output's lines.
 */
public class CommandExecutor
{
    public enum Command {
        // Found when the build is debuggable; grep -q prints nothing, so found is an empty list.
        BUILD_PROP_FLAG("grep", "-q", "ro.debuggable=1", "/system/build.prop"),
        TAG_LIST("grep", "ro.build.tags", "/system/build.prop"),
        // Found when adb runs as root.
        ROOT_FLAG("grep", "-q", "ro.secure=0", "/system/build.prop"),
        SUFFIX_ENTRIES("ls", "/system/xbin");

        public final String[] commandLine;

        Command(String... commandLine) {
            this.commandLine = commandLine;
        }
    }

    /**
     * The output's lines, or null when the command cannot be started or exits with a non-zero
     * status.
     */
    public ArrayList<String> runCommand(Command command) {
        ArrayList<String> lines = new ArrayList<String>();
        try {
            Process process = new ProcessBuilder(command.commandLine).start();
            BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()));
            String line;
            while ((line = reader.readLine()) != null) {
                lines.add(line);
            }
            reader.close();
            if (process.waitFor() != 0) {
                return null;
            }
        } catch (IOException | InterruptedException e) {
            return null;
        }
        return lines;
    }

    public boolean checkCommand(Command command) {
        return runCommand(command) != null;
    }
}
