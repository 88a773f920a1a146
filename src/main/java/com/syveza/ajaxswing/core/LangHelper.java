package com.syveza.ajaxswing.core;

/**
 * Thread group helpers.
 */
public class LangHelper {

    /** All groups below the given one, at any depth. */
    public static ThreadGroup[] getThreadGroups(ThreadGroup group) {
        ThreadGroup[] groups = new ThreadGroup[group.activeGroupCount() + 8];
        int count;
        // enumerate drops what does not fit, so grow until the array has room to spare
        while ((count = group.enumerate(groups, true)) == groups.length) {
            groups = new ThreadGroup[groups.length * 2];
        }
        ThreadGroup[] result = new ThreadGroup[count];
        System.arraycopy(groups, 0, result, 0, count);
        return result;
    }

    /** Number of live threads in the group and its subgroups. */
    public static int getThreadCount(ThreadGroup group) {
        Thread[] threads = new Thread[group.activeCount() + 8];
        int count;
        while ((count = group.enumerate(threads, true)) == threads.length) {
            threads = new Thread[threads.length * 2];
        }
        return count;
    }
}
