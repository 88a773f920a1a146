/*
 * Turns on removal of temporary files after a time in the default properties and creates four
 * files with chosen sizes and ages. They sit in a directory that a fake application names as its
 * temp directory. A ServletHelper is built reflectively and its remover thread is read from a
 * private field. The fake application's only agent is a proxy that answers any call with the used
 * file's path, so that file counts as in use. The test waits until the small and the old files are
 * gone, checks that the recent and used ones remain, then stops the threads and restores the
 * properties.
 */
package com.syveza.ajaxswing;

import static com.syveza.ajaxswing.core.ClientAgentTest.waitFor;
import static org.junit.Assert.assertTrue;

import com.syveza.ajaxswing.core.AjaxSwingProperties;
import com.syveza.ajaxswing.core.AjaxSwingPropertiesManager;
import com.syveza.ajaxswing.core.ClientAgentRemote;
import com.syveza.ajaxswing.servlet.AppDesc;

import java.io.File;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.util.List;

import javax.servlet.ServletContext;

import org.junit.Test;

/** agent.cleanupTempFiles=afterTime: the router's remover thread and its size and age settings. */
public class TemporaryFileRemoverTest {

    /**
     * Writes size zero bytes and backdates the modification time by hoursOld hours; for example, 3
     * hours subtracts 10,800,000 ms from now.
     */
    static File file(File dir, String name, int size, long hoursOld) throws Exception {
        File file = new File(dir, name);
        Files.write(file.toPath(), new byte[size]);
        file.setLastModified(System.currentTimeMillis() - hoursOld * 3600 * 1000);
        return file;
    }

    @Test
    public void theRemoverDeletesSmallAndOldFilesThatNoAgentUses() throws Exception {
        AgentSession.loadConf();
        AjaxSwingProperties defaults = AjaxSwingPropertiesManager.getInstance().getAppProperties("default");
        defaults.setProperty("agent.cleanupTempFiles", "afterTime");
        // With these settings the test expects the 10-byte file to go at once, and a 2048-byte
        // file to go at 3 hours old but not at 1 hour.
        defaults.setProperty("agent.cleanupTempFiles.smallerThan", "1");
        defaults.setProperty("agent.cleanupTempFiles.afterTime", "2");
        File dir = new File("target/remover");
        dir.mkdirs();
        // used is both small and old, so only its place in an agent's list can keep it from
        // removal.
        File small = file(dir, "small", 10, 0), old = file(dir, "old", 2048, 3), recent = file(dir, "recent", 2048, 1),
            used = file(dir, "used", 10, 3);
        // The anonymous subclass gives sessionExpired an empty body, so an expiring session does
        // nothing here.
        AppDesc appDesc = new AppDesc("files") {
            public void sessionExpired(Object session) {
            }
        };
        appDesc.tempDirPath = dir.getPath();
        // Every method of the proxy agent, whatever its name, returns a list holding the used
        // file's path.
        appDesc.agents.put(1, Proxy.newProxyInstance(getClass().getClassLoader(), new Class[] {ClientAgentRemote.class},
            (proxy, method, args) -> List.of(used.getPath())));
        // The application goes into the router's map under "remover", where the remover thread can
        // reach its temp directory and agent.
        AjaxSwingRouterTest.appDescs().put("remover", appDesc);
        Constructor<ServletHelper> constructor = ServletHelper.class.getDeclaredConstructor(ServletContext.class);
        constructor.setAccessible(true);
        Field remover = ServletHelper.class.getDeclaredField("removeTempFileThread");
        remover.setAccessible(true);
        // The cast to Object passes a single null constructor argument rather than a null argument
        // array.
        ServletHelper helper = constructor.newInstance((Object) null);
        Thread thread = (Thread) remover.get(helper);
        try {
            waitFor(() -> !small.exists() && !old.exists());
            assertTrue(recent.exists() && used.exists());
        } finally {
            // as the router's shutdown ends it
            remover.set(helper, null);
            thread.interrupt();
            AjaxSwingRouterTest.appDescs().remove("remover");
            // The AppDesc's session manager thread is interrupted too, so it does not outlive the
            // test.
            appDesc.getSessionManager().interrupt();
            defaults.remove("agent.cleanupTempFiles");
            defaults.remove("agent.cleanupTempFiles.smallerThan");
            defaults.remove("agent.cleanupTempFiles.afterTime");
        }
    }
}
