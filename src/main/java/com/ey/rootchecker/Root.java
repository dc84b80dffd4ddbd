/*
 * Runs a set of independent root checks, each returning a boolean. Some read Build.TAGS or test
 * whether a path exists. Some query the PackageManager or ActivityManager held in the fields. Some
 * start processes directly or through CommandExecutor and search their output, and the rest call
 * native methods in the library that the static block loads. Every path, command and search text
 * comes from StringDecoder.decode with a fixed number, and the methods share no state beyond the
 * three fields, so they may be called in any order.
 */
package com.ey.rootchecker;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Build;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import unnamed.CommandExecutor;
import unnamed.StringDecoder;

public class Root
{
    static {
        // Runs once when the class is initialised; if the library cannot be loaded, initialisation
        // fails and no Root instance can be created.
        System.loadLibrary("rootchecker");
    }

    /**
     * Read only by isPackageEnabled; it stays null after the no-argument constructor.
     */
    public Context context;

    /**
     * Read only by hasRootPackage, which throws NullPointerException if this is unset.
     */
    public PackageManager packageManager;

    /**
     * Read only by hasRootProcess, which throws NullPointerException if this is unset.
     */
    public ActivityManager activityManager;

    public boolean checkPmListSu() {
        // Delegates to native runpmlist with su true; hasRootPackageList makes the same call with
        // a different decoded parameter.
        return runpmlist(StringDecoder.decode(-5053919070281L), true);
    }

    public boolean hasBuildTag() {
        String tags = Build.TAGS;
        // A null tag string gives false rather than throwing, as does a tag string that lacks the
        // decoded text.
        if (tags != null && tags.contains(StringDecoder.decode(-3250032805961L))) {
            return true;
        } else {
            return false;
        }
    }

    public boolean hasRootFileOne() {
        try {
            // Any exception from building the File or from exists gives false, the same result as
            // a missing file.
            File file = new File(StringDecoder.decode(-3292982478921L));
            return file.exists();
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * True as soon as the process starts. Its exit status and output are never examined, and the
     * process is then destroyed. An IOException from start, such as a missing executable, gives
     * false.
     */
    public boolean canRunShell() {
        // A single-element command, so the decoded string is the program itself, started with no
        // arguments.
        String[] cmd = new String[] { StringDecoder.decode(-3743954045001L) };
        ProcessBuilder processBuilder = new ProcessBuilder(cmd);
        InputStream is = null;
        Process process;
        try {
                        process = processBuilder.start();
                        StringDecoder.decode(-3756838946889L);
                        is = process.getInputStream();
        } catch (IOException ex) {
                        return false;
        }
        try {
                        is.close();
        } catch (IOException ex) {
                // ignore inputstream close exceptions
        }
        process.destroy();
        return true;
    }

    public boolean checkCommandOutput() {
        Process process = null;
        InputStream is = null;
        ProcessBuilder pb = null;
        List<String> commands = new ArrayList<String>();
        // The first decoded string is the program and the next two are its arguments, passed as
        // separate elements without a shell.
        commands.add(StringDecoder.decode(-3761133914185L));
        commands.add(StringDecoder.decode(-3774018816073L));
        commands.add(StringDecoder.decode(-3786903717961L));
        pb = new ProcessBuilder(commands);
        ByteArrayOutputStream baos = null;
        try {
            process = pb.start();
            // Only standard output is searched below, because standard error is not redirected
            // into it.
            process.waitFor();
            is = process.getInputStream();
            byte[] bytes = new byte[4096];
            baos = new ByteArrayOutputStream();
            int numRead;
            // Copies output in 4096-byte chunks until read returns -1 at end of stream.
            while ((numRead = is.read(bytes)) != -1) {
                baos.write(bytes, 0, numRead);
            }
            // Bytes are turned into text with the platform default charset before the substring
            // test.
            final String out = new String(baos.toByteArray());
            if (out.contains(StringDecoder.decode(-3872803063881L))) {
                return true;
            }
        } catch (IOException ex) {
            // Both caught exceptions fall through to the final return false, so a failed run
            // counts as not found.
            ex.printStackTrace(); // print the stack trace
        } catch (InterruptedException ex) {
            ex.printStackTrace();
        } finally { // clean up
            // The finally block also runs on the early return true, so the process is destroyed
            // even when a match is found.
            try {
                if (is != null) {
                    is.close();
                }
                if (baos != null) {
                    baos.close();
                }
                if (process != null) {
                    process.destroy();
                }
            } catch (Exception e) {
                // ignore resource cleanup exceptions
            }
        }
        return false;
    }

    /**
     * Same shape as checkCommandOutput but with other decoded strings and no waitFor, so the read
     * loop alone ends when the child closes its output, and InterruptedException cannot arise.
     */
    public boolean checkCommandOutputAlt() {
        Process process = null;
        InputStream is = null;
        ProcessBuilder pb = null;

        List<String> commands = new ArrayList<String>();
        commands.add(StringDecoder.decode(-3911457769545L));
        commands.add(StringDecoder.decode(-3924342671433L));
        commands.add(StringDecoder.decode(-3937227573321L));
        pb = new ProcessBuilder(commands);
        ByteArrayOutputStream baos = null;
        try {
            process = pb.start();
            is = process.getInputStream();
            byte[] bytes = new byte[4096];
            baos = new ByteArrayOutputStream();
            int numRead;
            while ((numRead = is.read(bytes)) != -1) {
                baos.write(bytes, 0, numRead);
            }
            final String out = new String(baos.toByteArray());
            if (out.contains(StringDecoder.decode(-3997357115465L))) {
                return true;
            }
        } catch (IOException ex) {
            ex.printStackTrace(); // print the stack trace
        } finally { // clean up
            try {
                if (is != null) {
                    is.close();
                }
                if (baos != null) {
                    baos.close();
                }
                if (process != null) {
                    process.destroy();
                }
            } catch (Exception e) {
                // ignore resource cleanup exceptions
            }
        }
        return false;
    }

    public boolean isPackageEnabled() {
        boolean applicationFound = false;
        try {
            // Flags 0 asks for no extra data. A package that is not installed throws
            // NameNotFoundException and gives false, so true means installed and enabled.
            ApplicationInfo ai = this.context.getPackageManager().getApplicationInfo(StringDecoder.decode(-4036011821129L), 0);
            if (ai != null) {
                applicationFound = ai.enabled;
            }
        } catch (PackageManager.NameNotFoundException ex) {
            applicationFound = false;
        }
        return applicationFound;
    }

    public boolean hasBuildPropFlag() {
        CommandExecutor executor = new CommandExecutor();
        // Only whether the result is null counts; its contents are ignored, so an empty list still
        // gives true.
        if (executor.runCommand(CommandExecutor.Command.BUILD_PROP_FLAG) != null) {
            return true;
        }
        else {
            return false;
        }
    }

    public boolean hasRootFileTwo() {
        try {
            File file = new File(StringDecoder.decode(-3404651628617L));
            return file.exists();
        } catch (Exception e) {
            return false;
        }
    }

    public boolean hasRootFileThree() {
        try {
            File file = new File(StringDecoder.decode(-3473371105353L));
            return file.exists();
        } catch (Exception e) {
            return false;
        }
    }

    public boolean hasRootPackage() {
        // Matches by substring of the package name, so any name that contains either decoded text
        // counts.
        List<ApplicationInfo> packages = packageManager.getInstalledApplications(PackageManager.GET_META_DATA);
        for (ApplicationInfo packageInfo : packages) {
            if (packageInfo.packageName.contains(StringDecoder.decode(-3537795614793L))
                || packageInfo.packageName.contains(StringDecoder.decode(-3572155353161L))) {
                return true;
            }
        }
        return false;
    }

    public boolean hasRootProcess() {
        boolean hasRootedProcess = false;
        List<ActivityManager.RunningAppProcessInfo> list = activityManager.getRunningAppProcesses();
        // A null list gives false; the loop keeps scanning after a match, but the result stays
        // true.
        if (list != null) {
            for (int i = 0; i < list.size(); i++) {
                String processName = list.get(i).processName;
                if (processName.contains(StringDecoder.decode(-3615105026121L))
                    || processName.contains(StringDecoder.decode(-3649464764489L))) {
                    hasRootedProcess = true;
                }
            }
        }
        return hasRootedProcess;
    }

    public boolean hasRootTagList() {
        // A null result gives false; otherwise each returned line gets a substring test.
        ArrayList<String> tags = new CommandExecutor().runCommand(CommandExecutor.Command.TAG_LIST);
        if (tags != null) {
            for (String element : tags) {
                if (element.contains(StringDecoder.decode(-3692414437449L))) {
                        return true;
                }
            }
        }
        return false;
    }

    public boolean hasRootFlag() {
        // The result comes straight from CommandExecutor.checkCommand, with no post-processing
        // here.
        return new CommandExecutor().checkCommand(CommandExecutor.Command.ROOT_FLAG);
    }

    public boolean hasRootSuffixEntry() {
        ArrayList<String> lines = new CommandExecutor().runCommand(CommandExecutor.Command.SUFFIX_ENTRIES);
        if (lines != null) {
            for (String line : lines) {
                // Unlike hasRootTagList, this tests only the end of each line, not any position
                // within it.
                if (line.endsWith(StringDecoder.decode(-3731069143113L))) {
                        return true;
                }
            }
        }
        return false;
    }

    /**
     * Leaves context, packageManager and activityManager null, so isPackageEnabled, hasRootPackage
     * and hasRootProcess cannot be used on such an instance.
     */
    public Root () {

    }

    /**
     * Stores the three references as given, without null checks; the Cordova plugin passes the
     * application context and its services.
     */
    public Root (PackageManager packageManager, ActivityManager activityManager, Context context) {
        this.packageManager = packageManager;
        this.activityManager = activityManager;
        this.context = context;
    }

    public boolean canOpenFile() {
        return checkfopen(StringDecoder.decode(-4177745741897L));
    }

    public boolean canRunSu() {
        return runsu(StringDecoder.decode(-4246465218633L));
    }

    public boolean hasRootPackageList() {
        return runpmlist(StringDecoder.decode(-5144113383497L),true);
    }

    public boolean hasRootPackageListFallback() {
        // Tries the first decoded parameter with su false and, only when that gives false, a
        // second one; the second native call is skipped after a true.
        boolean result = runpmlist(StringDecoder.decode(-5247192598601L),false);
        if (!result) {
            result = runpmlist(StringDecoder.decode(-5294437238857L),false);
        }
        return result;
    }

    public boolean canOpenStream() {
        return checkifstream(StringDecoder.decode(-5341681879113L));
    }

    public boolean hasStatRootFile() {
        return statfile(StringDecoder.decode(-4315184695369L));
    }

    public boolean hasRootDirListingOne() {
        // Each listing pairs a decoded path with a decoded filter; listings One to Four pass su
        // true and Five and Six pass false.
        return runls(StringDecoder.decode(-4409673975881L), StringDecoder.decode(-4469803518025L), true);
    }

    public boolean hasRootDirListingTwo() {
        return runls(StringDecoder.decode(-4482688419913L), StringDecoder.decode(-4538522994761L), true);
    }

    public boolean hasRootDirListingThree() {
        return runls(StringDecoder.decode(-4551407896649L), StringDecoder.decode(-4611537438793L), true);
    }

    public boolean hasRootDirListingFour() {
        return runls(StringDecoder.decode(-4650192144457L), StringDecoder.decode(-4706026719305L), true);
    }

    public boolean hasRootDirListingFive() {
        return runls(StringDecoder.decode(-4766156261449L), StringDecoder.decode(-4813400901705L), false);
    }

    public boolean hasRootDirListingSix() {
        return runls(StringDecoder.decode(-4903595214921L), StringDecoder.decode(-4950839855177L), false);
    }

    /**
     * These are implemented natively, in the library rootchecker that the static block loads.
     */
    public final native boolean checkfopen(String path);

    public final native boolean checkifstream(String path);

    public final native boolean runsu(String path);

    /**
     * The su argument is forwarded unchanged; callers here pass true for checkPmListSu and
     * hasRootPackageList, and false for both fallback calls.
     */
    public final native boolean runpmlist(String parameter, boolean su);

    public final native boolean runls(String path, String filter, boolean su);

    public final native boolean statfile(String path);
}
