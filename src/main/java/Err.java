/*
 * Shows a small titled window holding one message label; closing it ends the whole program through
 * System.exit(0), and the caller must make it visible.
 */
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Toolkit;

import javax.swing.JFrame;
import javax.swing.JLabel;

public class Err extends JFrame {
    public Err(String mess) {
        super();
        setTitle("BioDataFit");
        setSize(250,50);
        addWindowListener(new java.awt.event.WindowAdapter() {
            public void windowClosing(java.awt.event.WindowEvent e) {System.exit(0);}
        });
        Toolkit toolkit = Toolkit.getDefaultToolkit();
        Dimension screenSize = toolkit.getScreenSize();
        java.awt.Image img = toolkit.getImage("icon.gif");
        setIconImage(img);
        int height=screenSize.height;
        int width=screenSize.width;
        // Puts the window's top-left corner at the screen centre, e.g. (960, 540) on 1920 by 1080.
        setLocation(width-width/2,height-height/2);
        Container contentPane = getContentPane();
        JLabel label = new JLabel();
        label.setText(mess);
        contentPane.add(label);
    }
}
