package com.sun.data.provider;

import java.io.Serializable;

/**
 * Stand-in for the data provider library's row key: identifies a row by its id.
 */
public class RowKey implements Serializable {

    private final String rowId;

    public RowKey(String rowId) {
        this.rowId = rowId;
    }

    public String getRowId() {
        return rowId;
    }

    public boolean equals(Object o) {
        return o instanceof RowKey && ((RowKey) o).rowId.equals(rowId);
    }

    public int hashCode() {
        return rowId.hashCode();
    }

    public String toString() {
        return rowId;
    }
}
