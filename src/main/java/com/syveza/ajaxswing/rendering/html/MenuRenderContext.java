/*
 * A mutable holder of public fields for menu rendering: an action string, a sibling id, a menu
 * name and a list of submenus.
 */
package com.syveza.ajaxswing.rendering.html;

import java.util.ArrayList;

public class MenuRenderContext
{

    public MenuRenderContext()
    {
    }

    public String actionString;
    public int siblingId;
    public String menuName;
    public ArrayList submenus;
}
