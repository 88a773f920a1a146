/*
 * Builds a one-column Swing frame whose buttons use the current ClientAgent's file features.
 * Download writes a UTF-8 text file into the agent's temp directory and names it on the response.
 * Print hands the agent a minimal PDF. Open shows a chosen file's path and text in the label. Quit
 * ends the JVM. Any argument makes main throw before a window is made.
 */
package com.syveza.ajaxswing;

import com.syveza.ajaxswing.core.ClientAgent;

import java.awt.GridLayout;
import java.io.File;
import java.nio.file.Files;

import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;

/**
 * Test application (src/test/conf/files.properties): offers a file (its name not ASCII) for
 * download, prints a PDF, opens a file from the browser's computer and quits; given a parameter,
 * main fails.
 */
public class FilesApp {

    public static void main(String[] args) {
        if (args.length > 0) {
            // The message carries the raw argument between markup characters and an ampersand, and
            // nothing here escapes them.
            throw new IllegalStateException("<b>" + args[0] + "</b> & gone");
        }
        final JFrame frame = new JFrame("Files");
        final JLabel shown = new JLabel(" ");
        JButton download = new JButton("Download");
        download.addActionListener(e -> {
            // The agent is looked up on each click rather than captured once in main.
            ClientAgent agent = ClientAgent.getCurrentInstance();
            try {
                // The name holds a non-ASCII e-acute and the client id, so agents sharing one temp
                // directory write different files; for example, client id 7 gives "report é
                // 7.txt".
                File report = new File(agent.getInitData().getTempDirPath(), "report \u00e9 " + agent.getClientId() + ".txt");
                Files.write(report.toPath(), "The report".getBytes("UTF-8"));
                // The path goes into the agent's temp-file list before it is named on the
                // response. RequestFiltersTest expects that list to stay empty when a filter stops
                // the click.
                agent.getTempFiles().add(report.getPath());
                agent.getResponseData().setDownloadFileName(report.getPath());
            } catch (Exception x) {
                // Checked I/O errors are rethrown unchecked because an ActionListener cannot
                // declare them.
                throw new RuntimeException(x);
            }
        });
        JButton print = new JButton("Print");
        print.addActionListener(e -> ClientAgent.getCurrentInstance().print("%PDF-1.4\n%%EOF\n".getBytes()));
        JButton open = new JButton("Open");
        open.addActionListener(e -> {
            JFileChooser chooser = new JFileChooser();
            if (chooser.showOpenDialog(frame) == JFileChooser.APPROVE_OPTION) {
                try {
                    // The file is decoded as UTF-8 whatever its real encoding, and its whole
                    // content follows its path on the single label.
                    shown.setText(chooser.getSelectedFile().getPath() + ": " + new String(Files.readAllBytes(chooser.getSelectedFile().toPath()), "UTF-8"));
                } catch (Exception x) {
                    throw new RuntimeException(x);
                }
            } else {
                shown.setText("cancelled");
            }
        });
        JButton quit = new JButton("Quit");
        quit.addActionListener(e -> System.exit(0));
        // GridLayout(0, 1) means any number of rows in one column, so the five components stack in
        // the order they are added.
        frame.getContentPane().setLayout(new GridLayout(0, 1));
        frame.getContentPane().add(download);
        frame.getContentPane().add(print);
        frame.getContentPane().add(open);
        frame.getContentPane().add(quit);
        frame.getContentPane().add(shown);
        frame.setSize(400, 250);
        frame.setVisible(true);
    }
}
