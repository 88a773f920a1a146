/*
 * Paths are built by plain concatenation onto rootDir, which ends in a separator when set through
 * this class; with no root the relative path comes back unchanged.
 */
package com.syveza.core;

import java.io.File;
import java.util.StringTokenizer;

/**
 * Paths inside the installation root (ajaxswing.home) and process helpers.
 */
public class Utilities {
    /**
     * TraceMgr reads this to skip loading its settings while no root is known; for example,
     * "/opt/as" becomes "/opt/as/" on Unix.
     */
    static String rootDir = withSeparator(System.getProperty("ajaxswing.home"));

    public static void setRootDir(String dir) {
        rootDir = withSeparator(dir);
    }

    public static String getConfDir() {
        return getFullPath("conf" + File.separator);
    }

    public static String getConfFullPath(String relativePath) {
        return getConfDir() + relativePath;
    }

    public static String getFullPath(String relativePath) {
        return (rootDir == null ? "" : rootDir) + relativePath;
    }

    /** Runs a command line; when waiting, a non-zero exit code is thrown as an exception. */
    public static void execProcess(String cmdLine, boolean wait) throws Exception {
        // Splits on whitespace only, so an argument containing spaces, even quoted, becomes
        // several tokens.
        StringTokenizer tokens = new StringTokenizer(cmdLine);
        String[] cmd = new String[tokens.countTokens()];
        for (int i = 0; i < cmd.length; i++)
            cmd[i] = tokens.nextToken();
        // inheritIO sends the child's output to this process's streams, so no unread pipe can
        // block it.
        Process process = new ProcessBuilder(cmd).inheritIO().start();
        if (wait) {
            int exitCode = process.waitFor();
            if (exitCode != 0)
                throw new Exception("Command " + cmdLine + " failed with exit code " + exitCode);
        }
    }

    public static Exception wrapThrowable(Throwable x) {
        // An Error or other non-Exception is wrapped with itself as the cause, so callers
        // declaring Exception can rethrow it.
        return x instanceof Exception ? (Exception)x : new Exception(x.toString(), x);
    }

    private static String withSeparator(String dir) {
        return dir == null || dir.endsWith(File.separator) ? dir : dir + File.separator;
    }
}
