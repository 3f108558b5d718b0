package com.sun.data.provider;

/**
 * Stand-in for the data provider library's table provider: rows reached by row key,
 * fields by field key.
 */
public interface TableDataProvider {

    RowKey[] getRowKeys(int count, RowKey afterRow);

    Object getObject(RowKey row);

    FieldKey getFieldKey(String fieldId);

    Object getValue(FieldKey field, RowKey row);
}
