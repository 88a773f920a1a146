/*
 * Builds an AWT panel with a user field and Change User button at the top, a text area in the
 * center and a status label at the bottom. The button opens an awtDialog1 modally, seeded with the
 * current user name. If the dialog closes with OK, the panel copies back the user name, the chosen
 * domain and host, and a logged-in status.
 */
package com.syveza.ajaxswing.ui;

import java.awt.BorderLayout;
import java.awt.Button;
import java.awt.Label;
import java.awt.Panel;
import java.awt.TextArea;
import java.awt.TextField;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/** Example of AWT demo GUI
 * 
 */
public class awtPanel extends Panel 
{
    BorderLayout borderLayout1 = new BorderLayout();
    Panel pnlBody = new Panel();
    Panel pnlNorth = new Panel();
    Label label1 = new Label();
    TextField txfUser = new TextField();
    Label lblStatus = new Label();
    TextArea txaBody = new TextArea();
    BorderLayout borderLayout2 = new BorderLayout();
    Button btnUser = new Button();

    public awtPanel() 
    {
        try 
        {
            jbInit();
        } 
        catch(Exception ex) 
        {
            ex.printStackTrace();
        }
    }

    private void jbInit() throws Exception 
    {
        this.setLayout(borderLayout1);
        label1.setText("User:");
        // The user field and status label start with preset text until a login dialog is
        // confirmed.
        txfUser.setText("anonymous");
        lblStatus.setText("Status: not logged in");
        txaBody.setText("<click Change User to play with data controls>");
        txaBody.setColumns(40);
        pnlBody.setLayout(borderLayout2);
        btnUser.setLabel("Change User");
        btnUser.addActionListener(new ActionListener(){
            public void actionPerformed(ActionEvent e){
                btnUser_actionPerformed(e);
            }
        });
        this.add(pnlBody, "Center");
        pnlBody.add(txaBody, "Center");
        this.add(pnlNorth, "North");
        pnlNorth.add(label1, null);
        pnlNorth.add(txfUser, null);
        pnlNorth.add(btnUser, null);
        this.add(lblStatus, "South");
    }
    
    void btnUser_actionPerformed(ActionEvent e) 
    {
        // The dialog is modal, so setVisible below blocks until the dialog disposes itself. Its
        // package-access fields are then read directly.
        awtDialog1 dlg = new awtDialog1(null, "Login Dialog", true );
        dlg.txfUser.setText( txfUser.getText() );
        dlg.setVisible(true);
        // After Cancel or the close box, the panel keeps its current text.
        if ( dlg.ok ) 
        {
            txfUser.setText( dlg.txfUser.getText() );
            // The Choice always has a selection, but if no host was picked the list returns null,
            // and the concatenation shows the text "null".
            txaBody.setText( dlg.cmbDomain.getSelectedItem().toString() + " - " + dlg.lstHosts.getSelectedItem() );
            lblStatus.setText( dlg.txfUser.getText() + " logged in!");
        }
    }
}
