/*
 * Lets callers fix the width and height this AWT Scrollbar reports to layout managers.
 * set_preferred_size_overrides stores the values, and both getPreferredSize and getMinimumSize put
 * them in place of the superclass numbers, so the bar neither grows nor shrinks past the chosen
 * size.
 */
import java.awt.Dimension;
import java.awt.Scrollbar;

//
//	CScrollbar : Extend Scrollbar class for control over preferredSize
//
//	---------------------------------------------------------------
//

public class CScrollbar extends Scrollbar {

	/**
	 * -1 means no override, and the superclass value is kept.
	 */
	private int preferred_width_override = -1;
	private int preferred_height_override = -1;

	public CScrollbar(int orientation, int value,
			  int thumb, int min, int max) {
		super(orientation, value, thumb, min, max);
	}

	public void set_preferred_size_overrides(int new_width, int new_height) {
		preferred_width_override = new_width;
		preferred_height_override = new_height;
	}

	public Dimension getPreferredSize() {
		Dimension d = super.getPreferredSize();
		// A side the superclass reports as zero stays zero, so an override never applies to a side
		// the scrollbar reports as empty.
		if (preferred_width_override != -1
			&& d.width != 0)
			d.width = preferred_width_override;
		if (preferred_height_override != -1
			&& d.height != 0)
			d.height = preferred_height_override;
		return d;
	}

	public Dimension getMinimumSize() {
		Dimension d = super.getMinimumSize();
		if (preferred_width_override != -1
			&& d.width != 0)
			d.width = preferred_width_override;
		if (preferred_height_override != -1
			&& d.height != 0)
			d.height = preferred_height_override;
		return d;
	}
}
