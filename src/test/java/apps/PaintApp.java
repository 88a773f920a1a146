package apps;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Graphics;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JLabel;

/**
 * Test application (src/test/conf/paint*.properties): a custom-painted component that takes clicks.
 * It stands outside the product's packages, so its mouse listener counts as the application's.
 */
public class PaintApp {

    public static void main(String[] args) {
        final JLabel log = new JLabel("none");
        JComponent painted = new JComponent() {
            protected void paintComponent(Graphics g) {
                g.setColor(Color.RED);
                g.fillOval(10, 10, 80, 60);
            }
        };
        painted.setName("painted");
        painted.addMouseListener(new MouseAdapter() {
            public void mouseClicked(MouseEvent e) {
                log.setText("clicked at " + e.getX() + "," + e.getY());
            }
        });
        JFrame frame = new JFrame("Paint");
        frame.getContentPane().add(painted, BorderLayout.CENTER);
        frame.getContentPane().add(log, BorderLayout.SOUTH);
        frame.setSize(200, 150);
        frame.setVisible(true);
    }
}
