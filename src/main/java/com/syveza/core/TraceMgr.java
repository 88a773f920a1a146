package com.syveza.core;

import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Process-wide trace log. A message has a level from 1 (important) to 10 (verbose) and is written
 * when its level is at or below the cutoff level of its source class. The cutoff levels and the log
 * file are read once from conf/default.properties (trace.level, trace.level.&lt;class name&gt;,
 * trace.logFile) unless loadSettings was cleared; without a log file messages go to System.out.
 */
public class TraceMgr {
    public static int DEFAULT_TRACE_LEVEL = 6;
    public static int DEFAULT_WARNING_LEVEL = 2;
    public static boolean loadSettings = true;

    private static int cutoffLevel = 3;
    private static AppProperties settings = new AppProperties();
    private static boolean settingsLoaded;
    private static PrintStream out = System.out;

    public static int getCutoffLevel() {
        loadSettings();
        return cutoffLevel;
    }

    /** Cutoff level of a class: trace.level.&lt;class name&gt; when set, else the global cutoff. */
    public static int getTraceLevel(Class cls) {
        loadSettings();
        return settings.getIntProperty("trace.level." + cls.getName(), cutoffLevel);
    }

    /** The log file is taken relative to the home folder's logs directory. */
    public static synchronized void setLogFileName(String fileName) {
        try {
            File file = new File(fileName);
            if (!file.isAbsolute())
                file = new File(Utilities.getFullPath("logs"), fileName);
            file.getParentFile().mkdirs();
            out = new PrintStream(new FileOutputStream(file, true), true);
        } catch (Exception x) {
            out = System.out;
            trace("Failed to open log file " + fileName, x);
        }
    }

    /** An ExceptionInfo whose traceStack() is false gives its message without the stack trace. */
    public static String getExceptionText(String msg, Throwable x) {
        if (x instanceof ExceptionInfo && !((ExceptionInfo) x).traceStack())
            return msg + ": " + x.getMessage();
        StringWriter writer = new StringWriter();
        x.printStackTrace(new PrintWriter(writer));
        return msg + ": " + writer;
    }

    public static synchronized void newLine() {
        out.println();
    }

    public static void trace(String msg) {
        trace(null, msg, DEFAULT_TRACE_LEVEL);
    }

    public static void trace(String msg, int level) {
        trace(null, msg, level);
    }

    public static void trace(Object source, String msg) {
        trace(source, msg, DEFAULT_TRACE_LEVEL);
    }

    public static void trace(String msg, Throwable x) {
        trace(null, msg, x, DEFAULT_WARNING_LEVEL);
    }

    public static void trace(String msg, Throwable x, int level) {
        trace(null, msg, x, level);
    }

    public static void trace(Object source, String msg, Throwable x) {
        trace(source, msg, x, DEFAULT_WARNING_LEVEL);
    }

    public static void trace(Object source, String msg, Throwable x, int level) {
        if (isOn(source, level))
            write(source, x == null ? msg : getExceptionText(msg, x));
    }

    public static void trace(Object source, String msg, int level) {
        if (isOn(source, level))
            write(source, msg);
    }

    private static boolean isOn(Object source, int level) {
        Class cls = source == null ? null : source instanceof Class ? (Class)source : source.getClass();
        return level <= (cls == null ? getCutoffLevel() : getTraceLevel(cls));
    }

    private static synchronized void write(Object source, String msg) {
        String name = source == null ? "" : (source instanceof Class ? ((Class)source).getName() : source.getClass().getName()) + ": ";
        out.println(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS").format(new Date()) + " ["
            + Thread.currentThread().getName() + "] " + name + msg);
    }

    private static synchronized void loadSettings() {
        if (settingsLoaded || !loadSettings || Utilities.rootDir == null)
            return;
        settingsLoaded = true;
        File file = new File(Utilities.getConfFullPath("default.properties"));
        if (!file.exists())
            return;
        settings = new AppProperties(file.getPath(), false);
        cutoffLevel = settings.getIntProperty("trace.level", cutoffLevel);
        String logFile = settings.getProperty("trace.logFile");
        if (logFile != null)
            setLogFileName(logFile);
    }
}
