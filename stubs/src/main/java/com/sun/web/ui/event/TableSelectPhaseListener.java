package com.sun.web.ui.event;

import com.sun.data.provider.RowKey;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the web UI library's table selection keeper: remembers the selected
 * value of each row between the phases of a request.
 */
public class TableSelectPhaseListener implements Serializable {

    private final Map<RowKey, Object> selected = new HashMap<RowKey, Object>();
    private boolean keepSelected;

    public void clear() {
        selected.clear();
    }

    public boolean isKeepSelected() {
        return keepSelected;
    }

    public void keepSelected(boolean keepSelected) {
        this.keepSelected = keepSelected;
    }

    public Object getSelected(RowKey row) {
        return row == null ? null : selected.get(row);
    }

    public void setSelected(RowKey row, Object value) {
        selected.put(row, value);
    }

    /** A row is selected when its value is set and is not false. */
    public boolean isSelected(RowKey row) {
        Object v = getSelected(row);
        return v != null && !Boolean.FALSE.equals(v) && !"false".equals(v);
    }
}
