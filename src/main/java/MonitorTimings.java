/*
 * Holds the fixed table of monitor timings offered in a display settings menu and converts between
 * three views of each entry: its position in an AWT Choice, its numeric timing index, and its
 * command-line name. The constructor builds the table in menu order, taking the first three labels
 * from the ResourceBundle, then builds a reverse lookup array from timing index to position.
 * addItems fills a Choice in the same order, so a Choice position equals an array position. The
 * get methods convert in each direction and report unknown or out-of-range values with
 * SettingsBoundsException.
 */
import java.awt.Choice;
import java.util.MissingResourceException;
import java.util.ResourceBundle;
import java.util.Vector;

public class MonitorTimings {

	private static final String SCCS_ID = "@(#)MonitorTimings.java\t1.2\t09/04/13 SMI";

	/**
	 * One table row: the name used on the command line, the label shown in the menu, and the
	 * numeric timing index.
	 */
	private class Timing {
		String timingCliName;
		String timingGuiName;
		int timingIndex;

		Timing(String cliName, String guiName, int index) {
			timingCliName = cliName;
			timingGuiName = guiName;
			timingIndex = index;
		}
	}

	/**
	 * Array order is menu order, so position i here is item i of any Choice filled by addItems.
	 */
	private Timing []timingArray;
	/**
	 * Direct lookup from timing index to menu position, sized to the largest index plus one.
	 */
	private int [] timingIndexToMenuPos;
	/**
	 * Marks a slot of timingIndexToMenuPos that no table row claims.
	 */
	private static final int NO_MENU_POSITION_FOR_INDEX = -42;

	private String localisedStandard = "Standard";
	private String localisedMonitor = "Monitor";
	private String localisedSiteDefined = "Site-Defined";

	public MonitorTimings(ResourceBundle rb) {

		// A missing key keeps the English default already on the field and only logs to standard
		// error.
		try {localisedStandard = rb.getString("GUI.Display.ResRefresh.Standard");} catch (MissingResourceException mre) {System.err.println("no translation for GUI.Display.ResRefresh.Standard");}
		try {localisedMonitor = rb.getString("GUI.Display.ResRefresh.Monitor");} catch (MissingResourceException mre) {System.err.println("no translation for GUI.Display.ResRefresh.Monitor");}
		try {localisedSiteDefined = rb.getString("GUI.Display.ResRefresh.SiteDefined");} catch (MissingResourceException mre) {System.err.println("no translation for GUI.Display.ResRefresh.SiteDefined");}

		Vector v = new Vector(40);

		// trailing comments give the timing index in hex

		v.add(new Timing("standard",     localisedStandard,      0));
		v.add(new Timing("monitor",      localisedMonitor,       1));
		v.add(new Timing("custom",       localisedSiteDefined,  16));

		v.add(new Timing("640x480@60", "640x480 @ 60 Hz",14)); // 0xe
		v.add(new Timing("640x480@75", "640x480 @ 75 Hz",17)); // 0x11
		v.add(new Timing("640x480@85", "640x480 @ 85 Hz", 2)); // 0x2

		v.add(new Timing("800x600@60", "800x600 @ 60 Hz",15)); // 0xf
		v.add(new Timing("800x600@75", "800x600 @ 75 Hz",18)); // 0x12
		v.add(new Timing("800x600@85", "800x600 @ 85 Hz", 3)); // 0x3

		v.add(new Timing("1024x768@60","1024x768 @ 60 Hz", 4)); // 0x4
		v.add(new Timing("1024x768@75","1024x768 @ 75 Hz", 5)); // 0x5
		v.add(new Timing("1024x768@85","1024x768 @ 85 Hz",13)); // 0xd

		v.add(new Timing("1152x900@66","1152x900 @ 66 Hz", 6)); // 0x6
		v.add(new Timing("1152x900@76","1152x900 @ 76 Hz", 7)); // 0x7

		v.add(new Timing("1280x800@60d","1280x800 @ 60 Hz [D]",31)); // 0x1f

		v.add(new Timing("1280x1024@60","1280x1024 @ 60 Hz", 8)); // 0x8
		v.add(new Timing("1280x1024@66","1280x1024 @ 66 Hz", 9)); // 0x9
		v.add(new Timing("1280x1024@75","1280x1024 @ 75 Hz",10)); // 0xa
		v.add(new Timing("1280x1024@76","1280x1024 @ 76 Hz",11)); // 0xb
		v.add(new Timing("1280x1024@85","1280x1024 @ 85 Hz",12)); // 0xc

		v.add(new Timing("1400x1050@60","1400x1050 @ 60 Hz",28)); // 0x1c
		v.add(new Timing("1440x900@60", "1440x900 @ 60 Hz",29)); // 0x1d
		
		v.add(new Timing("1600x1024@60","1600x1024 @ 60 Hz",19)); // 0x13

		v.add(new Timing("1600x1200@60","1600x1200 @ 60 Hz",27)); // 0x1b
		v.add(new Timing("1600x1200@60d","1600x1200 @ 60 Hz [D]",20)); // 0x14
		v.add(new Timing("1600x1200@75","1600x1200 @ 75 Hz",21)); // 0x15

		v.add(new Timing("1680x1050@60", "1680x1050 @ 60 Hz",30)); // 0x1e

		v.add(new Timing("1920x1080@60d", "1920x1080 @ 60 Hz [D]", 22)); // 0x16
		v.add(new Timing("1920x1080@70", "1920x1080 @ 70 Hz", 23)); // 0x17
		v.add(new Timing("1920x1080@72", "1920x1080 @ 72 Hz", 24)); // 0x18

		v.add(new Timing("1920x1200@60d", "1920x1200 @ 60 Hz [D]", 25)); // 0x19
		v.add(new Timing("1920x1200@70", "1920x1200 @ 70 Hz", 26)); // 0x1a

		timingArray = (Timing [])(v.toArray(new Timing[v.size()]));

		// prepare a direct access array for translating "index" -> "menu position"

		int maxTimingIndex = timingArray[0].timingIndex;
		for (int i = 1; i < timingArray.length; ++i) {
			if (timingArray[i].timingIndex > maxTimingIndex) {
				maxTimingIndex = timingArray[i].timingIndex;
			}
		}
		// With the current table the indices run 0 through 31, each used once, so maxTimingIndex
		// is 31 and the array has 32 slots.
		timingIndexToMenuPos = new int[maxTimingIndex + 1];

		for (int i = 0; i < timingArray.length; ++i) {
			timingIndexToMenuPos[i] = NO_MENU_POSITION_FOR_INDEX;
		}

		for (int i = 0; i < timingArray.length; ++i) {
			// Inverts the table: the row at position 3 has index 14, so slot 14 gets 3.
			timingIndexToMenuPos[timingArray[i].timingIndex] = i;
		}
	}

	public void addItems(Choice timingsChoice) {
		for (int i=0; i < timingArray.length; i++) {
			timingsChoice.addItem(timingArray[i].timingGuiName);
		}
	}

	public int getMenuPositionForTimingIndex(int timingIndex) throws SettingsBoundsException {
		int ret;
		// An index below zero or above the largest known index lands in the catch and is rethrown
		// with the original exception as cause.
		try {
			ret = timingIndexToMenuPos[timingIndex];
		}
		catch (ArrayIndexOutOfBoundsException e) {
			throw new SettingsBoundsException("Timing index " + timingIndex + " out of bounds", e);
		}
		// A slot that exists but holds the marker means no row carries that index.
		if (NO_MENU_POSITION_FOR_INDEX == ret) {
			throw new SettingsBoundsException("Timing index " + timingIndex + " unknown");
		}
		return ret;
	}

	public int getTimingIndexForMenuPosition(int menuPosition) throws SettingsBoundsException {
		try {
			return timingArray[menuPosition].timingIndex;
		}
		catch (ArrayIndexOutOfBoundsException e) {
			throw new SettingsBoundsException("Menu position " + menuPosition + " out of bounds", e);
		}
	}

	public String getResNameForTimingIndex(int timingIndex) throws SettingsBoundsException {
		// Goes from index to position to row, so any index rejected by
		// getMenuPositionForTimingIndex throws here too; index 0 gives "standard".
		return timingArray[getMenuPositionForTimingIndex(timingIndex)].timingCliName;
	}
}
