/*
 * Builds an AWT login dialog with user and password fields, a domain choice, a host list and
 * OK/Cancel buttons. The constructor runs jbInit to create and lay out the components. The ok
 * field records whether OK was pressed. The fields have package access, so a caller such as
 * awtPanel can preset them, show the dialog modally and read them after setVisible returns.
 * Closing the window or pressing Cancel disposes the dialog and leaves ok false.
 */
package com.syveza.ajaxswing.ui;

import java.awt.BorderLayout;
import java.awt.Button;
import java.awt.Choice;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Label;
import java.awt.List;
import java.awt.Panel;
import java.awt.Rectangle;
import java.awt.TextField;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

/** Example of AWT demo GUI
 *
 */
public class awtDialog1 extends Dialog 
{
    /**
     * Only the OK button sets this to true, so a false value after the dialog closes means Cancel
     * or the window close box.
     */
    boolean ok = false;
    Panel panel1 = new Panel();
    BorderLayout borderLayout1 = new BorderLayout();
    /**
     * This field differs from panel1 only in the case of its first letter. Panel1 is the grid of
     * inputs nested in panel1's north region.
     */
    Panel Panel1 = new Panel();
    Panel pnlSouth = new Panel();
    Button btnCancel = new Button();
    Button btnOK = new Button();
    Label Label1 = new Label();
    Label Label2 = new Label();
    TextField txfUser = new TextField();
    TextField txfPassword = new TextField();
    GridBagLayout gridBagLayout1 = new GridBagLayout();
    Label lblDomain = new Label();
    Choice cmbDomain = new Choice();
    List lstHosts = new List();

    /**
     * Copies the eleven GridBagConstraints fields in the order the arguments are given, so each
     * grid cell below can be set up in one expression.
     */
    public class GridBagConstraints2 extends GridBagConstraints 
    {
        public GridBagConstraints2(int gridx, int gridy, int gridwidth, int gridheight, double weightx, double weighty, int anchor, int fill, Insets insets, int ipadx, int ipady) 
        {
            this.gridx = gridx;
            this.gridy = gridy;
            this.gridwidth = gridwidth;
            this.gridheight = gridheight;
            this.weightx = weightx;
            this.weighty = weighty;
            this.anchor = anchor;
            this.fill = fill;
            this.insets = insets;
            this.ipadx = ipadx;
            this.ipady = ipady;
        }
    }

    /**
     * Any exception from jbInit is printed and swallowed, so the dialog can come back partly
     * built.
     */
    public awtDialog1(Frame frame, String title, boolean modal) 
    {
        super(frame, title, modal);
        try 
        {
            jbInit();
        } 
        catch(Exception ex) 
        {
            ex.printStackTrace();
        }
    }

    void jbInit() throws Exception 
    {
        setLayout(new BorderLayout());
        panel1.setLayout(borderLayout1);
        btnCancel.setLabel("Cancel");
        btnCancel.addActionListener(new ActionListener(){
            public void actionPerformed(ActionEvent e){
                btnCancel_actionPerformed(e);
            }
        });

        btnOK.setLabel("OK");
        btnOK.addActionListener(new ActionListener(){
            public void actionPerformed(ActionEvent e){
                btnOK_actionPerformed(e);
            }
        });

        Panel1.setLayout(gridBagLayout1);
        Label1.setText("User Name");
        // Panel1 uses GridBagLayout, which sets these components' bounds itself when it lays them
        // out.
        Label2.setBounds(new Rectangle(2, 28, 98, 21));
        Label2.setBounds(new Rectangle(0, 60, 98, 21));
        Label2.setText("Password");
        txfPassword.setBounds(new Rectangle(128, 30, 208, 24));
        txfPassword.setBounds(new Rectangle(127, 63, 208, 24));
        // Twenty columns sets the field's preferred width.
        txfPassword.setColumns(20);
        txfPassword.setBounds(new Rectangle(128, 30, 208, 24));
        setTitle("Dialog1");
        lblDomain.setText("Domain");
        cmbDomain.addItem("Microsoft");
        cmbDomain.addItem("Solaris");
        cmbDomain.addItem("Linux");
        // The index is zero-based, so this preselects the second entry, "Solaris".
        cmbDomain.select(1);

        // No host is selected initially, so the list's getSelectedItem returns null until the user
        // picks one.
        String [] hosts = {"Sun", "Earth", "Mars", "Jupiter"};
        for ( int i = 0; i < hosts.length; i++ )
            lstHosts.add( hosts [i] );

        // "Center" is the same string as BorderLayout.CENTER.
        this.add(panel1, "Center");
        panel1.add(Panel1, "North");
        // Column 0 holds the labels. Column 1 holds the inputs with weightx 1, so they take the
        // extra width. Rows 0 to 2 are user, password and domain.
        Panel1.add(Label1, new GridBagConstraints2(0, 0, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(4, 4, 4, 0), 4, 4));
        Panel1.add(txfUser, new GridBagConstraints2(1, 0, 1, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(4, 4, 0, 4), 4, 4));
        Panel1.add(Label2, new GridBagConstraints2(0, 1, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(4, 4, 4, 0), 4, 4));
        Panel1.add(txfPassword, new GridBagConstraints2(1, 1, 1, 1, 1.0, 0.0, GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, new Insets(4, 4, 4, 4), 4, 3));
        Panel1.add(lblDomain, new GridBagConstraints2(0, 2, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
        Panel1.add(cmbDomain, new GridBagConstraints2(1, 2, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(0, 4, 0, 0), 0, 0));
        // The host list spans both columns in row 3. With weighty 1 and fill BOTH, it takes all
        // the spare height.
        Panel1.add(lstHosts, new GridBagConstraints2(0, 3, 2, 1, 0.0, 1.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(4, 4, 4, 4), 0, 0));
        // pnlSouth keeps Panel's default FlowLayout, so OK and Cancel sit side by side in the
        // order added.
        panel1.add(pnlSouth, BorderLayout.SOUTH);
        pnlSouth.add(btnOK, null);
        pnlSouth.add(btnCancel, null);

        // The size and position are fixed values and do not depend on the owner frame or the
        // screen.
        setSize(new Dimension(400, 260));
        setLocation( 40, 200 );
        // Closing the window disposes the dialog without touching ok, the same as Cancel.
        addWindowListener(new WindowAdapter() 
            {
            public void windowClosing(WindowEvent e) 
            {
                dispose();
            }
            });
    }
    
    void btnOK_actionPerformed(ActionEvent e) 
    {
        // ok is set before dispose. Disposing a modal dialog lets the caller's setVisible return,
        // and the caller then reads ok.
        ok = true;
        dispose();
    }
    void btnCancel_actionPerformed(ActionEvent e) 
    {
        dispose();
    }
}
