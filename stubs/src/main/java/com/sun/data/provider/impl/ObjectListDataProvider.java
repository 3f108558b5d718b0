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

    public ObjectListDataProvider(List list) {
        this.list = list == null ? new ArrayList() : list;
    }

    public List getList() {
        return list;
    }

    /** The keys of all rows; the console asks only for all of them. */
    public RowKey[] getRowKeys(int count, RowKey afterRow) {
        RowKey[] keys = new RowKey[list.size()];
        for (int i = 0; i < keys.length; i++) {
            keys[i] = new RowKey(String.valueOf(i));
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
