package com.sun.data.provider.impl;

import com.sun.data.provider.FieldKey;
import com.sun.data.provider.RowKey;
import com.sun.data.provider.TableDataProvider;

import java.beans.Introspector;
import java.beans.PropertyDescriptor;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the data provider library's list provider: row key i is the i-th object; a null
 * list has no rows.
 */
public class ObjectListDataProvider implements TableDataProvider, Serializable {

    private List list;

    public ObjectListDataProvider() {
        this(new ArrayList());
    }

    public ObjectListDataProvider(List list) {
        this.list = list == null ? new ArrayList() : list;
    }

    public List getList() {
        return list;
    }

    public void setList(List list) {
        this.list = list;
    }

    public int getRowCount() {
        return list.size();
    }

    public RowKey[] getRowKeys(int count, RowKey afterRow) {
        int start = afterRow == null ? 0 : Integer.parseInt(afterRow.getRowId()) + 1;
        int end = count < 0 ? list.size() : Math.min(list.size(), start + count);
        RowKey[] keys = new RowKey[Math.max(0, end - start)];
        for (int i = 0; i < keys.length; i++) {
            keys[i] = new RowKey(String.valueOf(start + i));
        }
        return keys;
    }

    public Object getObject(RowKey row) {
        int i = Integer.parseInt(row.getRowId());
        return i >= 0 && i < list.size() ? list.get(i) : null;
    }

    public FieldKey getFieldKey(String fieldId) {
        return new FieldKey(fieldId);
    }

    /** The value of the field's property of the row's object. */
    public Object getValue(FieldKey field, RowKey row) {
        Object o = getObject(row);
        if (o == null) {
            return null;
        }
        try {
            for (PropertyDescriptor d : Introspector.getBeanInfo(o.getClass()).getPropertyDescriptors()) {
                if (d.getName().equals(field.getFieldId()) && d.getReadMethod() != null) {
                    return d.getReadMethod().invoke(o);
                }
            }
        } catch (Exception e) {
            throw new IllegalArgumentException(field.getFieldId(), e);
        }
        throw new IllegalArgumentException(field.getFieldId());
    }
}
