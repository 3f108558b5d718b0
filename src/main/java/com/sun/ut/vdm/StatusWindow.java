/*
 * Builds a status dialog with a white, black-bordered panel that stacks an image over a line of
 * text, sizes it to its contents, then positions it; the constructor never shows it.
 */
package com.sun.ut.vdm;

import com.sun.ut.vdm.util.Utils;

import java.awt.BorderLayout;
import java.awt.Color;
import java.net.URL;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;

public class StatusWindow extends javax.swing.JDialog
{

    /** Creates a new StatusWindow dialog */
    public StatusWindow(URL imageFileName, String text)
    {
        // Image above text, centered on the first monitor
        JPanel panel = new JPanel(new BorderLayout());
        panel.setBorder(BorderFactory.createLineBorder(Color.black));
        panel.setBackground(Color.white);
        JLabel imgLabel = new JLabel(new ImageIcon(imageFileName), SwingConstants.CENTER);
        JLabel txtLabel = new JLabel(text, SwingConstants.CENTER);
        // NORTH gives the image only its preferred height, and the text label in CENTER takes the
        // rest.
        panel.add(imgLabel, BorderLayout.NORTH);
        panel.add(txtLabel, BorderLayout.CENTER);
        this.setContentPane(panel);
        // Packing before centering gives the helper the dialog's final size.
        this.pack();
        Utils.centerFirstMonitor(this);
    }
}
