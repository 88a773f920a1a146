/*
 * Builds an AWT frame under FlowLayout whose children, in add order, are a button, a check box, a
 * choice, a label, a multi-select list, a text area, a text field, a log label and a null-layout
 * panel; the tests address them by these indexes. The menu item, the button and the check box
 * write what they did into the log label. The label is a copy drag source for its own text, and
 * the text area is a drop target that shows "dropped " followed by the dropped string.
 */
package com.syveza.ajaxswing.gui.peer;

import java.awt.Button;
import java.awt.Checkbox;
import java.awt.Choice;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.Label;
import java.awt.List;
import java.awt.Menu;
import java.awt.MenuBar;
import java.awt.MenuItem;
import java.awt.Panel;
import java.awt.TextArea;
import java.awt.TextField;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.StringSelection;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.DragSource;
import java.awt.dnd.DropTarget;
import java.awt.dnd.DropTargetAdapter;
import java.awt.dnd.DropTargetDropEvent;

/**
 * Test application: an AWT frame with the common AWT components, a menu bar and drag and drop; the
 * last label tells what the menu, the button and the check box did; after it a panel without a
 * layout holds a label placed before the frame shows.
 */
public class AwtApp {

    public static void main(String[] args) {
        Frame frame = new Frame("AWT");
        final Label log = new Label("nothing yet");
        Menu menu = new Menu("File");
        MenuItem open = new MenuItem("Open");
        open.addActionListener(e -> log.setText("opened"));
        menu.add(open);
        // The separator gives the File menu a second entry that carries no action.
        menu.addSeparator();
        MenuBar bar = new MenuBar();
        bar.add(menu);
        frame.setMenuBar(bar);
        frame.setLayout(new FlowLayout());
        final Label label = new Label("drag me");
        final Button button = new Button("Press");
        button.addActionListener(e -> log.setText("pressed"));
        Choice choice = new Choice();
        choice.add("one");
        choice.add("two");
        // Three visible rows with multiple selection on.
        List list = new List(3, true);
        list.add("first");
        list.add("second");
        final TextArea area = new TextArea("area", 3, 10);
        // The button is added first, so it gets index 0; the order of the following adds fixes the
        // other indexes.
        frame.add(button);
        Checkbox check = new Checkbox("Check", true);
        check.addItemListener(e -> log.setText("check " + check.getState()));
        frame.add(check);
        frame.add(choice);
        frame.add(label);
        frame.add(list);
        frame.add(area);
        frame.add(new TextField("field", 10));
        frame.add(log);
        // With no layout, the label keeps the bounds set below: at 5, 6 and 70 by 20.
        Panel placed = new Panel(null);
        // Gives FlowLayout an 80 by 30 size for a panel that has no layout to compute one.
        placed.setPreferredSize(new Dimension(80, 30));
        Label at = new Label("placed");
        at.setBounds(5, 6, 70, 20);
        placed.add(at);
        frame.add(placed);
        // A null cursor lets the drag source pick its default cursor for the copy.
        DragSource.getDefaultDragSource().createDefaultDragGestureRecognizer(label, DnDConstants.ACTION_COPY,
            e -> e.startDrag(null, new StringSelection(label.getText())));
        new DropTarget(area, new DropTargetAdapter() {
            public void drop(DropTargetDropEvent e) {
                try {
                    // The drop is accepted before the transferable is read; if reading fails, the
                    // exception's text shows in the area instead.
                    e.acceptDrop(DnDConstants.ACTION_COPY);
                    area.setText("dropped " + e.getTransferable().getTransferData(DataFlavor.stringFlavor));
                } catch (Exception x) {
                    area.setText(x.toString());
                }
            }
        });
        frame.setSize(400, 300);
        frame.setVisible(true);
    }
}
