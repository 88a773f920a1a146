/*
 * Turns two list renders into a short string of row changes so each expected delta fits on one
 * line. The helper stores the first model as the state for the key "list", asks for the update
 * against the second model and writes each packet as a sign plus its row id: "-" for type 3
 * (deleted), "~" for type 2 (updated), "+" otherwise.
 */
package com.syveza.core.util;

import static org.junit.Assert.assertEquals;

import java.util.List;

import javax.swing.DefaultListModel;

import org.junit.Test;

/** The row changes a table based list sends to the browser between two renders. */
public class ComponentUpdateManagerTest {

    static String delta(DefaultListModel before, DefaultListModel after) {
        ComponentUpdateManager manager = new ComponentUpdateManager();
        manager.updateComponentState("list", before);
        StringBuilder text = new StringBuilder();
        for (Object packet : (List) manager.getComponentStateUpdate("list", after)) {
            UpdatePacket p = (UpdatePacket) packet;
            text.append(p.getType() == 3 ? "-" : p.getType() == 2 ? "~" : "+").append(p.getId()).append(' ');
        }
        return text.toString().trim();
    }

    static DefaultListModel model(String... items) {
        DefaultListModel model = new DefaultListModel();
        for (String item : items) {
            model.addElement(item);
        }
        return model;
    }

    @Test
    public void rowsRemovedAtEitherEndAreDeletedAndTheRestUpdatedOrAdded() {
        // Dropping the last two of four rows deletes ids 2 and 3.
        assertEquals("-2 -3", delta(model("a", "b", "c", "d"), model("a", "b")));
        // Removing a row from each end deletes ids 0 and 3 with no packets for the rows in
        // between.
        assertEquals("-0 -3", delta(model("a", "b", "c", "d"), model("b", "c")));
        // Row 0 is unchanged, row 1 goes from b to x (update), and y is new at index 2 (add).
        assertEquals("~1 +2", delta(model("a", "b"), model("a", "x", "y")));
        // An empty model deletes every row that was there before.
        assertEquals("-0 -1", delta(model("a", "b"), model()));
    }
}
