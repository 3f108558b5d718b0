/*
 * Shows a status message with an icon and, unless told otherwise, clears it after a delay. It
 * either places its two labels into a caller's GridBagLayout panel (icon in column 0, text filling
 * the rest of the row) or lays them out inside itself along a horizontal box. setText arms a
 * one-shot Swing Timer whose firing calls actionPerformed and then clear. setPermanentText skips
 * the timer. The timer only runs while the component is visible, because setVisible starts or
 * stops it.
 */
package com.sun.ut.vdm.util;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.Timer;

public class TimedLabel extends JPanel implements ActionListener {

	/**
	 * These constants index icons and images, so valid types are 0 to 3. WARNING and ERROR share
	 * the same image.
	 */
	public static final int NONE = 0;
	public static final int INFO = 1;
	public static final int WARNING = 2;
	public static final int ERROR = 3;
	private Timer t;
	/**
	 * Milliseconds, so 15000 is 15 seconds. A new value only affects timers created by later
	 * messages.
	 */
	private int delay = 15000;
	/**
	 * Set by setText or setPermanentText just before _setText reads it.
	 */
	private boolean useTimer = true;

	private final String[] images = { "/blank.png", "/info.gif", "/stop.gif", "/stop.gif" };
	private final Icon[] icons = new Icon[images.length];
	private JLabel txtlabel;
	private JLabel iconlabel;

	/**
	 * Adds the labels to the given panel, not to this component, and overwrites fill, gridx,
	 * gridwidth, anchor and insets on the caller's constraints object.
	 */
	public TimedLabel(JPanel panel, GridBagConstraints c, Insets iconInsets, Insets textInsets) {
		for (int i = 0; i < images.length; i++) {
			icons[i] = new ImageIcon(Utils.load(images[i]));
		}
		txtlabel = new JLabel(" ");
		iconlabel = new JLabel(icons[NONE]);
		c.fill = GridBagConstraints.NONE;
		c.gridx = 0;
		c.gridwidth = 1;
		c.anchor = GridBagConstraints.LINE_END;
		c.insets = iconInsets;
		panel.add(iconlabel, c);
		c.fill = GridBagConstraints.BOTH;
		c.gridx = 1;
		c.gridwidth = GridBagConstraints.REMAINDER;
		c.anchor = GridBagConstraints.LINE_START;
		c.insets = textInsets;
		panel.add(txtlabel, c);
	}
	
	public TimedLabel() {
		for (int i = 0; i < images.length; i++) {
			icons[i] = new ImageIcon(Utils.load(images[i]));
		}
		txtlabel = new JLabel(" ");
		iconlabel = new JLabel(icons[NONE]);
		BoxLayout layout = new BoxLayout(this, BoxLayout.X_AXIS);
		this.setLayout(layout);
		this.add(iconlabel);
		this.add(Box.createRigidArea(new Dimension(10, 1)));
		this.add(txtlabel);
	}

	/**
	 * Stops any pending timer first so it cannot fire after the reset.
	 */
	public void clear() {
		if (t != null) {
			t.stop();
			t = null;
		}
		txtlabel.setText("   ");
		iconlabel.setIcon(icons[NONE]);
	}

	public void setText(String text, int type) {
		useTimer = true;
		_setText(text, type);
	}
	
	public void setPermanentText(String text, int type) {
		useTimer = false;
		_setText(text, type);
	}

	private void _setText(String text, int type) {
		// For example, type 4 or -1 throws before any label changes.
		if (type < 0 || type >= icons.length) {
			throw new IllegalArgumentException("Invalid message type");
		}
		// The text is not escaped, so any markup in it is rendered by the JLabel as HTML.
		text = "<html>" + text + "</html>";
		// Stops and drops the previous message's timer so it can't clear this newer message.
		if (t != null) {
			t.stop();
			t = null;
		}
		txtlabel.setText(text);
		iconlabel.setIcon(icons[type]);
		if (useTimer) {
			t = new Timer(delay, this);
			t.setRepeats(false);
			// When hidden, the timer is created but not started. A later setVisible(true) starts
			// it.
			if (isVisible()) {
				t.start();
			}
		}
	}

	public void setDelay(int delay) {
		this.delay = delay;
	}

	public int getDelay() {
		return delay;
	}

	@Override
	public void setVisible(boolean flag) {
		if (t != null) {
			if (flag) {
				t.start();
			} else {
				t.stop();
			}
		}
		super.setVisible(flag);
	}

	/**
	 * t is nulled before clear so clear does not stop the timer that is currently firing. The
	 * timer is one-shot, so nothing else is pending.
	 */
	public void actionPerformed(ActionEvent e) {
		t = null;
		clear();
	}

}
