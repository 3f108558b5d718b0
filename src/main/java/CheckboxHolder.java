/*
 * Keeps a fixed-size, indexed set of Checkboxes so a group can be read and set by position, or
 * read as one integer bit mask. The array size comes from the constructor, and each slot stays
 * null until hold_checkbox fills it.
 */
import java.awt.Checkbox;
import java.awt.Component;

//
//	CheckboxHolder : Group of Checkboxes
//	---------------------------------------------------------------
//

public class CheckboxHolder extends Component {

	private Checkbox checkbox[];

	public CheckboxHolder(int cnt) {
		checkbox = new Checkbox[cnt];
	}

	public void hold_checkbox(int idx, Checkbox c) {
		checkbox[idx] = c;
	}

	public void set_checkbox_state(int idx, boolean state) {
		checkbox[idx].setState(state);
	}

	public boolean get_checkbox_state(int idx) {
		return checkbox[idx].getState();
	}

	public int get_num_checkboxes() {
		return checkbox.length;
	}

	public Checkbox get_checkbox(int idx) {
		if (idx < 0 || idx >= checkbox.length)
			return null;
		return checkbox[idx];
	}

	/**
	 * Returns the first checked index, or -1 when none is checked.
	 */
	public int get_selected_checkbox() {
		for (int i = 0; i < checkbox.length; i++) {
			if (checkbox[i].getState() == true)
				return i;
		}
		return -1;
	}

	public int get_all_checkbox_values(boolean reverse_order) {
		int i, j, val, n;
		n = checkbox.length;
		for (i = 0, val = 0; i < n; i++) {
			if (checkbox[i].getState() == true) {
				if (reverse_order)
					j = n - i - 1;
				else
					j = i;
				// Each checked box adds bit j; with three boxes and only the first checked, the
				// result is 1 forward and 4 reversed.
				val += (int)Math.pow(2, j);
			}
		}
		return val;
	}

	/**
	 * Passes the flag to each held checkbox and does not call the superclass.
	 */
	public void setEnabled(boolean set) {
		for (int i=0; i<checkbox.length; i++)
			checkbox[i].setEnabled(set);
	}
}
