/*
 * Builds an AWT window with one control per row of SETTINGS and keeps the controls in step with
 * DevControl. The constructor lays the rows out in two columns, shows the window and only then
 * creates DevControl. Until then, changed() ignores events and post_error shows a blocking dialog.
 * User edits go through changed(), get_control_value and gui_control_changed. DevControl pushes
 * the unit's state back through set_control_value, set_control_count and set_control_state. The
 * line-in lock checkbox makes the two line-in gains move together.
 */
import java.awt.Button;
import java.awt.Checkbox;
import java.awt.CheckboxGroup;
import java.awt.Choice;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dialog;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Label;
import java.awt.Panel;
import java.awt.Scrollbar;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.AdjustmentEvent;
import java.awt.event.AdjustmentListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * Device settings window: one control per setting of the desktop unit. DevControl
 * reads the unit's settings and hands them in; changes made here go back through it.
 */
public class SettingsGUI extends Frame {

	// setting indexes, as DevControl numbers them
	static final int LINEIN_L_GAIN = 1;
	static final int LINEIN_R_GAIN = 2;
	static final int INPUT_SELECT = 3;
	/**
	 * The constructor starts the Mouse, Display and Video sections at indexes 12, 14 and 16, so
	 * these must match the SETTINGS rows that begin each section.
	 */
	static final int MOUSE_THRESH = 12;
	static final int DISP_REZ = 14;
	static final int VIDIN_SELECT = 16;
	/**
	 * Must equal the number of SETTINGS rows (24), since the control and caption arrays and every
	 * loop are sized by it.
	 */
	static final int NUM_SETTINGS = 24;

	/**
	 * Scrollbars are built with maximum LEVEL_MAX + 1 and a visible amount of 1, so their values
	 * run from 0 to 255.
	 */
	static final int LEVEL_MAX = 255;

	/**
	 * These codes are stored boxed as the first element of each SETTINGS row. ONE_OF and BITS rows
	 * list their option keys after the caption key.
	 */
	static final int SCROLLBAR = 0;
	static final int CHECKBOX = 1;
	static final int ONE_OF = 2;
	static final int BITS = 3;
	static final int TIMING = 4;

	/** Widget kind and bundle key of each setting, in setting order. */
	static final Object[][] SETTINGS = {
		{ SCROLLBAR, "GUI.Audio.MicGain" },
		{ SCROLLBAR, "GUI.Audio.LineInLeft" },
		{ SCROLLBAR, "GUI.Audio.LineInRight" },
		{ ONE_OF,    "GUI.Audio.Input", "GUI.Audio.Input.Mic", "GUI.Audio.Input.LineIn" },
		{ SCROLLBAR, "GUI.Audio.Sidetone" },
		{ SCROLLBAR, "GUI.Audio.Volume" },
		{ SCROLLBAR, "GUI.Audio.Balance" },
		{ SCROLLBAR, "GUI.Audio.Treble" },
		{ SCROLLBAR, "GUI.Audio.Bass" },
		{ BITS,      "GUI.Audio.Output", "GUI.Audio.Output.Speaker",
		  "GUI.Audio.Output.Headphone", "GUI.Audio.Output.LineOut" },
		{ CHECKBOX,  "GUI.Audio.Mute" },
		{ CHECKBOX,  "GUI.Audio.Enhance" },
		{ SCROLLBAR, "GUI.Mouse.Threshold" },
		{ SCROLLBAR, "GUI.Mouse.Velocity" },
		{ TIMING,    "GUI.Display.ResRefresh" },
		{ CHECKBOX,  "GUI.Display.Blank" },
		{ ONE_OF,    "GUI.Video.Input", "GUI.Video.Input.Off",
		  "GUI.Video.Input.Composite", "GUI.Video.Input.SVideo" },
		{ SCROLLBAR, "GUI.Video.Brightness" },
		{ SCROLLBAR, "GUI.Video.Contrast" },
		{ SCROLLBAR, "GUI.Video.Color" },
		{ SCROLLBAR, "GUI.Video.Tint" },
		{ CHECKBOX,  "GUI.Video.Filter" },
		{ CHECKBOX,  "GUI.Video.Trap" },
		{ CHECKBOX,  "GUI.Video.ColorKill" },
	};

	private ResourceBundle rb;
	private MonitorTimings timings;
	private DevControl devControl;
	private Label errorLabel;
	private Checkbox lineInLock;
	/**
	 * Column 0 holds the audio section; column 1 stacks mouse, display and video.
	 */
	private Panel[] columns = new Panel[2];
	/**
	 * ONE_OF and BITS rows store a CheckboxHolder here; the holder itself is never added to a
	 * panel.
	 */
	private Component[] control = new Component[NUM_SETTINGS];
	private Label[] caption = new Label[NUM_SETTINGS];

	public static void main(String[] args) {
		for (int i = 0; i < args.length; i++) {
			if (args[i].equals("-d"))
				Debug.set_debug_string("yes");
		}
		new SettingsGUI();
	}

	public SettingsGUI() {
		try {
			rb = ResourceBundle.getBundle("Settings");
		} catch (MissingResourceException e) {
			System.err.print("Error: could not find resource bundle\n");
			// Exits before any window exists, so the error goes only to stderr.
			System.exit(1);
		}
		timings = new MonitorTimings(rb);
		setTitle(rb.getString("GUI.Title"));
		setLayout(new GridBagLayout());

		errorLabel = new Label("");
		errorLabel.setForeground(Color.red);
		add(errorLabel, constraints(0, 0, 2));

		for (int i = 0; i < columns.length; i++) {
			columns[i] = new Panel(new GridBagLayout());
			add(columns[i], constraints(i, 1, 1));
		}
		Panel audio = section("GUI.Section.Audio", 0);
		Panel p = audio;
		for (int i = 0; i < NUM_SETTINGS; i++) {
			// Indexes 0–11 go to the audio column. From 12 on, every row goes to column 1, each
			// new section title appended below the rows already there.
			if (i == MOUSE_THRESH) p = section("GUI.Section.Mouse", 1);
			if (i == DISP_REZ) p = section("GUI.Section.Display", 1);
			if (i == VIDIN_SELECT) p = section("GUI.Section.Video", 1);
			addControl(p, i);
		}
		lineInLock = new Checkbox(rb.getString("GUI.Audio.LineInLock"), true);
		// Row 24 lies just below the last audio row. The audio title is row 0 and each audio
		// setting adds two components, so setting k sits at row 1 + 2k, ending at 23 for k = 11.
		audio.add(lineInLock, constraints(1, NUM_SETTINGS, 1));

		Button close = new Button(rb.getString("GUI.Button.Close"));
		close.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				System.exit(0);
			}
		});
		add(close, constraints(0, 2, 2));
		addWindowListener(new WindowAdapter() {
			public void windowClosing(WindowEvent e) {
				System.exit(0);
			}
		});
		pack();
		setVisible(true);

		// Assigned last; until now devControl is null, which changed() and post_error test.
		devControl = new DevControl(this);
	}

	private static GridBagConstraints constraints(int x, int y, int width) {
		GridBagConstraints cc = new GridBagConstraints();
		cc.gridx = x;
		cc.gridy = y;
		cc.gridwidth = width;
		cc.anchor = GridBagConstraints.NORTHWEST;
		cc.insets = new Insets(2, 6, 2, 6);
		return cc;
	}

	/** Adds a section title to the column and returns the column's panel. */
	private Panel section(String key, int column) {
		Panel p = columns[column];
		Label title = new Label(rb.getString(key));
		title.setFont(new Font("Dialog", Font.BOLD, 14));
		// Using the component count as the row number places each addition below the last; the
		// unused row numbers have no components and take no height.
		p.add(title, constraints(0, p.getComponentCount(), 2));
		return p;
	}

	private void addControl(Panel p, final int idx) {
		int kind = kind(idx);
		// Taken before anything is added, so the caption and its control share this row.
		int row = p.getComponentCount();
		caption[idx] = new Label(rb.getString((String) SETTINGS[idx][1]) + ":");
		Component c;
		if (kind == SCROLLBAR) {
			CScrollbar bar = new CScrollbar(Scrollbar.HORIZONTAL, 0, 1, 0, LEVEL_MAX + 1);
			bar.set_preferred_size_overrides(160, 16);
			bar.addAdjustmentListener(new AdjustmentListener() {
				public void adjustmentValueChanged(AdjustmentEvent e) {
					changed(idx);
				}
			});
			c = bar;
		} else if (kind == CHECKBOX) {
			Checkbox box = new Checkbox();
			box.addItemListener(listener(idx));
			c = box;
		} else if (kind == TIMING) {
			Choice choice = new Choice();
			timings.addItems(choice);
			choice.addItemListener(listener(idx));
			c = choice;
		} else {
			// The option count is the number of keys after the caption key: 3 for the audio output
			// row, 2 for the audio input row.
			int n = SETTINGS[idx].length - 2;
			CheckboxHolder holder = new CheckboxHolder(n);
			// A shared group makes the ONE_OF boxes act as radio buttons; BITS boxes get no group
			// and toggle on their own.
			CheckboxGroup group = kind == ONE_OF ? new CheckboxGroup() : null;
			Panel boxes = new Panel(new FlowLayout(FlowLayout.LEFT, 4, 0));
			for (int i = 0; i < n; i++) {
				Checkbox box = new Checkbox(rb.getString((String) SETTINGS[idx][i + 2]), group, false);
				box.addItemListener(listener(idx));
				holder.hold_checkbox(i, box);
				boxes.add(box);
			}
			p.add(boxes, constraints(1, row, 1));
			c = holder;
		}
		control[idx] = c;
		p.add(caption[idx], constraints(0, row, 1));
		// A holder's boxes are already placed through their panel at 397.
		if (!(c instanceof CheckboxHolder))
			p.add(c, constraints(1, row, 1));
	}

	/** The widget kind of the setting. */
	private static int kind(int idx) {
		return (Integer) SETTINGS[idx][0];
	}

	private ItemListener listener(final int idx) {
		return new ItemListener() {
			public void itemStateChanged(ItemEvent e) {
				changed(idx);
			}
		};
	}

	/** A control was changed by the user: hand the new value to DevControl. */
	private void changed(int idx) {
		// Drops events fired while the constructor is still running or before DevControl exists.
		if (devControl == null)
			return;
		int value = get_control_value(idx);
		// -1 comes from a timing menu position with no timing index, and is not sent.
		if (value < 0)
			return;
		// Example: with the lock on, moving the left gain to 100 sets the right bar to 100 and
		// sends gui_control_changed(1, 100, 2, 100). Scrollbar.setValue fires no AdjustmentEvent,
		// so the mirrored bar does not call changed() again.
		if ((idx == LINEIN_L_GAIN || idx == LINEIN_R_GAIN) && lineInLock.getState()) {
			int other = idx == LINEIN_L_GAIN ? LINEIN_R_GAIN : LINEIN_L_GAIN;
			((Scrollbar) control[other]).setValue(value);
			devControl.gui_control_changed(idx, value, other, value);
		} else {
			devControl.gui_control_changed(idx, value);
		}
	}

	// *********************************
	//	called by DevControl
	// *********************************

	/**
	 * Shows the message of the bundle key. Before DevControl is up the caller exits right
	 * after, so the message is shown in a dialog that waits for OK.
	 */
	public void post_error(String key) {
		String msg = rb.getString(key);
		Debug.printme("post_error: " + msg);
		// Once DevControl is running, errors go to the red label; validate() relays the window out
		// for the new text.
		if (devControl != null) {
			errorLabel.setText(msg);
			validate();
			return;
		}
		// The dialog is modal, so setVisible below blocks until OK disposes it, which keeps the
		// message on screen before the caller exits.
		final Dialog d = new Dialog(this, rb.getString("GUI.Title"), true);
		d.setLayout(new FlowLayout(FlowLayout.CENTER, 12, 12));
		d.add(new Label(msg));
		Button ok = new Button(rb.getString("GUI.Button.OK"));
		ok.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				d.dispose();
			}
		});
		d.add(ok);
		d.pack();
		d.setLocationRelativeTo(this);
		d.setVisible(true);
	}

	public void unpost_all_errors() {
		errorLabel.setText("");
	}

	public int get_control_value(int idx) {
		Component c = control[idx];
		if (c instanceof Scrollbar)
			return ((Scrollbar) c).getValue();
		if (c instanceof Checkbox)
			return ((Checkbox) c).getState() ? 1 : 0;
		if (c instanceof Choice) {
			try {
				// A position with no timing index raises SettingsBoundsException, and -1 tells
				// changed() to skip it.
				return timings.getTimingIndexForMenuPosition(((Choice) c).getSelectedIndex());
			} catch (SettingsBoundsException e) {
				return -1;
			}
		}
		CheckboxHolder holder = (CheckboxHolder) c;
		if (kind(idx) == ONE_OF)
			return holder.get_selected_checkbox();
		return holder.get_all_checkbox_values(false);
	}

	/** Settings past the count the unit reports are not shown. */
	public void set_control_count(int count) {
		// Example: a count of 16 hides indexes 16–23, the video rows. For holder rows, the panel
		// containing the boxes is hidden as well, since the holder is not on screen.
		for (int i = 0; i < NUM_SETTINGS; i++) {
			caption[i].setVisible(i < count);
			control[i].setVisible(i < count);
			if (control[i] instanceof CheckboxHolder)
				((CheckboxHolder) control[i]).get_checkbox(0).getParent().setVisible(i < count);
		}
		// Resizes the window to fit only the rows left visible.
		pack();
	}

	public void set_control_value(int idx, int value) {
		Component c = control[idx];
		if (c instanceof Scrollbar) {
			((Scrollbar) c).setValue(value);
		} else if (c instanceof Checkbox) {
			((Checkbox) c).setState(value != 0);
		} else if (c instanceof Choice) {
			try {
				((Choice) c).select(timings.getMenuPositionForTimingIndex(value));
			} catch (SettingsBoundsException e) {
				// An unknown timing index leaves the menu selection as it was; the message is
				// printed only when debug output is on.
				Debug.printme("disp_rez: " + e.getMessage());
			}
		} else {
			CheckboxHolder holder = (CheckboxHolder) c;
			boolean oneOf = kind(idx) == ONE_OF;
			// ONE_OF checks only the box whose index equals value. BITS reads value as a bitmask:
			// 5 (binary 101) checks Speaker and LineOut and clears Headphone.
			for (int i = 0; i < holder.get_num_checkboxes(); i++)
				holder.set_checkbox_state(i, oneOf ? i == value : (value & (1 << i)) != 0);
		}
	}

	public void set_control_state(int idx, boolean enabled) {
		caption[idx].setEnabled(enabled);
		control[idx].setEnabled(enabled);
	}
}
