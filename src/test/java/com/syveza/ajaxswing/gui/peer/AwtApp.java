package com.syveza.ajaxswing.gui.peer;

import java.awt.Button;
import java.awt.Checkbox;
import java.awt.Choice;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.Label;
import java.awt.List;
import java.awt.Menu;
import java.awt.MenuBar;
import java.awt.MenuItem;
import java.awt.TextArea;
import java.awt.TextField;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.StringSelection;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.DragSource;
import java.awt.dnd.DropTarget;
import java.awt.dnd.DropTargetAdapter;
import java.awt.dnd.DropTargetDropEvent;

/** Test application: an AWT frame with the common AWT components, a menu bar and drag and drop. */
public class AwtApp {

    public static void main(String[] args) {
        Frame frame = new Frame("AWT");
        Menu menu = new Menu("File");
        menu.add(new MenuItem("Open"));
        MenuBar bar = new MenuBar();
        bar.add(menu);
        frame.setMenuBar(bar);
        frame.setLayout(new FlowLayout());
        final Label label = new Label("drag me");
        final Button button = new Button("Press");
        button.addActionListener(e -> label.setText("pressed"));
        Choice choice = new Choice();
        choice.add("one");
        choice.add("two");
        List list = new List(3);
        list.add("first");
        list.add("second");
        final TextArea area = new TextArea("area", 3, 10);
        frame.add(button);
        frame.add(new Checkbox("Check", true));
        frame.add(choice);
        frame.add(label);
        frame.add(list);
        frame.add(area);
        frame.add(new TextField("field", 10));
        DragSource.getDefaultDragSource().createDefaultDragGestureRecognizer(label, DnDConstants.ACTION_COPY,
            e -> e.startDrag(null, new StringSelection(label.getText())));
        new DropTarget(area, new DropTargetAdapter() {
            public void drop(DropTargetDropEvent e) {
                try {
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
