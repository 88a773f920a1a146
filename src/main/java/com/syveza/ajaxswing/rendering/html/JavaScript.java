package com.syveza.ajaxswing.rendering.html;

import com.syveza.ajaxswing.core.AgentInitData;

public class JavaScript
{

    public JavaScript()
    {
    }

    /**
     * Builds a showSubMenu call for the window-level menu variable name. The height expression
     * differs for IE.
     */
    public static String getMenuOnMouseOver(HTMLPage page, String name, int leftOffset)
    {
        StringBuffer script = new StringBuffer("showSubMenu(window.");
        script.append(name);
        script.append(", event, ");
        if(page.getClientAgent().getBrowserID() == AgentInitData.BROWSER_IE)
            script.append("event.srcElement.offsetHeight");
        else
            script.append("document.MenuStyle.clip.height");
        script.append(", ");
        script.append(leftOffset);
        script.append(")");
        return script.toString();
    }

    public static String getShowSubMenu(HTMLPage page)
    {
        // For IE the position is summed over offsetParents up to the body and the menu
        // is placed 2 px lower. Other browsers use the event target's x and y plus 1 px.
        if(page.getClientAgent().getBrowserID() == AgentInitData.BROWSER_IE)
            return "function showSubMenu(menu, event, height, leftOffset) {\n  var obj = event.srcElement;\n  var x = 0, y = 0;\n  do {\n    x += obj.offsetLeft;\n    y += obj.offsetTop;\n    obj = obj.offsetParent;\n  } while(obj != window.document.body);\n  window.showMenu(menu, x + leftOffset, y + height + 2)\n}\n\n";
        else
            return "function showSubMenu(menu, event, height, leftOffset) {\n  window.showMenu(menu, event.target.x + leftOffset, event.target.y + height + 1);\n}\n\n";
    }

    private static final String ShowSubMenu_IE = "function showSubMenu(menu, event, height, leftOffset) {\n  var obj = event.srcElement;\n  var x = 0, y = 0;\n  do {\n    x += obj.offsetLeft;\n    y += obj.offsetTop;\n    obj = obj.offsetParent;\n  } while(obj != window.document.body);\n  window.showMenu(menu, x + leftOffset, y + height + 2)\n}\n\n";
    private static final String ShowSubMenu_NS = "function showSubMenu(menu, event, height, leftOffset) {\n  window.showMenu(menu, event.target.x + leftOffset, event.target.y + height + 1);\n}\n\n";
}
