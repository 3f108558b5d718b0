/*
 * Extends the AWT Label so a caller can force its preferred and minimum width or height, and both
 * size getters apply the same overrides.
 */
import java.awt.Dimension;
import java.awt.Label;

public class CLabel extends Label {

    private int preferred_width_override = -1;
    private int preferred_height_override = -1;

    public CLabel(String text, int alignment) {
	super (text, alignment);
    }
    
    
    public void set_preferred_size_overrides(int w, int h) {
	preferred_width_override = w;
	preferred_height_override = h;
    }

    public Dimension getPreferredSize() {
	Dimension d = super.getPreferredSize();
	// A value of -1 means no override, and a zero measured dimension stays zero, so a height
	// override of 20 turns 14 into 20 but leaves 0 as 0.
	if (preferred_width_override != -1 && d.width != 0)
	    d.width = preferred_width_override;
	if (preferred_height_override != -1 && d.height != 0)
	    d.height = preferred_height_override;
	return d;
    }

    public Dimension getMinimumSize() {
	Dimension d = super.getMinimumSize();
	if (preferred_width_override != -1 && d.width != 0)
	    d.width = preferred_width_override;
	if (preferred_height_override != -1 && d.height != 0)
	    d.height = preferred_height_override;
	return d;
    }
}
