import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Panel;
import java.util.StringTokenizer;

/**
 * A column of CLabels, one per line, stacked in a GridBagLayout.
 */
public class CMultiLineLabel extends Panel {

    /**
     * A Label object for each line of text.  Lines are indexed top
     * to bottom.
     */
    private CLabel[] label;

    /**
     * -1 means no padding override; any other value is added to the font height of every line in
     * addNotify().
     */
    private int line_padding = -1;
    

    /**
     * Create the GUI representation for the multi-line label.  Construct
     * 'lines' labels, filled from the tokens of the passed String
     * (separated by '\n').
     * Subsequent calls to set_text() will not change the number of lines
     * represented by the label.  If a String with less than 'lines' tokens
     * is passed to set_text(), the extra lines will simply be blanked out.
     */
    public CMultiLineLabel(String text, int alignment, int lines) {
	setLayout(new GridBagLayout());
	GridBagConstraints cc = new GridBagConstraints();

	// StringTokenizer skips empty tokens, so "a\n\nb" fills only two lines and a blank middle line
	// is not kept.
	StringTokenizer tok = new StringTokenizer(text, "\n");
	label = new CLabel[lines];

	// The label count is fixed here; text with more than 'lines' tokens is cut off and the extra
	// tokens are dropped.
	for (int i = 0; i < lines; i++) {
	    // add a line to the GUI
	    cc.gridx = 0;
	    cc.gridy = i;
	    cc.weightx = 1.0;
	
	    if (tok.hasMoreTokens()) {  // next token?
		String current = tok.nextToken();
		label[i] = new CLabel(current, alignment);
		label[i].setVisible(true);
	    } else {
		label[i] = new CLabel("", alignment);
		label[i].setVisible(false);
	    }
	    
	    add(label[i], cc);
	}
    }


    /*
     * If other than default line padding is desired, set it here.
     */
    public void set_line_padding(int padding) {
	line_padding = padding;
    }

    /**
     * Change the text in the MultiLineLabel.  Tokens are strings
     * separated by '\n's and previously allocated labels may only
     * be reused.
     */
    public void set_text(String text) {

	StringTokenizer tok = new
	    StringTokenizer(text, "\n");

	// Lines with no token are hidden and blanked, so a shorter message leaves no stale text from
	// the previous one.
	for (int i = 0; i < label.length; i++) {

	    if (tok.hasMoreTokens()) {
		String current = tok.nextToken();
		label[i].setText(current);
		label[i].setVisible(true);
	    } else {
		label[i].setVisible(false);
		label[i].setText("");
	    }
	}

	/*
	 * Make sure all our labels are the same size.
	 */
	int max = getMaxPixelWidth();
	// max is -1 when no font or metrics exist yet, and 0 when no line is visible; in both cases
	// sizes are left unchanged.
	if (max > 0) {
	    Dimension c;
	    for (int i=0; i < label.length; i++) {
		c = label[i].getSize();
		c.width = max;
		label[i].setSize(c);
	    }
	}
    }

    /**
     * The font and font metrics are only reliable once the peer exists, so the height override is
     * applied here and not in set_line_padding().
     */
    public void addNotify() {
	super.addNotify();

	/*
	 * If the user wants special line padding set it now.
	 */
	if (line_padding != -1) {

	    // Only the first label's font is measured, so all lines are assumed to share one font; a
	    // zero-line label would fail here.
	    Font f = label[0].getFont();
	    if (f == null) {
		Debug.printme("font is null");
		return;
	    }
	    FontMetrics	fm = label[0].getFontMetrics(f);
	    if (fm == null) {
		Debug.printme("fm is null");
		return;
	    }
	    for (int i = 0; i < label.length; i++) {
		// Only the height is overridden; for example, a 15-pixel font height with padding 6 gives
		// 21-pixel lines.
		label[i].set_preferred_size_overrides(-1,
						      fm.getHeight() +
						      line_padding);
	    }
	}
    }

    
    /**
     * Return the maximum pixel length of any of the visible strings
     * displayed in this component.  This runs in O(n) time, so it should
     * be avoided if possible.
     */
    public int getMaxPixelWidth() {

	// Get the metrics for our font
	Font f = label[0].getFont();
	if (f == null)
	    return -1;

	FontMetrics fm = label[0].getFontMetrics(f);
	if (fm == null)
	    return -1;

	// Starts at 0, so the result is 0 when every line is hidden.
	int max = 0;
	for (int i = 0; i < label.length; i++) {
	    if (! label[i].isVisible())
		continue;
	    int w = fm.stringWidth(label[i].getText());
	    if (w > max)
		max = w;
	}
	return max;
    }
}
