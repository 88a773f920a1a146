/*
 * Single peer type for menus, menu bars, popup menus and checkbox menu items. Every method, the
 * constructor included, has an empty body: the target is not kept, and label, state, item,
 * separator, font and show calls are accepted and discarded, so no menu structure is built here.
 */
package com.syveza.ajaxswing.gui.peer;

import java.awt.Event;
import java.awt.Font;
import java.awt.Menu;
import java.awt.MenuComponent;
import java.awt.MenuItem;
import java.awt.peer.CheckboxMenuItemPeer;
import java.awt.peer.MenuBarPeer;
import java.awt.peer.MenuPeer;
import java.awt.peer.PopupMenuPeer;

public class AjaxSwingMenuPeer implements MenuPeer, MenuBarPeer, PopupMenuPeer, CheckboxMenuItemPeer{
    public AjaxSwingMenuPeer(MenuComponent target){
    }

    public void dispose(){
    }

    public void setLabel(String string){
    }

    public void setEnabled(boolean enabled){
    }

    public void enable(){
    }

    public void disable(){
    }

    public void setState(boolean state){
    }

    public void addSeparator(){
    }

    public void addItem(MenuItem item){
    }

    public void delItem(int index){
    }

    public void show(Event e){
    }

    public void addMenu(Menu m){
    }

    public void delMenu(int index){
    }

    public void addHelpMenu(Menu m){
    }

    public void setFont(Font f){
    }
}
