package com.syveza.ajaxswing.gui;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.syveza.ajaxswing.AgentSession;
import com.syveza.ajaxswing.laf.AjaxSwingLightTheme;

import javax.swing.UIManager;
import javax.swing.plaf.metal.MetalLookAndFeel;
import javax.swing.plaf.metal.OceanTheme;

import org.junit.Test;

/** The look and feel trap that src/test/conf/laf.properties (agent.allowLFChange=false) asks for. */
public class AjaxSwingLookAndFeelTest {

    @Test
    public void lookAndFeelWithTheLightThemeInstallsAndStays() throws Exception {
        AgentSession first = new AgentSession("laf");
        AgentSession session = new AgentSession("laf");
        try {
            // each agent has its own look and feel: the second gets the trap too
            session.onEventThread(() -> {
                assertTrue(UIManager.getLookAndFeel() instanceof AjaxSwingLookAndFeel);
                assertTrue(MetalLookAndFeel.getCurrentTheme() instanceof AjaxSwingLightTheme);
                try {
                    UIManager.setLookAndFeel(new MetalLookAndFeel());
                    fail("the application may not replace the look and feel");
                } catch (Exception expected) {
                    assertTrue(expected.toString(), expected instanceof AjaxSwingLookAndFeel.LFChangeError);
                }
            });
            assertTrue(session.page, session.page.contains("<title>Example</title>"));
            // one title bar, the page's: the frame's root pane paints none, nor does a dialog's
            assertFalse(session.page, session.page.contains("TitlePane"));
            session.submit(session.find("'(/menu/JMenuBar_\\d+/0/0)'"));
            assertTrue(session.page, session.page.contains("Split Pane Test"));
            assertFalse(session.page, session.page.contains("TitlePane"));
        } finally {
            first.close();
            session.close();
            // the trap holds for the whole JVM; later tests get the stock look and feel back
            AjaxSwingLookAndFeel.LFChangeAllowed = true;
            AjaxSwingUIManager.LFInstalled = false;
            MetalLookAndFeel.setCurrentTheme(new OceanTheme());
            UIManager.setLookAndFeel(new MetalLookAndFeel());
        }
    }
}
