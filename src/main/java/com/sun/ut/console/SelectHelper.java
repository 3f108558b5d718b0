package com.sun.ut.console;

import com.sun.data.provider.RowKey;
import com.sun.web.ui.event.TableSelectPhaseListener;

import javax.faces.context.FacesContext;
import javax.faces.el.ValueBinding;

/**
 * This class provides a helper methods for a selection phase of a table event.
 */
public class SelectHelper {
    // Table component reference
    private String reference;

    // Table Select Phase Listener
    private TableSelectPhaseListener tspl = null;


    /**
     * Creates a new instance of the SelectHelper class.
     *
     * @param ref The table component reference
     */
    public SelectHelper(String ref) {
        // Save reference
        reference = ref;

        // Create table select phase listener
        tspl = new TableSelectPhaseListener();
    }


    /**
     * Clears the listener.
     */
    public void clear() {
        tspl.clear();
    }


    /**
     * Returns true if keep row selected option is enabled.
     *
     * @return true if keep row selected option is enabled
     */
    public boolean isKeepSelected() {
        return tspl.isKeepSelected();
    }


    /**
     * Tells the listener to maintain all rows that were ever selected, and not
     * just the rows existing in the current state of the data provider.
     *
     * @param  keepSelected  If true, keep all rows previously selected;
     *                       otherwise, only the rows that exist in the current
     *                       state of the data provider
     */
    public void keepSelected(boolean keepSelected) {
        tspl.keepSelected(keepSelected);
    }


    /**
     * Returns the object that represents the selected state of all rows in the
     * table.
     *
     * @return  Including non-selected rows if persistSelectedState is set,
     *          otherwise all the data provider object Ids representing the
     *          rows that have been selected
     */
    public Object getSelected() {
        // The current row comes from evaluating the reference expression at the moment of the
        // call, so results depend on which table row JSF is rendering.
        return tspl.getSelected(getTableRow());
    }


    /**
     * Sets the data provider object Ids for the rows that should be marked as
     * selected. If <code>getPersistSelectedState</code> returns true, then all
     * other rows are considered unselected; otherwise, all other rows' selected
     * state are uneffected.
     *
     * @param  selected  The data provider object Ids for the rows that should
     *                   be marked as selected
     */
    public void setSelected(Object selected) {
        RowKey rk = getTableRow();

        // With no current row the call does nothing instead of failing.
        if (rk != null) {
            tspl.setSelected(rk, selected);
        }
    }


    /**
     * Retrieves value for the current row
     *
     * @return value for current row
     */
    public Object getSelectedValue() {
        // Get table row
        RowKey rk = getTableRow();
        if (rk != null) {
            // Returns the row id of the current row key, or null when no row is current.
            return rk.getRowId();
        } else {
            return null;
        }
    }


    /**
     * Returns the selected state for the current row
     *
     * @return selected state for current row
     */
    public boolean getSelectedState() {
        // Get current row and invoke getSelectedState(RowKey) method
        return getSelectedState(getTableRow());
    }


    /**
     * Returns the selected state for the specified row key
     *
     * @param rk The row key
     *
     * @return selected state for the specified row key
     */
    public boolean getSelectedState(RowKey rk) {
        if (rk != null) {
            return tspl.isSelected(rk);
        } else {
            // A null row key is treated as not selected.
            return false;
        }
    }


    /**
     * Returns RowKey instance for the current row.
     *
     * @return RowKey instance for the current row
     */
    private RowKey getTableRow() {
        FacesContext context = FacesContext.getCurrentInstance();
        // The binding is recreated on every call; the reference must be an expression that
        // evaluates to a RowKey, or the cast fails.
        ValueBinding vb =
            context.getApplication().createValueBinding(reference);
        return (RowKey)vb.getValue(context);
    }

}
