/*
 * Decides whether the device looks rooted by running a chain of checks and stopping at the first
 * that fires. The checks are, in order: test-keys build tags, a Superuser APK, a su check run
 * through GPExecShell, a list of known su and root-tool paths, a filesystem search for su, and
 * installed root-related packages. The constructor copies the path constants and package names
 * into the two arrays that the file and package checks read.
 */
package kr.co.mivanex.gift.m.manager;

import android.content.Context;
import android.os.Build;
import android.os.Environment;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;

class GPRoot {
    private static String LOG_TAG = GPRoot.class.getName();

    /**
     * All paths 1-18 are absolute paths on the device.
     */
    public static final String ROOT_PATH = Environment.getExternalStorageDirectory() + "";
    public static String ROOTING_PATH_1 = "/system/bin/su";
    public static String ROOTING_PATH_2 = "/system/xbin/su";
    public static String ROOTING_PATH_3 = "/system/app/SuperUser.apk";
    public static String ROOTING_PATH_4 = "/data/data/com.noshufou.android.su";
    public static String ROOTING_PATH_5 = "/system/bin/.user/.su";
    public static String ROOTING_PATH_6 = "/dev/com.noshufou.android.su";
    public static String ROOTING_PATH_7 = "/data/data/com.tegrak.lagfix";
    public static String ROOTING_PATH_8 = "/data/data/eu.chainfire.supersu";
    public static String ROOTING_PATH_9 = "/data/data/com.jrummy.root.browserfree";

    public static String ROOTING_PATH_10 = "/data/app/com.tegrak.lagfix.apk";
    public static String ROOTING_PATH_11 = "/data/app/eu.chainfire.supersu.apk";
    public static String ROOTING_PATH_12 = "/data/app/com.noshufou.android.su.apk";
    public static String ROOTING_PATH_13 = "/data/app/com.jrummy.root.browserfree.apk";

    public static String ROOTING_PATH_14 = "/sbin/su";
    public static String ROOTING_PATH_15 = "/system/su";
    public static String ROOTING_PATH_16 = "/system/sbin/su";
    public static String ROOTING_PATH_17 = "/system/bin/.ext";
    public static String ROOTING_PATH_18 = "/system/xbin/.ext";

    /**
     * Filled from the static path fields when the instance is constructed; changing a field
     * afterwards does not change an existing array.
     */
    public String[] RootFilesPath;
    public String[] RootPackageName;

    GPRoot() {
        this.RootFilesPath = new String[]{ROOTING_PATH_1, ROOTING_PATH_2, ROOTING_PATH_3, ROOTING_PATH_4, ROOTING_PATH_5, ROOTING_PATH_6, ROOTING_PATH_7, ROOTING_PATH_8, ROOTING_PATH_9, ROOTING_PATH_10, ROOTING_PATH_11, ROOTING_PATH_12, ROOTING_PATH_13, ROOTING_PATH_14, ROOTING_PATH_15, ROOTING_PATH_16, ROOTING_PATH_17, ROOTING_PATH_18};
        this.RootPackageName = new String[]{"com.tegrak.lagfix", "com.noshufou.android.su", "com.jrummy.root.browserfree", "com.jrummy.busybox.installer", "me.blog.markan.UnRooting", "com.formyhm.hideroot"};
    }

    /**
     * Cheaper checks run first and each true result returns at once. The full filesystem search
     * and the package lookups therefore run only when every earlier check was false. The context
     * is used only by the package check.
     */
    public boolean isDeviceRooted(Context context) {
        if (checkRootMethod1()) {
            return true;
        } else if (checkRootMethod2()) {
            return true;
        } else if (checkRootMethod3()) {
            return true;
        } else if (checkRootingFiles(createFiles(this.RootFilesPath))) {
            return true;
        } else if (checkRootingDevice()) {
            return true;
        } else if (checkRootingPackage(context)) {
            return true;
        } else {
            return false;
        }
    }

    protected boolean checkRootMethod1() {
        String buildTags = Build.TAGS;
        // Build tags containing test-keys mean the system image was signed with test keys rather
        // than release keys.
        return buildTags != null && buildTags.contains("test-keys");
    }

    /**
     * This path differs in case from ROOTING_PATH_3, so on a case-sensitive filesystem the two are
     * separate checks.
     */
    protected boolean checkRootMethod2() {
        try {
            return new File("/system/app/Superuser.apk").exists();
        } catch (Exception e) {
            return false;
        }
    }

    protected boolean checkRootMethod3() {
        // Counts as rooted whenever executeCommand returns anything other than null.
        return new GPExecShell().executeCommand(GPExecShell.GPSHELL_CMD.check_su_binary) != null;
    }

    private File[] createFiles(String[] paths) {
        File[] files = new File[paths.length];
        for (int i = 0; i < paths.length; i++) {
            files[i] = new File(paths[i]);
        }
        return files;
    }

    private boolean checkRootingFiles(File... files) {
        boolean result = false;
        for (File f : files) {
            // A path counts only if it exists as a regular file; a directory at that path is
            // skipped, as are null entries.
            if (f == null || !f.exists() || !f.isFile()) {
                continue;
            }
            result = true;
            break;
        }
        return result;
    }

    private static boolean checkRootingDevice() {
        Process process = null;
        try {
            // Runs find across the whole filesystem; only the first line of its output is
            // examined.
            process = Runtime.getRuntime().exec("find / -name su");
            BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()));
            // ready reports only output that is available without blocking, so a search that has
            // printed nothing yet at this moment gives false.
            if (reader.ready()) {
                String line = reader.readLine();
                if (line.contains("/su")) {
                    return true;
                }
                return false;
            }
            return false;
        } catch (Exception e) {
            // Any failure, including exec being refused, counts as not rooted.
            return false;
        } finally {
            // Ends the search and closes its pipes whatever was read.
            if (process != null) {
                process.destroy();
            }
        }
    }

    private boolean checkRootingPackage(Context context) throws NullPointerException {
        for (String aRootPackageName : RootPackageName) {
            // Stops at the first listed package reported as installed.
            if (GPDeviceManager.getInstance().isAppInstalled(context, aRootPackageName)) {
                return true;
            }
        }
        return false;
    }

}
