package com.syveza.ajaxswing.core;

import java.awt.EventQueue;

import javax.swing.JFrame;
import javax.swing.JLabel;

/**
 * Test application (src/test/conf/params.properties): shows its parameters, class loader and
 * thread group in its start window, which a thread of its own opens a moment after main returns.
 */
public class ParamsApp {

    public static void main(String[] args) {
        final String shown = String.join("|", args) + " loader " + ParamsApp.class.getClassLoader().getClass().getSimpleName()
            + " group " + Thread.currentThread().getThreadGroup().getName();
        new Thread(() -> {
            try {
                Thread.sleep(300);
            } catch (InterruptedException x) {
                return;
            }
            EventQueue.invokeLater(() -> {
                JFrame frame = new JFrame("Started");
                frame.getContentPane().add(new JLabel(shown));
                frame.pack();
                frame.setVisible(true);
            });
        }).start();
    }
}
