/*
 * Renders a JMenu as a popup at most once per render pass, using the menu itself as a marker key
 * in the render-context attributes. It reads the MenuRenderContext that the menu bar renderer
 * stores there, and shows the menu when its parent JMenuBar sets ajaxswing.popupRenderInBody to
 * TRUE.
 */
package com.syveza.ajaxswing.rendering.html;

import javax.swing.JMenu;
import javax.swing.JMenuBar;

public class DefaultJMenuRenderer extends AbstractMenuRenderer {
    
    @Override
    public void renderComponent(HTMLPage page, Object component) throws Exception {
        JMenu menu = (JMenu) component;

            if (!page.getRenderContext().getAttributes().containsKey(menu)) {
                page.getRenderContext().getAttributes().put(menu, menu);
                
                MenuRenderContext context = (MenuRenderContext) page.getRenderContext().getAttributes().get(MenuRenderContext.class);
                
                boolean menuVisible = false;
                if (menu.getParent() instanceof JMenuBar) {
                    Object val = ((JMenuBar)menu.getParent()).getClientProperty("ajaxswing.popupRenderInBody");
                    if (Boolean.TRUE.equals(val))
                        menuVisible = true;
                }
                renderJMenu(page, menu, context, menuVisible);
                
            }                
    }
    
    
}
